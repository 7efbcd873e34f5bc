/*
 * Registers a header-to-object argument resolver with WebFlux: a bean method builds it from the
 * context's ObjectMapper, and the configurer hook adds that same bean as a custom resolver, so
 * handler parameters annotated with HttpHeadersMapping are filled from request headers.
 */
package com.selbevik.deimos.web.resolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.config.WebFluxConfigurer;
import org.springframework.web.reactive.result.method.annotation.ArgumentResolverConfigurer;

@Configuration
public class ArgumentResolverConfiguration implements WebFluxConfigurer {

  @Bean
  HttpHeaderArgumentResolver httpHeaderArgumentResolver(ObjectMapper objectMapper) {
    // The mapper is what later converts the first-value header map into the annotated parameter's
    // type.
    return new HttpHeaderArgumentResolver(objectMapper);
  }

  @Override
  public void configureArgumentResolvers(ArgumentResolverConfigurer configurer) {
    // the proxied bean method hands back the bean above, built with the context's ObjectMapper
    configurer.addCustomResolver(httpHeaderArgumentResolver(null));
  }

}
