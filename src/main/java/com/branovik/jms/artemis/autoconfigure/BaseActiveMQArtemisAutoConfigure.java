/*
 * Registers JMS beans for Artemis, active only when the JMS and Artemis client classes are on the
 * classpath and base.jms.type is "artemis". It supplies a default producer that an application can
 * replace with its own JmsProducer bean. It also supplies two listener container factories over
 * the same injected ConnectionFactory, one for queues and one for topics.
 */
package com.branovik.jms.artemis.autoconfigure;

import com.branovik.jms.artemis.producer.DefaultJmsProducer;
import com.branovik.jms.constants.PropertyConstant;
import com.branovik.jms.producer.JmsProducer;

import jakarta.jms.ConnectionFactory;

import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;

@AutoConfiguration
@ConditionalOnClass({ ConnectionFactory.class, ActiveMQConnectionFactory.class })
@ConditionalOnProperty(name = PropertyConstant.TYPE, havingValue = "artemis")
public class BaseActiveMQArtemisAutoConfigure {

    /**
     * 队列生产者打印日志
     */
    @Bean
    @ConditionalOnMissingBean
    public JmsProducer jmsProducer() {
        // Skipped when the context already holds a JmsProducer bean, so an application-defined
        // producer takes precedence.
        return new DefaultJmsProducer();
    }

    // Leaves pubSubDomain at its default of false, so listeners built from this factory consume
    // from queues.
    @Bean
    DefaultJmsListenerContainerFactory queueContainerFactory(ConnectionFactory connectionFactory) {
        DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        return factory;
    }

    @Bean
    DefaultJmsListenerContainerFactory topicContainerFactory(ConnectionFactory connectionFactory) {
        DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
        // Always pub/sub, so listeners built from this factory subscribe to topics.
        factory.setPubSubDomain(true);
        factory.setConnectionFactory(connectionFactory);
        return factory;
    }

}
