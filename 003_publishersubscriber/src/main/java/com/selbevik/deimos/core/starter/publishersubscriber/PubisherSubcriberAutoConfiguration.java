/*
 * Registers the Pub/Sub starter's beans for any application that includes it: the properties
 * class, the PubSubTemplate-backed implementation and the simple message converter.
 * @IntegrationComponentScan lets Spring Integration pick up gateway interfaces in this package.
 */
package com.selbevik.deimos.core.starter.publishersubscriber;

import com.selbevik.deimos.core.starter.publishersubscriber.config.PubisherSubcriberConfigProperties;
import com.selbevik.deimos.core.starter.publishersubscriber.manager.impl.PubisherSubcriberImpl;
import org.springframework.cloud.gcp.pubsub.support.converter.SimplePubSubMessageConverter;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.integration.annotation.IntegrationComponentScan;

/**
 * Proceso de autoconfiguraci0n para usar en las apps que usaran este starter
 */
@Configuration
@IntegrationComponentScan
@Import({
        // The implementation autowires this properties bean, so the two must be imported together.
        PubisherSubcriberConfigProperties.class,
        PubisherSubcriberImpl.class,
        SimplePubSubMessageConverter.class
})
public class PubisherSubcriberAutoConfiguration {
}
