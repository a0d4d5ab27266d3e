/*
 * Declares a callback with one no-argument method, onConfirm, that is called on confirmation.
 */
package com.ralmenia.linglong.fragment;

public interface ConfirmListener {
	void onConfirm();
}
