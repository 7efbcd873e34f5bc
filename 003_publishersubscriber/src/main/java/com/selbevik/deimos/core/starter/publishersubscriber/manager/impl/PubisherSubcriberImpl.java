/*
 * Forwards every publish, subscribe and pull call to the autowired PubSubTemplate. The three
 * publish overloads differ only in what they hand the template, and each passes the returned
 * future to adapterListenableFutureToMono. That method turns the future into a Mono that emits the
 * configured messageResponse instead of the message id the template produces. The subscribe and
 * pull methods return the template's result unchanged. Both fields use field injection, so the
 * class works only as a Spring bean.
 */
package com.selbevik.deimos.core.starter.publishersubscriber.manager.impl;

import com.selbevik.deimos.core.starter.publishersubscriber.config.PubisherSubcriberConfigProperties;
import com.selbevik.deimos.core.starter.publishersubscriber.manager.PubisherSubcriber;
import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.pubsub.v1.PubsubMessage;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.gcp.pubsub.core.PubSubTemplate;
import org.springframework.cloud.gcp.pubsub.support.AcknowledgeablePubsubMessage;
import org.springframework.cloud.gcp.pubsub.support.BasicAcknowledgeablePubsubMessage;
import org.springframework.cloud.gcp.pubsub.support.converter.ConvertedAcknowledgeablePubsubMessage;
import org.springframework.cloud.gcp.pubsub.support.converter.ConvertedBasicAcknowledgeablePubsubMessage;
import org.springframework.util.concurrent.ListenableFuture;

import reactor.core.publisher.Mono;

/**
 * Implementacion para:
 * publicar
 * leer
 * eliminar mensajes en la plataforma Pub/Sub
 */
public class PubisherSubcriberImpl implements PubisherSubcriber{

    private static final Logger log = LoggerFactory.getLogger(PubisherSubcriberImpl.class);

    /**
     * Injected by Spring; an instance built with new leaves this null, and every method then fails
     * with NullPointerException.
     */
    @Autowired
    private PubSubTemplate pubSubTemplate;

    /**
     * Read on each completed publish, so a refreshed value applies to later callbacks.
     */
    @Autowired
    private PubisherSubcriberConfigProperties properties;

    @Override
    public <T> Mono<String> publish(String topic, T payload, Map<String, String> headers) {
        // The template is called before the Mono exists, so the message is sent even if nobody
        // ever subscribes to the result.
        return adapterListenableFutureToMono(pubSubTemplate.publish(topic, payload, headers));
    }

    @Override
    public <T> Mono<String> publish(String topic, T payload){
        return adapterListenableFutureToMono(pubSubTemplate.publish(topic, payload));
    }

    @Override
    public Mono<String> publish(String topic, PubsubMessage pubsubMessage) {
        return adapterListenableFutureToMono(pubSubTemplate.publish(topic, pubsubMessage));
    }

    /**
     * Kept for older callers and still delegates directly.
     */
    @Override
    @Deprecated
    public Subscriber subscribe(String topic, MessageReceiver receiver) {
        return pubSubTemplate.subscribe(topic, receiver);
    }

    @Override
    public Subscriber subscribe(String topic, Consumer<BasicAcknowledgeablePubsubMessage> messageConsumer) {
        return pubSubTemplate.subscribe(topic, messageConsumer);
    }

    @Override
    public <T> Subscriber subscribeAndConvert(String topic, Consumer<ConvertedBasicAcknowledgeablePubsubMessage<T>> messageConsumer, Class<T> payloadType) {
        return pubSubTemplate.subscribeAndConvert(topic, messageConsumer, payloadType);
    }

    @Override
    public List<AcknowledgeablePubsubMessage> pull(String topic, Integer maxMessages, Boolean returnImmediately) {
        return pubSubTemplate.pull(topic, maxMessages, returnImmediately);
    }

    @Override
    public <T> List<ConvertedAcknowledgeablePubsubMessage<T>> pullAndConvert(String topic, Integer maxMessages, Boolean returnImmediately, Class<T> payloadType) {
        return pubSubTemplate.pullAndConvert(topic, maxMessages, returnImmediately, payloadType);
    }

    @Override
    public List<PubsubMessage> pullAndAck(String topic, Integer maxMessages, Boolean returnImmediately) {
        return pubSubTemplate.pullAndAck(topic, maxMessages, returnImmediately);
    }

    @Override
    public PubsubMessage pullNext(String topic) {
        return pubSubTemplate.pullNext(topic);
    }

    /**
     * Adaptador de ListenableFuture a Mono
     * @param listenable
     * @return Mono que emite el mensaje de respuesta configurado o el error de la publicacion
     */
    private Mono<String> adapterListenableFutureToMono(ListenableFuture<String> listenable) {
        // Each subscription registers its own callback on the same future. Subscribing therefore
        // only observes the outcome and never triggers or repeats the send.
        return Mono.create(monoSink -> {
            listenable.addCallback(result -> {
                // Subscribers receive the configured text, not the id. The id (result) appears
                // only in the trace log.
                monoSink.success(properties.getMessageResponse());
                log.trace(properties.getMessageResponse() + " -> " + result);
            }, ex -> {
                // Publish failures reach subscribers unchanged as the Mono's error signal.
                monoSink.error(ex);
            });
        });
    }

}
