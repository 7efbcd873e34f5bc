/*
 * Assembles a Retrofit proxy for an HTTP interface. Fluent setters store optional settings, and
 * buildProxy fills defaults for the unset ones. It then applies timeouts to an OkHttp client,
 * wraps calls in a resilience4j circuit breaker, and adds Reactor call support and a Jackson
 * converter. Settings live in mutable fields of one instance, so setters must run before
 * buildProxy, and later calls see what earlier ones stored.
 */
package com.selbevik.deimos.core.http.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.jakewharton.retrofit2.adapter.reactor.ReactorCallAdapterFactory;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;
import io.github.resilience4j.retrofit.CircuitBreakerCallAdapter;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import okhttp3.OkHttpClient;

import org.springframework.http.HttpStatus;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DeimosHttpClient {

  private String baseUrl;
  /**
   * Timeouts are boxed so null means unset, in which case buildProxy leaves the builder's value
   * alone. Set values are milliseconds.
   */
  private Long connectTimeout;
  private Long readTimeout;
  private Long writeTimeout;
  private CircuitBreaker circuitBreaker;
  private Predicate<Response> responsePredicate;
  private Converter.Factory converterFactory;
  private OkHttpClient.Builder clientBuilder;

  /**
   * Meant to be passed as a responsePredicate. It returns false only for 500 and 503, so a 404 or
   * 502 returns true and is not counted as a failure.
   */
  public static boolean successResponsePredicate(Response response) {
    return response.code() != HttpStatus.INTERNAL_SERVER_ERROR.value()
        && response.code() != HttpStatus.SERVICE_UNAVAILABLE.value();
  }

  public DeimosHttpClient connectTimeout(long connectTimeout) {
    this.connectTimeout = connectTimeout;
    return this;
  }

  public DeimosHttpClient readTimeout(long readTimeout) {
    this.readTimeout = readTimeout;
    return this;
  }

  public DeimosHttpClient writeTimeout(long writeTimeout) {
    this.writeTimeout = writeTimeout;
    return this;
  }

  public DeimosHttpClient baseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  public DeimosHttpClient converterFactory(Converter.Factory converterFactory) {
    this.converterFactory = converterFactory;
    return this;
  }

  public DeimosHttpClient circuitBreaker(CircuitBreaker circuitBreaker) {
    this.circuitBreaker = circuitBreaker;
    return this;
  }

  public DeimosHttpClient responsePredicate(Predicate<Response> responsePredicate) {
    this.responsePredicate = responsePredicate;
    return this;
  }

  public DeimosHttpClient clientBuilder(OkHttpClient.Builder clientBuilder) {
    this.clientBuilder = clientBuilder;
    return this;
  }

  public static DeimosHttpClient builder() {
    return new DeimosHttpClient();
  }

  public <T> T buildProxy(Class<T> proxyClass) {
    // A caller-supplied OkHttp builder is reused and mutated with the timeouts. A newly created
    // one is stored back in the field, so later calls reuse it.
    clientBuilder = Optional.ofNullable(clientBuilder).orElseGet(OkHttpClient.Builder::new);
    Optional.ofNullable(connectTimeout).ifPresent(timeout -> clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS));
    Optional.ofNullable(readTimeout).ifPresent(timeout -> clientBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS));
    Optional.ofNullable(writeTimeout).ifPresent(timeout -> clientBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS));
    // The default breaker is kept in the field, so several proxies built from this instance share
    // one failure count.
    circuitBreaker = Optional.ofNullable(circuitBreaker).orElseGet(() -> CircuitBreaker.of("deimos.default", CircuitBreakerConfig.ofDefaults()));
    // Without a responsePredicate, the adapter's own success rule applies. validateEagerly checks
    // every interface method here rather than on first call. baseUrl has no default, so it must be
    // set.
    return new Retrofit.Builder()
        .client(clientBuilder.build())
        .addCallAdapterFactory(
            responsePredicate != null
                ? CircuitBreakerCallAdapter.of(
                    circuitBreaker, responsePredicate)
                : CircuitBreakerCallAdapter.of(circuitBreaker))
        .addCallAdapterFactory(ReactorCallAdapterFactory.create())
        .addConverterFactory(Optional.ofNullable(converterFactory)
            .orElseGet(() -> JacksonConverterFactory.create(getObjectMapper())))
        .validateEagerly(true)
        .baseUrl(baseUrl)
        .build()
        .create(proxyClass);
  }

  /**
   * Builds a fresh mapper on each call. It drops null fields on write and writes dates as ISO-8601
   * text. It matches property names regardless of case, ignores unknown ones on read, and accepts
   * comments in incoming JSON.
   */
  private ObjectMapper getObjectMapper() {
    return new ObjectMapper()
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .setDateFormat(new StdDateFormat())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
        .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
        .enable(JsonGenerator.Feature.IGNORE_UNKNOWN)
        .enable(JsonParser.Feature.ALLOW_COMMENTS);
  }
}
