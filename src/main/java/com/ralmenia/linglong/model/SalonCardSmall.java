package com.ralmenia.linglong.model;

/**
 * A salon in a recommend row of the home feed.
 */
public class SalonCardSmall {
}
