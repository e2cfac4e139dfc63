package com.valterel.models;

/**
 * The current user's own invite code, as returned by GET /invitecode/:userId.
 */
public class InviteCodeEntity {
    private String invite_code;

    public String getInvite_code() {
        return invite_code;
    }
}
