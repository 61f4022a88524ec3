/*
 * Sends objects to RocketMQ destinations through RocketMQTemplate. Each send is deferred to an
 * after-commit callback. Both public send methods wrap the payload in a JmsHolder. sendJmsMessage
 * registers the callback with TransactionUtil, and sendJmsMessageImmediately performs the actual
 * send later.
 */
package com.branovik.jms.rocketmq.producer;

import com.branovik.base.core.utils.JsonUtil;
import com.branovik.base.core.utils.TransactionUtil;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.producer.enums.MessageTypeEnum;
import com.branovik.jms.producer.model.JmsHolder;
import com.branovik.jms.properties.JmsProperty;

import jakarta.annotation.Resource;

import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: RocketMQ 生产者实现类
 */
public class DefaultRocketMQProducer implements JmsProducer {

    private static final Logger logger = LoggerFactory.getLogger(DefaultRocketMQProducer.class);

    @Resource
    public RocketMQTemplate rocketMQTemplate;

    @Override
    public void sendToQueue(Object object, String queueName) {
        // Queue and topic sends differ only in the holder's message type, which is used just for
        // logging.
        this.sendJmsMessage(new JmsHolder(MessageTypeEnum.QUEUE, object, queueName));
    }

    @Override
    public void sendToTopic(Object object, String topicName) {
        this.sendJmsMessage(new JmsHolder(MessageTypeEnum.TOPIC, object, topicName));
    }

    @Override
    public JmsProperty getProperty() {
        return null;
    }

    private void sendJmsMessage(final JmsHolder jmsHolder) {
        // 使用事务后事件，绑定事务工具类的回调方法 ，在事务提交后，spring 会自动回调。
        TransactionUtil.afterCommit(() -> sendJmsMessageImmediately(jmsHolder));
    }

    private void sendJmsMessageImmediately(JmsHolder holder) {
        try {
            // A null payload is dropped silently, with no log entry.
            if (holder.getMessage() == null) {
                return;
            }
            logger.debug("[JMS]: Send message to {}：{}", holder.getMessageType().getCode(), holder.getQueueName());
            // The holder's queue name is used as the RocketMQ destination for both queues and
            // topics.
            rocketMQTemplate.convertAndSend(holder.getQueueName(), holder.getMessage());
            logger.debug("[JMS]: Send message content：" + JsonUtil.toJson(holder.getMessage()));
        } catch (Exception e) {
            // Any send failure is logged here and never reaches the caller.
            logger.error("[JMS]: Send message error.", e);
        }
	}
}
