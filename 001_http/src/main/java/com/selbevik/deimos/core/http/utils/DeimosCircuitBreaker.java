/*
 * Turns plain numeric settings into a named resilience4j CircuitBreaker. Lombok's @Builder on the
 * static factory generates a builder whose build() calls create with the collected values.
 */
package com.selbevik.deimos.core.http.utils;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;

import java.time.Duration;

import lombok.Builder;

public class DeimosCircuitBreaker {

  @Builder
  public static CircuitBreaker create(String name, int ringBufferSizeInClosedState,
      int ringBufferSizeInHalfOpenState, long failureRateThreshold, long waitDurationInOpenState) {
    return CircuitBreaker.of(
        name,
        circuitBreakerConfig(
            ringBufferSizeInClosedState,
            ringBufferSizeInHalfOpenState,
            failureRateThreshold,
            waitDurationInOpenState));
  }

  private static CircuitBreakerConfig circuitBreakerConfig(
      int ringBufferSizeInClosedState,
      int ringBufferSizeInHalfOpenState,
      long failureRateThreshold,
      long waitDurationInOpenState) {
    // waitDurationInOpenState is read as milliseconds, so 30000 keeps the breaker open for 30
    // seconds before half-open trial calls. failureRateThreshold is the failure percentage that
    // opens it.
    return CircuitBreakerConfig
        .custom()
        .ringBufferSizeInClosedState(ringBufferSizeInClosedState)
        .ringBufferSizeInHalfOpenState(ringBufferSizeInHalfOpenState)
        .failureRateThreshold(failureRateThreshold)
        .waitDurationInOpenState(Duration.ofMillis(waitDurationInOpenState))
        .build();
  }
}
