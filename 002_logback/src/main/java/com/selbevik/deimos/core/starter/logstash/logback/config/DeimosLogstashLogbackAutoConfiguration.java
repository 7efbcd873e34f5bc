package com.selbevik.deimos.core.starter.logstash.logback.config;

import com.selbevik.deimos.core.starter.logstash.logback.encoder.LoggerEncoderProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the bean through which the encoder reaches LoggerEncoderProperties; until that context
 * exists, events are written unmasked.
 */
@Configuration
@RefreshScope
@EnableConfigurationProperties(LoggerEncoderProperties.class)
public class DeimosLogstashLogbackAutoConfiguration {

    /**
     * Retorna instancia de ApplicationContext.
     * @return DeimosApplicationContext
     */
    @Bean
    DeimosApplicationContext appContext() {
        return new DeimosApplicationContext();
    }
}
