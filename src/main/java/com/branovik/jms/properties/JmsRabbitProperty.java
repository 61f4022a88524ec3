package com.branovik.jms.properties;

import com.branovik.jms.constants.PropertyConstant;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Queues declared at startup: directs are bound to the direct exchange, topics to the topic
 * exchange, each with its own name as the routing key.
 */
@ConfigurationProperties(prefix = PropertyConstant.PREFIX + ".rabbit")
public class JmsRabbitProperty {

    private List<String> directs;

    private List<String> topics;

    public List<String> getDirects() {
        return directs;
    }

    public void setDirects(List<String> directs) {
        this.directs = directs;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

}
