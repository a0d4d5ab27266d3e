package com.ralmenia.linglong.model;

/**
 * The answer of {@code live/getHistoryMsg}: the stored chat messages of a live room. No
 * caller reads a member of it yet.
 */
public class LiveHistoryMsgResponse {
}
