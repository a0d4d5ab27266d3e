package com.ralmenia.linglong.model;

/**
 * Whether the user may take part today: post_auth "1" allows it.
 */
public class PermissionResponse {
    public String post_auth;
}
