/*
 * Turns exceptions raised while handling a request into DeimosException response bodies, with one
 * handler each for DeimosException, ConstraintViolationException and any other Exception. Each
 * path builds or rebuilds the error. statusAndHead then sets the HTTP status from the error
 * category and writes the error-code and error-type headers. A DeimosException that carries a code
 * is rebuilt through blocking SystemErrorApi lookups, first for its leading detail and then for
 * the resulting system code. Lookup failures are logged and otherwise ignored.
 */
package com.selbevik.deimos.web.interceptor;

import com.selbevik.deimos.core.constants.ErrorCategory;
import com.selbevik.deimos.core.exception.DeimosException;
import com.selbevik.deimos.core.exception.DeimosExceptionBuilder;
import com.selbevik.deimos.core.http.errorcatalog.model.ProviderError;
import com.selbevik.deimos.core.http.errorcatalog.model.SystemError;
import com.selbevik.deimos.core.http.proxy.deimos.SystemErrorApi;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import reactor.core.publisher.Mono;

/**
 * Spring picks the handler whose declared exception type is closest to the thrown one, so the
 * Exception handler only gets what the other two do not match. Return values are written as the
 * response body.
 */
@RestControllerAdvice
public class CustomExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(CustomExceptionHandler.class);

    @Value("${spring.application.name}")
    String componentName;

    @Autowired
    SystemErrorApi systemErrorApi;

    @ExceptionHandler(DeimosException.class)
    public DeimosException handleCustomFrameworkException(DeimosException e, ServerHttpResponse response, ServerHttpRequest request) {
        // Falls back to the generic handler when the exception has no code of its own and has
        // either no details or a blank code on its first detail. For example, code "" with details
        // [{code "P01"}] does not fall back and is enriched instead.
        if (StringUtils.isBlank(e.getCode()) && (!e.getExceptionDetails().isEmpty()
                && StringUtils.isBlank(e.getExceptionDetails().get(0).getCode()) || e.getExceptionDetails().isEmpty())) {
            return handleCustomException(e, response, request);
        } else {
            // Status and headers are taken from the exception as thrown, before enrichment, so a
            // system code found later in the catalog does not reach the error-code header.
            statusAndHead(e, response);
            e = validationSystemError(e, request);
            return e.mutate().build();
        }
    }

    @ExceptionHandler(Exception.class)
    public DeimosException handleCustomException(Exception e, ServerHttpResponse response, ServerHttpRequest request) {
        // Every exception reaching this handler becomes the same ER9999 Technical error; only the
        // category, and with it the status, varies, and the original exception is kept as the
        // cause.
        DeimosException frameworkException = DeimosException.builder()
                .setComponentName(componentName)
                .errorType("Technical")
                .setEndpoint("[" + request.getMethod().name() + "] " + request.getURI().getPath())
                .systemCode("ER9999")
                .description("Ocurrio un error inesperado")
                .category(mapExceptionToCategory(e))
                .cause(e)
                .build();
        log.error("Unexpected Error", e);
        statusAndHead(frameworkException, response);

        return frameworkException;
    }

    @ExceptionHandler(ConstraintViolationException.class)
    public DeimosException handleConstraintViolation(ConstraintViolationException e, ServerHttpResponse response, ServerHttpRequest request) {
        DeimosExceptionBuilder builder = DeimosException.builder()
                .setComponentName(componentName)
                .setEndpoint("[" + request.getMethod().name() + "] " + request.getURI().getPath())
                .systemCode("ER0001")
                .description("Request invalido")
                .category(ErrorCategory.INVALID_REQUEST);


        // One detail per violation, holding only its message; the detail order follows the
        // iteration order of the violation set.
        for (ConstraintViolation violation : e.getConstraintViolations()) {
            builder = builder.addDetail()
                    .withDescription(violation.getMessage())
                    .push();
        }
        DeimosException frameworkException = builder.build();

        statusAndHead(frameworkException, response);
        return frameworkException;
    }

    private void statusAndHead(DeimosException e, ServerHttpResponse response) {
        response.setStatusCode(fromCategoryToHttpStatus(e.getCategory()));
        // put replaces any earlier value, so each header carries exactly one entry, which is null
        // when the exception has no code or type.
        response.getHeaders().put("error-code", Collections.singletonList(e.getCode()));
        response.getHeaders().put("error-type", Collections.singletonList(e.getErrorType()));
    }

    private HttpStatus fromCategoryToHttpStatus(ErrorCategory errorCategory) {
        // A missing category gives 500. Otherwise the category's numeric status is resolved, and
        // HttpStatus.valueOf throws for a number with no matching constant.
        if (errorCategory == null) {
            return HttpStatus.INTERNAL_SERVER_ERROR;
        }
        return HttpStatus.valueOf(errorCategory.getHttpStatus());
    }

    private ErrorCategory mapExceptionToCategory(Exception ex) {
        Class<? extends Exception> exClass = ex.getClass();

        // Checks run top to bottom and the first match decides the category; an exception matching
        // none of them is UNEXPECTED.
        if (ClassUtils.isAssignable(exClass, UnknownHostException.class)
                || ClassUtils.isAssignable(exClass, NoRouteToHostException.class)
                || ClassUtils.isAssignable(exClass, MalformedURLException.class)
                || ClassUtils.isAssignable(exClass, URISyntaxException.class)) {
            return ErrorCategory.HOST_NOT_FOUND;
        } else if (ClassUtils.isAssignable(exClass, ConnectException.class)) {
            // ConnectException is a SocketException, so it must be checked before the timeout group
            return ErrorCategory.SERVICE_UNAVAILABLE;
        } else if (ClassUtils.isAssignable(exClass, SocketTimeoutException.class)
                || ClassUtils.isAssignable(exClass, SocketException.class)
                || ClassUtils.isAssignable(exClass, TimeoutException.class)) {
            return ErrorCategory.EXTERNAL_TIMEOUT;
        } else {
            return ErrorCategory.UNEXPECTED;
        }
    }

    /**
     * Builds a new exception from the given one, starting from its code and copying each detail in
     * order. Detail 0 is enriched when it has a code. Description, category and type are filled in
     * only if a code exists by the end.
     */
    private DeimosException validationSystemError(DeimosException exception, ServerHttpRequest request){
        DeimosExceptionBuilder builder = DeimosException.builder();
        builder.systemCode(exception.getCode());
        // A one-entry map acts as a counter that the lambda can update, since captured locals must
        // be effectively final.
        Map<String, Integer> map = new HashMap<>();
        map.put("index",0);
        exception.getExceptionDetails().forEach(detail->{
            // Only position 0 is looked up, and it is given this request's endpoint and this
            // component's name; later details, and a codeless first one, are copied unchanged.
            if (map.get("index") == 0 && !StringUtils.isBlank(detail.getCode())){
                    String description="";
                    Mono<ProviderError> provider = systemErrorApi.findErrorUsingGET1(detail.getCode())
                            .take(1)
                            .next()
                            .doOnError(error ->  {
                                log.error("Error consultando provider error del catalogo de error SystemErrorApi.findErrorUsingGET1 : {} ",error.getMessage() );
                                error.getStackTrace();
                            });
                    // Blocks the calling thread until the lookup ends. An error or an empty result
                    // becomes null, which leaves the description empty and the code unchanged.
                    ProviderError providerError = provider.onErrorResume(error -> Mono.empty()).toFuture().join();
                    if(providerError != null){
                        // The detail's own description wins over the catalog's. The provider's
                        // error code becomes the system code only when none is set yet: exception
                        // code "" and provider code S10 give S10.
                        description = (StringUtils.isBlank(detail.getDescription())) ? providerError.getDescription() : detail.getDescription();
                        if(StringUtils.isBlank(builder.build().getCode())){
                            builder.systemCode(providerError.getErrorCode());
                        }
                    }
                    builder.addDetail()
                            .withDescription(description)
                            .withCode(detail.getCode())
                            .withEndpoint("[" + request.getMethod().name() + "] " + request.getURI().getPath())
                            .withComponent(componentName)
                            .push();
            } else {
                builder.addDetail()
                        .withDescription(detail.getDescription())
                        .withCode(detail.getCode())
                        .withEndpoint(detail.getEndpoint())
                        .withComponent(detail.getComponent())
                        .push();
            }
            map.put("index", (map.get("index")+1));
        });

        // With no details, one detail carrying only endpoint and component is added, so the result
        // has at least one detail.
        if(exception.getExceptionDetails().size() == 0) {
            builder.addDetail()
                    .withEndpoint("[" + request.getMethod().name() + "] " + request.getURI().getPath())
                    .withComponent(componentName)
                    .push();
        }

        if(!StringUtils.isBlank( builder.build().getCode())){
            builder.description(exception.getDescription());
            builder.category(exception.getCategory());
            builder.errorType(exception.getErrorType());

            Mono<SystemError> system = systemErrorApi.findByCodeUsingGET(builder.build().getCode())
                    .doOnError(error -> {
                        log.error("Error consultando system error del catalogo de error SystemErrorApi.findByCodeUsingGET : {} ",error.getMessage() );
                        error.getStackTrace();
                    });
            // The same blocking lookup, now by system code, with failures treated the same way.
            // The catalog's description and type fill in only what the exception left blank; an
            // exception with type "Business" keeps it whatever the catalog says.
            SystemError systemError = system.onErrorResume(error -> Mono.empty()).toFuture().join();
            if(systemError != null){
                if(StringUtils.isBlank(exception.getDescription())){
                    builder.description(systemError.getDescription());
                }
                if(StringUtils.isBlank(exception.getErrorType())){
                    builder.errorType(systemError.getErrorTypeCode());
                }
            }
        }

        log.trace("-----------------------------------");
        builder.build().getExceptionDetails().forEach(detail -> log.trace("Provider error code {}, {}",detail.getCode(),detail.getEndpoint()));
        return  builder.build();
    }

}
