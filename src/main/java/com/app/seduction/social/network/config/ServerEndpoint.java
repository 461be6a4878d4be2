/*
 * Holds the web service base address; getUrl returns the ws.url system property when it is set,
 * otherwise the built-in address.
 */
package com.app.seduction.social.network.config;

public enum ServerEndpoint {
    SOURCEWS_MY_SERVER_HTTPS(1, "https://www.service-host.example/v2/ws/"),
    ;

    private final int port;
    private final String url;

    ServerEndpoint(int port, String url) {
        this.port = port;
        this.url = url;
    }

    public String getUrl() {
        return System.getProperty("ws.url", this.url);
    }

}
