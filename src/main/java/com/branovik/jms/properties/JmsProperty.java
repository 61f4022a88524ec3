/*
 * Mutable bean holding the host, port, credentials and virtual host that a producer reports
 * through getProperty; every field starts unset.
 */
package com.branovik.jms.properties;

/**
 * Connection details of a producer.
 */
public class JmsProperty {

    private String host;

    /**
     * Primitive int, so an unset port reads as 0 rather than null, unlike the string fields.
     */
    private int port;

    private String username;

    private String password;

    private String virtualHost;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(String virtualHost) {
        this.virtualHost = virtualHost;
    }

}
