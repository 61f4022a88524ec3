/*
 * Spring Boot entry point that uses whichever JmsProducer the auto-configuration provides, runs
 * once after startup and then exits.
 */
package com.branovik.jms.example;

import com.branovik.jms.constants.RabbitConstant;
import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.properties.JmsProperty;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example application: sends each argument to a queue and to a topic, prints the connection
 * details and ends.
 */
@SpringBootApplication
public class ExampleApplication implements ApplicationRunner {

    private final JmsProducer jmsProducer;

    public ExampleApplication(JmsProducer jmsProducer) {
        this.jmsProducer = jmsProducer;
    }

    public static void main(String[] args) {
        // SpringApplication.exit closes the context and returns an exit code, which System.exit
        // passes to the process, so the program ends after run instead of staying up.
        System.exit(SpringApplication.exit(SpringApplication.run(ExampleApplication.class, args)));
    }

    @Override
    public void run(ApplicationArguments args) {
        // Option arguments such as --name=value are skipped; each remaining argument goes first to
        // the queue, then to the topic.
        for (String message : args.getNonOptionArgs()) {
            jmsProducer.sendToQueue(message, RabbitConstant.DEFAULT_QUEUE_DIRECT);
            jmsProducer.sendToTopic(message, RabbitConstant.DEFAULT_QUEUE_TOPIC);
        }
        JmsProperty property = jmsProducer.getProperty();
        System.out.println(property == null ? "no connection details"
                : "sent through " + property.getUsername() + "@" + property.getHost() + ":" + property.getPort()
                        + property.getVirtualHost());
    }

}
