package com.ralmenia.linglong.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.utils.SalonPublisher;

import java.util.List;

/**
 * Editor of rich content: paragraphs of text (EditTexts) with images between them. The layout may
 * give the first paragraph as a child EditText; an image is inserted at the cursor of the focused
 * paragraph, which splits it. An image view's tag holds its uri (a picked file, still to upload) or
 * its server key.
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
        setOrientation(VERTICAL);
    }

    public ContentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                watch((EditText) getChildAt(i));
            }
        }
        if (getChildCount() == 0) {
            addView(newParagraph(""));
        }
    }

    public void setContentCallback(ContentEditorCallback callback) {
        this.callback = callback;
    }

    /** Shows the content given as a JSON list of Content, after what the editor holds. */
    public void setContent(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        List<Content> blocks;
        try {
            blocks = new Gson().fromJson(json, new TypeToken<List<Content>>() {
            }.getType());
        } catch (RuntimeException e) {
            blocks = null;
        }
        if (blocks == null) {
            return;
        }
        if (getChildCount() == 0) {
            addView(newParagraph(""));
        }
        for (Content block : blocks) {
            EditText last = lastParagraph();
            if (!TextUtils.isEmpty(block.getText())) {
                last.setText(last.length() == 0 ? block.getText() : last.getText() + "\n" + block.getText());
            }
            String image = block.getImage();
            if (!TextUtils.isEmpty(image) && !"0".equals(image)) {
                ImageView view = newImage(image);
                ImageLoader.loadPlainImage(getContext(), image, view);
                addView(view);
                addView(newParagraph(""));
            }
        }
    }

    /** Puts the image at the cursor of the focused paragraph (else after the last one). */
    public void insertImage(Bitmap bitmap, String uri) {
        if (getChildCount() == 0) {
            addView(newParagraph(""));
        }
        View focused = getFocusedChild();
        EditText target = focused instanceof EditText ? (EditText) focused : lastParagraph();
        int at = Math.max(0, Math.min(target.getSelectionEnd(), target.length()));
        String text = target.getText().toString();
        target.setText(text.substring(0, at));
        int index = indexOfChild(target);
        ImageView image = newImage(uri);
        image.setImageBitmap(bitmap);
        addView(image, index + 1);
        EditText rest = newParagraph(text.substring(at));
        addView(rest, index + 2);
        rest.requestFocus();
        changed();
    }

    /**
     * Adds the edited blocks to contents in order. With attachments, the images still to upload
     * are added to it too; with null, only what needs no upload is collected (text and images the
     * server already has).
     */
    public void collectContents(List<Content> contents, List<SalonPublisher.PublishAttachment> attachments) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                String text = ((EditText) child).getText().toString();
                if (text.trim().length() > 0) {
                    contents.add(new Content(text, ""));
                }
            } else if (child.getTag(R.id.content_editor_image) instanceof String) {
                String image = (String) child.getTag(R.id.content_editor_image);
                boolean local = Uri.parse(image).isAbsolute();
                if (local && attachments == null) {
                    continue;
                }
                contents.add(new Content("", image));
                if (local) {
                    SalonPublisher.PublishAttachment attachment = new SalonPublisher.PublishAttachment();
                    attachment.uri = image;
                    attachment.type = SalonPublisher.AttachmentType.TYPE_IMAGE;
                    attachments.add(attachment);
                }
            }
        }
    }

    /** The number of characters of text (blank paragraphs count none). */
    public int getTextCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                count += ((EditText) getChildAt(i)).getText().toString().trim().length();
            }
        }
        return count;
    }

    public int getImageCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                count++;
            }
        }
        return count;
    }

    private EditText lastParagraph() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        EditText paragraph = newParagraph("");
        addView(paragraph);
        return paragraph;
    }

    private EditText newParagraph(String text) {
        EditText paragraph = new EditText(getContext());
        paragraph.setBackground(null);
        paragraph.setText(text);
        paragraph.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        watch(paragraph);
        return paragraph;
    }

    private ImageView newImage(String uri) {
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // a keyed tag: Glide keeps its request in the view's plain tag
        image.setTag(R.id.content_editor_image, uri);
        return image;
    }

    private void watch(EditText paragraph) {
        paragraph.addTextChangedListener(new ParagraphWatcher());
        paragraph.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && callback != null) {
                    callback.onTextEditorFocused();
                }
            }
        });
    }

    private void changed() {
        if (callback != null) {
            callback.onContentChanged();
        }
    }

    /** Tells the callback of every change of a paragraph's text. */
    private class ParagraphWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            changed();
        }
    }
}
