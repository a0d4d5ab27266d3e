package com.ralmenia.linglong.model;

import java.util.List;

/**
 * The web page bundle the backend hands out: its files, each a path below the app's files dir
 * (starting with "dist/") and its bytes in Base64.
 */
public class H5Bundle {
    private List<BundleFile> files;

    public List<BundleFile> getFiles() {
        return files;
    }

    /** One file of the bundle. */
    public static class BundleFile {
        public String path;
        public String data;
    }
}
