/*
 * Sends objects to RabbitMQ through a RabbitTemplate, using the destination name as routing key.
 * Queue messages go via the direct exchange and all others via the topic exchange. Both send
 * methods wrap the payload in a JmsHolder and hand the send to a TransactionUtil.afterCommit
 * callback. The producer also reports the connection settings of the template's connection
 * factory.
 */
package com.branovik.jms.rabbit.producer;

import cn.hutool.core.util.StrUtil;

import com.branovik.base.core.utils.JsonUtil;
import com.branovik.base.core.utils.TransactionUtil;
import com.branovik.jms.constants.RabbitConstant;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.producer.enums.MessageTypeEnum;
import com.branovik.jms.producer.model.JmsHolder;
import com.branovik.jms.properties.JmsProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.connection.AbstractConnectionFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * rabbit JmsProducer
 *
 */
public class RabbitJmsProducer implements JmsProducer {

    Logger logger = LoggerFactory.getLogger(RabbitJmsProducer.class);

    RabbitTemplate rabbitTemplate;

    public RabbitJmsProducer(RabbitTemplate rabbitTemplate) {
        this.rabbitTemplate = rabbitTemplate;
    }

    @Override
    public void sendToQueue(Object object, String queueName) {
        sendJmsMessage(new JmsHolder(MessageTypeEnum.QUEUE, object, queueName));
    }

    @Override
    public void sendToTopic(Object object, String topicName) {
        sendJmsMessage(new JmsHolder(MessageTypeEnum.TOPIC, object, topicName));
    }

    @Override
    public JmsProperty getProperty() {
        // Details are read from the underlying RabbitMQ client factory only when this is an
        // AbstractConnectionFactory, such as CachingConnectionFactory; any other factory yields
        // null. The result includes the password.
        ConnectionFactory connectionFactory = rabbitTemplate.getConnectionFactory();
        if (connectionFactory instanceof AbstractConnectionFactory) {
            AbstractConnectionFactory factory = (AbstractConnectionFactory) connectionFactory;
            JmsProperty jmsProperty = new JmsProperty();
            jmsProperty.setHost(factory.getRabbitConnectionFactory().getHost());
            jmsProperty.setPort(factory.getRabbitConnectionFactory().getPort());
            jmsProperty.setUsername(factory.getRabbitConnectionFactory().getUsername());
            jmsProperty.setPassword(factory.getRabbitConnectionFactory().getPassword());
            jmsProperty.setVirtualHost(factory.getRabbitConnectionFactory().getVirtualHost());
            return jmsProperty;
        }
        return null;
    }

    private void sendJmsMessage(JmsHolder jmsHolder) {
        TransactionUtil.afterCommit(() -> sendJmsMessageImmediately(jmsHolder));
    }

    private void sendJmsMessageImmediately(JmsHolder holder) {
        try {
            // A null payload is dropped with no send and no log.
            if (holder.getMessage() != null) {
                String queueName = holder.getQueueName();
                String exchange;
                // Any type other than QUEUE goes to the topic exchange. For example,
                // sendToQueue(obj, "") sends to exchange "ht.direct" with routing key
                // "ht.queue.direct", and sendToTopic(obj, null) sends to "ht.topic" with key
                // "ht.queue.topic".
                if (MessageTypeEnum.QUEUE.equals(holder.getMessageType())) {
                    exchange = RabbitConstant.DIRECT_EXCHANGE_NAME;
                    if (StrUtil.isEmpty(queueName)) {
                        queueName = RabbitConstant.DEFAULT_QUEUE_DIRECT;
                    }
                } else {
                    exchange = RabbitConstant.TOPIC_EXCHANGE_NAME;
                    if (StrUtil.isEmpty(queueName)) {
                        queueName = RabbitConstant.DEFAULT_QUEUE_TOPIC;
                    }
                }
                logger.debug("[JMS]: Send message to {}：{}", holder.getMessageType().getCode(), holder.getQueueName());
                // With the bindings declared by the auto-configuration, a direct send reaches the
                // queue whose name equals this routing key.
                rabbitTemplate.convertAndSend(exchange, queueName, holder.getMessage());
                logger.debug("[JMS]: Send message content：" + JsonUtil.toJson(holder.getMessage()));
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so callers never learn a send failed.
            logger.error("[JMS]: Send message error.", e);
        }
    }

    public RabbitTemplate getRabbitTemplate() {
        return rabbitTemplate;
    }

    /**
     * Replaces the template used by later sends and by getProperty.
     */
    public void setRabbitTemplate(RabbitTemplate rabbitTemplate) {
        this.rabbitTemplate = rabbitTemplate;
    }

}
