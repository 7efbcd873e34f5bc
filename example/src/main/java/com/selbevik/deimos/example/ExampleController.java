/*
 * Exposes REST endpoints under /example, one for each Deimos feature the example uses: looking up
 * a system error, mapping request headers into ExampleHeaders, raising a DeimosException, calling
 * the SOAP sum service, and publishing and pulling Pub/Sub messages. Each handler passes its input
 * to one injected collaborator and returns a Mono. Calls that do not return a Mono are wrapped in
 * fromRunnable or fromCallable, so they run only when the response is subscribed. The blocking
 * pull also moves to the bounded elastic scheduler.
 */
package com.selbevik.deimos.example;

import com.selbevik.deimos.annotations.HttpHeadersMapping;
import com.selbevik.deimos.core.constants.ErrorCategory;
import com.selbevik.deimos.core.exception.DeimosException;
import com.selbevik.deimos.core.starter.publishersubscriber.manager.PubisherSubcriber;
import com.selbevik.deimos.core.starter.publishersubscriber.manager.impl.OutboundGateway;
import com.selbevik.deimos.core.starter.ws.client.DeimosWebServiceClient;
import com.selbevik.deimos.core.support.model.errorcatalog.SystemError;
import com.selbevik.deimos.core.support.service.proxy.ErrorCatalogServiceClient;
import com.selbevik.deimos.example.soap.SumRequest;
import com.selbevik.deimos.example.soap.SumResponse;

import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * The host's part of each Deimos job.
 */
@Slf4j
@RestController
@RequestMapping("/example")
@RequiredArgsConstructor
public class ExampleController {

  private final ErrorCatalogServiceClient errorCatalogServiceClient;
  private final DeimosWebServiceClient sumServiceClient;
  private final PubisherSubcriber pubisherSubcriber;
  private final OutboundGateway outboundGateway;

  @GetMapping("/system-errors/{systemErrorCode}")
  public Mono<SystemError> systemError(@PathVariable String systemErrorCode) {
    return errorCatalogServiceClient.findSystemError(systemErrorCode);
  }

  @GetMapping("/headers")
  @ApiOperation(value = "Mapped request headers", notes = "${example.docs.headers-notes}")
  public Mono<ExampleHeaders> headers(@HttpHeadersMapping ExampleHeaders headers) {
    // The logged text comes from the toString that Lombok's @Data generates for ExampleHeaders,
    // with all three fields.
    log.info("Mapped headers {}", headers);
    return Mono.just(headers);
  }

  @GetMapping("/provider-errors/{providerErrorCode}")
  public Mono<Void> providerError(@PathVariable String providerErrorCode) {
    // the exception handler completes the code and the descriptions from the error catalog v1
    return Mono.error(DeimosException.builder().category(ErrorCategory.INVALID_REQUEST)
        .addDetail().withCode(providerErrorCode).push().build());
  }

  @GetMapping("/sum")
  public Mono<SumResponse> sum(@RequestParam BigDecimal a, @RequestParam BigDecimal b) {
    // Spring parses a and b as BigDecimal before this runs. A missing or non-numeric value fails
    // the request binding, so the SOAP call is never made.
    return sumServiceClient.marshalSendAndReceive(new SumRequest(a, b));
  }

  @PostMapping("/topics/{topic}")
  public Mono<String> publish(@PathVariable String topic, @RequestBody String text) {
    return pubisherSubcriber.publish(topic, text);
  }

  @PostMapping("/gateway")
  public Mono<Void> publishThroughGateway(@RequestBody String text) {
    // fromRunnable runs publishMessage only on subscription and completes empty when it returns.
    // An exception it throws becomes the Mono's error.
    return Mono.fromRunnable(() -> outboundGateway.publishMessage(text));
  }

  @GetMapping("/subscriptions/{subscription}")
  public Mono<String> pullAndAck(@PathVariable String subscription, @RequestParam(defaultValue = "10") int max) {
    // the pull blocks until the server answers
    return Mono.fromCallable(() -> pubisherSubcriber.pullAndAck(subscription, max, true).stream()
        .map(message -> message.getData().toStringUtf8() + "\n").collect(Collectors.joining()))
        .subscribeOn(Schedulers.boundedElastic());
  }

}
