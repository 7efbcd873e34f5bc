/*
 * Checks the publisher starter against a mocked PubSubTemplate. The context is built from the
 * integration and starter auto-configurations, with the mock registered as a bean. The configured
 * message-response text is what a successful publish reports. The future the mock returns is
 * settled before the context starts, so each publish sees an already completed result.
 */
package com.selbevik.deimos.core.starter.publishersubscriber;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selbevik.deimos.core.starter.publishersubscriber.manager.PubisherSubcriber;
import com.selbevik.deimos.core.starter.publishersubscriber.manager.impl.OutboundGateway;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.autoconfigure.integration.IntegrationAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.autoconfigure.RefreshAutoConfiguration;
import org.springframework.cloud.gcp.pubsub.core.PubSubTemplate;
import org.springframework.integration.channel.QueueChannel;
import org.springframework.util.concurrent.SettableListenableFuture;

class PubisherSubcriberTest {

    private final PubSubTemplate template = mock(PubSubTemplate.class);
    /**
     * Settled by each test before publishing: set() for success, setException() for failure.
     */
    private final SettableListenableFuture<String> future = new SettableListenableFuture<>();
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class,
                    RefreshAutoConfiguration.class, IntegrationAutoConfiguration.class,
                    PubisherSubcriberAutoConfiguration.class))
            .withBean(PubSubTemplate.class, () -> template)
            .withPropertyValues("application.deimos.pubsub.message-response=Publicado");

    @Test
    void publishAnswersTheConfiguredMessageWhenTheTemplateSucceeds() {
        // The stub matches only this exact topic and payload; for any other arguments, Mockito's
        // default null is returned.
        when(template.publish("orders", "hola")).thenReturn(future);
        future.set("message-id-1");
        // The result is the configured text, not the message id the template produced.
        runner.run(context -> assertThat(context.getBean(PubisherSubcriber.class).publish("orders", "hola").block())
                .isEqualTo("Publicado"));
    }

    @Test
    void publishFailsWithTheTemplateError() {
        when(template.publish("orders", "hola")).thenReturn(future);
        // The future's exception reaches the Mono, and block() rethrows it with the original
        // message.
        future.setException(new IllegalStateException("topic not found"));
        runner.run(context -> assertThatThrownBy(() -> context.getBean(PubisherSubcriber.class).publish("orders", "hola").block())
                .hasMessageContaining("topic not found"));
    }

    @Test
    void outboundGatewaySendsTheTextToMessagesOutputChannel() {
        // Registering a QueueChannel under the name messagesOutputChannel lets the test read back
        // what the gateway sends.
        runner.withBean("messagesOutputChannel", QueueChannel.class).run(context -> {
            context.getBean(OutboundGateway.class).publishMessage("hola");

            // receive waits up to one second and returns null on timeout, which would make
            // getPayload fail.
            assertThat(context.getBean(QueueChannel.class).receive(1000).getPayload()).isEqualTo("hola");
        });
    }
}
