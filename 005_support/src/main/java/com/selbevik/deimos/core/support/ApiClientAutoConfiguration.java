/*
 * Builds the HTTP client bean for the error catalog service. The base URL and three timeouts come
 * from properties, with defaults in the `@Value` expressions. They are combined with the circuit
 * breaker bean qualified "deimos.error-catalog" and with an injected OkHttp builder, and
 * `DeimosHttpClient` turns them into an `ErrorCatalogServiceClient` implementation. Because the
 * bean is refresh-scoped, a context refresh rebuilds the client so that changed properties apply
 * to later calls.
 */
package com.selbevik.deimos.core.support;

import com.selbevik.deimos.core.http.utils.DeimosHttpClient;
import com.selbevik.deimos.core.support.service.proxy.ErrorCatalogServiceClient;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(CircuitBreakerAutoConfiguration.class)
public class ApiClientAutoConfiguration {

    private static final Logger log =
            LoggerFactory.getLogger(ApiClientAutoConfiguration.class);

    /**
     * The builder is injected once through the constructor and handed to the client build below
     * instead of starting a fresh OkHttp builder.
     */
    private final OkHttpClient.Builder builder;

    @RefreshScope
    @Bean
    ErrorCatalogServiceClient errorCatalogApiClient(
            @Value("${application.http-client.deimos.support.error-catalog-v2.base-url:https://error-catalog-v2.internal.example/}")
                    String errorCatalogApiBaseUrl,
            @Value("${application.http-client.deimos.support.error-catalog-v2.connect-timeout:300}")
                    long connectTimeout,
            @Value("${application.http-client.deimos.support.error-catalog-v2.read-timeout:1200}")
                    long readTimeout,
            @Value("${application.http-client.deimos.support.error-catalog-v2.write-timeout:700}")
                    long writeTimeout,
            @Qualifier("deimos.error-catalog") CircuitBreaker circuitBreaker) {
        log.info("Configuring custom Deimos ErrorCatalogServiceClient.");

        // The timeouts are passed exactly as configured (defaults 300, 1200, 700), with no unit
        // conversion here, and the resulting proxy is returned as the bean.
        return DeimosHttpClient.builder()
                               .connectTimeout(connectTimeout)
                               .readTimeout(readTimeout)
                               .writeTimeout(writeTimeout)
                               .baseUrl(errorCatalogApiBaseUrl)
                               .circuitBreaker(circuitBreaker)
                               .responsePredicate(DeimosHttpClient::successResponsePredicate)
                               .clientBuilder(builder)
                               .buildProxy(ErrorCatalogServiceClient.class);
    }

    /**
     * Spring supplies the `OkHttpClient.Builder` bean through constructor injection.
     */
    public ApiClientAutoConfiguration(OkHttpClient.Builder builder) {
        this.builder = builder;
    }
}
