/*
 * Sensitive-field rules bound from configuration: each field has a name, an optional spinal-case
 * name and a list of rule configs.
 */
package com.selbevik.deimos.core.starter.logstash.logback.encoder;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Campos sensibles a ofuscar, cargados de <code>application.deimos.logger-encoder.[propiedades]</code>
 */
@Data
@ConfigurationProperties(prefix = "application.deimos.logger-encoder")
public class LoggerEncoderProperties {

    private Boolean active;
    private List<SensitiveField> sensitiveFields = new ArrayList<>();
    private List<SensitiveField> specificSensitiveFields = new ArrayList<>();

    @Data
    public static class SensitiveField {
        private String name;
        private String spinalCaseName;
        private List<SensitiveFieldConfig> config = new ArrayList<>();
    }

    @Data
    public static class SensitiveFieldConfig {
        /**
         * With these defaults, a rule that sets only a pattern and a replacement is active and
         * applies to values of any length, from 0 to Integer.MAX_VALUE.
         */
        private Boolean active = true;
        private Integer minLength = 0;
        private Integer maxLength = Integer.MAX_VALUE;
        private String regExp;
        private String replacement;
    }
}
