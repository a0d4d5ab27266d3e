package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of a take-part's comments, oldest first.
 */
public class CommentList extends Page {
    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
