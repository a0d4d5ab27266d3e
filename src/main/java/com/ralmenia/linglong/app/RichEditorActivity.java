/*
 * Base for screens that edit rich content with images and then publish it; subclasses supply the
 * layout, contentEditor and onPublish. The user picks a picture from the gallery or camera through
 * showImagePicker. onActivityResult scales the picture to the editor width, saves a local copy,
 * inserts it and marks the content modified. Leaving with changes asks first through a discard
 * dialog. Every exit path that finishes deletes the saved copies on a background thread. It also
 * offers one progress dialog at a time for publishing.
 */
package com.ralmenia.linglong.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImageUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.SalonPublisher;
import com.ralmenia.linglong.widget.ContentEditor;

import java.io.File;
import java.util.ArrayList;

public abstract class RichEditorActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = RichEditorActivity.class.getSimpleName();
    /**
     * The single request code that showImagePicker should be given; onActivityResult handles only
     * results carrying it.
     */
    protected static final int REQUEST_CODE_CONTENT_IMG = 1001;

    /**
     * Paths of local image copies written by onActivityResult. deleteTempImages removes them when
     * editing is abandoned.
     */
    protected ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Created once per activity instance, so every camera capture in this editor writes to the
     * same location.
     */
    protected Uri cameraUri;
    /**
     * Set to true once an image is inserted. While true, the back button shows the discard dialog
     * instead of closing at once.
     */
    protected boolean contentModified;
    /**
     * Width in pixels that picked images are decoded and scaled to; it is set in onCreate.
     */
    protected int editorWidth;
    protected ContentEditor contentEditor;

    protected ArrayList<Content> contents;
    protected ArrayList<SalonPublisher.PublishAttachment> mediaItems;
    protected SalonPublisher.PublishCallback uploadCallback;

    /**
     * Order matters: the picker treats index 0 as the gallery and any other index as the camera.
     */
    private static final String[] pickerOptions = {"相册", "拍照"};

    private ProgressDialog progressDialog;

    /**
     * Dismisses any earlier dialog first, so at most one is tracked. Exceptions from dismiss or
     * show are printed and otherwise ignored, leaving the activity running.
     */
    protected void showProgressDialog(Context ctx) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("发布中...");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    public RichEditorActivity() {
        cameraUri = ImageUtils.createCaptureUri();
        contentModified = false;
        contents = new ArrayList<Content>();
        mediaItems = new ArrayList<SalonPublisher.PublishAttachment>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width minus the editor's image padding converted to pixels. For example, a 1080px
        // screen with 32px padding gives 1048.
        editorWidth = LinglongApplication.getInstance().getScreenWidth() - (int) getResources().getDimension(R.dimen.editor_image_padding);
    }

    protected void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        back.setImageResource(R.drawable.login_register_title_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The back button logs three cancel events every time, before deciding whether to
                // ask about discarding.
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""), "LSTakePartDetailViewController", "CancelWriteQuestiontoAttendEvent", String.valueOf(v.getId()), "0");
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""), "LSTakePartDetailViewController", "CancelModifyAnswertoAttendEvent", String.valueOf(v.getId()), "0");
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getInstance(), "uuid", ""), "LSTakePartDetailViewController", "CancelWriteAnswerEvent", String.valueOf(v.getId()), "0");

                // With changes it asks for confirmation. Without changes it deletes any saved
                // copies and finishes immediately.
                if (contentModified) {
                    showDiscardDialog();
                } else {
                    deleteTempImages();
                    finish();
                }
            }
        });

        TextView titleText = (TextView) findViewById(R.id.titlebar_title);
        titleText.setText("发起沙龙");

        TextView next = (TextView) findViewById(R.id.titlebar_right_text_btn);
        next.setText("继续");
        next.setOnClickListener(this);
        next.setVisibility(View.VISIBLE);
    }

    protected void showDiscardDialog() {
        (new AlertDialog.Builder(this)).setTitle("你确定要放弃编辑吗？")
                .setMessage("本次修改的所有内容都不会被保存。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTempImages();
                        finish();
                    }
                }).show();
    }

    protected void deleteTempImages() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String p : imagePaths) {
                        File f = new File(p);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    imagePaths.clear();
                }
            }
        })).start();
    }

    protected void showImagePicker(final int requestCode) {
        AlertDialog.Builder builder = (new AlertDialog.Builder(this)).setItems(pickerOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The gallery request accepts any openable image. The camera request is told to
                // write the photo to cameraUri, which is why the result handler falls back to
                // cameraUri when no URI comes back.
                if (which == 0) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(i, requestCode);
                } else {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(i, requestCode);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.titlebar_right_text_btn:
                onPublish(v);
                break;
        }
    }

    protected abstract void onPublish(View v);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri = null;
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for a successful result carrying REQUEST_CODE_CONTENT_IMG; cancelled pickers
        // and other request codes pass through untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONTENT_IMG) {
            Uri contentUri = null;
            // A null intent, or one without data, is treated as a camera result.
            if (data == null || data.getData() == null) {
                contentUri = cameraUri;
            } else {
                contentUri = data.getData();
            }

            Bitmap resized = null;
            try {
                Bitmap sampled = null;
                if (contentUri != null) {
                    sampled = ImageUtils.decodeBitmap(this, contentUri, editorWidth);
                } else {
                    // Reached only when cameraUri is null and no URI was returned; the bitmap is
                    // then taken from the "data" extra.
                    sampled = (Bitmap) data.getExtras().get("data");
                }
                // The decoded bitmap is scaled to editorWidth, and that scaled bitmap is what the
                // editor displays.
                resized = ImageUtils.scaleBitmap(sampled, editorWidth);
                if (sampled != null) {
                    // keep a local copy so it can be deleted when editing ends
                    File file = AppUtils.createImageFile(ImageUtils.generateImageName(sampled.getWidth(), sampled.getHeight()));
                    AppUtils.saveBitmap(sampled, file);
                    // The copy's path is recorded for later deletion, and its file URI, not the
                    // original source, is what the editor receives.
                    imagePaths.add(file.getPath());
                    imageUri = Uri.fromFile(file);
                } else {
                    imageUri = contentUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
                resized = null;
            }

            // Any exception while decoding or saving leaves resized null, so the user sees a
            // failure toast and contentModified stays unchanged.
            if (resized != null) {
                contentEditor.insertImage(resized, imageUri.toString());
                contentModified = true;
            } else {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
