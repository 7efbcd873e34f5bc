/*
 * Maps the swagger-ui page and the webjars URL patterns to classpath resource folders, so WebFlux
 * serves the UI's static files from the jars on the classpath.
 */
package com.selbevik.deimos.web.swagger;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.config.ResourceHandlerRegistry;
import org.springframework.web.reactive.config.WebFluxConfigurer;

/**
 * Serves swagger-ui under WebFlux from springfox-swagger-ui's resources
 */
@Configuration
public class CustomSwaggerWebfluxConfiguration implements WebFluxConfigurer {

  @Override
  public void addResourceHandlers(ResourceHandlerRegistry registry) {
    registry.addResourceHandler("/swagger-ui.html**")
        .addResourceLocations("classpath:/META-INF/resources/");
    registry.addResourceHandler("/webjars/**")
        .addResourceLocations("classpath:/META-INF/resources/webjars/");
  }

}
