package com.selbevik.deimos.web.resolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ArgumentResolverConfiguration {

  @Bean
  HttpHeaderArgumentResolver httpHeaderArgumentResolver(ObjectMapper objectMapper) {
    return new HttpHeaderArgumentResolver(objectMapper);
  }

}
