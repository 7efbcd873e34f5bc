/*
 * Models one system error entry from the error catalog, built by Jackson through a private creator
 * constructor. Properties absent from the JSON arrive as `null` and stay `null`, except the
 * provider error list, which becomes an empty list. Lombok `@Data` adds setters, `equals`,
 * `hashCode` and `toString`, while the hand-written getter for the list takes the place of
 * Lombok's. Null fields are left out when the object is written back to JSON.
 */
package com.selbevik.deimos.core.support.model.errorcatalog;

import com.selbevik.deimos.core.model.base.BaseObject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SystemError extends BaseObject {

    private String id;
    private String errorCode;
    private String errorTypeCode;
    private String description;
    private String literalCode;
    private String severityCode;
    private String operationCode;
    private String applicationCode;
    /**
     * Once set by the constructor, this holds either a read-only view or an empty list. Adding to
     * it throws `UnsupportedOperationException`. The Lombok setter stores whatever it is given
     * without this wrapping.
     */
    private List<ProviderError> providerErrors;

    @JsonCreator
    private SystemError(@JsonProperty("id") String id,
                        @JsonProperty("errorCode") String errorCode,
                        @JsonProperty("errorTypeCode") String errorTypeCode,
                        @JsonProperty("description") String description,
                        @JsonProperty("literalCode") String literalCode,
                        @JsonProperty("severityCode") String severityCode,
                        @JsonProperty("operationCode") String operationCode,
                        @JsonProperty("applicationCode") String applicationCode,
                        @JsonProperty("providerErrors") List<ProviderError> providerErrors) {
        this.id = id;
        this.errorCode = errorCode;
        this.errorTypeCode = errorTypeCode;
        this.description = description;
        this.literalCode = literalCode;
        this.severityCode = severityCode;
        this.operationCode = operationCode;
        this.applicationCode = applicationCode;
        // read-only view of the given list, or an empty list when none was sent
        this.providerErrors = Optional.ofNullable(providerErrors)
                                      .map(Collections::unmodifiableList)
                                      .orElse(Collections.emptyList());
    }

    /**
     * Lombok skips generating a getter that already exists, so this one is used. It returns the
     * stored list itself, which is the read-only view unless the setter replaced it.
     */
    public List<ProviderError> getProviderErrors() {
        return providerErrors;
    }
}
