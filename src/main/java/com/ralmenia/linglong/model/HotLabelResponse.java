package com.ralmenia.linglong.model;

/**
 * The answer of {@code salon/hotLabels}: the labels in demand now. No caller reads a
 * member of it yet.
 */
public class HotLabelResponse {
}
