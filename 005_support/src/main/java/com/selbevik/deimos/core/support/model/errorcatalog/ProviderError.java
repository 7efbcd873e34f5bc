/*
 * Catalog entry for an error raised by a provider and the system error it maps to; null fields are
 * left out of written JSON.
 */
package com.selbevik.deimos.core.support.model.errorcatalog;

import com.selbevik.deimos.core.model.base.BaseObject;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProviderError extends BaseObject {

    private String id;
    private String description;
    private String errorCode;
    private String errorType;
    private String errorTypeCode;
    private String providerErrorCode;
    private String providerServiceCode;
}
