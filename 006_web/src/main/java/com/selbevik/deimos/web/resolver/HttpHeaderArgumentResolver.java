package com.selbevik.deimos.web.resolver;

import com.selbevik.deimos.annotations.HttpHeadersMapping;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpHeaders;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.HandlerMethodArgumentResolver;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

/**
 * This class takes a pojo class obtaining values for each field represented by a http header.
 *
 * <p>For example: If a http header called  "name" is passed in the request, the resolver will assign its value to the
 * field also called "name" in the pojo class.</p>
 *
 * <p>Note. the format of each field must be string in order to perform a succesful mapping</p>
 *
 */
public class HttpHeaderArgumentResolver implements HandlerMethodArgumentResolver {

  private static final Logger log = LoggerFactory.getLogger(HttpHeaderArgumentResolver.class);

  private ObjectMapper mapper;

  @Override
  public boolean supportsParameter(MethodParameter parameter) {
    // check if condition is met to perform header resolving
    return parameter.hasParameterAnnotation(HttpHeadersMapping.class);
  }

  /**
   * The session is only a trigger: headers come from the request, and an empty session Mono
   * resolves no argument at all.
   */
  @Override
  public Mono<Object> resolveArgument(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange) {
    // extract the headers from the exchange object
    return exchange.getSession()
        .doOnSubscribe((subs) -> log.debug("Resolving annotation @HttpHeadersMapping.."))
        // transform to a map of all headers
        .map((session) -> convertFromHeaders(exchange.getRequest().getHeaders()))
        // transform to the desired object using the object specified in the parameter argument
        .map((map) -> {
          // Every header value is a string, so each target field must accept a string; Jackson
          // throws IllegalArgumentException when a value cannot be converted.
          Object obj = mapper.convertValue(map, parameter.getParameterType());
          ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
          Validator validator = factory.getValidator();
          //obtain exception in case of any constraint violation
          Set<ConstraintViolation<Object>> violations = validator.validate(obj);
          // Any constraint violation fails the Mono with ConstraintViolationException instead of
          // passing an invalid object to the handler.
          if (violations.size() > 0) {
            throw new ConstraintViolationException(violations);
          }
          return obj;
        });
  }

  /**
   * Converts http headers to a map representation
   */
  private Map<String, String> convertFromHeaders(HttpHeaders headers) {
    // transform http headers object to a map of values
    Map<String, String> headersMap = new HashMap<>();
    // Only the first value of a repeated header is kept, e.g. "a: 1" and "a: 2" map to a=1.
    headers.entrySet().forEach((entry) -> headersMap.put(entry.getKey(), entry.getValue().get(0)));
    return headersMap;
  }

  /**
   * Custom constructor to get object mapper object from spring context
   */
  public HttpHeaderArgumentResolver(ObjectMapper mapper) {
    this.mapper = mapper;
  }

}
