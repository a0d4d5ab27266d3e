/*
 * Callback pair for moving back or moving forward, each method without arguments.
 */
package com.ralmenia.linglong.fragment;

public interface NavigationCallback {
	void onBack();
	void onNext();
}
