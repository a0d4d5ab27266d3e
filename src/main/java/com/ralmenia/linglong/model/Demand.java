package com.ralmenia.linglong.model;

/**
 * The answer of {@code live/getHistoryMedia}: the recording of a finished live room. No
 * caller reads a member of it yet.
 */
public class Demand {
}
