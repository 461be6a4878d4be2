package com.app.seduction.social.network.fragments;

/**
 * Hands back a result for the given requestCode as an id, a name, or three strings.
 */
public interface ResultCallback {
    void onIdResult(int requestCode, Integer resultCode);
    void onNameResult(int requestCode, String resultCode);
    void onDetailResult(int requestCode, String resultCode, String resultCode2, String resultCode3);
}
