package com.ralmenia.linglong.model;

/**
 * The answer to checking an SMS code.
 */
public class CheckResponse {
}
