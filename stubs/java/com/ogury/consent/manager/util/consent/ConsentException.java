package com.ogury.consent.manager.util.consent;

/** Stand-in for Ogury's ConsentException: a failed consent request. */
public class ConsentException extends Exception {

    public ConsentException(String message) {
        super(message);
    }
}
