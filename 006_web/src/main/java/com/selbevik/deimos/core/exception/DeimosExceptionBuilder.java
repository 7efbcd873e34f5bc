/*
 * Collects the fields of a DeimosException through chained setters and nested DetailBuilder
 * instances; build() makes a new exception from whatever is set at that moment. The fields are
 * package-visible so DeimosException can read them in its constructor and mutate() can add
 * details. The builder stays usable after build(), and a later build reflects any later changes.
 */
package com.selbevik.deimos.core.exception;

import com.selbevik.deimos.core.constants.ErrorCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder de DeimosException; cada build() entrega los valores reunidos hasta ese momento.
 */
public class DeimosExceptionBuilder {

    String code;
    String description;
    String errorType;
    ErrorCategory category;
    String componentName;
    String endpoint;
    Throwable cause;
    /**
     * Shared by every DetailBuilder of this builder; push() appends in call order, which becomes
     * the order of exceptionDetails.
     */
    final List<DeimosException.ExceptionDetail> details = new ArrayList<>();

    DeimosExceptionBuilder() {
    }

    public DeimosExceptionBuilder systemCode(String code) {
        this.code = code;
        return this;
    }

    public DeimosExceptionBuilder description(String description) {
        this.description = description;
        return this;
    }

    public DeimosExceptionBuilder errorType(String errorType) {
        this.errorType = errorType;
        return this;
    }

    public DeimosExceptionBuilder category(ErrorCategory category) {
        this.category = category;
        return this;
    }

    public DeimosExceptionBuilder setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public DeimosExceptionBuilder setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public DeimosExceptionBuilder cause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    /**
     * The detail is added only when push() is called; a DetailBuilder without push() adds nothing.
     */
    public DetailBuilder addDetail() {
        return new DetailBuilder();
    }

    /**
     * May be called more than once; each call snapshots the details gathered so far.
     */
    public DeimosException build() {
        return new DeimosException(this);
    }

    /**
     * Builder de un detalle; push() lo agrega a la excepcion y regresa a su builder.
     */
    public class DetailBuilder {
        private String code;
        private String description;
        private String endpoint;
        private String component;

        public DetailBuilder withCode(String code) {
            this.code = code;
            return this;
        }

        public DetailBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        public DetailBuilder withEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public DetailBuilder withComponent(String component) {
            this.component = component;
            return this;
        }

        /**
         * Adds the detail with the fields that were set, null for the rest, and returns the owning
         * builder so the chain continues.
         */
        public DeimosExceptionBuilder push() {
            details.add(new DeimosException.ExceptionDetail(code, description, endpoint, component));
            return DeimosExceptionBuilder.this;
        }
    }
}
