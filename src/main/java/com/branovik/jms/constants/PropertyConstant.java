package com.branovik.jms.constants;

/**
 * yml 变量
 *
 */
public interface PropertyConstant {

    String PREFIX = "base.jms";

    /**
     * Selects the backend: "rabbit", "artemis", "rocketmq" or "kafka" enables the matching
     * auto-configuration. Keep this equal to PREFIX plus ".type".
     */
    String TYPE = "base.jms.type";
}
