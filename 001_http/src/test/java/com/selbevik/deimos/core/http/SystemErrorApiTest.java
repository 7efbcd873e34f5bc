/*
 * Runs the generated error-catalog client against a local mock server. Each test starts the server
 * and points the catalog base-URL property at it. It then builds a context from the HTTP client
 * auto-configurations, so the SystemErrorApi bean sends real HTTP requests there. The tests cover
 * the single JSON lookup and the streamed lookup, including the path and Accept header the client
 * sends.
 */
package com.selbevik.deimos.core.http;

import static org.assertj.core.api.Assertions.assertThat;

import com.selbevik.deimos.core.http.errorcatalog.model.ProviderError;
import com.selbevik.deimos.core.http.errorcatalog.model.SystemError;
import com.selbevik.deimos.core.http.proxy.deimos.SystemErrorApi;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.commons.httpclient.HttpClientConfiguration;

class SystemErrorApiTest {

  /**
   * A new instance per test method, started before each test and shut down after it, so queued
   * responses never carry over between tests.
   */
  private final MockWebServer catalog = new MockWebServer();
  private ApplicationContextRunner runner;

  @BeforeEach
  void startCatalog() throws Exception {
    catalog.start();
    // The base URL carries this server's port, so the context built in each test talks only to its
    // own server.
    runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(HttpClientConfiguration.class, HttpClientAutoConfiguration.class))
        .withPropertyValues("application.http-client.deimos.error-catalog.base-url=" + catalog.url("/"));
  }

  @AfterEach
  void stopCatalog() throws Exception {
    catalog.shutdown();
  }

  @Test
  void findByCodeReadsTheSystemErrorWithItsProviderErrors() {
    // The extra "unknown" property is in the body on purpose: the test passing shows the client's
    // JSON reading skips fields the model lacks.
    catalog.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
        .setBody("{\"errorCode\":\"TL0007\",\"description\":\"Sin tarjeta\",\"unknown\":1,"
            + "\"providerErrors\":[{\"providerErrorCode\":\"MB0004\",\"providerServiceCode\":\"MB.CardInqV2\"}]}"));
    runner.run(context -> {
      // block() waits for the reactive call to finish while the runner's context is still open.
      SystemError systemError = context.getBean(SystemErrorApi.class).findByCodeUsingGET("TL0007").block();

      assertThat(systemError.getDescription()).isEqualTo("Sin tarjeta");
      assertThat(systemError.getProviderErrors()).extracting(ProviderError::getProviderServiceCode)
          .containsExactly("MB.CardInqV2");
      // takeRequest returns the first recorded request, here the only one, so this pins the
      // versioned path built from the code.
      assertThat(catalog.takeRequest().getPath()).isEqualTo("/support/error-catalog/v1/system-error/TL0007");
    });
  }

  @Test
  void findErrorStreamReadsTheFirstProviderError() {
    // Newline-delimited JSON with two records; blockFirst takes only the first element, so the
    // second record must not affect the result.
    catalog.enqueue(new MockResponse().setHeader("Content-Type", "application/stream+json")
        .setBody("{\"errorCode\":\"TL0007\",\"providerErrorCode\":\"MB0004\"}\n"
            + "{\"errorCode\":\"TL0010\",\"providerErrorCode\":\"MB0004\"}\n"));
    runner.run(context -> {
      ProviderError providerError = context.getBean(SystemErrorApi.class).findErrorUsingGET1("MB0004").blockFirst();

      assertThat(providerError.getErrorCode()).isEqualTo("TL0007");
      // The client must ask for the stream media type, the same one the response declares.
      assertThat(catalog.takeRequest().getHeader("Accept")).isEqualTo("application/stream+json");
    });
  }
}
