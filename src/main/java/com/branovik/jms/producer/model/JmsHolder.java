/*
 * Mutable carrier of one outgoing message: its kind, its payload and its destination name, passed
 * from the public send methods to the deferred send step.
 */
package com.branovik.jms.producer.model;

import com.branovik.jms.producer.enums.MessageTypeEnum;

public class JmsHolder {

    private MessageTypeEnum messageType;

    /**
     * Holds the destination name for both kinds, including topic names when messageType is TOPIC.
     */
    private String queueName;

    private Object message;

    public JmsHolder(MessageTypeEnum messageType, Object message, String queueName) {
        this.messageType = messageType;
        this.message = message;
        this.queueName = queueName;
    }

    public MessageTypeEnum getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageTypeEnum messageType) {
        this.messageType = messageType;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

}
