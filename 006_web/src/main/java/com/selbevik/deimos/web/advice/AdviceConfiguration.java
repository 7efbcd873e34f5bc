/*
 * Registers the header-copying WebFilter as a bean with a fixed order, logging once when the bean
 * is created.
 */
package com.selbevik.deimos.web.advice;

import com.selbevik.deimos.web.advice.header.HeaderCopierAdvice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

public class AdviceConfiguration {

    private static final Logger log = LoggerFactory.getLogger(AdviceConfiguration.class);

    /**
     * Three steps below the highest precedence, so filters with lower order values still run
     * before this one.
     */
    private static final int HEADER_COPIER_ADVICE_ORDER = Ordered.HIGHEST_PRECEDENCE + 3;

    @Bean
    @Order(HEADER_COPIER_ADVICE_ORDER)
    HeaderCopierAdvice headerCopierAdvice() {
        log.info("Configuring Header Copier Advice");
        return new HeaderCopierAdvice();
    }
}
