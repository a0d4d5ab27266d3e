/*
 * Runs the screen where a user starts a new salon or edits an existing one, with a title, an
 * optional cover image, a label, a type and rich body content. onCreate wires the views and
 * restores a SalonDraft passed in the intent through loadDraft, and almost every edit listener
 * sets the inherited contentModified flag. onPublish checks the input, builds form parameters and
 * passes them to a SalonPublisher whose uploadCallback broadcasts the result, deletes the local
 * draft and opens SendSuccessActivity. Leaving with changes goes through showDiscardDialog, which
 * can post a SaveDraftTask that stores a LocalSalonDraft. The cover state is held jointly by
 * hasCover and the bgImage tag, labelId -1 means no label, and a salonDraft with a nonzero salon
 * id means an existing salon is being edited.
 */
package com.ralmenia.linglong.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.ReportReasons;
import com.ralmenia.linglong.api.DraftCountLoader;
import com.ralmenia.linglong.api.ResultCallback;
import com.ralmenia.linglong.dao.LocalSalonDraft;
import com.ralmenia.linglong.dao.LocalSalonDraftDao;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.Label;
import com.ralmenia.linglong.model.SalonDraft;
import com.ralmenia.linglong.model.ServerDate;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.service.LinglongService;
import com.ralmenia.linglong.utils.AppUtils;
import com.ralmenia.linglong.utils.ImageUtils;
import com.ralmenia.linglong.utils.PrefsUtils;
import com.ralmenia.linglong.utils.SalonPublisher;
import com.ralmenia.linglong.widget.ContentEditor;
import com.ralmenia.linglong.widget.RoundedCornersTransform;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class SalonEditorActivity extends RichEditorActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Broadcast through LocalBroadcastManager after every successful publish, whether the salon is
     * new or updated.
     */
    public static final String ACTION_SALON_CREATE_UPDATE = "ACTION_SALON_CREATE_UPDATE";
    /**
     * Key of the Serializable SalonDraft read in loadDraft; when it is present the screen edits
     * that draft instead of starting empty.
     */
    public static final String EXTRA_SALON_DRAFT = "extra_salon_draft";
    /**
     * Key of the int type extra read in onCreate; it defaults to -1, and a draft's own type
     * replaces it.
     */
    public static final String EXTRA_SALON_TYPE = "extra_salon_type";
    /**
     * Passed to showImagePicker for the cover; onActivityResult handles only this code itself and
     * leaves the others to the superclass.
     */
    private static final int REQUEST_CODE_TITLE_COVER = 1000;
    private static final String TAG = SalonEditorActivity.class.getSimpleName();
    /**
     * Broadcast in addition to ACTION_SALON_CREATE_UPDATE only when the published salon had no
     * existing salon id.
     */
    public static final String ACTION_NEW_SALON_PUBLISH = "ACTION_NEW_SALON_PUBLISH";

    private TextView labelView;
    private EditText titleEditor;
    private ImageView headView;
    private TextView creatorNameView;

    private ImageView addCoverBtn;
    private ImageView deleteCoverBtn;
    private ImageView changeCoverBtn;
    private ImageView bgImage;
    /**
     * Set from a draft and cleared when the cover is deleted; publishing and saving read the
     * bgImage tag instead of this field.
     */
    private String coverUrl;

    private ImageView tagImage;
    private PopupWindow labelPopup;
    private TextView typeView;
    private PopupWindow typePopup;
    private View addPicButton;

    private TextView titleBarTitle;

    /**
     * Key into ReportReasons.SALON_TYPES, used for the title bar, the type label and the "type"
     * parameter.
     */
    private int salonType;
    private SalonDraft salonDraft;
    private View bottomBar;

    /**
     * Kept in step with the bgImage tag: when it is true, the tag holds the cover's path or URI
     * string that is sent as "img".
     */
    private boolean hasCover = false;
    /**
     * -1 means no label is chosen, and validateInput refuses to publish in that state.
     */
    private int labelId = -1;
    private EditText defaultEditor;

    /**
     * Taken from the application's DAO session when the field is initialised, so it exists before
     * onCreate runs.
     */
    private LocalSalonDraftDao draftDao = LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao();
    /**
     * Reused buffer that SaveDraftTask clears and refills on every save.
     */
    private ArrayList<Content> contentItems = new ArrayList<Content>();
    /**
     * Created lazily by the first SaveDraftTask run and kept, so later saves and deleteDraftTask
     * act on the same stored row.
     */
    private LocalSalonDraft draftEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_salon_creator);

        int screenWidth = LinglongApplication.getInstance().getScreenWidth();
        // Gives the cover a 3:2 shape, for example a 1080 px wide screen yields a 720 px tall
        // cover.
        int bgHeight = screenWidth * 2 / 3;

        addPicButton = findViewById(R.id.salon_create_content_add_pic);
        addPicButton.setOnClickListener(this);
        findViewById(R.id.salon_create_btn_close).setOnClickListener(this);
        contentEditor = (ContentEditor) findViewById(R.id.salon_content_editor);

        titleEditor = (EditText) findViewById(R.id.salon_create_title_editor);

        // Returns true for Enter key events so the title editor does not process Enter further;
        // every other editor action is left to the default handling.
        titleEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        headView = (ImageView) findViewById(R.id.salon_creator_head);
        creatorNameView = (TextView) findViewById(R.id.salon_creator_name);
        addCoverBtn = (ImageView) findViewById(R.id.salon_create_add_cover_img);
        addCoverBtn.setOnClickListener(this);
        deleteCoverBtn = (ImageView) findViewById(R.id.salon_create_delete_cover_img);
        deleteCoverBtn.setOnClickListener(this);
        changeCoverBtn = (ImageView) findViewById(R.id.salon_create_change_cover_img);
        changeCoverBtn.setOnClickListener(this);

        bgImage = (ImageView) findViewById(R.id.salon_create_salon_bg_img);
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bgHeight);
        bgImage.setLayoutParams(bgParams);

        tagImage = (ImageView) findViewById(R.id.salon_create_tag_img);
        tagImage.setOnClickListener(this);
        labelView = (TextView) findViewById(R.id.label);
        labelView.setOnClickListener(this);

        // Only the displayed label text comes from this extra, and the label view replaces the tag
        // icon.
        if (getIntent().getStringExtra("biaoqian1") != null) {
            labelView.setText(getIntent().getStringExtra("biaoqian1"));
            labelView.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.GONE);
        }


        typeView = (TextView) findViewById(R.id.type);
        typeView.setOnClickListener(this);

        UserInfoDetail userInfo = Account.getAccount().getInfo();

        creatorNameView.setText(userInfo.getName());
        String headUrl = userInfo.getHead_img();
        if (!TextUtils.isEmpty(headUrl)) {
            // The head image URL is the image base URL plus the stored path plus a query suffix
            // with width 160, drawn with 100 px rounded corners and a placeholder until it loads.
            Glide.with(this).load(AppUtils.getImageBaseUrl() + headUrl + "?imageView2/1/w/" + 160).placeholder(R.drawable.default_salon_card_head_img).bitmapTransform(new Transformation[]{new RoundedCornersTransform(Glide.get(this).getBitmapPool(), 100, 0)}).into(headView);
        }

        // label popup
        View labelPopupView = getLayoutInflater().inflate(R.layout.salon_create_label_popup, null);
        GridView gridView = (GridView) labelPopupView.findViewById(R.id.label_grid);
        gridView.setAdapter(new LabelAdapter());
        gridView.setOnItemClickListener(this);
        // The label grid popup is 80 dp wide and as tall as its content.
        labelPopup = new PopupWindow(labelPopupView, AppUtils.dpToPx(this, 80), ViewGroup.LayoutParams.WRAP_CONTENT);

        // type popup
        View typePopupView = getLayoutInflater().inflate(R.layout.salon_create_type_popup, null);
        typePopupView.findViewById(R.id.type_ask).setOnClickListener(this);
        typePopupView.findViewById(R.id.type_dialog).setOnClickListener(this);
        typePopupView.findViewById(R.id.type_fight).setOnClickListener(this);
        typePopup = new PopupWindow(typePopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Read before initTitleBar runs, and loadDraft may overwrite it afterwards.
        salonType = getIntent().getIntExtra(EXTRA_SALON_TYPE, -1);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.smoothScrollTo(0, 0);


        defaultEditor = (EditText) findViewById(R.id.default_editor);

        // Touching the body editor brings back the add-picture button; returning false lets the
        // EditText still handle the touch itself.
        defaultEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                NBSEventTrace.onTouchEvent(view, motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    addPicButton.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // The body editor takes the initial focus; the title's focus is cleared further down so it
        // cannot take that focus instead.
        defaultEditor.requestFocus();


        defaultEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                contentModified = true;
            }
        });


        // initTitleBar runs before loadDraft, so the title bar sees only the intent's type: a
        // draft opened without a type extra still has salonType -1 here and gets the edit title.
        initTitleBar();

        loadDraft();

        // Set after loadDraft, so it shows the draft's type when there is one.
        typeView.setText(ReportReasons.SALON_TYPES.get(salonType));
        contentEditor.setContentCallback(editorCallback);

        if (titleEditor.hasFocus()) {

            titleEditor.clearFocus();
        }
        titleEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                NBSEventTrace.onTouchEvent(view, motionEvent);
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    // Touching the title hides the add-picture button, which reappears when the
                    // body editor is touched or focused.
                    addPicButton.setVisibility(View.GONE);
                }
                return false;
            }
        });

        titleEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any character change in the title marks the screen as modified.
                contentModified = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });




        bottomBar = findViewById(R.id.bottom_controls);

        final RelativeLayout editorWrapper = (RelativeLayout) findViewById(R.id.salon_editor_wrapper);
        // Runs on every layout pass. For example, a 1920 px root with a 1100 px wrapper gives a
        // difference of 820, so the bar shows; a 1850 px wrapper gives 70, so it hides.
        editorWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // the soft keyboard counts as shown when the wrapper is more than 250px shorter than the root view
                int heightDiff = editorWrapper.getRootView().getHeight() - editorWrapper.getHeight();

                if (heightDiff > 250) {

                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        });


        // Stored in the inherited field and handed to each SalonPublisher in onPublish.
        uploadCallback = new SalonPublisher.PublishCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String salonId) {
                dismissProgressDialog();
                // Temporary images are no longer needed once the salon is published.
                deleteTempImages();
                Toast.makeText(LinglongApplication.getInstance(), "发布成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ACTION_SALON_CREATE_UPDATE);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LinglongApplication.getInstance());
                manager.sendBroadcast(intent);
                manager.sendBroadcast(new Intent("ACTION_UPDATE_DRAFT_COUNT"));

                // A salon counts as new when there is no draft or its salon id is 0, the same test
                // onPublish uses to choose ACTION_NEW.
                if (salonDraft == null || salonDraft.getSalonId() == 0) {

                    manager.sendBroadcast(new Intent(ACTION_NEW_SALON_PUBLISH));
                }

                setResult(RESULT_OK);

                // Posted to the main-thread handler, so the local draft is deleted after this
                // callback returns.
                handler.post(deleteDraftTask);

                Intent gotoDetailIntent = new Intent(SalonEditorActivity.this, SendSuccessActivity.class);
                gotoDetailIntent.putExtra("KEY_SALON_ID", salonId);
                startActivity(gotoDetailIntent);

                finish();
            }

            @Override
            public void onError(String message, int errorcode) {

                dismissProgressDialog();
                // Error code -10002 is handled as a re-login case: a toast, the login screen and a
                // hidden soft keyboard, with no failure toast.
                if (errorcode == -10002) {
                    Toast.makeText(SalonEditorActivity.this, "请重新登录", Toast.LENGTH_SHORT).show();
                    AppUtils.gotoLogin(SalonEditorActivity.this);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                } else {
                    // The server message is shown when there is one, otherwise a generic failure
                    // text.
                    Toast.makeText(LinglongApplication.getInstance(), message == null ? "发布失败" : message, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Called after loadDraft, so the guide can only appear for a screen opened without a
        // draft.
        showGuide();
    }

    /**
     * Shows the cover guide overlay once per install; tapping it stores the preference flag so
     * later screens hide it at once.
     */
    private void showGuide() {
        if (salonDraft == null) {
            boolean guideShown = PrefsUtils.getBoolean(this, "pref_has_guide_salon_edit_cover_shown", false);
            final View guideView = findViewById(R.id.guide_view_salon_editor);
            if (guideShown) {

                guideView.setVisibility(View.GONE);
            } else {
                guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTrace.onClickEvent(view);
                        PrefsUtils.putBoolean(SalonEditorActivity.this, "pref_has_guide_salon_edit_cover_shown", true);
                        guideView.setVisibility(View.GONE);
                    }
                });
                guideView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadDraft() {
        salonDraft = (SalonDraft) getIntent().getSerializableExtra(EXTRA_SALON_DRAFT);
        if (salonDraft != null) {
            salonType = salonDraft.getType();
            String coverUrl = salonDraft.getImg();
            if (!TextUtils.isEmpty(coverUrl)) {
                // Local covers saved by onActivityResult are stored as URI strings starting with
                // "file" and load as they are; anything else is a server path that needs the image
                // base URL.
                if (coverUrl.startsWith("file")) {
                    Glide.with(this).load(coverUrl).placeholder(R.drawable.default_salon_card_bg).centerCrop().into(bgImage);
                } else {
                    Glide.with(this).load(AppUtils.getImageBaseUrl() + coverUrl).placeholder(R.drawable.default_salon_card_bg).centerCrop().into(bgImage);
                }
                // The tag keeps the raw stored value, not the prefixed URL, because onPublish and
                // SaveDraftTask send the tag as "img".
                bgImage.setTag(coverUrl);
                this.coverUrl = coverUrl;
                hasCover = true;

                addCoverBtn.setVisibility(View.GONE);
                deleteCoverBtn.setVisibility(View.VISIBLE);
                changeCoverBtn.setVisibility(View.VISIBLE);
            }


            titleEditor.setText(salonDraft.getTitle());

            labelId = salonDraft.getLabel_id();
            List<Label> labelList = LinglongApplication.getInstance().getLabels();
            // Looks up the draft's label among the application's labels. For ids [3, 5, 7] and a
            // draft label 9, the last pass (i = 2) finds no match and resets to -1; with an empty
            // list the loop never runs and the draft's id is kept.
            for (int i = 0; i < labelList.size(); i++) {
                Label label = labelList.get(i);
                if (label.getId() == labelId) {
                    labelView.setText(label.getName());
                    labelView.setVisibility(View.VISIBLE);
                    tagImage.setVisibility(View.GONE);
                    break;
                }

                if (i == labelList.size() - 1) {

                    labelId = -1;
                    labelView.setVisibility(View.GONE);
                    tagImage.setVisibility(View.VISIBLE);
                }
            }


            // Rebuilds the rich body from the draft's stored content.
            contentEditor.setContent(salonDraft.getContent());
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBarTitle = (TextView) findViewById(R.id.titlebar_title);

        ImageView closeBtn = (ImageView) findViewById(R.id.titlebar_left_img_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Asks about a draft when the title, the body editor or the list of added image
                // paths is non-empty; otherwise it closes without asking.
                if (!titleEditor.getText().toString().isEmpty()) {

                    contentModified = true;
                    showDiscardDialog();
                } else if (!defaultEditor.getText().toString().isEmpty()) {
                    contentModified = true;
                    showDiscardDialog();
                } else if (imagePaths.size() > 0) {
                    contentModified = true;
                    showDiscardDialog();
                } else {
                    finish();
                }
            }
        });
        // -1 means no type was given, so the bar reads as editing; any other key shows the type
        // name after the prefix.
        if (salonType != -1) {
            titleBarTitle.setText("发起沙龙：" + ReportReasons.SALON_TYPES.get(salonType));
        } else {

            titleBarTitle.setText("编辑沙龙");
        }
        titleBarTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // The superclass handles its own views first; the switch only acts on ids owned by this
        // screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.salon_create_add_cover_img:
                showImagePicker(REQUEST_CODE_TITLE_COVER);
                break;
            case R.id.salon_create_delete_cover_img:
                confirmDeleteCover();
                break;
            case R.id.salon_create_change_cover_img:

                // Changing the cover uses the same picker and request code as adding one, so
                // onActivityResult replaces the current cover.
                showImagePicker(REQUEST_CODE_TITLE_COVER);
                break;
            case R.id.salon_create_content_add_pic:
                showImagePicker(REQUEST_CODE_CONTENT_IMG);
                break;
            case R.id.label:
                showPopup(labelView);
                break;
            case R.id.type:
                showTypePopup();
                break;
            case R.id.salon_create_tag_img:
                showPopup(tagImage);
                break;
            case R.id.type_ask:
                // The three popup entries map to positions 0 to 2 of SALON_TYPES, which selectType
                // turns into type keys.
                selectType(0);
                break;
            case R.id.type_dialog:
                selectType(1);
                break;
            case R.id.type_fight:
                selectType(2);
                break;

            case R.id.salon_create_btn_close:

                // The close button here only hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPublish(View v) {
        // validateInput also appends the cover attachment to mediaItems, so it has to run once
        // before the contents are collected.
        if (!validateInput()) {
            return;
        }

        showProgressDialog(this);

        // Fills the inherited contents and mediaItems lists from the editor, which already hold
        // the cover attachment from validation.
        contentEditor.collectContents(contents, mediaItems);

        // Updates the salon when the draft carries a nonzero salon id, otherwise creates a new
        // one.
        SalonPublisher.PublishAction action = salonDraft != null && salonDraft.getSalonId() != 0 ? SalonPublisher.PublishAction.ACTION_UPDATE : SalonPublisher.PublishAction.ACTION_NEW;
        SalonPublisher salonPublisher = new SalonPublisher(SalonPublisher.PublishDestination.DESTINATION_PUBLISH, SalonPublisher.PublishType.TYPE_SALON, action);
        salonPublisher.setCallback(uploadCallback);


        String title = titleEditor.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        // Updates also send the salon id, creater_id and draft_id; in both branches "img" is an
        // empty string when there is no cover, otherwise the bgImage tag.
        if (salonDraft != null && salonDraft.getSalonId() != 0) {
            params.put("title", title);
            params.put("label_id", String.valueOf(labelId));
            params.put("type", String.valueOf(salonType));
            params.put("id", String.valueOf(salonDraft.getSalonId()));
            params.put("creater_id", String.valueOf(salonDraft.getCreaterId()));
            params.put("draft_id", String.valueOf(salonDraft.getDraftId()));
            if (!hasCover) {

                params.put("img", "");
            } else {

                params.put("img", (String) bgImage.getTag());
            }
        } else {

            if (!hasCover) {

                params.put("img", "");
            } else {
                params.put("img", (String) bgImage.getTag());
            }
            params.put("title", title);
            params.put("label_id", String.valueOf(labelId));
            params.put("type", String.valueOf(salonType));

            // A new salon with no draft sends draft_id -1.
            params.put("draft_id", String.valueOf(salonDraft == null ? -1 : salonDraft.getDraftId()));
        }

        salonPublisher.publish(params, contents, mediaItems);
    }

    private boolean validateInput() {

        // Logs a write or an edit analytics event before any check, so refused attempts are
        // counted too.
        if (salonDraft == null || salonDraft.getSalonId() == 0) {

            MobclickAgent.onEvent(this, "WriteSalonEvent");
        } else {

            MobclickAgent.onEvent(this, "EditSalonEvent");
        }


        // The checks run in order and the first failure shows its toast and returns false, so only
        // one problem is reported per attempt.
        String title = titleEditor.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The length is counted in Java chars, so the limit applies to UTF-16 code units.
        if (title.length() > 25) {
            Toast.makeText(this, "标题最多允许25个字", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (labelId == -1) {
            Toast.makeText(this, "请选择一个沙龙标签", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (contentEditor.getTextCount() == 0) {
            Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            return false;
        }


        if (contentEditor.getTextCount() > 5500) {
            Toast.makeText(this, "内容最多允许5000个字", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (contentEditor.getImageCount() > 20) {
            Toast.makeText(this, "你的图片超过20张，无法发起", Toast.LENGTH_SHORT).show();
            return false;
        }


        // Checked last, after all the local input rules have passed.
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查你的网络", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (hasCover) {
            String coverPath = (String) bgImage.getTag();

            // Only an absolute URI, such as a file URI built in onActivityResult, becomes an
            // upload attachment; a server path restored from a draft has no scheme and is sent as
            // it is in "img".
            if (Uri.parse(coverPath).isAbsolute()) {

                SalonPublisher.PublishAttachment attachment = new SalonPublisher.PublishAttachment();
                attachment.uri = coverPath;
                attachment.type = SalonPublisher.AttachmentType.TYPE_COVER;
                mediaItems.add(attachment);
            }
        }

        return true;
    }

    /**
     * keyAt turns the popup position into a type key; choosing the current type again only closes
     * the popup and leaves contentModified unchanged.
     */
    private void selectType(int index) {
        typePopup.dismiss();
        if (salonType != ReportReasons.SALON_TYPES.keyAt(index)) {
            salonType = ReportReasons.SALON_TYPES.keyAt(index);
            typeView.setText(ReportReasons.SALON_TYPES.valueAt(index));
            // The title bar names the type only for new salons; the title of an existing salon is
            // left as it is.
            if (salonDraft == null || salonDraft.getSalonId() == 0) {
                titleBarTitle.setText("发起沙龙：" + ReportReasons.SALON_TYPES.get(salonType));
            }
            contentModified = true;
        }
    }

    /**
     * Used by both the label text and the tag icon, so the grid drops down 10 px below whichever
     * one was tapped.
     */
    private void showPopup(View anchor) {

        labelPopup.setFocusable(true);
        labelPopup.setOutsideTouchable(false);
        labelPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        labelPopup.showAsDropDown(anchor, 0, 10);
    }

    private void showTypePopup() {

        typePopup.setFocusable(true);
        typePopup.setOutsideTouchable(false);
        typePopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

        typePopup.showAsDropDown(typeView, 0, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri coverUri = null;
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful cover pick; content images and other results are left to the
        // superclass call above.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_TITLE_COVER) {

            Uri selectedImage = null;
            // A null result Intent, or one without data, is treated as a camera capture, so the
            // image is read from cameraUri.
            if (data == null || data.getData() == null) {
                selectedImage = cameraUri;
            } else {
                selectedImage = data.getData();
            }

            Bitmap bitmap = null;
            try {


                if (selectedImage != null) {

                    // Decodes the chosen image scaled for the inherited editorWidth, before it is
                    // copied into a new local file.
                    bitmap = ImageUtils.decodeBitmap(this, selectedImage, editorWidth);
                } else {

                    // Used only when there is neither a result URI nor a cameraUri; the image is
                    // then read from the "data" extra of the result.
                    Bundle bundle = data.getExtras();
                    bitmap = (Bitmap) bundle.get("data");
                }

                if (bitmap != null) {

                    // Copies the decoded bitmap into a new file whose name comes from its size,
                    // adds that path to imagePaths, and uses the file URI as the cover.
                    File file = AppUtils.createImageFile(ImageUtils.generateImageName(bitmap.getWidth(), bitmap.getHeight()));
                    AppUtils.saveBitmap(bitmap, file);

                    imagePaths.add(file.getPath());
                    coverUri = Uri.fromFile(file);
                } else {
                    coverUri = selectedImage;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            // The tag changes only when a bitmap was decoded; after a failure the toast appears
            // and the previous tag, if any, stays.
            if (bitmap != null && coverUri != null) {
                bgImage.setImageBitmap(bitmap);
                bgImage.setTag(coverUri.toString());
            } else {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            }

            AppUtils.logDebug(TAG, "cover url = " + coverUri);

            // The delete and change buttons appear even after a failure, while hasCover follows
            // whatever the tag now holds.
            addCoverBtn.setVisibility(View.GONE);
            deleteCoverBtn.setVisibility(View.VISIBLE);
            changeCoverBtn.setVisibility(View.VISIBLE);

            hasCover = bgImage.getTag() != null;
            contentModified = true;
        }
    }

    /**
     * Asks first; confirming resets the image to the default, clears the tag and coverUrl, and
     * sets hasCover to false so publishing sends an empty "img".
     */
    private void confirmDeleteCover() {
        new AlertDialog.Builder(this).setTitle("是否要删除图片？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bgImage.setImageResource(R.drawable.default_salon_detail_bg);
                bgImage.setTag(null);
                coverUrl = null;
                addCoverBtn.setVisibility(View.VISIBLE);
                deleteCoverBtn.setVisibility(View.GONE);
                changeCoverBtn.setVisibility(View.GONE);
                hasCover = false;
                contentModified = true;
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        labelPopup.dismiss();
        Label label = (Label) adapterView.getAdapter().getItem(index);
        if (label.getId() != labelId) {
            labelId = label.getId();
            labelView.setText(label.getName());
            labelView.setVisibility(View.VISIBLE);
            tagImage.setVisibility(View.GONE);
            contentModified = true;
        }
    }

    @Override
    public void onBackPressed() {

        AppUtils.logInfo(TAG, "沙龙标题是：" + titleEditor.getText().toString());
        // A non-empty title always counts as a change, even if contentModified was never set.
        if (!TextUtils.isEmpty(titleEditor.getText().toString())) {
            contentModified = true;
        }
        if (contentModified) {
            showDiscardDialog();
        } else {
            // Nothing to keep, so temporary images are removed before the normal back handling
            // closes the screen.
            deleteTempImages();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name depends on whether an existing salon is being edited; onPause ends the
        // same page name.
        if (salonDraft == null || salonDraft.getSalonId() == 0) {

            MobclickAgent.onPageStart("发布沙龙");
        } else {

            MobclickAgent.onPageStart("编辑沙龙");
        }

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        AppUtils.logDebug(TAG, "onPause");
        super.onPause();

        if (salonDraft == null || salonDraft.getSalonId() == 0) {

            MobclickAgent.onPageEnd("发布沙龙");
        } else {

            MobclickAgent.onPageEnd("编辑沙龙");
        }

        MobclickAgent.onPause(this);
    }

    @Override
    protected void showDiscardDialog() {
        new AlertDialog.Builder(this).setMessage("是否保存为草稿?").setCancelable(true).setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                handler.post(new SaveDraftTask(true));
                finish();
            }
        }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteTempImages();
                finish();
            }
        }).show();
    }

    /**
     * Deletes only a draft row saved by this screen; when nothing was saved, draftEntity is null
     * and nothing happens.
     */
    private Runnable deleteDraftTask = new Runnable() {
        @Override
        public void run() {
            if (draftEntity != null) {
                draftDao.delete(draftEntity);
            }
        }
    };

    /**
     * Lets the rich editor report body changes and focus, just as the default editor's listeners
     * do.
     */
    private ContentEditor.ContentEditorCallback editorCallback = new ContentEditor.ContentEditorCallback() {
        @Override
        public void onContentChanged() {
            contentModified = true;
        }

        @Override
        public void onTextEditorFocused() {
            addPicButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds one plain white, centred 12 sp TextView per label and reuses recycled views by
     * changing their text.
     */
    private class LabelAdapter extends BaseAdapter {
        private List<Label> labels;
        private final int padding = AppUtils.dpToPx(SalonEditorActivity.this, 8);

        public LabelAdapter() {
            labels = LinglongApplication.getInstance().getLabels();
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id because the labels have no separate stable ids
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;
            if (convertView == null) {
                view = new TextView(SalonEditorActivity.this);
                view.setTextSize(12);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.WHITE);
                view.setPadding(padding, padding, padding, padding);
            } else {
                view = (TextView) convertView;
            }

            view.setText(labels.get(position).getName());

            return view;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so posted tasks run on that
     * thread after the current event.
     */
    private Handler handler = new Handler();

    /**
     * Stores the current screen state as a local draft; the flag passed in decides whether the
     * draft upload service starts after saving.
     */
    private class SaveDraftTask implements Runnable {
        private boolean shouldUpload = false;

        public SaveDraftTask(boolean upload) {
            shouldUpload = upload;
        }

        @Override
        public void run() {
            // Does nothing unless something was marked as modified.
            if (contentModified) {

                contentItems.clear();
                contentEditor.collectContents(contentItems, null);
                // The first save creates the entity, using the opened draft's id or -1; later
                // saves change the same entity.
                if (draftEntity == null) {
                    draftEntity = new LocalSalonDraft();
                    draftEntity.setDraftId(salonDraft == null ? -1 : salonDraft.getDraftId());
                }

                draftEntity.setTitle(titleEditor.getText().toString());
                draftEntity.setContent(Content.contents2Json(contentItems));
                draftEntity.setLabelId(labelId);
                draftEntity.setType(salonType);
                if (hasCover) {
                    // The tag holds either a local file URI or a server path, stored unchanged so
                    // loadDraft can tell them apart by the "file" prefix.
                    draftEntity.setImg((String) bgImage.getTag());
                } else {
                    draftEntity.setImg("");
                }
                // The update time is the server's time when it can be fetched; an error, or an
                // exception while reading systime, falls back to the device clock.
                DraftCountLoader.getServerTime(new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        handleServerDate((ServerDate) result);
                    }

                    public void handleServerDate(ServerDate serverDate) {
                        Long time;
                        try {
                            time = serverDate.systime;
                        } catch (Exception e) {
                            time = System.currentTimeMillis();
                        }
                        saveDraft(time);
                    }

                    @Override
                    public void onError(String errorMsg, int errorCode) {

                        saveDraft(System.currentTimeMillis());
                    }
                });
            }


        }

        private void saveDraft(Long time) {
            // insertOrUpdate returns the row key, which is stored back so the next save updates
            // the same row rather than adding another.
            draftEntity.setUpdateTime(time);
            long key = draftDao.insertOrUpdate(draftEntity);
            draftEntity.setId(key);
            if (shouldUpload) {

                // Asks LinglongService to upload salon drafts through its action string.
                Intent uploadIntent = new Intent(LinglongApplication.getInstance(), LinglongService.class);
                uploadIntent.setAction("ACTION_UPLOAD_SALON_DRAFT");
                startService(uploadIntent);
            }
        }
    }
}
