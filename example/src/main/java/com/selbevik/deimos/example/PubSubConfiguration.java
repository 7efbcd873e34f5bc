/*
 * Wires the example's Pub/Sub plumbing. A handler takes every message sent on
 * messagesOutputChannel and forwards it through PubSubTemplate to the topic in
 * example.pubsub.topic. A runner, once the context is up, subscribes to
 * example.pubsub.listener-subscription, then logs and acknowledges each message it receives.
 */
package com.selbevik.deimos.example;

import com.selbevik.deimos.core.starter.publishersubscriber.manager.PubisherSubcriber;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.cloud.gcp.pubsub.core.PubSubTemplate;
import org.springframework.cloud.gcp.pubsub.integration.outbound.PubSubMessageHandler;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.messaging.MessageHandler;

/**
 * The host's part of the Pub/Sub jobs: the channel behind OutboundGateway, and a subscriber at start.
 */
@Slf4j
@Configuration
public class PubSubConfiguration {

  @Bean
  @ServiceActivator(inputChannel = "messagesOutputChannel")
  MessageHandler messagesOutputHandler(PubSubTemplate pubSubTemplate, @Value("${example.pubsub.topic}") String topic) {
    return new PubSubMessageHandler(pubSubTemplate, topic);
  }

  @Bean
  ApplicationRunner listener(PubisherSubcriber pubisherSubcriber,
      @Value("${example.pubsub.listener-subscription}") String subscription) {
    return args -> pubisherSubcriber.subscribe(subscription, message -> {
      log.info("Received from {}: {}", subscription, message.getPubsubMessage().getData().toStringUtf8());
      // Acknowledging after the log marks the message done. Without it, Pub/Sub delivers the
      // message again after its ack deadline.
      message.ack();
    });
  }

}
