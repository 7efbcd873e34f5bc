/*
 * Starts the Spring application and adds the one bean the example builds itself: a
 * DeimosWebServiceClient that marshals the JAXB classes of the soap package and takes its address,
 * credentials and timeout from four example.soap properties, for ExampleController's /sum
 * endpoint.
 */
package com.selbevik.deimos.example;

import com.selbevik.deimos.core.starter.ws.client.DeimosWebServiceClient;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * WebFlux application that loads the six Deimos starters and does the host's part for each of them.
 */
@SpringBootApplication
public class ExampleApplication {

  public static void main(String[] args) {
    SpringApplication.run(ExampleApplication.class, args);
  }

  /**
   * None of the four placeholders has a default, so if one of these properties is not set, this
   * bean cannot be created and startup fails.
   */
  @Bean
  DeimosWebServiceClient sumServiceClient(@Value("${example.soap.uri}") String uri,
      @Value("${example.soap.user}") String user, @Value("${example.soap.password}") String password,
      @Value("${example.soap.timeout}") long timeout) {
    return DeimosWebServiceClient.builder().jaxb2Marshaller("com.selbevik.deimos.example.soap").defaultUri(uri)
        .credentials(user, password).timeout(timeout).build();
  }

}
