package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of a salon's take-parts (posts).
 */
public class PostList extends Page {
    private int total_count;
    private List<Post> post;

    public int getTotal_count() {
        return total_count;
    }

    public List<Post> getPost() {
        return post;
    }
}
