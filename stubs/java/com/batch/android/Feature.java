package com.batch.android;

/** Stand-in for the Batch SDK's Feature: one unlocked feature of an offer. */
public class Feature {

    private final String reference, value;

    public Feature(String reference, String value) {
        this.reference = reference;
        this.value = value;
    }

    public String getReference() {
        return reference;
    }

    public String getValue() {
        return value;
    }
}
