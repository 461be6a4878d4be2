package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: the stand-in's answers carry no error. */
public class GraphResponse {

    public FacebookException getError() {
        return null;
    }
}
