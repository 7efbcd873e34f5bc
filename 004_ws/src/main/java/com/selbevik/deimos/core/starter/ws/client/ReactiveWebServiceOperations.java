/*
 * Declares one reactive exchange: marshal a request, send it, and deliver the unmarshalled reply
 * through a Mono.
 */
package com.selbevik.deimos.core.starter.ws.client;

import org.springframework.oxm.XmlMappingException;
import org.springframework.ws.client.WebServiceClientException;

import reactor.core.publisher.Mono;

public interface ReactiveWebServiceOperations {
	<T, U> Mono<U> marshalSendAndReceive(T request) throws XmlMappingException, WebServiceClientException ;
}
