/*
 * Fixed default queue and exchange names declared by the Rabbit auto-configuration and used by its
 * producer.
 */
package com.branovik.jms.constants;

/**
 * @description: 对列配置
 */
public interface RabbitConstant {

    String DEFAULT_QUEUE_DIRECT = "ht.queue.direct";

    String DEFAULT_QUEUE_TOPIC = "ht.queue.topic";

    String DIRECT_EXCHANGE_NAME = "ht.direct";

    String TOPIC_EXCHANGE_NAME = "ht.topic";

}
