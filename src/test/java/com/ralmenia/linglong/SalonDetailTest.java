/*
 * Robolectric tests that drive the salon screens end to end against an in-process backend that
 * AppHost starts before each test. Each test signs a user in, seeds salons, take-part posts,
 * comments or favourites straight into backend.content(), and launches or starts screens. It then
 * clicks views, or pushes calls into a web page through its JavaScript bridge with page(). The
 * checks cover the intents each screen opened, toasts, dialogs and popups, the script the app
 * evaluated back into the page, and the backend's state. request() reaches the app's local HTTP
 * server from a worker thread while the main looper is pumped, and leaveTheApp closes every screen
 * so each test starts with none open.
 */
package com.ralmenia.linglong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralmenia.linglong.app.CommentListActivity;
import com.ralmenia.linglong.app.FoldedPostsActivity;
import com.ralmenia.linglong.app.ImageViewerActivity;
import com.ralmenia.linglong.app.LoginOrRegistActivity;
import com.ralmenia.linglong.app.PostEditorActivity;
import com.ralmenia.linglong.app.ProductsListActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.app.UserFavListActivity;
import com.ralmenia.linglong.app.SalonDetailActivity;
import com.ralmenia.linglong.app.SalonEditorNewActivity;
import com.ralmenia.linglong.app.SalonTakepartActivity;
import com.ralmenia.linglong.fragment.ParticipationFragment;
import com.ralmenia.linglong.model.SalonDraft;
import com.ralmenia.linglong.event.OpenFragmentEvent;
import com.ralmenia.linglong.fragment.SalonDetailFragment;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Comment;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.ShareContent;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.service.SocketService;
import com.ralmenia.linglong.web.BaseXWalkActivity;
import com.ralmenia.linglong.web.FoldWebActivity;
import com.ralmenia.linglong.widget.LimitDialog;
import com.ralmenia.linglong.web.HaloWebActivity;
import com.ralmenia.linglong.web.SalonTakepartWebActivity;
import com.ralmenia.linglong.web.SalonDetailWebActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Salon detail, taking part, comments, folded take-parts, the local web server. */
@RunWith(RobolectricTestRunner.class)
public class SalonDetailTest {
    /**
     * Recreated in setUp for every test; tests seed data through it and read its content and user
     * stores to check what the screens did.
     */
    private BackendServer backend;
    /**
     * The last salon in the first page of salons. Several tests rely on it already having at least
     * one take-part, which they read with takeParts(salon.id, false).get(0), and a title.
     */
    private ContentStore.Salon salon;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        // Page 0 of the salon list; if it came back empty, get(size() - 1) would throw before any
        // test ran.
        List<ContentStore.Salon> all = backend.content().salons(0);
        salon = all.get(all.size() - 1);
    }

    @After
    public void leaveTheApp() {
        // Lets work already posted to the main looper finish before the screens are torn down, so
        // nothing runs against a closed activity.
        AppHost.settle(200);
        AppHost.closeAll();
    }

    @Test
    public void openingASalonFromAFeedCardShowsItAndItsPageCallsReachTheScreens() throws Exception {
        Store.User me = AppHost.signIn("19970000010");
        // Created by the existing salon's creator rather than by the signed-in user, so the detail
        // screen shows the visitor's controls such as the favourite button; this local salon hides
        // the field for the rest of the test.
        ContentStore.Salon salon = backend.content().addSalon(this.salon.createrId, "从卡片打开的沙龙", 0, 4, "", "[]", "[]");
        ContentStore.Post takePart = backend.content().addPost(salon.id, this.salon.createrId, 1, 0, "[{\"text\":\"卡片\"}]");
        Activity main = new AppHost().launch();
        View title = findText(main.getWindow().getDecorView(), "从卡片打开的沙龙");
        // Climbs from the matched title text up its parents until it reaches the card root,
        // because the click listener that opens the salon sits on the card, not on the text.
        while (title.getId() != R.id.item_root) {
            title = (View) title.getParent();
        }
        title.performClick();
        SalonDetailWebActivity detail = (SalonDetailWebActivity) new AppHost().follow(main);

        String url = shadowOf((WebView) detail.findViewById(R.id.xWalkView)).getLastLoadedUrl();
        // The page URL carries the signed-in user's token and the salon id as query parameters and
        // points at the local server's bundled page.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + SocketService.port + "/dist/index.html?token=" + me.token));
        assertTrue(url, url.contains("&sid=" + salon.id));
        // Fetches that same page from the local server, keeping only the path from "/dist/"
        // onward, and checks that the served script defines jsMethod, which the app calls back
        // into.
        assertTrue(request("GET", url.substring(url.indexOf("/dist/")), null)[1].contains("function jsMethod"));

        TextView fav = (TextView) detail.findViewById(R.id.tv_collection);
        assertEquals("收藏", fav.getText().toString());
        // Two taps toggle the favourite on and then off; each settle gives the backend round trip
        // time to finish before both the label and the stored favs list are checked.
        fav.performClick();
        AppHost.settle(1000);
        assertEquals("已收藏", fav.getText().toString());
        assertTrue(backend.content().salon(salon.id).favs.contains(me.id));
        fav.performClick();
        AppHost.settle(1000);
        assertEquals("收藏", fav.getText().toString());
        assertFalse(backend.content().salon(salon.id).favs.contains(me.id));

        detail.findViewById(R.id.iv_right_3).performClick();
        // Picks the WeChat-friend entry in the share popup; the expected toast says the client is
        // not installed, so no share leaves the app.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "微信好友");
        AppHost.settle(500);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("未安装客户端"));

        page(detail, "reportSalon", "{}");
        // The report call shows a list of reasons; picking the first one files a report whose type
        // 2 marks a salon target.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.settle(1000);
        ContentStore.Report report = backend.content().reports().get(backend.content().reports().size() - 1);
        assertEquals(2, report.type);
        assertEquals(salon.id, report.targetId);
        assertEquals(me.id, report.userId);

        // Each page call below should start one screen, and opened() takes the next queued start,
        // so the calls and checks must stay in this order.
        page(detail, "openCommentList", "{\"friend_type\":0,\"takeId\":" + takePart.id + "}");
        assertEquals(takePart.id, opened(detail, CommentListActivity.class).getIntExtra("extra_post_id", 0));
        page(detail, "openUserDetail", "{\"userId\":" + salon.createrId + "}");
        assertEquals(salon.createrId, opened(detail, UserDetailActivity.class).getIntExtra("extra_user_id", 0));
        page(detail, "clickImage", "{\"imageURLArr\":[\"http://a/1.png\",\"http://a/2.png\"],\"index\":1}");
        assertEquals(1, opened(detail, ImageViewerActivity.class).getIntExtra("EXTRA_IMAGE_INDEX", 0));
        page(detail, "showFoldTakePart", "{}");
        assertEquals(salon.id, opened(detail, FoldWebActivity.class).getIntExtra("EXTRA_SALON_ID", 0));
        page(detail, "publishTakeAnswer", "{\"takePartId\":\"" + takePart.id + "\",\"friend_type\":0}");
        Intent answer = opened(detail, PostEditorActivity.class);
        // Answering a take-part opens the post editor with post type 2 and the answered post as
        // its reply id.
        assertEquals(2, answer.getIntExtra("extra_post_type", 0));
        assertEquals(takePart.id, answer.getIntExtra("extra_reply_id", 0));
        page(detail, "showSortMenu", "{}");
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "被沙龙主人回应的");
        // The sort entry the user picked is reported back to the page as option "3" through
        // jsMethod.
        assertEquals("jsMethod(\"responseInvolveOption\",\"3\")", lastJs(detail));
    }

    @Test
    public void aPageAnswerIsReadIntoTheTypeOfTheGivenModel() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity detail = host.start(new Intent(RuntimeEnvironment.getApplication(), SalonDetailWebActivity.class)
                .putExtra("extra_salon_id", salon.id));
        // parseJson is not public, so it is reached through reflection. The second argument is a
        // model instance whose class decides the type the JSON is read into.
        Method parseJson = BaseXWalkActivity.class.getDeclaredMethod("parseJson", String.class, Object.class);
        parseJson.setAccessible(true);
        Object share = parseJson.invoke(detail, "{\"shareURL\":\"http://share.example/s1\"}", new ShareContent());
        assertEquals("http://share.example/s1", ((ShareContent) share).shareURL);
    }

    @Test
    public void theOwnerFoldsUnfoldsPinsEditsAndDeletesAndThePageCarriesItOutThroughTheLocalServer() throws Exception {
        Store.User owner = AppHost.signIn("19970000011");
        ContentStore.Salon mine = backend.content().addSalon(owner.id, "主人的沙龙", 0, 4, "", "[]", "[]");
        ContentStore.Post other = backend.content().addPost(mine.id, salon.createrId, 1, 0, "[{\"text\":\"别人的参与\"}]");
        Activity main = new AppHost().launch();
        SalonDetailWebActivity detail = openSalon(main, mine.id);
        // For the salon's owner the edit and vip controls show and the favourite control is
        // hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_right_5).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_vip).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_collection).getVisibility());

        page(detail, "showTakePartMenu", takePartInfo(other));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // On someone else's take-part the owner's menu offers reporting first and hides the second
        // button.
        assertEquals("举报", ((TextView) menu.findViewById(R.id.btn_first)).getText().toString());
        assertEquals(View.GONE, menu.findViewById(R.id.btn_second).getVisibility());
        menu.findViewById(R.id.btn_forth).performClick();
        // The pin entry only tells the page to act, with code "1". The test then sends the page's
        // request to /post/pin itself and checks the backend flag.
        assertEquals("jsMethod(\"responseDot\",\"" + other.id + "\",\"1\")", lastJs(detail));
        request("POST", "/post/pin", "postId=" + other.id + "&great=1&token=" + owner.token);
        assertTrue(backend.content().post(other.id).great);
        page(detail, "showTakePartMenu", takePartInfo(other));
        // Reuses the menu view taken from the first popup. The fold entry sends code "2" to the
        // page, and the fold request that follows is again sent by the test.
        menu.findViewById(R.id.btn_thirdly).performClick();
        assertEquals("jsMethod(\"responseDot\",\"" + other.id + "\",\"2\")", lastJs(detail));
        request("POST", "/post/fold", "postId=" + other.id + "&fold=1&token=" + owner.token);
        assertTrue(backend.content().post(other.id).folded);

        page(detail, "showFoldTakePart", "{}");
        // The folded-posts screen loads the page in fold mode for this salon, as the URL check
        // confirms.
        FoldWebActivity folded = (FoldWebActivity) new AppHost().start(opened(detail, FoldWebActivity.class));
        String url = shadowOf((WebView) folded.findViewById(R.id.xWalkView)).getLastLoadedUrl();
        assertTrue(url, url.contains("p=fold") && url.contains("sid=" + mine.id));
        page(folded, "showTakePartMenu", takePartInfo(other));
        View foldMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("取消折叠", ((TextView) foldMenu.findViewById(R.id.btn_thirdly)).getText().toString());
        foldMenu.findViewById(R.id.btn_thirdly).performClick();
        // In the folded view the same menu slot reads as unfold and sends code "4". The screen
        // also sets RESULT_OK so that its caller can refresh.
        assertEquals("jsMethod(\"responseDot\",\"" + other.id + "\",\"4\")", lastJs(folded));
        assertEquals(Activity.RESULT_OK, shadowOf(folded).getResultCode());
        request("POST", "/post/fold", "postId=" + other.id + "&fold=0&token=" + owner.token);
        assertFalse(backend.content().post(other.id).folded);

        detail.findViewById(R.id.iv_right_5).performClick();
        Intent edit = opened(detail, SalonEditorNewActivity.class);
        // The edit button hands the editor a serialized draft built from the loaded salon, so its
        // title matches.
        assertEquals("主人的沙龙", ((SalonDraft) edit.getSerializableExtra("extra_salon_draft")).getTitle());
        detail.findViewById(R.id.iv_right_4).performClick();
        // Deleting asks for confirmation. Only after the positive button does the salon vanish
        // from the backend and the screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(1000);
        assertNull(backend.content().salon(mine.id));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aTakePartThreadOpensFromItsPageAndFromTheWebAndHotFeeds() throws Exception {
        Store.User me = AppHost.signIn("19970000012");
        ContentStore.Post takePart = backend.content().takeParts(salon.id, false).get(0);
        Activity main = new AppHost().launch();
        ParticipationFragment page = new ParticipationFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_SALON_ID", salon.id);
        args.putInt("SALON_TAKEPART_ID", takePart.id);
        page.setArguments(args);
        // Opening a fragment is requested over EventBus, and the app answers by starting a screen,
        // which follow() returns. Here that screen must be the take-part thread.
        EventBus.getDefault().post(new OpenFragmentEvent(page));
        Activity thread = new AppHost().follow(main);
        assertTrue(thread instanceof SalonTakepartActivity);
        String texts = AppHost.visibleTexts(thread);
        // The thread shows the salon's title and the first take-part's text from the seeded data.
        assertTrue(texts, texts.contains(salon.title) && texts.contains("我先来说说。"));
        thread.findViewById(R.id.salon_detail_take_part_full_salon).performClick();
        assertEquals(salon.id, opened(thread, SalonDetailWebActivity.class).getIntExtra("extra_salon_id", 0));

        Activity web = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonTakepartWebActivity.class)
                .putExtra("SALON_ID", salon.id).putExtra("SALON_TAKEPART_ID", takePart.id));
        String url = shadowOf((WebView) web.findViewById(R.id.xWalkView)).getLastLoadedUrl();
        // The web thread loads the page in involve mode, with the take-part id as cid.
        assertTrue(url, url.contains("p=involve") && url.contains("cid=" + takePart.id));
        page(web, "showTakePartMenu", takePartInfo(takePart));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.btn_first).performClick();
        // Choosing the second reason reports the take-part itself, which is stored as report type
        // 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.settle(1000);
        ContentStore.Report report = backend.content().reports().get(backend.content().reports().size() - 1);
        assertEquals(1, report.type);
        assertEquals(takePart.id, report.targetId);
        page(web, "todetail", "{\"salonId\":" + salon.id + "}");
        assertEquals(salon.id, opened(web, SalonDetailWebActivity.class).getIntExtra("extra_salon_id", 0));

        Activity halo = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), HaloWebActivity.class));
        // The hot-feed screen shows its heading natively and loads the page with p=halo; its
        // todetail call opens the salon detail like the thread page does.
        assertTrue(AppHost.visibleTexts(halo).contains("热赞"));
        assertTrue(shadowOf((WebView) halo.findViewById(R.id.xWalkView)).getLastLoadedUrl().contains("p=halo"));
        page(halo, "todetail", "{\"salonId\":" + salon.id + "}");
        assertEquals(salon.id, opened(halo, SalonDetailWebActivity.class).getIntExtra("extra_salon_id", 0));
    }

    @Test
    public void aTakePartThreadWhoseSalonOrPostFailedToLoadIgnoresCreatorAndShareTaps() throws Exception {
        AppHost.signIn("19970000014");
        ContentStore.Salon gone = backend.content().addSalon(salon.createrId, "删掉的沙龙", 0, 4, "", "[]", "[]");
        // Setting deleted after creation makes later loads of this salon and post fail, which is
        // the state this test needs.
        gone.deleted = true;
        ContentStore.Post removed = backend.content().addPost(salon.id, salon.createrId, 1, 0, "[{\"text\":\"删掉的参与\"}]");
        removed.deleted = true;
        new AppHost().launch();
        Activity noSalon = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonTakepartActivity.class)
                .putExtra("extra_salon_id", gone.id).putExtra("extra_post_id", removed.id));
        AppHost.settle(1500);
        noSalon.findViewById(R.id.salon_detail_take_part_creator).performClick();
        // With the salon failed to load, tapping the creator starts nothing.
        assertNull(shadowOf(noSalon).getNextStartedActivity());

        Activity noPost = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonTakepartActivity.class)
                .putExtra("extra_salon_id", salon.id).putExtra("extra_post_id", removed.id));
        AppHost.settle(1500);
        // Here the salon loads, so its title shows, but the post does not, so the share button
        // opens no popup. The null check holds only because no popup was shown earlier in this
        // test.
        assertTrue(AppHost.visibleTexts(noPost).contains(salon.title));
        noPost.findViewById(R.id.titlebar_right_img_btn).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void theNativeDetailScreenShowsTheSalonAndItsTakeParts() throws Exception {
        Store.User me = AppHost.signIn("19970000013");
        new AppHost().launch();
        Activity detail = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonDetailActivity.class)
                .putExtra("extra_salon_id", salon.id));
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(detail).contains(salon.title));
        // The native screen lists the salon's first seeded take-part among its Post rows.
        assertTrue(shownPosts(detail).contains(backend.content().takeParts(salon.id, false).get(0).id));
        // On this screen the title bar's right button favourites the salon for the signed-in user.
        detail.findViewById(R.id.titlebar_right_img_btn).performClick();
        AppHost.settle(1000);
        assertTrue(backend.content().salon(salon.id).favs.contains(me.id));
        detail.findViewById(R.id.btn_take_part).performClick();
        AppHost.settle(1000);
        Intent editor = opened(detail, PostEditorActivity.class);
        assertEquals(salon.id, editor.getIntExtra("extra_salon_id", 0));
    }

    @Test
    public void takingPartFromTheHotTabShowsTheNewestTabInNewestOrder() throws Exception {
        Store.User me = AppHost.signIn("19970000015");
        ContentStore.Salon s = backend.content().addSalon(salon.createrId, "两种排序", 0, 4, "", "[]", "[]");
        ContentStore.Post older = backend.content().addPost(s.id, salon.createrId, 1, 0, "[{\"text\":\"早\"}]");
        // Post type 2 with older.id as its parent is an answer to the older take-part, which is
        // what ranks it first on the hot tab.
        backend.content().addPost(s.id, salon.createrId, 2, older.id, "[{\"text\":\"回应\"}]");
        ContentStore.Post newer = backend.content().addPost(s.id, salon.createrId, 1, 0, "[{\"text\":\"晚\"}]");
        new AppHost().launch();
        Activity detail = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonDetailActivity.class)
                .putExtra("extra_salon_id", s.id));
        AppHost.settle(1500);
        detail.findViewById(R.id.latest).performClick();
        AppHost.settle(1500);
        detail.findViewById(R.id.hotest).performClick();
        // Hot order puts the answered older post before the newer one, even though newer was
        // created later.
        assertEquals(Arrays.asList(older.id, newer.id), shownPosts(detail));
        detail.findViewById(R.id.btn_take_part).performClick();
        AppHost.settle(1000);
        Intent write = opened(detail, PostEditorActivity.class);
        // The post is written to the backend before the editor's result is delivered, so the
        // reload that RESULT_OK triggers finds it.
        ContentStore.Post mine = backend.content().addPost(s.id, me.id, 1, 0, "[{\"text\":\"我的\"}]");
        shadowOf(detail).receiveResult(write, Activity.RESULT_OK, null);
        AppHost.settle(1500);
        // After taking part from the hot tab, the list is in newest-first order: mine, then newer,
        // then older.
        assertEquals(Arrays.asList(mine.id, newer.id, older.id), shownPosts(detail));
    }

    private static List<Integer> shownPosts(Activity detail) {
        // Walks the adapter in display order and keeps only Post items, so rows of any other kind
        // are skipped; the list of ids is what the ordering asserts compare.
        ListAdapter posts = ((ListView) detail.findViewById(R.id.salon_detail_post_list)).getAdapter();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < posts.getCount(); i++) {
            if (posts.getItem(i) instanceof Post) {
                shown.add(((Post) posts.getItem(i)).getId());
            }
        }
        return shown;
    }

    @Test
    public void shoppingTapsOnASalonThatFailedToLoadOpenNothingSignedInAndTheGoodsListSignedOut() throws Exception {
        AppHost.signIn("19970000016");
        ContentStore.Salon gone = backend.content().addSalon(salon.createrId, "没了的沙龙", 0, 4, "", "[]", "[]");
        gone.deleted = true;
        new AppHost().launch();
        Activity detail = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), SalonDetailActivity.class)
                .putExtra("extra_salon_id", gone.id));
        AppHost.settle(1500);
        detail.findViewById(R.id.iv_shopping_top).performClick();
        // Signed in, tapping shop on a salon that failed to load starts nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
        Account.setAccount(null);
        detail.findViewById(R.id.iv_shopping_top).performClick();
        // Signed out, the same tap opens the goods list for the salon id the screen was given.
        assertEquals(gone.id, opened(detail, ProductsListActivity.class).getIntExtra("salonId", 0));
    }

    /**
     * Builds the payload the page sends for a take-part menu or edit. The inner object is
     * serialized to a string and stored as a string value, giving for example
     * {"takePartInfo":"{\"id\":7,\"type\":1,...}"} rather than a nested object.
     */
    private static String takePartInfo(ContentStore.Post post) throws Exception {
        JSONObject info = new JSONObject().put("id", post.id).put("type", post.type).put("creater_id", post.createrId)
                .put("salon_id", post.salonId).put("content", post.content);
        return new JSONObject().put("takePartInfo", info.toString()).toString();
    }

    @Test
    public void takingPartIsRefusedPastTheDailyLimitOrWhenTheOwnerLetsNoOneInAndBlockedUsersCannotCommentOrAnswer() throws Exception {
        Store.User me = AppHost.signIn("19970000020");
        // Three take-parts by this user today are enough to hit the daily limit. The take-part
        // button then shows LimitDialog and opens no editor.
        for (int i = 0; i < 3; i++) {
            backend.content().addPost(salon.id, me.id, 1, 0, "[{\"text\":\"今天第" + i + "次\"}]");
        }
        Activity main = new AppHost().launch();
        SalonDetailWebActivity detail = openSalon(main, salon.id);
        detail.findViewById(R.id.btn_take_part).performClick();
        AppHost.settle(1000);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LimitDialog);

        // friend_type 8 on a comment request and friend_type 4 on an answer request each bring up
        // the blocked-by-guest toast instead of a new screen.
        page(detail, "openCommentList", "{\"friend_type\":8,\"takeId\":1}");
        assertEquals("哎呀，你被沙龙嘉宾拉黑，所以无法评论了！", ShadowToast.getTextOfLatestToast());
        page(detail, "publishTakeAnswer", "{\"takePartId\":\"1\",\"friend_type\":4}");
        assertEquals("哎呀，你被沙龙嘉宾拉黑，所以无法回应了！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        Store.User newcomer = AppHost.signIn("19970000021");
        Store.User owner = backend.store().user(salon.createrId);
        // Changing the owner's forbid value to "2" makes a newcomer's take-part tap show the
        // blocked-by-owner toast.
        owner.forbid = "2";
        try {
            SalonDetailWebActivity again = openSalon(main, salon.id);
            again.findViewById(R.id.btn_take_part).performClick();
            AppHost.settle(1000);
            assertEquals("哎呀，你被沙龙主人拉黑，所以无法参与了！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(again).getNextStartedActivity());
        } finally {
            // Restored in finally so that a failed assertion does not leave the owner's forbid
            // value changed.
            owner.forbid = "1";
        }
    }

    @Test
    public void aCommentNeedsTextAndASignedInWriter() throws Exception {
        new AppHost().launch();
        // An empty Account counts as signed out, so tapping write comment opens the login or
        // registration screen.
        Account.setAccount(new Account());
        CommentListActivity screen = (CommentListActivity) new AppHost().start(new Intent(RuntimeEnvironment.getApplication(),
                CommentListActivity.class).putExtra("extra_post_id", backend.content().takeParts(salon.id, false).get(0).id));
        screen.findViewById(R.id.tv_write_comment).performClick();
        assertEquals(LoginOrRegistActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        AppHost.signIn("19970000022");
        screen.findViewById(R.id.tv_write_comment).performClick();
        ((EditText) screen.findViewById(R.id.et_comment)).setText("   ");
        screen.findViewById(R.id.btn_send_comment).performClick();
        AppHost.settle(500);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void localServerServesPageImageAndProxiedApiAndAnswersMissingFiles() throws Exception {
        AppHost.signIn("19900000002");
        new AppHost().launch();
        // Creating the service starts the local server on SocketService.port; the settle gives it
        // time to come up before the first request.
        Robolectric.buildService(SocketService.class).create();
        AppHost.settle(1000);

        String[] page = request("GET", "/dist/index.html?token=t&uid=1&sid=" + salon.id + "&pf=123", null);
        assertEquals("200", page[0]);
        assertTrue(page[1].contains("function jsMethod"));
        String[] image = request("GET", "/dist/img/default_head.png", null);
        assertEquals("200", image[0]);
        // A PNG file starts with one non-ASCII byte followed by "PNG". After UTF-8 decoding, those
        // three letters still sit at index 1.
        assertTrue(image[1].startsWith("PNG", 1));
        // API paths are answered by the local server with backend data, so the salon's title
        // appears in the JSON.
        String[] api = request("POST", "/salon/querySalonById", "salonId=" + salon.id);
        assertTrue(api[1], api[1].contains("\"title\":\"" + salon.title + "\""));
        ContentStore.Post theirs = backend.content().takeParts(salon.id, false).get(0);
        // Sent without a token, the fold is refused with error -10006 and a no-permission message,
        // and the post stays unfolded.
        String refused = request("POST", "/post/fold", "postId=" + theirs.id + "&fold=1")[1];
        assertTrue(refused, refused.contains("\"errorCode\":-10006") && refused.contains("没有权限"));
        assertFalse(backend.content().post(theirs.id).folded);
        assertEquals("404", request("GET", "/dist/missing.js", null)[0]);
        // A path that climbs out of /dist with ../ gets 404, the same as a file that does not
        // exist.
        assertEquals("404", request("GET", "/dist/../../secret.png", null)[0]);
    }

    @Test
    public void commentListPagesWritesAndDeletesCommentsAndTellsTheSalonPage() throws Exception {
        Store.User me = AppHost.signIn("19900000002");
        ContentStore.Post post = backend.content().addPost(salon.id, salon.createrId, 1, 0, "[{\"text\":\"评论我\",\"image\":\"\"}]");
        // 21 comments is one more than the first page holds. The first load shows 20, and the list
        // adds one footer row, hence the count - 1 checks.
        for (int i = 1; i <= 21; i++) {
            backend.content().addComment(post.id, salon.createrId, "第" + i + "条");
        }
        new AppHost().launch();
        final List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // The same receiver listens for both actions, so the order of entries in broadcasts is the
        // order the screen sent them.
        lbm.registerReceiver(receiver, new IntentFilter("RECEIVER_ADD_COMMEND"));
        lbm.registerReceiver(receiver, new IntentFilter("RECEIVER_DELETE_COMMEND"));

        CommentListActivity screen = (CommentListActivity) new AppHost().start(new Intent(RuntimeEnvironment.getApplication(),
                CommentListActivity.class).putExtra("extra_post_id", post.id));
        AppHost.settle(1500);
        ListView list = (ListView) screen.findViewById(R.id.lv_comments);
        assertEquals(20, list.getAdapter().getCount() - 1);
        // Clicking the footer at position 20 loads the next page, which holds the 21st comment.
        list.performItemClick(screen.findViewById(R.id.footer_wrapper), 20, 0);
        AppHost.settle(1500);
        assertEquals(21, list.getAdapter().getCount() - 1);

        screen.findViewById(R.id.tv_write_comment).performClick();
        ((EditText) screen.findViewById(R.id.et_comment)).setText("我也来评论");
        screen.findViewById(R.id.btn_send_comment).performClick();
        AppHost.settle(1500);
        // The new comment is the 22nd, at index 21. The screen sets RESULT_OK and shows it at
        // once.
        assertEquals("我也来评论", backend.content().comments(post.id).get(21).content);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppHost.visibleTexts(screen).contains("我也来评论"));

        ListAdapter adapter = list.getAdapter();
        int mine = -1;
        // Scans every row except the footer for the signed-in user's comment, keeping the last
        // match.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (((Comment) adapter.getItem(i)).getCreater_id() == me.id) mine = i;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, mine, 0);
        // A long press asks for confirmation. OK deletes the comment, bringing the count back to
        // 21.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        AppHost.settle(1500);
        assertEquals(21, backend.content().comments(post.id).size());
        assertEquals(CommentListActivity.RESULT_COMMENTS_DELETED, shadowOf(screen).getResultCode());
        // The result code and deleteCount report one deletion, and the screen broadcast an add
        // followed by a delete.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("deleteCount", 0));
        assertEquals(Arrays.asList("RECEIVER_ADD_COMMEND", "RECEIVER_DELETE_COMMEND"), broadcasts);
    }

    @Test
    public void takePartFromTheSalonWithTextAndPictureThenEditItWhileThePageReloads() throws Exception {
        Store.User me = AppHost.signIn("19970000001");
        // The last argument lists the salon's rules; the editor shows them numbered, e.g. "1.
        // 友善发言", together with the salon title.
        ContentStore.Salon ruled = backend.content().addSalon(salon.createrId, "有规则的沙龙", 0, 4, "", "[]", "[\"友善发言\"]");
        Activity main = new AppHost().launch();
        SalonDetailWebActivity detail = openSalon(main, ruled.id);
        detail.findViewById(R.id.btn_take_part).performClick();
        AppHost.settle(1000);
        Intent write = opened(detail, PostEditorActivity.class);
        PostEditorActivity editor = (PostEditorActivity) new AppHost().start(write);
        String texts = AppHost.visibleTexts(editor);
        assertTrue(texts, texts.contains("1. 友善发言") && texts.contains("有规则的沙龙"));

        ((EditText) editor.findViewById(R.id.post_default_editor)).setText("我来参与");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // Writes a real 40×30 PNG into the cache so that the picked file URI resolves to an image
        // the editor can upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        editor.findViewById(R.id.post_create_content_add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The first item of the add-picture dialog starts a picker for a result, which the test
        // answers with the file URI.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        // The long settle covers both the image upload and the post creation.
        AppHost.settle(3000);

        ContentStore.Post mine = backend.content().postsBy(me.id).get(0);
        assertEquals(ruled.id, mine.salonId);
        assertTrue(mine.content, mine.content.contains("我来参与"));
        // The stored content holds the uploaded image key in its "image" field; the regex takes
        // the first such key out of the JSON text.
        String key = mine.content.replaceAll(".*\"image\":\"([^\"]+)\".*", "$1");
        assertTrue(mine.content, backend.store().upload(key) != null);
        String[] served = request("GET", "/" + key, null);
        assertEquals("200", served[0]);
        // The local server serves the uploaded bytes at "/" + key. Both sides are decoded as UTF-8
        // the same way, so equal bytes compare equal.
        assertEquals(new String(backend.store().upload(key), StandardCharsets.UTF_8), served[1]);
        assertTrue(editor.isFinishing());
        shadowOf(detail).receiveResult(write, shadowOf(editor).getResultCode(), null);
        // Handing the editor's result back to the detail screen makes it tell the page to refresh
        // its take-parts with "1".
        assertEquals("jsMethod(\"refreshInvolve\",\"1\")", lastJs(detail));
        assertTrue(request("POST", "/post/queryPostsBySalonId", "salonId=" + ruled.id)[1].contains("我来参与"));

        page(detail, "editTakePart", takePartInfo(mine));
        PostEditorActivity editing = (PostEditorActivity) new AppHost().start(opened(detail, PostEditorActivity.class));
        // In edit mode the text sits inside the content editor rather than the default editor, so
        // it is found by its text.
        EditText text = (EditText) findText(editing.findViewById(R.id.post_content_editor), "我来参与");
        text.setText("我改了参与");
        editing.findViewById(R.id.titlebar_right_text_btn).performClick();
        AppHost.settle(2000);
        assertTrue(backend.content().post(mine.id).content.contains("我改了参与"));
        // Saving an edit changes the same post instead of adding one, so the user still has
        // exactly one post.
        assertEquals(1, backend.content().postsBy(me.id).size());
    }

    @Test
    public void foldedTakePartsPageUnfoldAndKeepEachAnswerTyped() throws Exception {
        Store.User owner = AppHost.signIn("19970000002");
        ContentStore.Salon mySalon = backend.content().addSalon(owner.id, "我的沙龙", 0, 4, "", "[]", "[]");
        List<ContentStore.Post> folded = new ArrayList<>();
        // 21 posts marked folded fill one 20-post page and spill one post onto a second page.
        for (int i = 0; i < 21; i++) {
            ContentStore.Post p = backend.content().addPost(mySalon.id, salon.createrId, 1, 0, "[{\"text\":\"折叠" + i + "\"}]");
            p.folded = true;
            folded.add(p);
        }
        new AppHost().launch();
        FoldedPostsActivity screen = (FoldedPostsActivity) new AppHost().start(new Intent(RuntimeEnvironment.getApplication(),
                FoldedPostsActivity.class).putExtra("salon_id", mySalon.id).putExtra("is_owner", true));
        AppHost.settle(1500);
        ListView list = (ListView) screen.findViewById(R.id.lv_folded);
        assertEquals(20, list.getAdapter().getCount() - 1);
        list.performItemClick(screen.findViewById(R.id.footer_wrapper), 20, 0);
        AppHost.settle(1500);
        assertEquals(21, list.getAdapter().getCount() - 1);

        // Row views are built straight from the adapter, and their reply buttons drive the
        // screen's single shared reply box.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.tv_post_reply).performClick();
        EditText input = (EditText) screen.findViewById(R.id.et_reply);
        input.setText("先回第一条");
        second.findViewById(R.id.tv_post_reply).performClick();
        // Each post keeps its own reply draft. Switching to the second post shows its empty draft,
        // and switching back restores the first post's text.
        assertEquals("", input.getText().toString());
        first.findViewById(R.id.tv_post_reply).performClick();
        assertEquals("先回第一条", input.getText().toString());
        screen.findViewById(R.id.btn_reply_send).performClick();
        AppHost.settle(1500);
        Post top = (Post) list.getAdapter().getItem(0);
        // The reply is stored as an answer to the first row's post; the regex takes the text field
        // out of its JSON content.
        assertEquals("先回第一条", backend.content().answers(top.getId()).get(0).content.replaceAll(".*\"text\":\"([^\"]*)\".*", "$1"));

        first.findViewById(R.id.tv_post_more).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "取消折叠");
        AppHost.settle(1500);
        assertFalse(backend.content().post(top.getId()).folded);
        // Unfolding removes the post from this list, leaving 20 rows plus the footer, and sets
        // RESULT_OK for the caller.
        assertEquals(20, list.getAdapter().getCount() - 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void whoFavouritedASalonIsListedAPageAtATime() throws Exception {
        AppHost.signIn("19970000003");
        ContentStore.Salon s = backend.content().addSalon(salon.createrId, "收藏很多的沙龙", 0, 4, "", "[]", "[]");
        for (int i = 0; i < 25; i++) {
            // Registers 25 distinct users, each with a four-digit zero-padded suffix, and adds
            // each one to the salon's favs.
            s.favs.add(backend.store().register("1997100" + String.format("%04d", i), "123456", "收藏者" + i).id);
        }
        new AppHost().launch();
        Activity screen = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserFavListActivity.class)
                .putExtra("EXTRA_FAV_SALON_ID", s.id).putExtra("EXTRA_FAV_SALON_ID_COUNT", 25));
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(screen).contains("25人收藏了这个沙龙"));
        ListView list = (ListView) screen.findViewById(R.id.friend_list);
        // The first page holds 20 favouriters. Scrolling to the end loads the remaining 5 in the
        // order they favourited.
        assertEquals(20, list.getAdapter().getCount());
        scrollToEnd(list);
        AppHost.settle(1500);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("收藏者0", ((UserInfoDetail) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 24, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping the last row opens that user's detail screen with the row's user id.
        assertEquals(((UserInfoDetail) list.getAdapter().getItem(24)).getId(), opened.getIntExtra("extra_user_id", 0));
    }

    @Test
    public void imageViewerShowsThePicturesFromTheChosenOneAndCloses() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png"));
        Activity viewer = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("EXTRA_IMAGE_URL_ARR", urls).putExtra("EXTRA_IMAGE_INDEX", 1));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_images);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager starts on the chosen index, and the counter is one-based, so index 1 of 3
        // reads "2/3".
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppHost.visibleTexts(viewer).contains("2/3"));
        // Tapping a picture closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Opens a salon as its card on the home feed does, and follows to the screen that shows it. */
    private static SalonDetailWebActivity openSalon(Activity main, int salonId) throws Exception {
        SalonDetailFragment page = new SalonDetailFragment();
        Bundle args = new Bundle();
        args.putInt("extra_salon_id", salonId);
        page.setArguments(args);
        // The app answers this event by starting the screen that hosts the fragment, and follow()
        // returns that screen.
        EventBus.getDefault().post(new OpenFragmentEvent(page));
        return (SalonDetailWebActivity) new AppHost().follow(main);
    }

    /** Calls the app from the page, as its script's window.linglong.callAndroid(name, json) does. */
    private static void page(Activity screen, String name, String json) {
        WebView view = (WebView) screen.findViewById(R.id.xWalkView);
        // The app registers its bridge on the web view under this name, and its invoke receives a
        // method name and a JSON array of arguments.
        XWalkView.Bridge bridge = (XWalkView.Bridge) shadowOf(view).getJavascriptInterface("__xwalk_bridge_linglong");
        // Both arguments travel as strings in the array, so json is passed as text and not as a
        // nested object.
        bridge.invoke("callAndroid", new JSONArray().put(name).put(json).toString());
        // Lets the handler, and anything it posts to the main looper, run before the caller checks
        // results.
        AppHost.settle(300);
    }

    /** The last call the app made into the page's script. */
    private static String lastJs(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.xWalkView)).getLastEvaluatedJavascript();
    }

    /** The screen the given one opened last, which must be of the given class. */
    private static Intent opened(Activity screen, Class<?> type) {
        // Takes the oldest start not yet read from the screen's queue, so repeated calls walk
        // through starts in order. It then asserts the target class name.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void scrollToEnd(ListView list) {
        int count = list.getAdapter().getCount();
        // Jumps to the last row, then calls the list's scroll listener by hand as a scroll would.
        list.setSelection(count - 1);
        AppHost.settle(100);
        // Reports the last five rows as visible, e.g. with 20 rows first=15, visible=5, total=20,
        // then an idle scroll state; the fav-list test relies on this to fetch the next page.
        shadowOf(list).getOnScrollListener().onScroll(list, count - 5, 5, count);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose text equals the given
     * string, or null if none does.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Unlike findText it does not stop at the first match. It clicks every TextView in the tree
     * whose text equals the string.
     */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Sends a request to the app's local server from another thread while the app's main looper runs. */
    private static String[] request(final String method, final String path, final String body) throws Exception {
        // The connection runs on its own thread because the server's work needs the main looper,
        // which only this thread can pump.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            Future<String[]> answer = pool.submit(new Callable<String[]>() {
                @Override
                public String[] call() throws Exception {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SocketService.port + path).openConnection();
                    c.setRequestMethod(method);
                    // A hung server ends the read after 10 seconds instead of blocking the worker
                    // forever.
                    c.setReadTimeout(10000);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = c.getResponseCode();
                    // Below 400 the body comes from the input stream, otherwise from the error
                    // stream. If the error stream is null, the body is left empty.
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        // Copies until read returns -1 at end of stream.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bytes.write(buf, 0, n);
                        }
                    }
                    // Returns the status code as text at index 0 and the UTF-8 decoded body at
                    // index 1.
                    return new String[]{String.valueOf(code), new String(bytes.toByteArray(), StandardCharsets.UTF_8)};
                }
            });
            // Pumps the main looper in 100 ms steps, at most 100 times, so the server can answer
            // while the request waits. get() then returns the answer or rethrows the worker's
            // failure.
            for (int i = 0; i < 100 && !answer.isDone(); i++) {
                AppHost.settle(100);
            }
            return answer.get();
        } finally {
            // Interrupts the worker if it is still running, so no request thread outlives the
            // call.
            pool.shutdownNow();
        }
    }
}
