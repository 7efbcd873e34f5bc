package com.selbevik.deimos.core.http.proxy.deimos;

import com.selbevik.deimos.core.http.errorcatalog.model.ProviderError;
import com.selbevik.deimos.core.http.errorcatalog.model.SystemError;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * SystemErrorApi proxy to call the error catalog
 *
 */
public interface SystemErrorApi {

  /**
   * Find system error by its code
   * @param errorCode
   * @return
   */
  @GET("support/error-catalog/v1/system-error/{errorCode}")
  public Mono<SystemError> findByCodeUsingGET(@Path("errorCode")String errorCode);

  /**
   * Find error by provider
   * @param providerErrorCode
   * @param providerServiceCode
   * @param saveIfNotExist
   * @param statusCode
   * @param systemErrorCode
   * @return
   */
  @GET("support/error-catalog/v1/system-error/by-provider/")
  public Mono<SystemError> findByProviderAndServiceCodeUsingGET(@Query("providerErrorCode")String providerErrorCode,@Query("providerServiceCode")String providerServiceCode,@Query("saveIfNotExist")String saveIfNotExist,@Query("statusCode")String statusCode,@Query("systemErrorCode")String systemErrorCode);

  /**
   * Paths have no leading slash, so Retrofit resolves them relative to the base URL. Retrofit
   * omits a query parameter whose value is null and URL-encodes path values. The streaming
   * endpoint's body is not buffered in memory first. saveIfNotExist is sent as a String.
   */
  @GET("support/error-catalog/v1/provider-error/")
  public Mono<ProviderError> findErrorUsingGET(@Query("providerErrorCode")String providerErrorCode,@Query("providerServiceCode")String providerServiceCode);

  /**
   * Find error by provider code stream error code
   * @param providerErrorCode
   * @return
   */
  @GET("support/error-catalog/v1/provider-error/{providerErrorCode}")
  @Streaming
  @Headers("Accept:application/stream+json")
  public Flux<ProviderError> findErrorUsingGET1(@Path("providerErrorCode")String providerErrorCode);

}
