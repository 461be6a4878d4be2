package com.batch.android;

/** Stand-in for the Batch SDK's Config: holds the API key. */
public class Config {

    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
