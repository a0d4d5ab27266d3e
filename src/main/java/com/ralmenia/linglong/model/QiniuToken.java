package com.ralmenia.linglong.model;

/**
 * An upload token for the image host.
 */
public class QiniuToken {
    private String token;

    public String getToken() {
        return token;
    }
}
