package com.ralmenia.linglong.model;

/**
 * The backend's settings for this app version.
 */
public class Settings {
    private int invitationCode;

    public int getInvitationCode() {
        return invitationCode;
    }
}
