/*
 * Registers a RocketMQ-backed JmsProducer when the RocketMQ client classes are present and
 * RocketMQEnabledCondition matches. It imports the RocketMQ Spring auto-configuration so a
 * RocketMQTemplate bean exists for the producer's injected field.
 */
package com.branovik.jms.rocketmq.autoconfigure;

import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.rocketmq.conditions.RocketMQEnabledCondition;
import com.branovik.jms.rocketmq.producer.DefaultRocketMQProducer;

import org.apache.rocketmq.client.MQAdmin;
import org.apache.rocketmq.spring.autoconfigure.RocketMQAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Import;

/**
 * @brief: RocketMQ 配置类，通过 @AutoConfiguration、@ConditionalOnClass 和 @Import 注解确保 RocketMQ 的必要组件被正确加载。
 * @note：注意 @ConditionalOnClass(MQAdmin.class) 意味着仅当 MQAdmin 类存在时，才会加载该配置类。
 */
@AutoConfiguration
@ConditionalOnClass(MQAdmin.class)
@Conditional(RocketMQEnabledCondition.class)
//添加 @Import({RocketMQAutoConfiguration.class}) 注解确保 RocketMQ 的自动配置被正确导入。
@Import({RocketMQAutoConfiguration.class})
public class BaseRocketMQAutoConfigure {

    @Bean
    @ConditionalOnMissingBean
    public JmsProducer jmsProducer() {
        // Built with no arguments; the container fills rocketMQTemplate through its @Resource
        // field afterwards.
        return new DefaultRocketMQProducer();
    }

}
