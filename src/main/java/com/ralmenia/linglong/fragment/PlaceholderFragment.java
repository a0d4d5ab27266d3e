/*
 * Declares an empty class with no fields or methods.
 */
package com.ralmenia.linglong.fragment;

public class PlaceholderFragment {
}
