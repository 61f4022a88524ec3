/*
 * Exercises the Rabbit JmsProducer against a RabbitMQ server on loopback. JSON payloads must reach
 * the listed direct and topic queues, and a blank queue name must fall back to the default direct
 * queue. Sends inside a Rabbit transaction must wait for the commit, a send failure must be logged
 * rather than thrown, and nothing may be registered when another type is chosen. Each test starts
 * from purged queues and reads messages back with a blocking receive through the RabbitTemplate.
 */
package com.branovik.jms.rabbit;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.jms.constants.RabbitConstant;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.properties.JmsProperty;
import com.branovik.jms.rabbit.autoconfigure.BaseRabbitAutoConfigure;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.transaction.RabbitTransactionManager;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Against the RabbitMQ server at 127.0.0.1:5672.
 */
@ExtendWith(OutputCaptureExtension.class)
class RabbitJmsProducerTest {

    private static final String DIRECT = "jms.test.direct";

    private static final String TOPIC = "jms.test.topic";

    /**
     * Base runner without base.jms.type; the directs and topics lists name the queues the
     * auto-configuration declares when the type is rabbit.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RabbitAutoConfiguration.class, JacksonAutoConfiguration.class,
                    BaseRabbitAutoConfigure.class))
            .withPropertyValues("spring.rabbitmq.host=127.0.0.1", "base.jms.rabbit.directs=" + DIRECT,
                    "base.jms.rabbit.topics=" + TOPIC);

    /**
     * Adds the type that activates BaseRabbitAutoConfigure; the test that must not get a producer
     * uses runner with another type.
     */
    private final ApplicationContextRunner rabbit = runner.withPropertyValues("base.jms.type=rabbit");

    /**
     * Waits up to 3000 ms and returns null when nothing arrives, which the tests use to show that
     * no message was sent; the body is decoded with the platform charset.
     */
    private static String receive(ApplicationContext context, String queue) {
        Message message = context.getBean(RabbitTemplate.class).receive(queue, 3000);
        return message == null ? null : new String(message.getBody());
    }

    /**
     * Purging first keeps messages left over from an earlier run from being read as this test's
     * results; noWait false makes each purge finish before sending, and the default queue is
     * included because the blank-name send lands there.
     */
    private static JmsProducer producer(ApplicationContext context) {
        AmqpAdmin admin = context.getBean(AmqpAdmin.class);
        for (String queue : new String[] {DIRECT, TOPIC, RabbitConstant.DEFAULT_QUEUE_DIRECT}) {
            admin.purgeQueue(queue, false);
        }
        return context.getBean(JmsProducer.class);
    }

    @Test
    void sendsAsJsonToListedAndDefaultQueues() {
        rabbit.run(context -> {
            JmsProducer producer = producer(context);
            producer.sendToQueue(Map.of("id", 1), DIRECT);
            // Blank queue name; the message is expected on RabbitConstant.DEFAULT_QUEUE_DIRECT.
            producer.sendToQueue(Map.of("id", 2), "");
            producer.sendToTopic(Map.of("id", 3), TOPIC);
            assertThat(receive(context, DIRECT)).isEqualTo("{\"id\":1}");
            assertThat(receive(context, RabbitConstant.DEFAULT_QUEUE_DIRECT)).isEqualTo("{\"id\":2}");
            assertThat(receive(context, TOPIC)).isEqualTo("{\"id\":3}");

            // Host matches the spring.rabbitmq.host set above; port, user and virtual host are the
            // client's defaults.
            JmsProperty property = producer.getProperty();
            assertThat(property.getHost()).isEqualTo("127.0.0.1");
            assertThat(property.getPort()).isEqualTo(5672);
            assertThat(property.getUsername()).isEqualTo("guest");
            assertThat(property.getVirtualHost()).isEqualTo("/");
        });
    }

    @Test
    void sendsOnlyAfterCommit() {
        rabbit.run(context -> {
            JmsProducer producer = producer(context);
            // A Rabbit transaction manager on the producer's own connection factory; the test
            // expects sends inside the callback to be held until commit.
            TransactionTemplate transaction = new TransactionTemplate(
                    new RabbitTransactionManager(context.getBean(CachingConnectionFactory.class)));
            transaction.executeWithoutResult(status -> {
                producer.sendToQueue("committed", DIRECT);
                // Still inside the transaction, so receive waits its full 3 seconds and must find
                // nothing.
                assertThat(receive(context, DIRECT)).isNull();
            });
            // After commit the string arrives JSON-encoded, quotes included.
            assertThat(receive(context, DIRECT)).isEqualTo("\"committed\"");

            transaction.executeWithoutResult(status -> {
                producer.sendToQueue("rolled back", DIRECT);
                // Marked for rollback, so this message must never be delivered.
                status.setRollbackOnly();
            });
            assertThat(receive(context, DIRECT)).isNull();
        });
    }

    @Test
    void logsAndSwallowsSendFailure(CapturedOutput output) {
        rabbit.run(context -> {
            JmsProducer producer = producer(context);
            CachingConnectionFactory connectionFactory = context.getBean(CachingConnectionFactory.class);
            // Port 1 on loopback refuses connections; resetConnection drops the open connection so
            // the next send has to reconnect and fails.
            connectionFactory.setAddresses("127.0.0.1:1");
            connectionFactory.resetConnection();
            // The call must return normally, and the failure shows only as a log line in the
            // captured output.
            producer.sendToQueue("lost", DIRECT);
            assertThat(output).contains("[JMS]: Send message error.");
        });
    }

    @Test
    void registersNothingForAnotherType() {
        // A random name means the queue can only exist on the server if this context declared it.
        String queue = "jms.test." + UUID.randomUUID();
        runner.withPropertyValues("base.jms.type=artemis", "base.jms.rabbit.directs=" + queue).run(context -> {
            assertThat(context).doesNotHaveBean(JmsProducer.class).doesNotHaveBean(DirectExchange.class);
            // getQueueProperties returns null for a queue that does not exist, so the directs list
            // was not declared.
            assertThat(context.getBean(AmqpAdmin.class).getQueueProperties(queue)).isNull();
        });
    }

}
