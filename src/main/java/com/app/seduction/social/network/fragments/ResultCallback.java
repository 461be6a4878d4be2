/*
 * Receives results keyed by request code: an integer id, a name, or three detail strings.
 */
package com.app.seduction.social.network.fragments;

public interface ResultCallback {
    void onIdResult(int requestCode, Integer value);
    void onNameResult(int requestCode, String value);
    void onDetailResult(int requestCode, String value, String secondValue, String thirdValue);
}
