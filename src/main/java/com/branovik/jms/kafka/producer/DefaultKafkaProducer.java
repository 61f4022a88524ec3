/*
 * Publishes objects to Kafka topics through a constructor-supplied KafkaTemplate, deferring each
 * send into a TransactionUtil.afterCommit callback.
 */
package com.branovik.jms.kafka.producer;

import com.branovik.base.core.utils.TransactionUtil;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.properties.JmsProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.core.KafkaTemplate;

public class DefaultKafkaProducer implements JmsProducer {

    private static final Logger logger = LoggerFactory.getLogger(DefaultKafkaProducer.class);

    private KafkaTemplate<String, Object> kafkaTemplate;

    public DefaultKafkaProducer(KafkaTemplate<String, Object> kafkaTemplate) {
        this.kafkaTemplate = kafkaTemplate;
    }

    @Override
    public void sendToQueue(Object object, String queueName) {
        // Queue sends take the topic path, using the queue name as the Kafka topic.
        this.sendToTopic(object, queueName);
    }

    @Override
    public void sendToTopic(Object object, String topicName) {
        // Logged in the caller's call, before the sending callback is handed over.
        logger.debug("[JMS]:kafka sendMessage start，body:" + object);
        TransactionUtil.afterCommit(() -> kafkaTemplate.send(topicName, object));
    }

    @Override
    public JmsProperty getProperty() {
        return null;
    }

}
