package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The answer of the find-friends and salon-goods calls: a page of contacts (users) or the salon's
 * goods (commodity).
 */
public class Result {
    private Users users;
    private List<Commodity> commodity;

    public Users getUsers() {
        return users;
    }

    public List<Commodity> getCommodity() {
        return commodity;
    }

    /** One page of contacts. */
    public static class Users extends Page {
        private List<Results> results;

        public List<Results> getResults() {
            return results;
        }
    }
}
