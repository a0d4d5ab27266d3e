/*
 * Lets the user write a salon post or reply, or edit an existing post, in a ContentEditor and
 * publish it through SalonPublisher. onCreate reads the intent extras: rules as a JSON string
 * list, post type, salon, reply target, post to edit and title. When a post is passed, editMode
 * becomes update. On publish, validateInput checks images, text and network, and the editor
 * content is collected into the inherited contents and mediaItems. SalonPublisher then sends it
 * with parameters chosen by editMode, and its callback closes the screen with RESULT_OK on
 * success. Any edit sets contentModified, which makes Back ask before discarding.
 */
package com.ralmenia.linglong.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.SalonPublisher;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.widget.ContentEditor;
import com.ralmenia.linglong.widget.SalonRuleHeader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class PostEditorActivity extends RichEditorActivity implements View.OnClickListener {

    private static final String TAG = PostEditorActivity.class.getSimpleName();
    private static final int EDIT_TYPE_PUBLISH = 0;
    private static final int EDIT_TYPE_UPDATE = 1;
    /**
     * Stays EDIT_TYPE_PUBLISH unless loadEditedPost finds a post in the intent; the publish
     * action, request params, analytics events and page names all branch on it.
     */
    private int editMode = EDIT_TYPE_PUBLISH;
    /**
     * Read from EXTRA_POST_TYPE with default 1; type 2 hides the salon header and gives the screen
     * the response title.
     */
    private int postType;
    private Post post;
    private int replyId;  // 回复Id
    private int salonId;  // 社群Id
    public static final String EXTRA_SALON_ID = "extra_salon_id";
    public static final String EXTRA_REPLY_ID = "extra_reply_id";
    public static final String EXTRA_POST = "extra_post";  // 待修改的问题
    public static final String EXTRA_POST_TYPE = "extra_post_type";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_RULES = "EXTRA_RULES";

    private TextView salonTitleView;

    /**
     * Any content change marks the draft modified, and onBackPressed uses that flag to decide
     * whether to confirm.
     */
    private ContentEditor.ContentEditorCallback contentCallback = new ContentEditor.ContentEditorCallback() {
        @Override
        public void onContentChanged() {
            contentModified = true;
        }

        @Override
        public void onTextEditorFocused() {
        }
    };
    private View bottomControls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because loadRules and the lookups below find their views in this layout.
        setContentView(R.layout.activity_post_editor);
        loadRules();
        findViewById(R.id.post_create_content_add_pic).setOnClickListener(this);
        View contentHeader = findViewById(R.id.ll_header);
        salonTitleView = (TextView) findViewById(R.id.tv_salon_title);
        findViewById(R.id.post_create_btn_close).setOnClickListener(this);
        contentEditor = (ContentEditor) findViewById(R.id.post_content_editor);
        contentEditor.setContentCallback(contentCallback);
        // Read before initTitleBar, which picks its title from postType.
        postType = getIntent().getIntExtra(EXTRA_POST_TYPE, 1);
        if (postType == 2) {
            contentHeader.setVisibility(View.GONE);
        }
        salonId = getIntent().getIntExtra(EXTRA_SALON_ID, 0);
        replyId = getIntent().getIntExtra(EXTRA_REPLY_ID, 0);
        ((ScrollView) findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
        initTitleBar();
        // Must follow the contentEditor assignment, because it fills the editor when a post is
        // being edited.
        loadEditedPost();
        bottomControls = findViewById(R.id.bottom_controls);
        final RelativeLayout editorWrapper = (RelativeLayout) findViewById(R.id.post_editor_wrapper);
        editorWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Show the bottom controls only while the soft keyboard takes up space
                int heightDiff = editorWrapper.getRootView().getHeight() - editorWrapper.getHeight();
                // Compared in raw pixels. Example: root 1920 and wrapper 1100 give 820 > 250, so
                // the controls show; root 1920 and wrapper 1800 give 120, so they hide.
                final int visibleAreaHeight = 250;

                if (heightDiff > visibleAreaHeight) {
                    bottomControls.setVisibility(View.VISIBLE);
                } else {
                    bottomControls.setVisibility(View.GONE);
                }
            }
        });
        // Stored in the inherited uploadCallback. Success deletes the temporary images, sets
        // RESULT_OK and closes the screen. Failure keeps the screen and its draft open and shows
        // the server message, or a fallback when that message is null.
        uploadCallback = new SalonPublisher.PublishCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data) {
                deleteTempImages();
                Toast.makeText(PostEditorActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errorMessage, int code) {
                Toast.makeText(PostEditorActivity.this, errorMessage == null ? "发布失败" : errorMessage, Toast.LENGTH_SHORT)
                        .show();
                dismissProgressDialog();
            }
        };
        setSalonTitle();
    }

    /**
     * EXTRA_RULES holds a JSON array of strings; the rules header is shown only when it parses to
     * at least one entry, and otherwise keeps its layout visibility.
     */
    private void loadRules() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String rules = (String) bundle.get(EXTRA_RULES);
            if (!TextUtils.isEmpty(rules)) {
                SalonRuleHeader srhHeader = (SalonRuleHeader) findViewById(R.id.srh_rule);
                List<String> ruleList = new Gson().fromJson(rules,
                        new com.google.gson.reflect.TypeToken<List<String>>() {
                        }.getType());
                if (ruleList != null && ruleList.size() > 0) {
                    srhHeader.setVisibility(View.VISIBLE);
                    srhHeader.setData(ruleList);
                }
            }
        }
    }

    /**
     * Runs last in onCreate and shows EXTRA_TITLE exactly as passed; the view is left untouched
     * only when the intent has no extras at all.
     */
    private void setSalonTitle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = (String) bundle.get(EXTRA_TITLE);
            salonTitleView.setText(title);
        }

    }

    /**
     * A Post serialized in EXTRA_POST switches to update mode and pre-fills the editor with its
     * content; without one, the screen publishes new content.
     */
    private void loadEditedPost() {
        post = (Post) getIntent().getSerializableExtra(EXTRA_POST);
        if (post != null) {
            editMode = EDIT_TYPE_UPDATE;
            contentEditor.setContent(post.getContent());
        }
    }

    @Override
    protected void initTitleBar() {
        // The parent's setup runs first, then the title and the right button text are overwritten
        // for this screen.
        super.initTitleBar();
        TextView titleView = (TextView) findViewById(R.id.titlebar_title);
        if (postType == 2) {
            titleView.setText("回应");
        } else {
            titleView.setText("参与沙龙");
        }
        titleView.setVisibility(View.VISIBLE);
        TextView rightTextButton = (TextView) findViewById(R.id.titlebar_right_text_btn);
        rightTextButton.setText("发布");
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The parent's onClick runs before the cases below, which handle only the picture button
        // and the close button.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.post_create_content_add_pic:
                showImagePicker(REQUEST_CODE_CONTENT_IMG);
                break;
            // Only hides the soft keyboard, using the window's token; it does not close the
            // screen.
            case R.id.post_create_btn_close: {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
            break;
        }
    }

    @Override
    protected void onPublish(View view) {
        if (!validateInput()) {
            return;
        }
        showProgressDialog(this);
        contentEditor.collectContents(contents, mediaItems);
        SalonPublisher salonPublisher = new SalonPublisher(SalonPublisher.PublishDestination.DESTINATION_PUBLISH,
                SalonPublisher.PublishType.TYPE_POST,
                editMode == EDIT_TYPE_PUBLISH ? SalonPublisher.PublishAction.ACTION_NEW : SalonPublisher.PublishAction.ACTION_UPDATE);
        salonPublisher.setCallback(uploadCallback);
        HashMap<String, String> postParams = new HashMap<>();
        // Update requests carry only the post id; new posts carry type and salon_id, plus reply_id
        // only when a reply target was given.
        if (editMode == EDIT_TYPE_UPDATE) {
            // Edit post:
            postParams.put("id", String.valueOf(post.getId()));
        } else {
            // Publish new Post:
            if (replyId != 0) {
                // Reply:
                postParams.put("reply_id", String.valueOf(replyId));
            }
            postParams.put("type", String.valueOf(postType));
            postParams.put("salon_id", String.valueOf(salonId));
        }
        salonPublisher.publish(postParams, contents, mediaItems);
    }

    /**
     * The analytics event is logged first, chosen by mode and by whether a reply target exists, so
     * it is recorded even when validation fails. The checks then run in order: more than 9 images,
     * no text (with a different message when there are no images either), then network. Only
     * passing all three returns true; for example, 2 images and no text give a toast asking for
     * text and return false.
     */
    private boolean validateInput() {
        boolean validated = false;
        if (editMode == EDIT_TYPE_PUBLISH) {
            if (replyId == 0) {
                EventLogger.logEvent(
                        PrefsUtils.getString(LinglongApplication.getAppContext(), "duiuuid", ""),
                        "LSSalonDetailViewController", "WriteQuestiontoAttendEvent", "", "0");
                MobclickAgent.onEvent(this, "WriteQuestiontoAttendEvent");
            } else {
                EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getAppContext(), "duiuuid", ""),
                        "LSSalonDetailViewController",
                        "WriteAnswerEvent", "", "0");
                MobclickAgent.onEvent(this, "WriteAnswerEvent");
            }
        } else {
            EventLogger.logEvent(PrefsUtils.getString(LinglongApplication.getAppContext(), "duiuuid", ""),
                    "LSSalonDetailViewController",
                    "ModifyAnswertoAttendEvent", "", "0");
            MobclickAgent.onEvent(this, "ModifyAnswertoAttendEvent");
        }
        if (contentEditor.getImageCount() > 9) {
            Toast.makeText(this, "你的图片超过9张，无法发布", Toast.LENGTH_SHORT).show();
        } else {
            if (contentEditor.getTextCount() == 0) {
                if (contentEditor.getImageCount() == 0) {
                    Toast.makeText(this, "请输入文字或者上传一张图片", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "请写点文字吧", Toast.LENGTH_SHORT).show();
                }
            } else if (AppUtils.isNetworkAvailable(this)) {
                validated = true;
            } else {
                Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
            }
        }
        return validated;
    }

    @Override
    public void onBackPressed() {
        // With changes, a discard dialog decides what happens; without them, temporary images are
        // deleted before leaving.
        if (contentModified) {
            showDiscardDialog();
        } else {
            deleteTempImages();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name depends on editMode, and onPause ends the same name. The two stay paired
        // because editMode is only assigned during onCreate.
        if (editMode == EDIT_TYPE_PUBLISH) {
            MobclickAgent.onPageStart("发布帖子");
        } else if (editMode == EDIT_TYPE_UPDATE) {
            MobclickAgent.onPageStart("编辑帖子");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (editMode == EDIT_TYPE_PUBLISH) {
            MobclickAgent.onPageEnd("发布帖子");
        } else if (editMode == EDIT_TYPE_UPDATE) {
            MobclickAgent.onPageEnd("编辑帖子");
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void showImagePicker(int requestCode) {
        // The picker refuses once the editor holds 20 images; validateInput applies its own limit
        // of 9 at publish time.
        if (contentEditor.getImageCount() >= 20) {
            Toast.makeText(this, "你的图片超过20张，无法发起", Toast.LENGTH_SHORT).show();
        } else {
            super.showImagePicker(requestCode);
        }
    }
}
