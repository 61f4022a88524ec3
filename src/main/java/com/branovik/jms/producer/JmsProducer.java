package com.branovik.jms.producer;

import com.branovik.jms.properties.JmsProperty;

/**
 * Each backend decides its own send timing and error handling. getProperty may return null.
 */
public interface JmsProducer {

    /**
     * 推送消息到队列(不用配置，自动生成)
     *
     * @param object    消息体
     * @param queueName 队列名称
     */
    void sendToQueue(Object object, String queueName);

    /**
     * 推送消息到主题(不用配置，自动生成)
     *
     * @param object    消息体
     * @param topicName 队列名称
     */
    void sendToTopic(Object object, String topicName);

    /**
     * 获取创建对象的属性值
     */
    JmsProperty getProperty();

}
