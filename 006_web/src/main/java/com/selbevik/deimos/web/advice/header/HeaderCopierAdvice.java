/*
 * A WebFilter that runs before the rest of the chain on every exchange. It first echoes the
 * request's UUID and aplicacion headers onto the response unless the response already has them. It
 * then refills the logging MDC from a fixed set of request headers, so later log lines carry those
 * values. The request is not altered, and the chain continues with the same exchange.
 */
package com.selbevik.deimos.web.advice.header;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

public class HeaderCopierAdvice implements WebFilter {

    private static final Logger log = LoggerFactory.getLogger(HeaderCopierAdvice.class);

    /**
     * A header already on the response wins. A null list is treated as empty and null elements are
     * dropped, and nothing is written when nothing is left: request UUID ["a", null] gives
     * response UUID ["a"], while [null] gives no header.
     */
    private void putHeaderIfNotExists(ServerHttpResponse response, String key, List<String> value) {
        if (!response.getHeaders().containsKey(key)) {
            List<String> finalValue = Optional.ofNullable(value).orElse(Collections.emptyList()).stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (!finalValue.isEmpty()) {
                response.getHeaders().put(key, finalValue);
            }
        }
    }


    @Override
    public Mono<Void> filter(ServerWebExchange serverWebExchange, WebFilterChain webFilterChain) {
        ServerHttpResponse response = serverWebExchange.getResponse();
        ServerHttpRequest request = serverWebExchange.getRequest();
        List<String> requestId = request.getHeaders().get("UUID");
        this.putHeaderIfNotExists(response, "UUID", requestId);
        List<String> appCode = request.getHeaders().get("aplicacion");
        this.putHeaderIfNotExists(response, "aplicacion", appCode);

        if (request != null) {
            // Removes entries left on this thread by earlier work, so values from a previous
            // request do not show up in this one's log lines.
            MDC.clear();

            request.getHeaders().forEach((key, value) -> {

                // Cases fall through, so each of the six listed names ends up in the MDC under its
                // own name with its last value; for header fecha ["x","y"] the MDC holds fecha=y.
                // Any other header is ignored.
                switch (key) {
                    case "UUID":
                        MDC.put(key, value.get(value.size() - 1));
                    case "aplicacion":
                        MDC.put(key, value.get(value.size() - 1));
                    case "fecha":
                        MDC.put(key, value.get(value.size() - 1));
                    case "nombre-servidor":
                        MDC.put(key, value.get(value.size() - 1));
                    case "ip-servidor":
                        MDC.put(key, value.get(value.size() - 1));
                    case "usuario":
                        MDC.put(key, value.get(value.size() - 1));
                        break;
                    default:
                        break;
                }

            });

            log.trace("copying headers into response..." + request.getHeaders());
        }

        return webFilterChain.filter(serverWebExchange);
    }

}
