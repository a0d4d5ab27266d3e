// SKELETON: filled by issue 8
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.utils.SalonPublisher;

import java.util.List;

/**
 * Editor of rich content: paragraphs of text with images between them.
 */
public class ContentEditor extends LinearLayout {
    private ContentEditorCallback callback;

    /** The content was changed, or a text paragraph got the focus. */
    public interface ContentEditorCallback {
        void onContentChanged();

        void onTextEditorFocused();
    }

    public ContentEditor(Context context) {
        super(context);
    }

    public ContentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentCallback(ContentEditorCallback callback) {
        this.callback = callback;
    }

    /** Shows the content given as a JSON list of Content. */
    public void setContent(String json) {
    }

    public void insertImage(Bitmap bitmap, String uri) {
    }

    /** Adds the edited content to contents and its new images to attachments (if not null). */
    public void collectContents(List<Content> contents, List<SalonPublisher.PublishAttachment> attachments) {
    }

    public int getTextCount() {
        return 0;
    }

    public int getImageCount() {
        return 0;
    }
}
