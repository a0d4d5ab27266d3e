package com.ralmenia.linglong.model;

/**
 * The answer of {@code special/getByPage} and {@code special/getByMPage}: one page of
 * special topics. No caller reads a member of it yet.
 */
public class SpecialByPage {
}
