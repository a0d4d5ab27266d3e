/*
 * Runs the first page of the salon editor, where the user enters a title, an optional cover image
 * and rich content, either for a new salon or for an existing draft passed in the intent. On
 * publish, the input is validated and bundled into a SalonInfoNative, and a LocalSalonDraft is
 * saved alongside it; both go to SalonEditSecondActivity for the next step. That page can return
 * an updated local draft, which replaces the one held here. The inherited contentModified flag
 * tracks unsaved edits, so leaving with changes offers to save a draft through DraftSaveTask. When
 * publishing succeeds, uploadCallback broadcasts refresh actions, deletes the local draft row and
 * opens SendSuccessActivity.
 */
package com.ralmenia.linglong.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.api.DraftCountLoader;
import com.ralmenia.linglong.api.EventLogger;
import com.ralmenia.linglong.task.DraftSaveTask;
import com.ralmenia.linglong.dao.LocalSalonDraftDao;
import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.SalonDraft;
import com.ralmenia.linglong.model.SalonInfoNative;
import com.ralmenia.linglong.utils.ImageUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.SalonPublisher;
import com.ralmenia.linglong.utils.SalonPublisher.AttachmentType;
import com.ralmenia.linglong.utils.SalonPublisher.PublishAction;
import com.ralmenia.linglong.utils.SalonPublisher.PublishAttachment;
import com.ralmenia.linglong.utils.SalonPublisher.PublishCallback;
import com.ralmenia.linglong.utils.SalonPublisher.PublishDestination;
import com.ralmenia.linglong.utils.SalonPublisher.PublishType;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.widget.ContentEditor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Works on state inherited from RichEditorActivity (contentEditor, contents, mediaItems,
 * imagePaths, cameraUri, editorWidth, uploadCallback, contentModified) and adds cover and draft
 * handling on top of it.
 */
public class SalonEditorNewActivity extends RichEditorActivity implements View.OnClickListener {
    /**
     * Intent key for a Serializable SalonDraft, which loadIntentData reads to prefill the editor.
     */
    public static final String EXTRA_SALON_DRAFT = "extra_salon_draft";
    private static final String TAG = SalonEditorNewActivity.class.getSimpleName();
    /**
     * Sent through LocalBroadcastManager after a successful publish, but only when the salon had
     * no server id.
     */
    public static final String ACTION_NEW_SALON_PUBLISH = "ACTION_NEW_SALON_PUBLISH";
    public static final String ACTION_SALON_CREATE_UPDATE = "ACTION_SALON_CREATE_UPDATE";
    public static final String EXTRA_SALON_TITLE = "EXTRA_SALON_TITLE";
    /**
     * Compared with the title bar text, which EXTRA_SALON_TITLE can set, to decide the
     * SALON_IS_FROM_DETAIL extra sent to the second page.
     */
    public static final String SALON_TITLE_EDIT = "编辑沙龙";
    /**
     * A RESULT_OK from the second page carries the updated local draft under SALON_DRAFT_LOCAL.
     */
    public static final int REQUEST_CODE_SECOND_PAGE = 1005;
    private static final int REQUEST_CODE_TITLE_COVER = 1000;

    /**
     * Comes from EXTRA_SALON_DRAFT and is null for a brand new salon.
     */
    private SalonDraft draft;

    //views
    private TextView titleText;
    private View draftLayout;
    private TextView draftCountText;
    private ImageView deleteDraftButton;
    private View addPicButton;
    private ImageView coverImage;
    private EditText titleEditor;
    private ImageView deleteCoverButton;
    private ImageView changeCoverButton;
    private TextView addCoverText;
    private EditText contentEditText;
    private View bottomControls;
    /**
     * Taken from the application's DaoSession when the field is initialised; deleteDraftRunnable
     * uses it to delete rows.
     */
    private LocalSalonDraftDao draftDao = LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao();
    /**
     * Stays null until saveLocalDraft creates it or restoreLocalDraft receives it from the second
     * page. Once set, it is reused so later saves keep the fields that page filled in.
     */
    private LocalSalonDraft localDraft;
    /**
     * Reusable buffer that saveLocalDraft clears before each collect, so contents never pile up
     * across saves.
     */
    private ArrayList<Content> draftContents = new ArrayList<>();
    /**
     * Mirrors whether coverImage's tag holds a cover URL. That tag, not this flag, is what publish
     * and saveLocalDraft read as the cover path.
     */
    private boolean hasCover = false;

    /**
     * Static reference assigned in onCreate. Nothing in this class clears it.
     */
    public static SalonEditorNewActivity instance;
    private ContentEditor.ContentEditorCallback contentEditorListener = new ContentEditor.ContentEditorCallback() {

        @Override
        public void onContentChanged() {
            // Any change inside the rich editor makes the back button ask about saving.
            contentModified = true;
        }

        @Override
        public void onTextEditorFocused() {
            // Pairs with the title editor's touch listener, which hides the add-picture button, so
            // that button appears only while the content area is being edited.
            addPicButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handed to DraftCountLoader only when no draft came in the intent.
     */
    public ResultCallback<Integer> draftCountCallback = new ResultCallback<Integer>() {

        @Override
        public void onSuccess(Integer result) {
            updateDraftCount(result);
        }

        @Override
        public void onError(String errMsg, int errCode) {
            draftLayout.setVisibility(View.GONE);
        }

        // Does nothing without a valid account. Counts above 99 are shown as "N" (150 shows "N", 7
        // shows "7"), and a count of 0 or less hides the banner.
        public void updateDraftCount(Integer result) {
            if (Account.hasValidAccount()) {
                if (result.intValue() > 0) {
                    draftCountText.setText("你草稿箱中还有" + (result.intValue() > 99 ? "N" : String.valueOf(result)) + "条沙龙");
                    draftLayout.setVisibility(View.VISIBLE);
                } else {
                    draftLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that constructs the activity. It posts work so that it
     * runs after the current callback returns.
     */
    private Handler handler = new Handler();
    private Runnable deleteDraftRunnable = new Runnable() {

        @Override
        public void run() {
            // Skipped when no local draft was ever saved or restored, so a publish without one
            // deletes nothing.
            if (localDraft != null) {
                draftDao.delete(localDraft);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews must fill the view fields before bindListeners uses them.
        // loadIntentData must set draft before showCoverGuide, which checks it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon_creator_new);
        instance = this;
        initViews();
        bindListeners();
        initTitleBar();
        loadIntentData();
        showCoverGuide();
        // Reset last because setText calls in loadIntentData fire the text watchers, which set the
        // flag; a freshly opened draft would otherwise count as modified.
        contentModified = false;
    }

    /**
     * Wires every listener, including uploadCallback. It dereferences the fields that initViews
     * sets, so it must run after it.
     */
    private void bindListeners() {
        addPicButton.setOnClickListener(this);
        findViewById(R.id.salon_create_btn_close).setOnClickListener(this);
        titleEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes hardware Enter key events on the title. IME actions that arrive with a
                // null event return false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });
        addCoverText.setOnClickListener(this);
        deleteCoverButton.setOnClickListener(this);
        changeCoverButton.setOnClickListener(this);
        draftLayout.setOnClickListener(this);
        deleteDraftButton.setOnClickListener(this);
        contentEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    addPicButton.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the touch to the EditText, so focus and cursor placement
                // still work.
                return false;
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                contentModified = true;
            }
        });

        contentEditor.setContentCallback(contentEditorListener);
        // Keeps the title from holding focus when the screen opens.
        if (titleEditor.hasFocus()) {
            titleEditor.clearFocus();
        }
        titleEditor.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                NBSEventTrace.onTouchEvent(v, ev);
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pictures can be inserted only into the content, so the button is hidden
                    // while the title is being edited.
                    addPicButton.setVisibility(View.GONE);
                }
                return false;
            }
        });

        titleEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                contentModified = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // for determine keyboard visibility
        final RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.salon_editor_wrapper);
        // Runs on every layout pass. For example, a root height of 1920 and a wrapper height of
        // 1100 give 820, so the bottom controls are shown; a wrapper of 1800 gives 120, so they
        // are hidden. The threshold is in raw pixels.
        wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int rootFrameHeight = wrapper.getRootView().getHeight();
                int wrapperHeight = wrapper.getHeight();
                int diffHeight = rootFrameHeight - wrapperHeight;
                if (diffHeight > 250) {// 认为键盘可见
                    bottomControls.setVisibility(View.VISIBLE);
                } else {
                    bottomControls.setVisibility(View.GONE);
                }
            }
        });
        // Assigned to the inherited field here, so it exists only after bindListeners has run.
        uploadCallback = new PublishCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String salonId) {
                dismissProgressDialog();
                // Temporary images are removed before anything else happens, because the editor
                // finishes at the end of this callback.
                deleteTempImages();
                Toast.makeText(LinglongApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ACTION_SALON_CREATE_UPDATE);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
                broadcastManager.sendBroadcast(intent);
                // Asks listeners to refresh the draft count, since the published draft is about to
                // be deleted.
                intent = new Intent("ACTION_UPDATE_DRAFT_COUNT");
                broadcastManager.sendBroadcast(intent);
                // Brand new salons are those with no draft, or a draft whose salon id is 0.
                // Updates of existing salons do not send this broadcast.
                if (draft == null || draft.getSalonId() == 0) {
                    intent = new Intent(ACTION_NEW_SALON_PUBLISH);
                    broadcastManager.sendBroadcast(intent);
                }
                setResult(RESULT_OK);
                // Posted rather than run inline, so the database delete happens after this
                // callback returns.
                handler.post(deleteDraftRunnable);
                Intent sendSuccessIntent = new Intent(SalonEditorNewActivity.this, SendSuccessActivity.class);
                sendSuccessIntent.putExtra("KEY_SALON_ID", salonId);
                startActivity(sendSuccessIntent);
                finish();
            }

            @Override
            public void onError(String errMsg, int errCode) {
                dismissProgressDialog();
                if (errCode == -10002) {// 登陆信息过期
                    Toast.makeText(SalonEditorNewActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                    AppUtils.gotoLogin(SalonEditorNewActivity.this);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    // Falls back to a generic failure text when the server gives no message.
                    Toast.makeText(LinglongApplication.getInstance(), errMsg == null ? "发布失败" : errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.titlebar_title);
        titleText.setText("发起沙龙");
        titleText.setVisibility(View.VISIBLE);
        draftLayout = findViewById(R.id.rl_draft);
        draftCountText = (TextView) findViewById(R.id.tv_draft_count);
        deleteDraftButton = (ImageView) findViewById(R.id.iv_delete_draft);
        addPicButton = findViewById(R.id.salon_create_content_add_pic);
        contentEditor = (ContentEditor) findViewById(R.id.salon_content_editor);
        titleEditor = (EditText) findViewById(R.id.salon_create_title_editor);
        addCoverText = (TextView) findViewById(R.id.salon_create_add_cover_img);
        deleteCoverButton = (ImageView) findViewById(R.id.salon_create_delete_cover_img);
        changeCoverButton = (ImageView) findViewById(R.id.salon_create_change_cover_img);
        coverImage = (ImageView) findViewById(R.id.salon_create_salon_bg_img);
        // Integer arithmetic makes the cover two thirds of the screen width; for example, 1080
        // gives 720.
        int coverImgHeight = (LinglongApplication.getInstance().getScreenWidth() * 2) / 3;
        coverImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coverImgHeight));
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Starts the form scrolled to the top.
        scrollView.smoothScrollTo(0, 0);

        contentEditText = (EditText) findViewById(R.id.default_editor);
        bottomControls = findViewById(R.id.bottom_controls);
    }

    private void loadDraftCount() {
        DraftCountLoader.load(draftCountCallback);
    }

    /**
     * Only new salons show the guide. The preference is written only when the guide itself is
     * tapped, so it keeps appearing on new salons until the user dismisses it that way.
     */
    private void showCoverGuide() {
        if (draft == null) {
            final boolean guideShown = PrefsUtils.getBoolean(this, "pref_has_guide_salon_edit_cover_shown", false);
            final View guideView = findViewById(R.id.guide_view_salon_editor);
            if (!guideShown) {
                guideView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTrace.onClickEvent(v);
                        PrefsUtils.putBoolean(SalonEditorNewActivity.this, "pref_has_guide_salon_edit_cover_shown", true);
                        guideView.setVisibility(View.GONE);
                    }
                });
                guideView.setVisibility(View.VISIBLE);
            } else {
                guideView.setVisibility(View.GONE);
            }
        }
    }

    private void loadIntentData() {
        String title = getIntent().getStringExtra(EXTRA_SALON_TITLE);
        // An empty or missing extra keeps the default title text set in initViews.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        draft = (SalonDraft) getIntent().getSerializableExtra(EXTRA_SALON_DRAFT);
        // Only a new salon loads the draft count. An opened draft hides the banner instead.
        if (draft == null) {
            loadDraftCount();
        } else {
            hideDraftLayout();
            String imgUrl = draft.getImg();
            if (imgUrl != null && !TextUtils.isEmpty(imgUrl.trim())) {
                // Values starting with "file" are loaded as they are. Anything else is treated as
                // a server path and prefixed with the image base URL; for example, a stored
                // "a.jpg" is loaded from the base URL followed by "a.jpg".
                if (imgUrl.startsWith("file")) {
                    Glide.with(this).load(imgUrl).placeholder(R.drawable.shape_ccc_bg).centerCrop().into(coverImage);
                } else {
                    Glide.with(this).load(AppUtils.getImageBaseUrl() + imgUrl).placeholder(R.drawable.shape_ccc_bg).centerCrop().into(coverImage);
                }
                // The tag keeps the unprefixed value. A relative server path is not an absolute
                // URI, so validateInput adds no upload attachment for it.
                coverImage.setTag(imgUrl);
                hasCover = true;
                addCoverText.setVisibility(View.GONE);
                deleteCoverButton.setVisibility(View.VISIBLE);
                changeCoverButton.setVisibility(View.VISIBLE);
            }
            titleEditor.setText(draft.getTitle());
            contentEditor.setContent(draft.getContent());
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The superclass sees every click first. The switch below adds only this screen's buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.salon_create_content_add_pic:
                // REQUEST_CODE_CONTENT_IMG is not in this class's onActivityResult switch; only
                // super.onActivityResult sees it.
                showImagePicker(REQUEST_CODE_CONTENT_IMG);
                break;
            case R.id.salon_create_btn_close:
                // In this class the close button only hides the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }

                break;
            case R.id.salon_create_add_cover_img:
                showImagePicker(REQUEST_CODE_TITLE_COVER);
                break;
            case R.id.salon_create_delete_cover_img:
                showDeleteCoverDialog();
                break;
            case R.id.salon_create_change_cover_img:
                showImagePicker(REQUEST_CODE_TITLE_COVER);
                break;
            case R.id.rl_draft:
                onDraftClick(v);
                break;
            case R.id.iv_delete_draft:
                // Only hides the banner; no drafts are removed.
                hideDraftLayout();
                break;
            default:
                break;
        }
    }

    private void onDraftClick(View v) {
        // The stored id defaults to an empty string when the preference is missing.
        String duiUuid = PrefsUtils.getString(LinglongApplication.getInstance(), "duiuuid", "");
        EventLogger.logEvent(duiUuid, "LSMineViewController", "GoToDraftPage", String.valueOf(v.getId()), "0");
        startActivity(new Intent(this, DraftListActivity.class));
    }

    private void hideDraftLayout() {
        draftLayout.setVisibility(View.GONE);
    }

    private void publish() {
        // Both buffers must be cleared before validateInput, because validation may append the
        // cover attachment to mediaItems.
        contents.clear();
        mediaItems.clear();
        if (validateInput()) {
            contentEditor.collectContents(contents, mediaItems);
            SalonPublisher publisher;
            // An existing salon (draft with a nonzero salon id) is published as an update;
            // everything else, including drafts without a salon id, as new.
            if (draft != null && draft.getSalonId() != 0) {
                publisher = new SalonPublisher(PublishDestination.DESTINATION_PUBLISH, PublishType.TYPE_SALON, PublishAction.ACTION_UPDATE);
            } else {
                publisher = new SalonPublisher(PublishDestination.DESTINATION_PUBLISH, PublishType.TYPE_SALON, PublishAction.ACTION_NEW);
            }
            publisher.setCallback(uploadCallback);

            SalonInfoNative infoNative = new SalonInfoNative();
            infoNative.title = titleEditor.getText().toString();
            // The cover value is whatever the tag holds: a file URI for a freshly picked image, or
            // the original value from the draft.
            infoNative.img = hasCover ? (String) coverImage.getTag() : "";
            if (draft != null && draft.getSalonId() != 0) {
                infoNative.id = draft.getSalonId() + "";
                infoNative.creater_id = draft.getCreaterId() + "";
                infoNative.draft_id = draft.getDraftId() + "";
            } else {
                // "-1" marks a salon that did not come from a draft.
                infoNative.draft_id = draft == null ? "-1" : (draft.getDraftId() + "");
            }
            infoNative.mContents = contents;
            infoNative.mImages = mediaItems;

            Intent intent = new Intent(SalonEditorNewActivity.this, SalonEditSecondActivity.class);
            intent.putExtra("SALON_INFO", infoNative);

            // Must run before the putExtra below, since saveLocalDraft is what guarantees
            // localDraft is not null.
            saveLocalDraft();
            intent.putExtra("SALON_DRAFT_LOCAL", localDraft);
            if (SALON_TITLE_EDIT.equals(titleText.getText().toString())) {
                intent.putExtra("SALON_IS_FROM_DETAIL", true);
            } else {
                intent.putExtra("SALON_IS_FROM_DETAIL", false);
            }
            startActivityForResult(intent, REQUEST_CODE_SECOND_PAGE);
        }
    }

    @Override
    protected void onPublish(View v) {
        publish();
        // The keyboard is hidden using the window token of the view that triggered the publish.
        hideKeyboard(v.getWindowToken());

    }

    @Override
    protected void showImagePicker(int requestCode) {
        // The limit counts only images in the content. Cover requests also pass through here, so
        // at 20 content images the cover cannot be picked either.
        if (contentEditor.getImageCount() >= 20) {
            Toast.makeText(this, "你的图片超过20张，无法发起", Toast.LENGTH_SHORT).show();
        } else {
            super.showImagePicker(requestCode);
        }
    }

    /**
     * Logs an analytics event whether or not validation passes. Checks run in order and stop at
     * the first failure: empty title, title over 25 characters (26 fails), no text, text count
     * over 5500, more than 20 images. On success, it may add a cover attachment to mediaItems as a
     * side effect.
     */
    private boolean validateInput() {
        if (draft != null && draft.getSalonId() != 0) {
            MobclickAgent.onEvent(this, "EditSalonEvent");
        } else {
            MobclickAgent.onEvent(this, "WriteSalonEvent");
        }
        String title = ((EditText) findViewById(R.id.salon_create_title_editor)).getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(SalonEditorNewActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
            return false;
        } else if (title.length() > 25) {
            Toast.makeText(SalonEditorNewActivity.this, "标题最多允许25个字", Toast.LENGTH_SHORT).show();
            return false;
        } else if (contentEditor.getTextCount() == 0) {
            Toast.makeText(SalonEditorNewActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
            return false;
        } else if (contentEditor.getTextCount() > 5500) {
            Toast.makeText(SalonEditorNewActivity.this, "内容最多允许5000个字",
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (contentEditor.getImageCount() > 20) {
            Toast.makeText(SalonEditorNewActivity.this,
                    "你的图片超过20张，无法发起", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (hasCover) {
                String coverUrl = (String) coverImage.getTag();
                Uri coverUri = Uri.parse(coverUrl);
                // A freshly picked cover, tagged as a file URI, becomes a TYPE_COVER attachment to
                // upload. A relative server path from an opened draft is left out.
                if (coverUri.isAbsolute()) {// content uri or file uri
                    PublishAttachment coverAttachment = new PublishAttachment();
                    coverAttachment.uri = coverUrl;
                    coverAttachment.type = AttachmentType.TYPE_COVER;
                    mediaItems.add(coverAttachment);
                }
            }
            return true;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Called first so the superclass can handle its own request codes, such as content images.
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or failed results are ignored for both request codes here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TITLE_COVER:
                    handleCoverResult(result);
                    contentModified = true;
                    break;
                case REQUEST_CODE_SECOND_PAGE:
                    restoreLocalDraft(result);
                default:
                    break;
            }
        }
    }

    /**
     * Replaces the local draft with the second page's copy. Later saves then update that object,
     * keeping its label, type and rules.
     */
    private void restoreLocalDraft(Intent result) {
        Bundle data = result.getExtras();
        if (data != null) {
            localDraft = (LocalSalonDraft) data.get("SALON_DRAFT_LOCAL");
        }
    }

    /**
     * A null result, or one without data, uses cameraUri. If there is no URI at all, the thumbnail in the "data" extra
     * is used. The bitmap is decoded at editorWidth and written to a new file, whose path is
     * recorded in imagePaths. The tag then points to that copy as a file URI, which validateInput
     * treats as a local upload.
     */
    private void handleCoverResult(Intent result) {
        Uri coverUri = null;
        // A null intent or a missing data URI means the camera wrote to cameraUri.
        if (result == null || result.getData() == null) {
            coverUri = cameraUri;
        } else {
            coverUri = result.getData();
        }
        Bitmap coverBitmap = null;
        File coverFile = null;
        try {
            if (coverUri == null) {
                // If cameraUri was also null and there are no extras, the exception is caught
                // below, and the result is the failure toast.
                coverBitmap = (Bitmap) result.getExtras().get("data");
            } else {
                coverBitmap = ImageUtils.decodeBitmap(this, coverUri, editorWidth);
            }
            if (coverBitmap != null) {
                String coverName = ImageUtils.generateImageName(coverBitmap.getWidth(), coverBitmap.getHeight());
                coverFile = AppUtils.createImageFile(coverName);
                AppUtils.saveBitmap(coverBitmap, coverFile);
                imagePaths.add(coverFile != null ? coverFile.getPath() : null);
                // From here on the cover points to the saved copy rather than the picker's URI.
                coverUri = Uri.fromFile(coverFile);

            }

        } catch (Exception ioe) {
            ioe.printStackTrace();
            // Clearing the URI makes any failure fall through to the toast branch.
            coverUri = null;
        }
        // The preview and tag change only when both the bitmap and its file URI exist; otherwise
        // the previous tag stays.
        if (coverBitmap != null && coverUri != null) {
            coverImage.setImageBitmap(coverBitmap);
            coverImage.setTag(coverUri.toString());
        } else {
            Toast.makeText(SalonEditorNewActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }

        AppUtils.logDebug(TAG, "cover url = " + coverUri);
        addCoverText.setVisibility(View.GONE);
        deleteCoverButton.setVisibility(View.VISIBLE);
        changeCoverButton.setVisibility(View.VISIBLE);
        // Derived from the tag, so a failed pick after an earlier cover keeps that earlier cover
        // active.
        hasCover = coverImage.getTag() != null;
        contentModified = true;
    }

    private void showDeleteCoverDialog() {
        new AlertDialog.Builder(this).setTitle("是否要删除图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the tag is what actually drops the cover from publish and draft saves;
                // the placeholder only resets the preview.
                coverImage.setTag(null);
                coverImage.setImageResource(R.drawable.shape_ccc_bg);
                addCoverText.setVisibility(View.VISIBLE);
                deleteCoverButton.setVisibility(View.GONE);
                changeCoverButton.setVisibility(View.GONE);
                hasCover = false;
                contentModified = true;
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // A non-empty title always counts as a change, so an opened draft with a title always
        // prompts before closing.
        if (!TextUtils.isEmpty(titleEditor.getText().toString())) {
            contentModified = true;
        }
        if (contentModified) {
            showDiscardDialog();
        } else {
            // Temporary images are deleted only when leaving without the dialog; the dialog's
            // buttons handle cleanup themselves.
            deleteTempImages();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name distinguishes editing an existing salon from writing a new one; onPause
        // ends the same name.
        if (draft != null && draft.getSalonId() != 0) {
            MobclickAgent.onPageStart("编辑沙龙");
        } else {
            MobclickAgent.onPageStart("发布沙龙");
        }

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        AppUtils.logDebug(TAG, "onPause");
        super.onPause();
        // Uses the same condition as onResume, so the start and end page names match.
        if (draft != null && draft.getSalonId() != 0) {
            MobclickAgent.onPageEnd("编辑沙龙");
        } else {
            MobclickAgent.onPageEnd("发布沙龙");
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void showDiscardDialog() {
        new AlertDialog.Builder(this).setMessage("是否保存为草稿?").setCancelable(true)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Fills localDraft before the task is built, since the task receives that
                        // object.
                        saveLocalDraft();
                        DraftSaveTask task = new DraftSaveTask(SalonEditorNewActivity.this, true, localDraft);
                        // Posted to the handler, so the save runs after this click handler returns
                        // and the activity has begun finishing.
                        handler.post(task);
                        finish();
                    }
                }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Discarding removes temporary images, while saving keeps them for the
                        // draft.
                        deleteTempImages();
                        finish();
                    }
                }).show();
    }

    /**
     * Passing null for the media list collects only content entries. Title, content JSON and cover
     * are overwritten on every call. A new object gets draft id -1, or the opened draft's id.
     */
    private void saveLocalDraft() {
        draftContents.clear();
        contentEditor.collectContents(draftContents, null);
        boolean created = localDraft == null;
        if (created) {
            localDraft = new LocalSalonDraft();
            localDraft.setDraftId(draft == null ? -1 : draft.getDraftId());
        }
        localDraft.setTitle(titleEditor.getText().toString());
        localDraft.setContent(Content.contents2Json(draftContents));
        localDraft.setImg(hasCover ? (String) coverImage.getTag() : "");
        // Draft fields are copied only into a newly created object, so the label, type and rules
        // that the second page returned stay, and only when set: label id above 0, type 0, draft
        // id above 0, and non-empty rules.
        if (draft != null && created) {
            if (draft.getLabel_id() > 0) {
                localDraft.setLabelId(draft.getLabel_id());
            }
            if (draft.getType() == 0) {
                localDraft.setType(0);
            }
            if (draft.getDraftId() > 0) {
                localDraft.setDraftId(draft.getDraftId());
            }
            if (!TextUtils.isEmpty(draft.getRules())) {
                localDraft.setRulesJson(draft.getRules());
            }
        }
    }

    protected void hideKeyboard(IBinder token) {
        // A null token is ignored, so no call reaches the input method manager.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
