package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The images a web page asks the image viewer to show, and the one to show first.
 */
public class ImgsInfo {
    public List<String> imageURLArr;
    public int index;
}
