// SKELETON: filled by issue 8
package com.ralmenia.linglong.utils;

import com.ralmenia.linglong.model.Content;

import java.util.List;
import java.util.Map;

/**
 * Publishes a salon or a take-part: uploads its images, then sends its fields and contents to the
 * server, and tells the callback how it went.
 */
public class SalonPublisher {
    private final PublishDestination destination;
    private final PublishType type;
    private final PublishAction action;
    private PublishCallback callback;

    /** Where the content goes. */
    public enum PublishDestination {
        DESTINATION_PUBLISH
    }

    /** What is published. */
    public enum PublishType {
        TYPE_SALON, TYPE_POST
    }

    /** A new one or an update of an existing one. */
    public enum PublishAction {
        ACTION_NEW, ACTION_UPDATE
    }

    /** What an attached image is for. */
    public enum AttachmentType {
        TYPE_COVER
    }

    /** An image to upload with the content (a content or file uri). */
    public static class PublishAttachment {
        public String uri;
        public AttachmentType type;
    }

    /** How a publishing went; onStart is optional. */
    public abstract static class PublishCallback {
        public void onStart() {
        }

        public abstract void onSuccess(String id);

        public abstract void onError(String message, int code);
    }

    public SalonPublisher(PublishDestination destination, PublishType type, PublishAction action) {
        this.destination = destination;
        this.type = type;
        this.action = action;
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    public void publish(Map<String, String> params, List<Content> contents, List<PublishAttachment> attachments) {
    }
}
