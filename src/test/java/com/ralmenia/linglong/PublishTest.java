/*
 * Robolectric tests that drive the salon publishing screens end to end against an in-process
 * backend reached through AppHost. Each test signs in with its own phone number and launches the
 * host. It then starts a screen, clicks its views and uses host.follow to step into whatever
 * activity the click started. Results are checked in the backend's ContentStore, in toasts, in
 * local broadcasts and in the intents screens start. The backend is started once for the class,
 * and every screen is closed after each test; helpers fake gallery picks and wait on API callbacks
 * with AppHost.settle.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.ralmenia.linglong.api.IResponseCallback;
import com.ralmenia.linglong.api.SalonApi;
import com.ralmenia.linglong.api.SalonService;
import com.ralmenia.linglong.app.DraftListActivity;
import com.ralmenia.linglong.app.RichEditorActivity;
import com.ralmenia.linglong.app.SalonCreateActivity;
import com.ralmenia.linglong.app.SalonEditSecondActivity;
import com.ralmenia.linglong.app.SalonEditorActivity;
import com.ralmenia.linglong.app.SalonEditorNewActivity;
import com.ralmenia.linglong.app.SalonEntryActivity;
import com.ralmenia.linglong.app.SendSuccessActivity;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.BaseSalonCard;
import com.ralmenia.linglong.model.Content;
import com.ralmenia.linglong.model.SalonCard;
import com.ralmenia.linglong.model.SalonDetail;
import com.ralmenia.linglong.web.SalonDetailWebActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a salon in two steps or on the old one-page editor, editing my salon, drafts. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * Label id that clicking the tv_travel box in step two selects; the draft test checks the
     * saved labelId against it, and salons published that way are read back with salons(TRAVEL).
     */
    private static final int TRAVEL = 4;

    /**
     * Runs once before any test, so every test below talks to a backend that is already up.
     */
    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    /**
     * Closing every screen after each test keeps one test's activities and dialogs from being the
     * "latest" seen by the next one.
     */
    @After
    public void leaveApp() {
        AppHost.closeAll();
    }

    /**
     * Reaches the content store through the object startBackend returns; tests use it both to seed
     * salons and drafts and to check what publishing wrote.
     */
    private static ContentStore content() {
        return AppHost.startBackend().content();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in and starts the app, so the labels are loaded as at a real start. */
    private static Store.User start(AppHost host, String phone) throws Exception {
        // Signing in must come before launch, because launch loads the app's labels for the
        // signed-in user; the returned user's id is what createrId is compared with.
        Store.User me = AppHost.signIn(phone);
        host.launch();
        return me;
    }

    /** Picks a picture in the gallery for the button, as the picker dialog and the gallery would. */
    private static void pickPicture(Activity editor, int buttonId) throws Exception {
        // The picture is 40x30, and that size reappears as the "_40x30.jpg" suffix the tests
        // expect on uploaded image names.
        File file = new File(app().getCacheDir(), "pick.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is fully written and closed by the try block before the editor is handed its
        // uri.
        pickFile(editor, buttonId, file);
    }

    /** Picks the file in the gallery for the button, whether or not it exists. */
    private static void pickFile(Activity editor, int buttonId, File file) {
        // The click opens the picker dialog, whose first item is taken as the gallery; choosing it
        // makes the editor start an activity for result.
        editor.findViewById(buttonId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Taking the intent from the for-result queue keeps its request code, so receiveResult
        // reaches the editor's handler on that same code with RESULT_OK and the file uri; a
        // missing file makes the editor show its failed-picture toast.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Sets the text directly, with no key events, so only text watchers see the change.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Collects the actions of matching local broadcasts in arrival order; it must be called before
     * the step that sends them, since earlier broadcasts are not recorded.
     */
    private static List<String> broadcasts(String... actions) {
        final List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, filter);
        return got;
    }

    /**
     * A one-element array lets the callback hand its result out; settle gives the request 2000 ms,
     * and null comes back when onError ran or no answer arrived.
     */
    private static SalonDetail detail(int salonId) {
        final SalonDetail[] got = new SalonDetail[1];
        SalonService.getSalonDetail(String.valueOf(salonId), new IResponseCallback<SalonDetail>() {
            @Override
            public void onSuccess(SalonDetail result) {
                got[0] = result;
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        AppHost.settle(2000);
        return got[0];
    }

    /** The screens started so far (and not yet followed). */
    private static List<String> started(Activity screen) {
        // Drains the screen's queue of started intents, so each call consumes them and a later
        // call sees only activities started after it.
        List<String> names = new ArrayList<>();
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** The titles of the label's feed, newest first, as the label page loads it. */
    private static List<String> feed(int label) {
        final List<String> titles = new ArrayList<>();
        // The label id is sent as a string with fixed paging arguments; titles keep the order of
        // the returned cards, and the list stays empty when onError runs.
        SalonApi.getSalonsByLabel(String.valueOf(label), "2", "1", "20", new IResponseCallback<BaseSalonCard>() {
            @Override
            public void onSuccess(BaseSalonCard result) {
                for (SalonCard card : result.getSalon()) {
                    titles.add(card.getSalon_title());
                }
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        AppHost.settle(2000);
        return titles;
    }

    /**
     * Clicks the given button (for example BUTTON_POSITIVE) of the newest dialog, then settles so
     * the work the click starts can finish.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        AppHost.settle(2000);
    }

    @Test
    public void publishesNewSalonInTwoStepsWithItsPictures() throws Exception {
        AppHost host = new AppHost();
        Store.User me = start(host, "19912340001");
        // The new-salon link on the entry screen must lead to the two-step editor, not the old
        // one-page editor.
        Activity entry = host.start(new Intent(app(), SalonEntryActivity.class));
        entry.findViewById(R.id.tv_new_salon).performClick();
        Activity editor = host.follow(entry);
        assertTrue(editor instanceof SalonEditorNewActivity);
        type(editor, R.id.salon_create_title_editor, "周末去哪儿");
        type(editor, R.id.default_editor, "推荐一个好地方");
        // The content picture is picked before the cover, so it becomes the first content block,
        // ahead of the typed text.
        pickPicture(editor, R.id.salon_create_content_add_pic);
        pickPicture(editor, R.id.salon_create_add_cover_img);

        // The next button moves to step two only when both title and content are filled, as
        // refusesEmptyTitleOrContentAndNoLabel checks.
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity second = host.follow(editor);
        assertTrue(second instanceof SalonEditSecondActivity);
        // back to the first step and on again: the content goes once
        second.findViewById(R.id.iv_back).performClick();
        // Step two's result is handed back by hand on the editor's for-result request, so the
        // editor sees the same code and data it would see on a real back press.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        second = host.follow(editor);
        // No type button is pressed, so the CHAT_TOGETHER type checked below is what step two uses
        // when none is chosen.
        second.findViewById(R.id.tv_travel).performClick();
        type(second, R.id.et_rule1, "只聊旅行");
        second.findViewById(R.id.tv_next).performClick();
        Activity success = host.follow(second);

        assertTrue(success instanceof SendSuccessActivity);
        // Index 0 is the newest salon under the label, so this is the one just published.
        ContentStore.Salon salon = content().salons(TRAVEL).get(0);
        assertEquals("周末去哪儿", salon.title);
        assertEquals(me.id, salon.createrId);
        assertEquals(SalonEditSecondActivity.CHAT_TOGETHER, salon.type);
        // Rules are stored as a JSON array holding one string per filled rule field.
        assertEquals("[\"只聊旅行\"]", salon.rules);
        // The content is stored as a JSON array of blocks; two blocks means the trip back from
        // step two did not add the content a second time.
        Content[] blocks = new Gson().fromJson(detail(salon.id).getSalon().getContent(), Content[].class);
        assertEquals(2, blocks.length);
        assertEquals("推荐一个好地方", blocks[1].getText());
        assertTrue(blocks[0].getImage().endsWith("_40x30.jpg"));
        // A non-null upload for the content image and for the cover shows both pictures reached
        // the backend's store.
        assertNotNull(AppHost.startBackend().store().upload(blocks[0].getImage()));
        assertNotNull(AppHost.startBackend().store().upload(salon.img));
        assertEquals("周末去哪儿", feed(TRAVEL).get(0));
        // The right box on the success screen opens the web detail of the new salon, with its id
        // in extra_salon_id.
        success.findViewById(R.id.fl_right_box).performClick();
        Intent open = shadowOf(success).getNextStartedActivity();
        assertEquals(SalonDetailWebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(salon.id, open.getIntExtra("extra_salon_id", 0));
    }

    @Test
    public void publishesWithTitleActionKeyCameraPictureAndFailedCoverWhenStepOneIsGone() throws Exception {
        AppHost host = new AppHost();
        start(host, "19912340007");
        Activity editor = host.start(new Intent(app(), SalonEditorNewActivity.class));
        type(editor, R.id.salon_create_title_editor, "刚拍的照片");
        ((EditText) editor.findViewById(R.id.salon_create_title_editor)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(editor, R.id.default_editor, "看看");
        // The host can't start the camera (it scans the file uri), so the camera's answer, the
        // photo written where it was asked to and no data, comes in on the same request code.
        editor.findViewById(R.id.salon_create_content_add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor keeps the uri it gave the camera in RichEditorActivity's private cameraUri
        // field; reading it shows where a photo has to be written.
        Field output = RichEditorActivity.class.getDeclaredField("cameraUri");
        output.setAccessible(true);
        File photo = new File(((Uri) output.get(editor)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An empty intent is the camera's answer: no data, only the photo already written at
        // cameraUri.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The file was never created, so the cover pick fails and the editor shows its
        // failed-picture toast.
        pickFile(editor, R.id.salon_create_add_cover_img, new File(app().getCacheDir(), "removed.png"));
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity second = host.follow(editor);
        // as when step two is restored alone, after the app was closed behind it
        SalonEditorNewActivity.instance = null;
        second.findViewById(R.id.tv_travel).performClick();
        second.findViewById(R.id.tv_next).performClick();
        // Publishing must still succeed with SalonEditorNewActivity.instance cleared.
        assertTrue(host.follow(second) instanceof SendSuccessActivity);
        ContentStore.Salon salon = content().salons(TRAVEL).get(0);
        assertEquals("刚拍的照片", salon.title);
        // The failed cover pick leaves the cover empty rather than blocking the publish.
        assertEquals("", salon.img);
        // The camera photo's 40x30 size shows in the content; the content itself is passed as the
        // assertion message.
        assertTrue(salon.content, salon.content.contains("_40x30.jpg"));
    }

    @Test
    public void refusesEmptyTitleOrContentAndNoLabel() throws Exception {
        AppHost host = new AppHost();
        start(host, "19912340002");
        Activity editor = host.start(new Intent(app(), SalonEditorNewActivity.class));
        // Title is checked first: with both fields empty, only the title toast appears.
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(editor, R.id.salon_create_title_editor, "没有内容");
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // Neither refusal may start step two.
        assertFalse(started(editor).contains(SalonEditSecondActivity.class.getName()));

        type(editor, R.id.default_editor, "有内容了");
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity second = host.follow(editor);
        // The number of salons under salons(0), taken before the attempt, shows afterwards that
        // nothing was created.
        int salons = content().salons(0).size();
        // Without a chosen label, next shows a toast and opens no dialog, and no salon is created.
        second.findViewById(R.id.tv_next).performClick();
        AppHost.settle(2000);
        assertEquals("请选择一个标签", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(salons, content().salons(0).size());
    }

    @Test
    public void editsMySalonInPlaceFromItsDetail() throws Exception {
        AppHost host = new AppHost();
        Store.User me = start(host, "19912340003");
        // Seeds a salon owned by the signed-in user under TRAVEL with one text block and one rule,
        // so the detail page offers to edit it.
        ContentStore.Salon mine = content().addSalon(me.id, "旧标题", 0, TRAVEL, "",
                "[{\"text\":\"原来的内容\",\"image\":\"\"}]", "[\"规则一\"]");
        int salons = content().salons(0).size();
        // Registered before the detail page opens so the update broadcast is not missed.
        List<String> got = broadcasts("RECEIVER_UPDATE_SALON", "ACTION_SALON_CREATE_UPDATE");
        Activity detail = host.start(new Intent(app(), SalonDetailWebActivity.class).putExtra("extra_salon_id", mine.id));
        AppHost.settle(2000);
        // The edit button on the detail page of one's own salon opens the editor with the salon
        // loaded.
        detail.findViewById(R.id.iv_right_5).performClick();

        Activity editor = host.follow(detail);
        assertTrue(AppHost.visibleTexts(editor).contains("编辑沙龙"));
        assertEquals("原来的内容", ((EditText) editor.findViewById(R.id.default_editor)).getText().toString());
        type(editor, R.id.salon_create_title_editor, "新标题");
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity second = host.follow(editor);
        // Step two is filled from the salon: its label box, the type radio matching the seeded
        // type, and its first rule.
        assertTrue(((CheckBox) second.findViewById(R.id.tv_travel)).isChecked());
        assertTrue(((RadioButton) second.findViewById(R.id.rb_ask)).isChecked());
        assertEquals("规则一", ((EditText) second.findViewById(R.id.et_rule1)).getText().toString());
        second.findViewById(R.id.tv_next).performClick();
        AppHost.settle(3000);

        // Editing goes back without a success screen, finishing both steps and broadcasting the
        // update.
        assertFalse(started(second).contains(SendSuccessActivity.class.getName()));
        assertTrue(second.isFinishing() && editor.isFinishing());
        assertTrue(got.contains("RECEIVER_UPDATE_SALON"));
        assertEquals("新标题", content().salon(mine.id).title);
        // The saved content is re-serialized from the editor, so each block now carries "style":0
        // as well.
        assertEquals("[{\"text\":\"原来的内容\",\"image\":\"\",\"style\":0}]", content().salon(mine.id).content);
        // An unchanged count shows the edit updated the salon in place instead of creating a new
        // one.
        assertEquals(salons, content().salons(0).size());
    }

    @Test
    public void editingMySalonBackFromStepTwoAndOnAgainStillUpdatesIt() throws Exception {
        AppHost host = new AppHost();
        Store.User me = start(host, "19912340008");
        ContentStore.Salon mine = content().addSalon(me.id, "要改的", 0, TRAVEL, "", "[{\"text\":\"内容\",\"image\":\"\"}]", "[]");
        int salons = content().salons(0).size();
        Activity detail = host.start(new Intent(app(), SalonDetailWebActivity.class).putExtra("extra_salon_id", mine.id));
        AppHost.settle(2000);
        detail.findViewById(R.id.iv_right_5).performClick();
        Activity editor = host.follow(detail);
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity second = host.follow(editor);
        // The type chosen before going back must still be checked when step two opens again.
        second.findViewById(R.id.rb_chat).performClick();
        second.findViewById(R.id.iv_back).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        type(editor, R.id.salon_create_title_editor, "改好了");
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        second = host.follow(editor);
        assertTrue(((RadioButton) second.findViewById(R.id.rb_chat)).isChecked());
        second.findViewById(R.id.tv_next).performClick();
        AppHost.settle(3000);

        assertEquals("改好了", content().salon(mine.id).title);
        assertEquals(SalonEditSecondActivity.CHAT_TOGETHER, content().salon(mine.id).type);
        // Going back and on again must still update the same salon, not create a second one.
        assertEquals(salons, content().salons(0).size());
    }

    @Test
    public void savesDraftsOnBackAndInStepTwoAndUploadsThem() throws Exception {
        AppHost host = new AppHost();
        Store.User me = start(host, "19912340004");
        Activity editor = host.start(new Intent(app(), SalonEditorNewActivity.class));
        type(editor, R.id.salon_create_title_editor, "还没想好");
        type(editor, R.id.default_editor, "先存起来");
        List<String> got = broadcasts("ACTION_UPDATE_DRAFT_COUNT");
        // Back with filled fields asks whether to save; the positive button saves a draft and
        // finishes the editor.
        editor.onBackPressed();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(editor.isFinishing());
        List<ContentStore.Draft> drafts = content().drafts(me.id);
        assertEquals(1, drafts.size());
        assertEquals("还没想好", drafts.get(0).title);
        assertEquals("[{\"text\":\"先存起来\",\"image\":\"\",\"style\":0}]", drafts.get(0).content);
        // The draft is kept on the backend; the local draft table stays empty.
        assertEquals(0, LinglongApplication.getInstance().getDaoSession().getLocalSalonDraftDao().count());
        // Saving sends the draft-count broadcast, so screens that show the count can refresh.
        assertTrue(got.contains("ACTION_UPDATE_DRAFT_COUNT"));

        editor = host.start(new Intent(app(), SalonEditorNewActivity.class));
        type(editor, R.id.salon_create_title_editor, "第二步再存");
        type(editor, R.id.default_editor, "规则想好了");
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity second = host.follow(editor);
        type(second, R.id.et_rule1, "不许吵架");
        second.findViewById(R.id.tv_travel).performClick();
        // The right box in step two saves a draft and finishes both steps.
        second.findViewById(R.id.fl_right_box).performClick();
        AppHost.settle(2000);
        assertTrue(second.isFinishing() && editor.isFinishing());
        drafts = content().drafts(me.id);
        assertEquals(2, drafts.size());
        // Index 0 is the newest draft, the one saved from step two.
        assertEquals("第二步再存", drafts.get(0).title);
        assertEquals("[\"不许吵架\"]", drafts.get(0).rules);
        // the label and type chosen in step two are kept with the draft
        assertEquals(TRAVEL, drafts.get(0).labelId);
        assertEquals(SalonEditSecondActivity.CHAT_TOGETHER, drafts.get(0).type);
    }

    @Test
    public void draftBoxOpensAndDeletesDrafts() throws Exception {
        AppHost host = new AppHost();
        Store.User me = start(host, "19912340005");
        // Two drafts are seeded straight into the store, with a time set on each.
        for (String title : new String[]{"草稿一", "草稿二"}) {
            ContentStore.Draft d = content().newDraft(me.id);
            d.title = title;
            d.content = "[{\"text\":\"" + title + "的内容\",\"image\":\"\"}]";
            d.updateAt = System.currentTimeMillis();
        }
        Activity editor = host.start(new Intent(app(), SalonEditorNewActivity.class));
        // The editor loads the draft count, so it needs time to settle before the banner text is
        // checked.
        AppHost.settle(1000);
        assertTrue(AppHost.visibleTexts(editor).contains("你草稿箱中还有2条沙龙"));
        editor.findViewById(R.id.rl_draft).performClick();
        Activity box = host.follow(editor);
        assertTrue(box instanceof DraftListActivity);
        ListView list = (ListView) box.findViewById(R.id.draft_list);
        assertEquals(2, list.getAdapter().getCount());

        // Rows are built through the adapter; which draft comes first is not fixed here, so the
        // opened title is read back and its content checked against it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.salon_draft_wrapper).performClick();
        Activity opened = host.follow(box);
        assertTrue(opened instanceof SalonEditorNewActivity);
        String first = ((EditText) opened.findViewById(R.id.salon_create_title_editor)).getText().toString();
        assertEquals(first + "的内容", ((EditText) opened.findViewById(R.id.default_editor)).getText().toString());

        List<String> got = broadcasts("ACTION_UPDATE_DRAFT_COUNT");
        // Deleting row 0 asks for confirmation; after yes, both the list and the store keep only
        // the other draft, and the draft count is broadcast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, content().drafts(me.id).size());
        assertFalse(first.equals(content().drafts(me.id).get(0).title));
        assertTrue(got.contains("ACTION_UPDATE_DRAFT_COUNT"));

        Activity entry = host.start(new Intent(app(), SalonEntryActivity.class));
        // The entry screen's draft-box button leads to the same draft list.
        entry.findViewById(R.id.tv_draft_box).performClick();
        assertTrue(host.follow(entry) instanceof DraftListActivity);
    }

    @Test
    public void oneStepEditorPublishesThroughThePublisher() throws Exception {
        AppHost host = new AppHost();
        Store.User me = start(host, "19912340006");
        // The create screen must show its start-a-salon heading.
        assertTrue(AppHost.visibleTexts(host.start(new Intent(app(), SalonCreateActivity.class))).contains("发起沙龙"));
        // EXTRA_SALON_TYPE 2 sets the editor's heading and is the type the published salon
        // carries.
        Activity editor = host.start(new Intent(app(), SalonEditorActivity.class)
                .putExtra(SalonEditorActivity.EXTRA_SALON_TYPE, 2));
        assertTrue(AppHost.visibleTexts(editor).contains("发起沙龙：辩论"));
        type(editor, R.id.salon_create_title_editor, "猫狗之争");
        type(editor, R.id.default_editor, "你站哪边");
        editor.findViewById(R.id.label).performClick();
        // The label button opens a popup window whose grid holds the labels; position 1 is picked.
        GridView labels = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.label_grid);
        labels.performItemClick(null, 1, 1);
        // On this editor the title-bar button publishes directly, without a second step.
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        Activity success = host.follow(editor);

        assertTrue(success instanceof SendSuccessActivity);
        // The new salon is looked up with salons(2) and carries type 2 from the extra.
        ContentStore.Salon salon = content().salons(2).get(0);
        assertEquals("猫狗之争", salon.title);
        assertEquals(me.id, salon.createrId);
        assertEquals(2, salon.type);
    }

    @Test
    public void oneStepEditorTakesTheTitleActionKeyAndPublishesWithoutAFailedCover() throws Exception {
        AppHost host = new AppHost();
        start(host, "19912340010");
        Activity editor = host.start(new Intent(app(), SalonEditorActivity.class)
                .putExtra(SalonEditorActivity.EXTRA_SALON_TYPE, 2));
        type(editor, R.id.salon_create_title_editor, "封面没取到");
        ((EditText) editor.findViewById(R.id.salon_create_title_editor)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        type(editor, R.id.default_editor, "照样发");
        editor.findViewById(R.id.label).performClick();
        ((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.label_grid)).performItemClick(null, 1, 1);
        // A cover pick of a file that was never created fails with a toast, and the cover stays
        // empty.
        pickFile(editor, R.id.salon_create_add_cover_img, new File(app().getCacheDir(), "removed.png"));
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();

        // The failed cover does not block publishing: the success screen opens and the salon has
        // an empty cover.
        assertTrue(host.follow(editor) instanceof SendSuccessActivity);
        assertEquals("封面没取到", content().salons(2).get(0).title);
        assertEquals("", content().salons(2).get(0).img);
    }
}
