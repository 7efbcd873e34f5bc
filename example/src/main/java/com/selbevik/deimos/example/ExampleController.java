package com.selbevik.deimos.example;

import com.selbevik.deimos.core.support.model.errorcatalog.SystemError;
import com.selbevik.deimos.core.support.service.proxy.ErrorCatalogServiceClient;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Mono;

/**
 * The host's part of each Deimos job.
 */
@RestController
@RequestMapping("/example")
@RequiredArgsConstructor
public class ExampleController {

  private final ErrorCatalogServiceClient errorCatalogServiceClient;

  @GetMapping("/system-errors/{systemErrorCode}")
  public Mono<SystemError> systemError(@PathVariable String systemErrorCode) {
    return errorCatalogServiceClient.findSystemError(systemErrorCode);
  }

}
