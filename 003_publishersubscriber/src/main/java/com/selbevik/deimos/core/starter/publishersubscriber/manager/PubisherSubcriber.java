package com.selbevik.deimos.core.starter.publishersubscriber.manager;

import com.google.cloud.pubsub.v1.MessageReceiver;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.pubsub.v1.PubsubMessage;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.springframework.cloud.gcp.pubsub.support.AcknowledgeablePubsubMessage;
import org.springframework.cloud.gcp.pubsub.support.BasicAcknowledgeablePubsubMessage;
import org.springframework.cloud.gcp.pubsub.support.converter.ConvertedAcknowledgeablePubsubMessage;
import org.springframework.cloud.gcp.pubsub.support.converter.ConvertedBasicAcknowledgeablePubsubMessage;

import reactor.core.publisher.Mono;

/**
 * Interfaz para plubicar o leer mensajes a Pub/Sub
 */
public interface PubisherSubcriber {

    /**
     * Publica un mensaje a una cola con atributos
     * @param topic
     * @param payload Objeto que se envia
     * @param headers Atributos opcionales
     * @return Respose con String que indica si la publicacion es procesada correctamente
     */
    public <T> Mono<String> publish(String topic, T payload, Map<String, String> headers);

    /**
     * Publica un mensaje a una cola sin atributos
     * @param topic
     * @param payload Objeto que se envia
     * @return Respose con String que indica si la publicacion es procesada correctamente
     */
    public <T> Mono<String> publish(String topic, T payload);

    /**
     * Publica un PubsubMessage a una cola en especifico
     * @param topic
     * @param pubsubMessage
     * @return Respose con String que indica si la publicacion es procesada correctamente
     */
    public Mono<String> publish(String topic, PubsubMessage pubsubMessage);

    /**
     * Suscribe a un topic especificando un Listener (Forma antigua Deprecada)
     * @param topic
     * @param receiver Un listener para leer mensajes
     * @return Subscriber
     */
    public Subscriber subscribe(String topic, MessageReceiver receiver);

    /**
     * Se subcribe un topic con un rechzador de mensajes
     * @param topic
     * @param messageConsumer
     * @return Subscriber
     */
    public Subscriber subscribe(String topic, Consumer<BasicAcknowledgeablePubsubMessage> messageConsumer);

    /**
     * Se subscribe un topic con un Consumer y le especfica en que clase sera el Payload
     * @param topic
     * @param messageConsumer
     * @param payloadType Tipo de la clase que sera en payload del mensaje pubsub
     * @param <T> Generico de payloadType
     * @return Subscriber
     */
    public <T> Subscriber subscribeAndConvert(String topic, Consumer<ConvertedBasicAcknowledgeablePubsubMessage<T>> messageConsumer, Class<T> payloadType);

    /**
     * Recupera los mensajes pendientes
     * @param topic
     * @param maxMessages Cantidad maxima de mensajes
     * @param returnImmediately
     * @return List de Mensajes con acknowledge
     */
    public List<AcknowledgeablePubsubMessage> pull(String topic, Integer maxMessages, Boolean returnImmediately);

    /**
     * Recupera y convierte los mensajes pendientes a mensajes con payload de tipo payloadType
     * @param topic
     * @param maxMessages Cantidad maxima de mensajes
     * @param returnImmediately
     * @param payloadType Tipo de clase para converiones del pauload
     * @param <T> Generico de payloadType
     * @return List de Mensajes con acknowledge y payload convertido
     */
    public <T> List<ConvertedAcknowledgeablePubsubMessage<T>> pullAndConvert(String topic, Integer maxMessages, Boolean returnImmediately, Class<T> payloadType);

    /**
     * Lee y acepta mensajes
     * @param topic
     * @param maxMessages Cantidad maxima de mensajes
     * @param returnImmediately
     * @return List de Mensajes con acknowledge
     */
    public List<PubsubMessage> pullAndAck(String topic, Integer maxMessages, Boolean returnImmediately);

    /**
     * Lee y acepta solo el siguiente mensaje
     * @param topic
     * @return pubsubMessage
     */
    public PubsubMessage pullNext(String topic);


}
