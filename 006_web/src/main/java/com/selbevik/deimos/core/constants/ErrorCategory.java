package com.selbevik.deimos.core.constants;

/**
 * Categorias de error, cada una con el codigo HTTP con que se responde.
 */
public enum ErrorCategory {
    /**
     * Each constant fixes the response status; WebStarterTest checks responses against
     * getHttpStatus.
     */
    INVALID_REQUEST(400),
    HOST_NOT_FOUND(502),
    SERVICE_UNAVAILABLE(503),
    EXTERNAL_TIMEOUT(504),
    UNEXPECTED(500);

    private final int httpStatus;

    ErrorCategory(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public int getHttpStatus() {
        return httpStatus;
    }
}
