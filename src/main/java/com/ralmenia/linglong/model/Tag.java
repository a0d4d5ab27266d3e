package com.ralmenia.linglong.model;

/**
 * A tag of the kind that {@code tag/getTag} lists. No caller reads a member of it yet.
 */
public class Tag {

    /**
     * The answer of {@code tag/getTag}: the tags of one type.
     */
    public static class Tags {
    }
}
