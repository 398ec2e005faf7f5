package com.allalin.twixlreader.shared.model;

/**
 * Credentials of the reviewer who logs in; kept in memory only (TWXUserSession.user).
 */
public final class TWXUser {
    private final String username;
    private final String password;

    public TWXUser(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
