package com.ralmenia.linglong.model;

/**
 * A comment on a take-part.
 */
public class Comment {
}
