/*
 * Builds the Springfox Swagger 2 Docket for WebFlux, documenting handlers in classes annotated
 * with RestController on any path. Wrapper types such as Mono, Flux, Optional and ResponseEntity
 * are documented as their type argument. Title, description and version come from the Environment
 * through metadata, and any Tag array bean in the context is appended to the docket before it is
 * returned.
 */
package com.selbevik.deimos.web.swagger;

import com.selbevik.deimos.core.exception.DeimosException;
import com.fasterxml.classmate.TypeResolver;

import java.util.Arrays;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Tag;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2WebFlux;

/**
 * Ambient configuration for swagger
 */
@Configuration
@EnableSwagger2WebFlux
public class CustomSwaggerConfiguration {

  private static final Logger log = LoggerFactory.getLogger(CustomSwaggerConfiguration.class);

  /**
   * Optional lets the docket build when no Tag array bean exists; in that case no extra tags are
   * added.
   */
  @Bean
  Docket documentation(TypeResolver typeResolver, Environment environment, Optional<Tag[]> customTags) {
    log.info("Configuring Swagger.");
    // resolve the error model class
    typeResolver.resolve(DeimosException.class);

    // Default response messages are turned off, so only responses declared on handlers appear, and
    // Throwable parameters are left out of the documented operations.
    Docket docket = new Docket(DocumentationType.SWAGGER_2)
        .select()
        .apis(RequestHandlerSelectors.withClassAnnotation(RestController.class)).paths(PathSelectors.any())
        .build()
        .pathMapping("/")
        .useDefaultResponseMessages(false)
        .enableUrlTemplating(false).forCodeGeneration(true)
        .ignoredParameterTypes(Throwable.class)
        .genericModelSubstitutes(Optional.class, ResponseEntity.class, Mono.class, Flux.class)
        .apiInfo(metadata(environment));
    // Each tag in the array is passed to docket.tags in turn; an empty Optional skips this step.
    customTags
        .map(Arrays::stream)
        .ifPresent((s) -> s.forEach(docket::tags));
    return docket;
  }

  /**
   * metadata for swagger ambient configuration
   */
  private ApiInfo metadata(Environment environment) {
    // Each value prefers the info.project property and falls back to the application.swagger one;
    // if both are unset it is null. For example, with only application.swagger.version=2 set,
    // version becomes "2".
    String title = Optional.ofNullable(environment.getProperty("info.project.title"))
        .orElse(environment.getProperty("application.swagger.title"));
    String description = Optional.ofNullable(environment.getProperty("info.project.description"))
        .orElse(environment.getProperty("application.swagger.description"));
    String version = Optional.ofNullable(environment.getProperty("info.project.version"))
        .orElse(environment.getProperty("application.swagger.version"));
    return new ApiInfoBuilder()
        .title(title)
        .description(description)
        .version(version)
        .build();
  }

}
