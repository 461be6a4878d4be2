package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken: the token of the stand-in account and its fields. */
public class AccessToken {

    private final String token;
    final String userId, name, email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
