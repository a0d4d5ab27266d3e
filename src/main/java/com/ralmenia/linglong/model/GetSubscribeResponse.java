package com.ralmenia.linglong.model;

/**
 * Whether the user follows a label: subscribestatus 0 is not subscribed.
 */
public class GetSubscribeResponse {
    public int subscribestatus;
}
