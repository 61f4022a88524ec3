/*
 * Runs a RocketMQ name server and broker inside the test JVM, on ports the OS picks, with their
 * files in a temporary directory. The tests check the RocketMQ JmsProducer against them. Setup
 * starts both servers once for the class and creates the two topics. It then re-registers the
 * broker until the name server has a route for each topic. A lite pull consumer reads from the
 * first offset until one message per topic has arrived. A second test expects no producer when no
 * name server address is configured.
 */
package com.branovik.jms.rocketmq;

import static org.assertj.core.api.Assertions.assertThat;

import com.branovik.jms.producer.JmsProducer;
import com.branovik.jms.rocketmq.autoconfigure.BaseRocketMQAutoConfigure;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.client.consumer.DefaultLitePullConsumer;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Against a RocketMQ name server and broker embedded in this JVM on loopback.
 */
class DefaultRocketMQProducerTest {

    /**
     * Topics created on the broker in setup and subscribed to by the reader.
     */
    private static final String[] TOPICS = {"orders", "news"};

    /**
     * Static so that BeforeAll can use it; one directory serves every test in the class.
     */
    @TempDir
    static Path home;

    static NamesrvController nameServer;

    static BrokerController broker;

    static String nameServerAddress;

    /**
     * The producer group is set for every test; the name server address is added per test, since
     * registersNoProducerWithoutNameServer must run without it.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(BaseRocketMQAutoConfigure.class))
            .withPropertyValues("base.jms.type=rocketmq", "rocketmq.producer.group=jms-test");

    @BeforeAll
    static void startBrokers() throws Exception {
        // Sets the system property that remoting commands take their version from, using the
        // library's current version, before any server is built.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        // Keeps the name server's config files in the temporary directory.
        namesrvConfig.setKvConfigPath(home.resolve("kvConfig.json").toString());
        namesrvConfig.setConfigStorePath(home.resolve("namesrv.properties").toString());
        NettyServerConfig namesrvServer = new NettyServerConfig();
        // Port 0 lets the OS choose a free port; the real one is read back once the server has
        // started.
        namesrvServer.setListenPort(0);
        nameServer = new NamesrvController(namesrvConfig, namesrvServer);
        nameServer.initialize();
        nameServer.start();
        nameServerAddress = "127.0.0.1:" + nameServer.getRemotingServer().localListenPort();

        BrokerConfig brokerConfig = new BrokerConfig();
        // The broker advertises loopback, so clients reach it on 127.0.0.1.
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr(nameServerAddress);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(home.resolve("store").toString());
        // The HA listener also gets an OS-chosen port, so no fixed port can clash.
        storeConfig.setHaListenPort(0);
        // Commit log files of 16 * 1024 * 1024 = 16777216 bytes and a small consume queue file
        // size keep the mapped store files small.
        storeConfig.setMappedFileSizeCommitLog(16 * 1024 * 1024);
        storeConfig.setMappedFileSizeConsumeQueue(300000);
        NettyServerConfig brokerServer = new NettyServerConfig();
        brokerServer.setListenPort(0);
        broker = new BrokerController(brokerConfig, brokerServer, new NettyClientConfig(), storeConfig);
        // initialize reports failure as false; asserting here stops setup before start.
        assertThat(broker.initialize()).isTrue();
        broker.start();
        // One 30-second budget covers registering all topics.
        long deadline = System.currentTimeMillis() + 30000;
        for (String topic : TOPICS) {
            // The topic gets one read and one write queue on the broker; the name server only
            // learns of it when the broker registers again, so registration is forced every 100 ms
            // until a route appears or the deadline assertion fails.
            broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(topic, 1, 1));
            while (nameServer.getRouteInfoManager().pickupTopicRouteData(topic) == null) {
                assertThat(System.currentTimeMillis()).isLessThan(deadline);
                broker.registerBrokerAll(true, false, true);
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopBrokers() {
        broker.shutdown();
        nameServer.shutdown();
    }

    @Test
    void sendsToNamedTopics() {
        // Points the producer at the embedded name server's actual port.
        runner.withPropertyValues("rocketmq.name-server=" + nameServerAddress).run(context -> {
            JmsProducer producer = context.getBean(JmsProducer.class);
            // Both send methods publish to the RocketMQ topic named in the call.
            producer.sendToQueue("order", "orders");
            producer.sendToTopic("extra", "news");

            // Reads from the first offset, so the two messages sent before it started are still
            // found.
            DefaultLitePullConsumer consumer = new DefaultLitePullConsumer("jms-test-reader");
            consumer.setNamesrvAddr(nameServerAddress);
            consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
            for (String topic : TOPICS) {
                consumer.subscribe(topic, "*");
            }
            consumer.start();
            Map<String, String> received = new HashMap<>();
            long deadline = System.currentTimeMillis() + 20000;
            // Polls in one-second steps until both topics have a message or 20 seconds pass; a
            // message still missing shows up in the final assertion.
            while (received.size() < 2 && System.currentTimeMillis() < deadline) {
                for (MessageExt message : consumer.poll(1000)) {
                    received.put(message.getTopic(), new String(message.getBody(), StandardCharsets.UTF_8));
                }
            }
            consumer.shutdown();
            assertThat(received).containsExactlyInAnyOrderEntriesOf(Map.of("orders", "order", "news", "extra"));
        });
    }

    @Test
    void registersNoProducerWithoutNameServer() {
        // Without rocketmq.name-server the auto-configuration registers no JmsProducer.
        runner.run(context -> assertThat(context).doesNotHaveBean(JmsProducer.class));
    }

}
