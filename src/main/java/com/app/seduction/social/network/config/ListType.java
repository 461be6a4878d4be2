/*
 * Enumerates the list kinds used to build tab fragments; the integer code travels through fragment
 * arguments and is compared to pick what data a list loads.
 */
package com.app.seduction.social.network.config;

public enum ListType {
    LIST_TYPE_FR1_TIPS(0,"LIST_TYPE_FR1_TIPS"),
    LIST_TYPE_FR2_MEMBER(1,"LIST_TYPE_FR2_MEMBER"),
    PREF_TYPE_FR3_MESSAGE(2,"PREF_TYPE_FR3_MESSAGE"),
    LIST_TYPE_FR4_NOTIF(3,"LIST_TYPE_FR4_NOTIF"),
    LIST_TYPE_ALLS_FRAGMENT (99,"LIST_TYPE_ALLS_FRAGMENT");

    private final int code;
    private final String key;

    ListType(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }
}
