/*
 * Holds an invite code and an invitee id; the boolean constructor sets both to null, replacing the
 * empty-string initial values.
 */
package com.valterel.models;

public class CouponEntity {
    private String invite_code = "";
    private String inviteeId = "";

    public CouponEntity(boolean isNull) {
        setInvite_code(null);
        setInviteeId(null);
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getInviteeId() {
        return inviteeId;
    }

    public void setInviteeId(String inviteeId) {
        this.inviteeId = inviteeId;
    }
}
