/*
 * Framework exception that also serves as the JSON error body; the listed Throwable properties are
 * ignored, so only the error fields are written. Its constructor reads every value from a
 * DeimosExceptionBuilder. mutate() copies an instance back into a builder so a handler can produce
 * an altered copy with the same details.
 */
package com.selbevik.deimos.core.exception;

import com.selbevik.deimos.core.constants.ErrorCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Excepcion del framework Deimos; se responde como cuerpo del error.
 */
@Getter
@JsonIgnoreProperties({"stackTrace", "cause", "message", "localizedMessage", "suppressed"})
public class DeimosException extends RuntimeException {

    private final String code;
    private final String description;
    private final String errorType;
    private final ErrorCategory category;
    private final String componentName;
    private final String endpoint;
    private final List<ExceptionDetail> exceptionDetails;

    DeimosException(DeimosExceptionBuilder builder) {
        // The description doubles as the Throwable message, with the builder's cause attached.
        super(builder.description, builder.cause);
        this.code = builder.code;
        this.description = builder.description;
        this.errorType = builder.errorType;
        this.category = builder.category;
        this.componentName = builder.componentName;
        this.endpoint = builder.endpoint;
        // List.copyOf takes an unmodifiable snapshot, so push() calls made later on the same
        // builder do not change an exception already built.
        this.exceptionDetails = List.copyOf(builder.details);
    }

    public static DeimosExceptionBuilder builder() {
        return new DeimosExceptionBuilder();
    }

    /**
     * Retorna un builder con los valores y detalles de esta excepcion.
     * @return DeimosExceptionBuilder
     */
    public DeimosExceptionBuilder mutate() {
        // Every value, including the cause, is copied. The details are appended to the fresh
        // builder's list, so the new exception starts with the same details, and more can be
        // pushed before build().
        DeimosExceptionBuilder builder = builder().systemCode(code).description(description).errorType(errorType)
                .category(category).setComponentName(componentName).setEndpoint(endpoint).cause(getCause());
        builder.details.addAll(exceptionDetails);
        return builder;
    }

    @Getter
    @AllArgsConstructor
    public static class ExceptionDetail {
        private final String code;
        private final String description;
        private final String endpoint;
        private final String component;
    }
}
