package com.ralmenia.linglong.model;

/**
 * The server's time in milliseconds.
 */
public class ServerDate {
    public Long systime;
}
