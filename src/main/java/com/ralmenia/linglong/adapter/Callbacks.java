package com.ralmenia.linglong.adapter;

/**
 * Listeners that list adapters report to their screen through: an action finished, a text typed.
 */
public interface Callbacks {

    interface OnFinishListener {
        void onFinish(boolean loadData);

        void onFinish();
    }

    interface OnInputListener {
        void onInput(String text);
    }
}
