/*
 * Sends objects to Artemis queues or topics through the injected JmsTemplate. Both public send
 * methods wrap the payload, its kind and the destination name in a JmsHolder. They pass it to
 * TransactionUtil.afterCommit, so the actual send runs inside that callback rather than directly
 * in the caller's call. The callback builds a fresh ActiveMQQueue or ActiveMQTopic from the name
 * on every send.
 */
package com.branovik.jms.artemis.producer;

import com.branovik.base.core.utils.JsonUtil;
import com.branovik.base.core.utils.TransactionUtil;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.producer.enums.MessageTypeEnum;
import com.branovik.jms.producer.model.JmsHolder;
import com.branovik.jms.properties.JmsProperty;

import jakarta.annotation.Resource;
import jakarta.jms.Queue;
import jakarta.jms.Topic;

import org.apache.activemq.artemis.jms.client.ActiveMQQueue;
import org.apache.activemq.artemis.jms.client.ActiveMQTopic;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;

public class DefaultJmsProducer implements JmsProducer {

    Logger logger= LoggerFactory.getLogger(DefaultJmsProducer.class);

    /**
     * Field-injected, so it is set only when this object is created as a Spring bean, as the
     * auto-configuration does.
     */
    @Resource
    JmsTemplate jmsTemplate;

    private Queue getQueue(String queueName){
        return new ActiveMQQueue(queueName);
    }

    private Topic getTopic(String topicName){
        return new ActiveMQTopic(topicName);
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
        return null;
    }

    private void sendJmsMessage(JmsHolder holder) {
        TransactionUtil.afterCommit(() -> sendJmsMessageImmediately(holder));
    }

    private void sendJmsMessageImmediately(JmsHolder holder) {
        try {
            // A null payload is dropped with no send and no log.
            if (holder.getMessage() != null) {
                if (holder.getMessageType() == MessageTypeEnum.QUEUE){
                    logger.debug("[JMS]: Send message to queue："+holder.getQueueName());
                    jmsTemplate.convertAndSend(getQueue(holder.getQueueName()),holder.getMessage());
                }else if (holder.getMessageType() == MessageTypeEnum.TOPIC) {
                    // The holder keeps topic names in its queueName field as well.
                    logger.debug("[JMS]: Send message to topic："+holder.getQueueName());
                    jmsTemplate.convertAndSend(getTopic(holder.getQueueName()),holder.getMessage());
                }
                logger.debug("[JMS]: Send message content："+ JsonUtil.toJson(holder.getMessage()));
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the caller never sees a send error.
            logger.error("[JMS]: Send message error.", e);
        }
    }

}
