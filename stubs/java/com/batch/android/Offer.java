package com.batch.android;

import java.util.List;

/** Stand-in for the Batch SDK's Offer: the features an unlock offer grants. */
public class Offer {

    private final List<Feature> features;

    public Offer(List<Feature> features) {
        this.features = features;
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
