package com.ralmenia.linglong.model;

import java.util.List;

/**
 * One page of the user's messages of a category, as the backend answers it.
 */
public class BaseMessageV2 {
    private Messages messages;

    public Messages getMessages() {
        return messages;
    }

    /**
     * The page: its number, the number of pages, and its messages.
     */
    public static class Messages {
        private int currentPage;
        private int totalPage;
        private List<Message> results;

        public int getCurrentPage() {
            return currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<Message> getResults() {
            return results;
        }
    }
}
