package com.selbevik.deimos.core.starter.publishersubscriber.manager.impl;

import org.springframework.integration.annotation.MessagingGateway;

/**
 * Inbound - Outbound Gateway para ser utilizadas como bridges entre los canales asyncronos
 * Nota: aplica para las interfaces que si tiene channel.subscrible - channel.send
 */
@MessagingGateway(defaultRequestChannel = "messagesOutputChannel")
public interface OutboundGateway {

    /**
     * Se usa para publicar mensajes de salida
     * @param message
     */
    void publishMessage(String message);
}
