/*
 * Registers a Spring bean that exposes the error catalog as a SystemErrorApi proxy.
 * DeimosHttpClient builds the proxy from a base URL, three timeouts and an injected
 * OkHttpClient.Builder, and each of these values comes from an application property with a
 * fallback default.
 */
package com.selbevik.deimos.core.http.config;

import com.selbevik.deimos.core.http.proxy.deimos.SystemErrorApi;
import com.selbevik.deimos.core.http.utils.DeimosHttpClient;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Rest client config
 *
 */
@Configuration
public class RestClientConfig {

  private static final Logger log = LoggerFactory.getLogger(RestClientConfig.class);

  @Bean
  SystemErrorApi systemErrorApi(
      @Value("${application.http-client.deimos.error-catalog.base-url:http://localhost:9004/}") String errorCatalogBaseUrl,
      @Value("${application.http-client.deimos.error-catalog.connect-timeout:300}") long connectTimeout,
      @Value("${application.http-client.deimos.error-catalog.read-timeout:1200}") long readTimeout,
      @Value("${application.http-client.deimos.error-catalog.write-timeout:700}") long writeTimeout,
      OkHttpClient.Builder builder) {
    log.info("Creating error catalog rest client host {}", errorCatalogBaseUrl);
    // Every property has a default, so the bean is created even with no configuration. The
    // OkHttpClient.Builder has no default, so it must exist as a bean in the context or injection
    // fails.
    return DeimosHttpClient.builder().connectTimeout(connectTimeout).readTimeout(readTimeout)
        .writeTimeout(writeTimeout).baseUrl(errorCatalogBaseUrl).clientBuilder(builder)
        .buildProxy(SystemErrorApi.class);
  }

}
