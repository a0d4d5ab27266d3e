package com.ralmenia.linglong.model;

/**
 * The answer of {@code special/getByLabel} and {@code special/getMLabel}: the special
 * topics of a label. No caller reads a member of it yet.
 */
public class SpecialByLabel {
}
