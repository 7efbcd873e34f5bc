/*
 * Starts the whole application context and checks that six bean types each have at least one bean.
 * Because the context is the real one, every property the example beans need, such as the
 * example.soap and example.pubsub values, must resolve for the test to start.
 */
package com.selbevik.deimos.example;

import static org.assertj.core.api.Assertions.assertThat;

import com.selbevik.deimos.core.http.proxy.deimos.SystemErrorApi;
import com.selbevik.deimos.core.starter.logstash.logback.config.DeimosApplicationContext;
import com.selbevik.deimos.core.starter.publishersubscriber.manager.PubisherSubcriber;
import com.selbevik.deimos.core.support.service.proxy.ErrorCatalogServiceClient;
import com.selbevik.deimos.web.advice.header.HeaderCopierAdvice;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import springfox.documentation.spring.web.plugins.Docket;

@SpringBootTest
class ExampleApplicationTest {

  @Autowired
  ApplicationContext context;

  @Test
  void theStartersRegisterTheirAutoConfigurations() {
    for (Class<?> type : new Class<?>[] {SystemErrorApi.class, DeimosApplicationContext.class, PubisherSubcriber.class,
        ErrorCatalogServiceClient.class, HeaderCopierAdvice.class, Docket.class}) {
      // as() labels each assertion with the type's simple name, so a failure names the type that
      // has no bean, for example Docket, instead of only reporting an empty map.
      assertThat(context.getBeansOfType(type)).as(type.getSimpleName()).isNotEmpty();
    }
  }
}
