/*
 * Auto-configuration that supplies the JmsProducer bean as a DefaultKafkaProducer wrapping the
 * application's KafkaTemplate.
 */
package com.branovik.jms.kafka.autoconfigure;

import com.branovik.jms.constants.PropertyConstant;
import com.branovik.jms.kafka.producer.DefaultKafkaProducer;
import com.branovik.jms.producer.JmsProducer;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * Active only when base.jms.type is "kafka" and Spring Kafka is on the classpath.
 */
@AutoConfiguration
@ConditionalOnClass(KafkaTemplate.class)
@ConditionalOnProperty(name = PropertyConstant.TYPE, havingValue = "kafka")
public class BaseKafkaAutoConfigure {

    /**
     * ConditionalOnMissingBean matches on the method's return type, so any JmsProducer bean the
     * application defines takes the place of this one; the KafkaTemplate injected here must be
     * typed String, Object.
     */
    @Bean
    @ConditionalOnMissingBean
    public JmsProducer jmsProducer(KafkaTemplate<String, Object> kafkaTemplate) {
        return new DefaultKafkaProducer(kafkaTemplate);
    }

}
