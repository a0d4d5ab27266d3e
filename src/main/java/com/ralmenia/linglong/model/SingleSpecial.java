package com.ralmenia.linglong.model;

/**
 * The answer of {@code special/get}: one special topic. No caller reads a member of
 * it yet.
 */
public class SingleSpecial {
}
