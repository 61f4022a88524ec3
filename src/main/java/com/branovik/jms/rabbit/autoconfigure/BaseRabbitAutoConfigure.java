/*
 * Sets up RabbitMQ messaging when base.jms.type is "rabbit": a JSON message converter, a direct
 * exchange, a topic exchange and the default JmsProducer. Creating the producer bean first
 * declares the queues listed in JmsRabbitProperty and their bindings through AmqpAdmin.
 * Declaration therefore happens only when this configuration's producer is created. An application
 * that supplies its own JmsProducer skips it entirely.
 */
package com.branovik.jms.rabbit.autoconfigure;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.branovik.jms.constants.PropertyConstant;
import com.branovik.jms.constants.RabbitConstant;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.properties.JmsRabbitProperty;
import com.branovik.jms.rabbit.producer.RabbitJmsProducer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

@AutoConfiguration
@ConditionalOnProperty(name = PropertyConstant.TYPE, havingValue = "rabbit")
@Import(JmsRabbitProperty.class)
public class BaseRabbitAutoConfigure {

    @Autowired
    private JmsRabbitProperty jmsRabbitProperty;

    @Autowired
    private AmqpAdmin amqpAdmin;

    /**
     * Converts payloads to and from JSON with the application's ObjectMapper.
     */
    @Bean
    public MessageConverter jsonMessageConverter(ObjectMapper objectMapper) {
        return new Jackson2JsonMessageConverter(objectMapper);
    }

    @Bean
    public DirectExchange directExchange() {
        return new DirectExchange(RabbitConstant.DIRECT_EXCHANGE_NAME);
    }

    @Bean
    public TopicExchange topicExchange() {
        return new TopicExchange(RabbitConstant.TOPIC_EXCHANGE_NAME);
    }

    /**
     * Declares each configured direct queue and topic queue as durable, bound with its own name as
     * routing key, and adds the default name to each list when absent. For example, directs
     * ["orders"] yields durable queues "orders" and "ht.queue.direct", both bound to "ht.direct"
     * with keys equal to their names.
     */
    private void initQueue() {
        List<String> directList = jmsRabbitProperty.getDirects();
        if (CollUtil.isEmpty(jmsRabbitProperty.getDirects())) {
            directList = new ArrayList<>();
        }
        // When the configured list is non-empty, this appends to the property's own list, not a
        // copy.
        if (!directList.contains(RabbitConstant.DEFAULT_QUEUE_DIRECT)) {
            directList.add(RabbitConstant.DEFAULT_QUEUE_DIRECT);
        }
        directList.forEach(queueName -> {
            // Null or empty entries are skipped rather than declared.
            if (StrUtil.isEmpty(queueName)) {
                return;
            }
            Queue queue = new Queue(queueName, true);
            amqpAdmin.declareQueue(queue);
            // The binding takes only the exchange's name from this object.
            Binding binding = BindingBuilder.bind(queue).to(directExchange()).with(queueName);
            amqpAdmin.declareBinding(binding);
        });

        List<String> topicList = jmsRabbitProperty.getTopics();
        if (CollUtil.isEmpty(topicList)) {
            topicList = new ArrayList<>();
        }
        if (!topicList.contains(RabbitConstant.DEFAULT_QUEUE_TOPIC)) {
            topicList.add(RabbitConstant.DEFAULT_QUEUE_TOPIC);
        }
        topicList.forEach(queueName -> {
            if (StrUtil.isEmpty(queueName)) {
                return;
            }
            Queue queue = new Queue(queueName, true);
            amqpAdmin.declareQueue(queue);
            // Unless the name holds * or # wildcards, this topic binding matches only a routing
            // key equal to the queue name.
            Binding binding = BindingBuilder.bind(queue).to(topicExchange()).with(queueName);
            amqpAdmin.declareBinding(binding);
        });

    }

    @Bean
    @ConditionalOnMissingBean
    public JmsProducer jmsProducer(RabbitTemplate rabbitTemplate) {
        initQueue();
        return new RabbitJmsProducer(rabbitTemplate);
    }

}
