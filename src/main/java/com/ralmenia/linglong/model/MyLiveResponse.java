package com.ralmenia.linglong.model;

/**
 * The answer of the live-room lists ({@code live/getNowList}, {@code live/getHistory}):
 * live rooms. No caller reads a member of it yet.
 */
public class MyLiveResponse {
}
