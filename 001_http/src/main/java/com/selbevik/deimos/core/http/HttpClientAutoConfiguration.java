package com.selbevik.deimos.core.http;

import com.selbevik.deimos.core.http.config.RestClientConfig;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Http Client Configuration
 *
 * */
@Configuration
@Import(RestClientConfig.class)
public class HttpClientAutoConfiguration {}
