package com.ralmenia.linglong.model;

import java.io.File;

/**
 * A pop-up advert kept in prefs: the downloaded image on this device and the page a tap opens.
 */
public class Advert {
    public String nativePath;
    public String url;

    /**
     * An advert can be shown only when its image has been saved on this device.
     */
    public boolean checkValid() {
        return nativePath != null && nativePath.length() > 0 && new File(nativePath).exists();
    }
}
