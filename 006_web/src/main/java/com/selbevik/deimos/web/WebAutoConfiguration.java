/*
 * Groups six web-layer configuration classes so that loading this one class brings all of them
 * into the application context. Its own body adds no beans.
 */
package com.selbevik.deimos.web;

import com.selbevik.deimos.web.advice.AdviceConfiguration;
import com.selbevik.deimos.web.interceptor.CustomExceptionHandler;
import com.selbevik.deimos.web.resolver.ArgumentResolverConfiguration;
import com.selbevik.deimos.web.swagger.CustomSwaggerConfiguration;
import com.selbevik.deimos.web.swagger.CustomSwaggerWebfluxConfiguration;
import com.selbevik.deimos.web.swagger.DeimosSwaggerPluginConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
        // Classes imported here need not carry @Configuration themselves. @Import still registers
        // them, so the @Bean methods of the advice setup and the annotations of the exception
        // handler are processed.
        AdviceConfiguration.class,
        CustomSwaggerConfiguration.class,
        CustomSwaggerWebfluxConfiguration.class,
        CustomExceptionHandler.class,
        ArgumentResolverConfiguration.class,
        DeimosSwaggerPluginConfiguration.class
})
public class WebAutoConfiguration {

}
