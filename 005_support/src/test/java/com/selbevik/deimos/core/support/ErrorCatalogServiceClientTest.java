/*
 * Runs the error-catalog v2 client against a local mock server with the circuit breaker
 * auto-configuration. It checks the request paths and query parameters the client builds, and how
 * HTTP failures feed the breaker named deimos.error-catalog. The breaker is configured with a
 * two-call buffer and a 100 percent failure threshold, so two counted failures in a row open it.
 */
package com.selbevik.deimos.core.support;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selbevik.deimos.core.support.model.errorcatalog.SystemError;
import com.selbevik.deimos.core.support.service.proxy.ErrorCatalogServiceClient;

import io.github.resilience4j.circuitbreaker.CallNotPermittedException;
import io.github.resilience4j.circuitbreaker.CircuitBreaker;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.autoconfigure.RefreshAutoConfiguration;
import org.springframework.cloud.commons.httpclient.HttpClientConfiguration;

import retrofit2.HttpException;

class ErrorCatalogServiceClientTest {

    /**
     * A new server per test, started before and shut down after; responses are served in the order
     * they are queued.
     */
    private final MockWebServer catalog = new MockWebServer();
    private ApplicationContextRunner runner;

    @BeforeEach
    void startCatalog() throws Exception {
        catalog.start();
        // With ringBufferSizeInClosedState=2, the failure rate is evaluated once two calls are
        // recorded; a threshold of 100 means both must fail.
        runner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RefreshAutoConfiguration.class, HttpClientConfiguration.class,
                        CircuitBreakerAutoConfiguration.class, ApiClientAutoConfiguration.class))
                .withPropertyValues(
                        "application.http-client.deimos.support.error-catalog-v2.base-url=" + catalog.url("/"),
                        "application.circuit-breaker.deimos.error-catalog.ringBufferSizeInClosedState=2",
                        "application.circuit-breaker.deimos.error-catalog.failureRateThreshold=100");
    }

    @AfterEach
    void stopCatalog() throws Exception {
        catalog.shutdown();
    }

    @Test
    void findSystemErrorReadsTheSystemError() {
        // The nested providerErrors list is read as well as the top-level fields.
        catalog.enqueue(json("{\"id\":\"1\",\"errorCode\":\"TL0007\",\"providerErrors\":[{\"providerErrorCode\":\"MB0004\"}]}"));
        runner.run(context -> {
            SystemError systemError = context.getBean(ErrorCatalogServiceClient.class).findSystemError("TL0007").block();

            assertThat(systemError.getErrorCode()).isEqualTo("TL0007");
            assertThat(systemError.getProviderErrors().get(0).getProviderErrorCode()).isEqualTo("MB0004");
            // v2 path with the code as its last segment.
            assertThat(catalog.takeRequest().getPath()).isEqualTo("/support/error-catalog/v2/system-error/TL0007");
        });
    }

    @Test
    void findSystemErrorUsingProviderSendsItsFourQueryParameters() {
        catalog.enqueue(json("{\"errorCode\":\"TL0007\"}"));
        runner.run(context -> {
            context.getBean(ErrorCatalogServiceClient.class)
                    .findSystemErrorUsingProvider("TL0007", "MB0004", "MB.CardInqV2", "true").block();

            HttpUrl url = catalog.takeRequest().getRequestUrl();
            // The path ends with a slash; the four codes travel only in the query.
            assertThat(url.encodedPath()).isEqualTo("/support/error-catalog/v2/system-error/by-provider/");
            assertThat(url.queryParameter("systemErrorCode")).isEqualTo("TL0007");
            assertThat(url.queryParameter("providerErrorCode")).isEqualTo("MB0004");
            assertThat(url.queryParameter("providerServiceCode")).isEqualTo("MB.CardInqV2");
            assertThat(url.queryParameter("saveIfNotExist")).isEqualTo("true");
        });
    }

    @Test
    void circuitBreakerOpensOnServerErrorsButNotOnNotFound() {
        // Served in order: 404 for the first call, then 500 and 503 for the two calls that must
        // open the breaker.
        catalog.enqueue(new MockResponse().setResponseCode(404));
        catalog.enqueue(new MockResponse().setResponseCode(500));
        catalog.enqueue(new MockResponse().setResponseCode(503));
        runner.run(context -> {
            ErrorCatalogServiceClient client = context.getBean(ErrorCatalogServiceClient.class);
            CircuitBreaker circuitBreaker = context.getBean("deimos.error-catalog", CircuitBreaker.class);

            // A 404 still surfaces as HttpException, but it is not recorded as a failed call, so
            // it does not count toward opening the breaker.
            assertThatThrownBy(() -> client.findSystemError("XX0000").block()).isInstanceOf(HttpException.class);
            assertThat(circuitBreaker.getMetrics().getNumberOfFailedCalls()).isZero();
            assertThatThrownBy(() -> client.findSystemError("TL0007").block()).isInstanceOf(HttpException.class);
            assertThatThrownBy(() -> client.findSystemError("TL0007").block()).isInstanceOf(HttpException.class);
            // Two server errors fill the two-call buffer at 100 percent failure, which meets the
            // threshold and opens the breaker.
            assertThat(circuitBreaker.getState()).isEqualTo(CircuitBreaker.State.OPEN);

            // While open, the breaker rejects the call before any request is sent, so the server
            // has received only the three earlier requests.
            assertThatThrownBy(() -> client.findSystemError("TL0007").block())
                    .isInstanceOf(CallNotPermittedException.class);
            assertThat(catalog.getRequestCount()).isEqualTo(3);
        });
    }

    /**
     * Builds a 200 response with a JSON body and a JSON Content-Type.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
