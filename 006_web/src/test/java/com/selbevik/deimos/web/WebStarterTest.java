/*
 * Boots a full WebFlux application with the web starter's auto-configuration and a small
 * controller, and calls it through WebTestClient. It checks error handling, header mapping and the
 * API docs. The error catalog is a local mock server whose URL is set as a dynamic property before
 * the context starts. Some tests call CustomExceptionHandler directly with a mocked SystemErrorApi
 * to control the catalog's timing and failures. A DeimosException is completed in two steps: a
 * detail's code is looked up as a provider error to get the system code, and that code is looked
 * up for the description.
 */
package com.selbevik.deimos.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selbevik.deimos.annotations.HttpHeadersMapping;
import com.selbevik.deimos.core.constants.ErrorCategory;
import com.selbevik.deimos.core.exception.DeimosException;
import com.selbevik.deimos.core.http.errorcatalog.model.ProviderError;
import com.selbevik.deimos.core.http.errorcatalog.model.SystemError;
import com.selbevik.deimos.core.http.proxy.deimos.SystemErrorApi;
import com.selbevik.deimos.web.interceptor.CustomExceptionHandler;

import io.swagger.annotations.ApiOperation;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.reactive.AutoConfigureWebTestClient;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.http.server.reactive.MockServerHttpResponse;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@SpringBootTest(properties = {
    "spring.application.name=web-test",
    "info.project.title=Project title",
    "application.swagger.title=Swagger title",
    "test.notes=classpath:docs/notes.txt"})
@AutoConfigureWebTestClient
class WebStarterTest {

  // Static so the static @DynamicPropertySource method can configure it before the context is
  // created.
  static final MockWebServer catalog = new MockWebServer();

  @Autowired
  WebTestClient client;

  @DynamicPropertySource
  static void catalogUrl(DynamicPropertyRegistry registry) {
    // Answers by path, so requests get the same reply in any number and order; any other path gets
    // 404, which is what makes ZZ0000 an unknown code.
    catalog.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        switch (request.getPath()) {
          case "/support/error-catalog/v1/provider-error/MB0004":
            return new MockResponse().setHeader("Content-Type", "application/stream+json")
                .setBody("{\"errorCode\":\"TL0007\",\"description\":\"Tarjeta no encontrada\"}\n");
          case "/support/error-catalog/v1/system-error/TL0007":
            return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"errorCode\":\"TL0007\",\"description\":\"Sin tarjeta\",\"errorTypeCode\":\"GENERAL\"}");
          default:
            return new MockResponse().setResponseCode(404);
        }
      }
    });
    // The supplier is read when the property is needed, after the dispatcher has been set.
    registry.add("application.http-client.deimos.error-catalog.base-url", () -> catalog.url("/").toString());
  }

  @Test
  void deimosExceptionIsCompletedFromTheCatalog() {
    // The controller throws detail MB0004 with category SERVICE_UNAVAILABLE, hence status 503.
    // MB0004 resolves to system code TL0007 and gives the detail its description, and TL0007 gives
    // the top-level description. The detail also gets the method and path as endpoint and the
    // application name as component. errorType stays Functional even though the catalog returns an
    // errorTypeCode, and it is echoed in the error-type header. The stack trace is absent because
    // DeimosException ignores it.
    client.get().uri("/test/provider-errors/MB0004").exchange()
        .expectStatus().isEqualTo(503)
        .expectHeader().valueEquals("error-type", "Functional")
        .expectBody()
        .jsonPath("$.code").isEqualTo("TL0007")
        .jsonPath("$.description").isEqualTo("Sin tarjeta")
        .jsonPath("$.errorType").isEqualTo("Functional")
        .jsonPath("$.exceptionDetails[0].code").isEqualTo("MB0004")
        .jsonPath("$.exceptionDetails[0].description").isEqualTo("Tarjeta no encontrada")
        .jsonPath("$.exceptionDetails[0].endpoint").isEqualTo("[GET] /test/provider-errors/MB0004")
        .jsonPath("$.exceptionDetails[0].component").isEqualTo("web-test")
        .jsonPath("$.stackTrace").doesNotExist();
    // A 404 from the catalog leaves the code and the detail description empty, and the error
    // response is still written.
    client.get().uri("/test/provider-errors/ZZ0000").exchange()
        .expectBody()
        .jsonPath("$.code").isEmpty()
        .jsonPath("$.exceptionDetails[0].code").isEqualTo("ZZ0000")
        .jsonPath("$.exceptionDetails[0].description").isEmpty();
  }

  @Test
  void catalogAnswersThatArriveLaterAreStillApplied() {
    SystemErrorApi catalogApi = mock(SystemErrorApi.class);
    // Both lookups emit only after 100 ms, so the result shows the handler waits for them instead
    // of using whatever is available at once.
    when(catalogApi.findErrorUsingGET1("MB0004")).thenReturn(Flux.just(new ProviderError().description("Tarjeta no encontrada"))
        .delayElements(Duration.ofMillis(100)));
    when(catalogApi.findByCodeUsingGET("TL0007")).thenReturn(Mono.just(new SystemError().description("Sin tarjeta"))
        .delayElement(Duration.ofMillis(100)));
    // Called directly; the returned exception carries the completed values.
    DeimosException answer = handler(catalogApi).handleCustomFrameworkException(DeimosException.builder().systemCode("TL0007")
        .addDetail().withCode("MB0004").push().build(), new MockServerHttpResponse(), MockServerHttpRequest.get("/x").build());
    assertThat(answer.getDescription()).isEqualTo("Sin tarjeta");
    assertThat(answer.getExceptionDetails().get(0).getDescription()).isEqualTo("Tarjeta no encontrada");
  }

  @Test
  void aFailedLookupBorrowsNothingFromARequestHandledMeanwhile() {
    SystemErrorApi catalogApi = mock(SystemErrorApi.class);
    CustomExceptionHandler handler = handler(catalogApi);
    when(catalogApi.findErrorUsingGET1("MB0004")).thenReturn(Flux.just(new ProviderError().errorCode("TL0007")));
    when(catalogApi.findByCodeUsingGET("TL0007")).thenReturn(Mono.just(new SystemError()));
    // while the catalog is answering ZZ0000 with an error, the handler answers another request for MB0004
    when(catalogApi.findErrorUsingGET1("ZZ0000")).thenReturn(Flux.defer(() -> {
      handleProviderError(handler, "MB0004");
      return Flux.error(new IllegalStateException("404"));
    }));
    // The MB0004 request resolves to TL0007 normally. The ZZ0000 lookup fails after a whole MB0004
    // request has been handled inside it, and its answer must still have a null code.
    assertThat(handleProviderError(handler, "MB0004").getCode()).isEqualTo("TL0007");
    assertThat(handleProviderError(handler, "ZZ0000").getCode()).isNull();
  }

  // Puts the mock into the private systemErrorApi field, without Spring.
  private static CustomExceptionHandler handler(SystemErrorApi catalogApi) {
    CustomExceptionHandler handler = new CustomExceptionHandler();
    ReflectionTestUtils.setField(handler, "systemErrorApi", catalogApi);
    return handler;
  }

  private static DeimosException handleProviderError(CustomExceptionHandler handler, String code) {
    // An error with one detail and no system code, requested at the provider-errors path for that
    // code.
    return handler.handleCustomFrameworkException(DeimosException.builder().addDetail().withCode(code).push().build(),
        new MockServerHttpResponse(), MockServerHttpRequest.get("/test/provider-errors/" + code).build());
  }

  @Test
  void otherExceptionsAnswerER9999WithTheCategoryOfTheirType() {
    // Each exception type maps to a category whose HTTP status becomes the response status:
    // unknown host 502, connection refused 503, socket timeout 504, anything else 500. All four
    // answer with code ER9999.
    Map.of("unknown-host", ErrorCategory.HOST_NOT_FOUND, "refused", ErrorCategory.SERVICE_UNAVAILABLE,
        "timeout", ErrorCategory.EXTERNAL_TIMEOUT, "other", ErrorCategory.UNEXPECTED)
        .forEach((kind, category) -> client.get().uri("/test/failures/" + kind).exchange()
            .expectStatus().isEqualTo(category.getHttpStatus())
            .expectHeader().valueEquals("error-code", "ER9999")
            .expectBody()
            .jsonPath("$.category").isEqualTo(category.name())
            .jsonPath("$.endpoint").isEqualTo("[GET] /test/failures/" + kind));
  }

  @Test
  void missingRequiredHeadersAnswerER0001WithOneDetailEach() {
    // No headers are sent. usuario and aplicacion are both @NotBlank, so validation answers ER0001
    // with status 400 and one detail per missing field.
    client.get().uri("/test/headers").exchange()
        .expectStatus().isBadRequest()
        .expectHeader().valueEquals("error-code", "ER0001")
        .expectBody()
        .jsonPath("$.code").isEqualTo("ER0001")
        .jsonPath("$.exceptionDetails.length()").isEqualTo(2);
  }

  @Test
  void headersAreMappedAndCopiedIntoTheResponse() {
    // UUID and aplicacion sent as request headers come back as response headers, and usuario is
    // bound into TestHeaders and returned in the body.
    client.get().uri("/test/headers")
        .header("UUID", "abc-123").header("aplicacion", "banca").header("usuario", "jperez")
        .exchange()
        .expectStatus().isOk()
        .expectHeader().valueEquals("UUID", "abc-123")
        .expectHeader().valueEquals("aplicacion", "banca")
        .expectBody()
        .jsonPath("$.usuario").isEqualTo("jperez");
  }

  @Test
  void apiDocsTakeTheProjectTitleAndClasspathNotes() {
    // Both title properties are set, and the docs take info.project.title. The notes placeholder
    // resolves to a classpath file whose text becomes the operation description.
    client.get().uri("/v2/api-docs").exchange()
        .expectStatus().isOk()
        .expectBody()
        .jsonPath("$.info.title").isEqualTo("Project title")
        .jsonPath("$.paths['/test/headers'].get.description").isEqualTo("Notes read from a classpath file.\n");
  }

  // Test application whose endpoints raise the errors and bind the headers the tests check.
  @SpringBootConfiguration
  @EnableAutoConfiguration
  @RestController
  static class TestApplication {

    @GetMapping("/test/provider-errors/{code}")
    Mono<Void> providerError(@PathVariable String code) {
      // No system code, only a detail with the path code; the handler fills in the rest from the
      // catalog.
      return Mono.error(DeimosException.builder().category(ErrorCategory.SERVICE_UNAVAILABLE).errorType("Functional")
          .addDetail().withCode(code).push().build());
    }

    @GetMapping("/test/failures/{kind}")
    Mono<Void> failure(@PathVariable String kind) {
      Map<String, Exception> failures = Map.of("unknown-host", new UnknownHostException("nowhere"),
          "refused", new ConnectException("refused"), "timeout", new SocketTimeoutException("slow"),
          "other", new IllegalStateException("broken"));
      // Only the four listed kinds are requested by the tests.
      return Mono.error(failures.get(kind));
    }

    @GetMapping("/test/headers")
    @ApiOperation(value = "headers", notes = "${test.notes}")
    Mono<TestHeaders> headers(@HttpHeadersMapping TestHeaders headers) {
      return Mono.just(headers);
    }
  }

  @Data
  static class TestHeaders {
    @NotBlank
    private String usuario;
    @NotBlank
    private String aplicacion;
  }
}
