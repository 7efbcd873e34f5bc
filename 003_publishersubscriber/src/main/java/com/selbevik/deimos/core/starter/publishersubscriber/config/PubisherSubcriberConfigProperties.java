/*
 * Binds settings under application.deimos.pubsub; refresh scope lets messageResponse change at
 * runtime.
 */
package com.selbevik.deimos.core.starter.publishersubscriber.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;

/**
 * Clase para carga de configuracion un nivel <code>application.deimos.pubsub.[propiedades]</code>
 */
@Data
@RefreshScope
@ConfigurationProperties(prefix = "application.deimos.pubsub")
public class PubisherSubcriberConfigProperties {

    /**
     * Default text that every successful publish emits.
     */
    private String messageResponse = "La solicitud fue procesada correctamente";

}
