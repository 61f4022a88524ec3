/*
 * Checks that the Artemis auto-configuration's JmsProducer delivers one queue send and one topic
 * send to JMS listeners, using a broker that Spring Boot embeds because spring.artemis.mode is
 * embedded. The listeners tag each payload with its destination kind and add it to a static queue
 * shared with the test. The test waits for the topic listener to subscribe before sending, then
 * takes two entries, and expects the producer to report no connection details.
 */
package com.branovik.jms.artemis;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.branovik.jms.artemis.autoconfigure.BaseActiveMQArtemisAutoConfigure;
import com.branovik.jms.producer.JmsProducer;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jms.JmsAutoConfiguration;
import org.springframework.boot.autoconfigure.jms.artemis.ArtemisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * Against the Artemis broker embedded in this JVM.
 */
class DefaultJmsProducerTest {

    /**
     * Static so that the Spring-created Listeners bean and the test lambda share it; a blocking
     * queue lets the test wait, with a timeout, for messages handed over on listener container
     * threads.
     */
    private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

    @Configuration
    static class Listeners {

        @JmsListener(destination = "orders", containerFactory = "queueContainerFactory")
        void onQueue(String message) {
            RECEIVED.add("queue:" + message);
        }

        /**
         * The id lets the test look up this listener's container in the endpoint registry.
         */
        @JmsListener(id = "news", destination = "news", containerFactory = "topicContainerFactory")
        void onTopic(String message) {
            RECEIVED.add("topic:" + message);
        }

    }

    @Test
    void sendsToQueueAndTopicListeners() {
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ArtemisAutoConfiguration.class, JmsAutoConfiguration.class,
                        BaseActiveMQArtemisAutoConfigure.class))
                .withUserConfiguration(Listeners.class)
                .withPropertyValues("base.jms.type=artemis", "spring.artemis.mode=embedded")
                .run(context -> {
                    DefaultMessageListenerContainer topic = (DefaultMessageListenerContainer) context
                            .getBean(JmsListenerEndpointRegistry.class).getListenerContainer("news");
                    // A topic only delivers to subscribers attached when the message is published,
                    // so sending before this container is registered would lose the message.
                    await().atMost(10, TimeUnit.SECONDS).until(topic::isRegisteredWithDestination);
                    JmsProducer producer = context.getBean(JmsProducer.class);
                    producer.sendToQueue("order", "orders");
                    producer.sendToTopic("extra", "news");
                    // Each poll waits up to ten seconds and yields null on timeout, which fails
                    // the match; order is not checked because the two listeners run in separate
                    // containers.
                    assertThat(List.of(RECEIVED.poll(10, TimeUnit.SECONDS), RECEIVED.poll(10, TimeUnit.SECONDS)))
                            .containsExactlyInAnyOrder("queue:order", "topic:extra");
                    // This producer reports no connection details, unlike the Rabbit one.
                    assertThat(producer.getProperty()).isNull();
                });
    }

}
