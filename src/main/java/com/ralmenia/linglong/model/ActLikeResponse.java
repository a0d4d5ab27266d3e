package com.ralmenia.linglong.model;

/**
 * The answer to favouriting or unfavouriting a salon.
 */
public class ActLikeResponse {
}
