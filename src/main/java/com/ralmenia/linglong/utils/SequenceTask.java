package com.ralmenia.linglong.utils;

/**
 * A screen's load in three steps, run in order by start() on the calling thread: prepare, then
 * loadData (which may start requests that answer later, on the main thread), then updateView.
 */
public abstract class SequenceTask {

    public abstract void prepare();

    public abstract void loadData();

    public abstract void updateView();

    public void start() {
        prepare();
        loadData();
        updateView();
    }
}
