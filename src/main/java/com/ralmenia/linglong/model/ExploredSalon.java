package com.ralmenia.linglong.model;

/**
 * The answer of a salon search.
 */
public class ExploredSalon {
}
