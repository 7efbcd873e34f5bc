/*
 * Exposes DeimosDescriptionResolver as the primary DescriptionResolver, so injection by type picks
 * it over any other such bean and description values beginning with classpath: resolve to that
 * resource's text.
 */
package com.selbevik.deimos.web.swagger;

import com.selbevik.deimos.web.swagger.common.DeimosDescriptionResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.Environment;

import springfox.documentation.spring.web.DescriptionResolver;

@Configuration
public class DeimosSwaggerPluginConfiguration {

  @Bean
  @Primary
  public DescriptionResolver deimosDescriptionResolver(Environment environment) {
    return new DeimosDescriptionResolver(environment);
  }

}
