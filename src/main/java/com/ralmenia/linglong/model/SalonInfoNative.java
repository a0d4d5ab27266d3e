package com.ralmenia.linglong.model;

import com.ralmenia.linglong.utils.SalonPublisher;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A salon being published, handed from the first editor screen to the second: the form fields as
 * strings, the body blocks and the images to upload.
 */
public class SalonInfoNative implements Serializable {
    public String title;
    public String img;
    public String id;
    public String creater_id;
    public String draft_id;
    public String label_id;
    public String type;
    public String rulesJson;
    public List<Content> mContents;
    public List<SalonPublisher.PublishAttachment> mImages;

    /** The form fields that are set, as the publish call sends them (rulesJson as rules). */
    public HashMap<String, String> getMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        String[] keys = {"title", "img", "id", "creater_id", "draft_id", "label_id", "type", "rules"};
        String[] values = {title, img, id, creater_id, draft_id, label_id, type, rulesJson};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                map.put(keys[i], values[i]);
            }
        }
        return map;
    }
}
