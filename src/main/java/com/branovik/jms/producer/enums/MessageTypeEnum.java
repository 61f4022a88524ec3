package com.branovik.jms.producer.enums;

/**
 * Where a message goes: a queue or a topic.
 */
public enum MessageTypeEnum {

    QUEUE("queue"),

    TOPIC("topic");

    private final String code;

    MessageTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

}
