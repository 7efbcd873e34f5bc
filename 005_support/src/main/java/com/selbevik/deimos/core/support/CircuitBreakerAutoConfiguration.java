/*
 * Defines the circuit breaker named "deimos.error-catalog" that guards the error catalog client.
 * Four tuning values are read from properties under
 * `application.circuit-breaker.deimos.error-catalog`, each with a default in its `@Value`
 * expression. `DeimosCircuitBreaker`'s builder assembles them. The bean is skipped when the
 * context already holds a bean of that name, so an application can supply its own. The class is
 * refresh-scoped, so its values can be re-read after a context refresh.
 */
package com.selbevik.deimos.core.support;

import com.selbevik.deimos.core.http.utils.DeimosCircuitBreaker;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RefreshScope
public class CircuitBreakerAutoConfiguration {

    private static final Logger log =
            LoggerFactory.getLogger(CircuitBreakerAutoConfiguration.class);

    @Bean(name = "deimos.error-catalog")
    @ConditionalOnMissingBean(name = "deimos.error-catalog")
    CircuitBreaker errorCatalogCircuitBreaker(@Value("${application.circuit-breaker.deimos.error-catalog.ringBufferSizeInClosedState:30}")
                                                      int ringBufferSizeInClosedState,
                                              @Value("${application.circuit-breaker.deimos.error-catalog.ringBufferSizeInHalfOpenState:10}")
                                                      int ringBufferSizeInHalfOpenState,
                                              @Value("${application.circuit-breaker.deimos.error-catalog.failureRateThreshold:50}")
                                                      long failureRateThreshold,
                                              @Value("${application.circuit-breaker.deimos.error-catalog.waitDurationInOpenState:10000}")
                                                      long waitDurationInOpenState) {
        // Logged on each creation, so the message can appear again after a refresh.
        log.info("Configuring custom deimos Circuit Breaker deimos.error-catalog");
        // The breaker's own name repeats the bean name, so both identify it by the same string.
        return DeimosCircuitBreaker.builder().name("deimos.error-catalog")
                                   .ringBufferSizeInClosedState(ringBufferSizeInClosedState)
                                   .ringBufferSizeInHalfOpenState(ringBufferSizeInHalfOpenState)
                                   .failureRateThreshold(failureRateThreshold)
                                   .waitDurationInOpenState(waitDurationInOpenState)
                                   .build();
    }
}
