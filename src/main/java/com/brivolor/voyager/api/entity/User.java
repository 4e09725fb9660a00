/*
 * Holds an access token, a numeric account id and an email, set only by the constructor and read
 * through camelCase getters, with no setters.
 */
package com.brivolor.voyager.api.entity;

public class User {

    private String access_token;
    private long account_id;
    private String email;

    public User(String access_token, long account_id, String email) {
        this.access_token = access_token;
        this.account_id = account_id;
        this.email = email;
    }

    public String getAccessToken() {
        return access_token;
    }

    public long getAccountId() {
        return account_id;
    }

    public String getEmail() {
        return email;
    }

}
