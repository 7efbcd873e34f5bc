/*
 * Declares four GET endpoints of the error catalog v2 API as a Retrofit-style interface. The
 * implementation is the proxy built in `ApiClientAutoConfiguration`. Each method returns a Reactor
 * `Mono` or `Flux`, so nothing is sent until a caller subscribes.
 */
package com.selbevik.deimos.core.support.service.proxy;

import com.selbevik.deimos.core.support.model.errorcatalog.ProviderError;
import com.selbevik.deimos.core.support.model.errorcatalog.SystemError;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ErrorCatalogServiceClient {

    /**
     * All four arguments become query parameters, and a `null` value leaves its parameter out of
     * the URL. `saveIfNotExist` is sent as whatever string the caller passes.
     */
    @GET("/support/error-catalog/v2/system-error/by-provider/")
    Mono<SystemError> findSystemErrorUsingProvider(
            @Query("systemErrorCode") String systemErrorCode,
            @Query("providerErrorCode") String providerErrorCode,
            @Query("providerServiceCode") String providerServiceCode,
            @Query("saveIfNotExist") String saveIfNotExist);

    /**
     * This overload takes two query parameters and expects one provider error.
     */
    @GET("/support/error-catalog/v2/provider-error/")
    Mono<ProviderError> findProviderError(@Query("providerErrorCode") String providerErrorCode,
                                          @Query("providerServiceCode")
                                                  String providerServiceCode);

    /**
     * This overload, chosen by the single argument, puts the code in the path and returns a
     * `Flux`, so it can emit several provider errors.
     */
    @GET("/support/error-catalog/v2/provider-error/{providerErrorCode}")
    Flux<ProviderError> findProviderError(@Path("providerErrorCode") String providerErrorCode);

    /**
     * The code is URL-encoded into the last path segment, and the call yields at most one system
     * error.
     */
    @GET("/support/error-catalog/v2/system-error/{systemErrorCode}")
    Mono<SystemError> findSystemError(@Path("systemErrorCode") String systemErrorCode);
}
