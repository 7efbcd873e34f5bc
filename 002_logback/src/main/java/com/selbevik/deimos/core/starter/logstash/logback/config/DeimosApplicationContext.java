package com.selbevik.deimos.core.starter.logstash.logback.config;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Guarda el ApplicationContext para las clases que se crean fuera de Spring, como los encoders de logback.
 */
public class DeimosApplicationContext implements ApplicationContextAware {

    /**
     * Static so encoders that logback builds outside Spring can reach the context; each new bean
     * overwrites it for every reader.
     */
    private static ApplicationContext context;

    /**
     * Retorna el ApplicationContext recibido, o null mientras no se haya levantado.
     * @return ApplicationContext
     */
    public static ApplicationContext getApplicationContext() {
        return context;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }
}
