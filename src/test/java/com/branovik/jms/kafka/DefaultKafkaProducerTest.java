/*
 * Checks that the Kafka JmsProducer writes a payload to the Kafka topic named in the call, for
 * both sendToQueue and sendToTopic. The embedded KRaft broker is created with the topics orders
 * and news up front. The Spring context gets the broker address and a JSON value serializer
 * through properties. A separate string consumer then reads both records, and the test compares
 * their JSON text per topic.
 */
package com.branovik.jms.kafka;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.jms.kafka.autoconfigure.BaseKafkaAutoConfigure;
import com.branovik.jms.producer.JmsProducer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/**
 * Against the Kafka broker embedded in this JVM.
 */
@EmbeddedKafka(kraft = true, topics = {"orders", "news"})
class DefaultKafkaProducerTest {

    @Test
    void sendsJsonToNamedTopics(EmbeddedKafkaBroker broker) {
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(KafkaAutoConfiguration.class, BaseKafkaAutoConfigure.class))
                .withPropertyValues("base.jms.type=kafka", "spring.kafka.bootstrap-servers=" + broker.getBrokersAsString(),
                        "spring.kafka.producer.value-serializer=org.springframework.kafka.support.serializer.JsonSerializer")
                .run(context -> {
                    JmsProducer producer = context.getBean(JmsProducer.class);
                    // With Kafka a queue send also lands on the topic of that name, so only the
                    // name picks the target.
                    producer.sendToQueue(Map.of("id", 1), "orders");
                    producer.sendToTopic(Map.of("id", 2), "news");
                    // Group test with auto-commit off; keys and values are read as plain strings
                    // so the JSON written by JsonSerializer can be compared as text.
                    try (Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(
                            KafkaTestUtils.consumerProps("test", "false", broker), new StringDeserializer(),
                            new StringDeserializer()).createConsumer()) {
                        // KafkaTestUtils consumer properties start from the earliest offset, so
                        // the records sent before this subscription are still read.
                        broker.consumeFromAllEmbeddedTopics(consumer);
                        Map<String, String> received = new HashMap<>();
                        // Waits up to ten seconds for at least two records; results are keyed by
                        // topic, so a second record on one topic would replace the first and fail
                        // the match.
                        for (ConsumerRecord<String, String> record : KafkaTestUtils.getRecords(consumer, Duration.ofSeconds(10), 2)) {
                            received.put(record.topic(), record.value());
                        }
                        // Map.of("id", 1) serializes to {"id":1}, so each topic must hold exactly
                        // its own payload.
                        assertThat(received).containsExactlyInAnyOrderEntriesOf(
                                Map.of("orders", "{\"id\":1}", "news", "{\"id\":2}"));
                    }
                });
    }

}
