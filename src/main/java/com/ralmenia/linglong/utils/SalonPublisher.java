package com.ralmenia.linglong.utils;

import android.net.Uri;

import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.PostApi;
import com.ralmenia.linglong.api.QiniuApi;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.QiniuToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Publishes a salon or a take-part: uploads its images (an upload token, then each image under its
 * file name), puts their keys where the content and the cover named their uris, then sends the
 * fields and the content to the server, and tells the callback how it went.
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

    /** A new one or an update of an existing one (the update names it by "id" in the fields). */
    public enum PublishAction {
        ACTION_NEW, ACTION_UPDATE
    }

    /** What an attached image is for. */
    public enum AttachmentType {
        TYPE_COVER, TYPE_IMAGE
    }

    /** An image to upload with the content (a content or file uri). */
    public static class PublishAttachment implements Serializable {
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
        if (callback != null) {
            callback.onStart();
        }
        HashMap<String, String> fields = new HashMap<String, String>(params);
        List<Content> blocks = contents == null ? new ArrayList<Content>() : contents;
        List<PublishAttachment> pending = new ArrayList<PublishAttachment>();
        if (attachments != null) {
            pending.addAll(attachments);
        }
        if (pending.isEmpty()) {
            send(fields, blocks);
        } else {
            upload(fields, blocks, pending);
        }
    }

    private void upload(final HashMap<String, String> fields, final List<Content> blocks,
                        final List<PublishAttachment> pending) {
        QiniuApi.getQiniuToken(new IResponseCallback<QiniuToken>() {
            @Override
            public void onSuccess(QiniuToken token) {
                uploadNext(token.getToken(), fields, blocks, pending);
            }

            @Override
            public void onError(String message, int code) {
                fail(message, code);
            }
        });
    }

    /** Uploads the first pending image, puts its key in place of its uri, then goes on with the rest. */
    private void uploadNext(final String token, final HashMap<String, String> fields, final List<Content> blocks,
                            final List<PublishAttachment> pending) {
        if (pending.isEmpty()) {
            send(fields, blocks);
            return;
        }
        final PublishAttachment attachment = pending.remove(0);
        byte[] bytes = read(attachment.uri);
        if (bytes == null) {
            fail("图片上传失败", -1);
            return;
        }
        QiniuApi.upload(token, Uri.parse(attachment.uri).getLastPathSegment(), bytes, new IResponseCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                String key = String.valueOf(result.get("key"));
                for (Content block : blocks) {
                    if (attachment.uri.equals(block.getImage())) {
                        block.setImage(key);
                    }
                }
                if (attachment.uri.equals(fields.get("img"))) {
                    fields.put("img", key);
                }
                uploadNext(token, fields, blocks, pending);
            }

            @Override
            public void onError(String message, int code) {
                fail(message, code);
            }
        });
    }

    private void send(HashMap<String, String> fields, List<Content> blocks) {
        fields.put("content", Content.contents2Json(blocks));
        IResponseCallback<Map> done = new IResponseCallback<Map>() {
            @Override
            public void onSuccess(Map result) {
                Object id = result == null ? null : result.get(type == PublishType.TYPE_SALON ? "salonId" : "id");
                if (callback != null) {
                    callback.onSuccess(String.valueOf(id));
                }
            }

            @Override
            public void onError(String message, int code) {
                fail(message, code);
            }
        };
        if (type == PublishType.TYPE_SALON) {
            SalonApi.addSalon(fields, done);
        } else {
            PostApi.addPost(fields, done);
        }
    }

    private void fail(String message, int code) {
        if (callback != null) {
            callback.onError(message, code);
        }
    }

    /** The bytes behind a content or file uri; null when they cannot be read. */
    private static byte[] read(String uri) {
        InputStream in = null;
        try {
            in = LinglongApplication.getInstance().getContentResolver().openInputStream(Uri.parse(uri));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            AppUtils.logDebug("SalonPublisher", "cannot read " + uri + ": " + e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // closed already
            }
        }
    }
}
