package com.selbevik.deimos.web;

import com.selbevik.deimos.annotations.HttpHeadersMapping;
import com.selbevik.deimos.core.constants.ErrorCategory;
import com.selbevik.deimos.core.exception.DeimosException;

import io.swagger.annotations.ApiOperation;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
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
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

@SpringBootTest(properties = {
    "spring.application.name=web-test",
    "info.project.title=Project title",
    "application.swagger.title=Swagger title",
    "test.notes=classpath:docs/notes.txt"})
@AutoConfigureWebTestClient
class WebStarterTest {

  static final MockWebServer catalog = new MockWebServer();

  @Autowired
  WebTestClient client;

  @DynamicPropertySource
  static void catalogUrl(DynamicPropertyRegistry registry) {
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
    registry.add("application.http-client.deimos.error-catalog.base-url", () -> catalog.url("/").toString());
  }

  @Test
  void deimosExceptionIsCompletedFromTheCatalog() {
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
    client.get().uri("/test/provider-errors/ZZ0000").exchange()
        .expectBody()
        .jsonPath("$.code").isEmpty()
        .jsonPath("$.exceptionDetails[0].code").isEqualTo("ZZ0000")
        .jsonPath("$.exceptionDetails[0].description").isEmpty();
  }

  @Test
  void otherExceptionsAnswerER9999WithTheCategoryOfTheirType() {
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
    client.get().uri("/test/headers").exchange()
        .expectStatus().isBadRequest()
        .expectHeader().valueEquals("error-code", "ER0001")
        .expectBody()
        .jsonPath("$.code").isEqualTo("ER0001")
        .jsonPath("$.exceptionDetails.length()").isEqualTo(2);
  }

  @Test
  void headersAreMappedAndCopiedIntoTheResponse() {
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
    client.get().uri("/v2/api-docs").exchange()
        .expectStatus().isOk()
        .expectBody()
        .jsonPath("$.info.title").isEqualTo("Project title")
        .jsonPath("$.paths['/test/headers'].get.description").isEqualTo("Notes read from a classpath file.\n");
  }

  @SpringBootConfiguration
  @EnableAutoConfiguration
  @RestController
  static class TestApplication {

    @GetMapping("/test/provider-errors/{code}")
    Mono<Void> providerError(@PathVariable String code) {
      return Mono.error(DeimosException.builder().category(ErrorCategory.SERVICE_UNAVAILABLE).errorType("Functional")
          .addDetail().withCode(code).push().build());
    }

    @GetMapping("/test/failures/{kind}")
    Mono<Void> failure(@PathVariable String kind) {
      Map<String, Exception> failures = Map.of("unknown-host", new UnknownHostException("nowhere"),
          "refused", new ConnectException("refused"), "timeout", new SocketTimeoutException("slow"),
          "other", new IllegalStateException("broken"));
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
