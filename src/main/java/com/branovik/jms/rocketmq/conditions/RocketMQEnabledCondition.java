/*
 * Matches only when every nested class matches: the rocketmq.name-server property is set,
 * MQProducer is on the classpath, and the type property equals "rocketmq".
 */
package com.branovik.jms.rocketmq.conditions;

import com.branovik.jms.constants.PropertyConstant;

import org.apache.rocketmq.client.producer.MQProducer;
import org.springframework.boot.autoconfigure.condition.AllNestedConditions;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.ConfigurationCondition;

public class RocketMQEnabledCondition extends AllNestedConditions {

    public RocketMQEnabledCondition() {
        // Evaluated while configuration classes are parsed, so a failed match drops the whole
        // annotated class.
        super(ConfigurationCondition.ConfigurationPhase.PARSE_CONFIGURATION);
    }

    @SuppressWarnings("unused")
    @ConditionalOnProperty(value = {
            "rocketmq.name-server"
    })
    @ConditionalOnClass(MQProducer.class)
    static class rocketmqNameServer {
    }

    @SuppressWarnings("unused")
    @ConditionalOnProperty(name = PropertyConstant.TYPE, havingValue = "rocketmq")
    static class type {
    }
}
