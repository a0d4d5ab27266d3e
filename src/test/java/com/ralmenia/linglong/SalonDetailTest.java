package com.ralmenia.linglong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.net.Uri;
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
import com.ralmenia.linglong.app.PostEditorActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.app.UserFavListActivity;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Comment;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.model.UserInfoDetail;
import com.ralmenia.linglong.service.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: salon detail, taking part, comments, folded take-parts, the local web server. */
@RunWith(RobolectricTestRunner.class)
public class SalonDetailTest {
    private BackendServer backend;
    private ContentStore.Salon salon;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
        salon = backend.content().salons(0).get(0);
    }

    @Test
    public void localServerServesPageImageAndProxiedApiAndAnswersMissingFiles() throws Exception {
        AppHost.signIn("19900000002");
        new AppHost().launch();
        Robolectric.buildService(SocketService.class).create();
        AppHost.settle(1000);

        String[] page = request("GET", "/dist/index.html?token=t&uid=1&sid=" + salon.id + "&pf=123", null);
        assertEquals("200", page[0]);
        assertTrue(page[1].contains("function jsMethod"));
        String[] image = request("GET", "/dist/img/default_head.png", null);
        assertEquals("200", image[0]);
        assertTrue(image[1].startsWith("PNG", 1));
        String[] api = request("POST", "/salon/querySalonById", "salonId=" + salon.id);
        assertTrue(api[1], api[1].contains("\"title\":\"" + salon.title + "\""));
        assertEquals("404", request("GET", "/dist/missing.js", null)[0]);
        assertEquals("404", request("GET", "/dist/../../secret.png", null)[0]);
    }

    @Test
    public void commentListPagesWritesAndDeletesCommentsAndTellsTheSalonPage() throws Exception {
        Store.User me = AppHost.signIn("19900000002");
        ContentStore.Post post = backend.content().addPost(salon.id, salon.createrId, 1, 0, "[{\"text\":\"评论我\",\"image\":\"\"}]");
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
        lbm.registerReceiver(receiver, new IntentFilter("RECEIVER_ADD_COMMEND"));
        lbm.registerReceiver(receiver, new IntentFilter("RECEIVER_DELETE_COMMEND"));

        CommentListActivity screen = (CommentListActivity) new AppHost().start(new Intent(RuntimeEnvironment.getApplication(),
                CommentListActivity.class).putExtra("extra_post_id", post.id));
        AppHost.settle(1500);
        ListView list = (ListView) screen.findViewById(R.id.lv_comments);
        assertEquals(20, list.getAdapter().getCount() - 1);
        list.performItemClick(screen.findViewById(R.id.footer_wrapper), 20, 0);
        AppHost.settle(1500);
        assertEquals(21, list.getAdapter().getCount() - 1);

        screen.findViewById(R.id.tv_write_comment).performClick();
        ((EditText) screen.findViewById(R.id.et_comment)).setText("我也来评论");
        screen.findViewById(R.id.btn_send_comment).performClick();
        AppHost.settle(1500);
        assertEquals("我也来评论", backend.content().comments(post.id).get(21).content);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(AppHost.visibleTexts(screen).contains("我也来评论"));

        ListAdapter adapter = list.getAdapter();
        int mine = -1;
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (((Comment) adapter.getItem(i)).getCreater_id() == me.id) mine = i;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, mine, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
        AppHost.settle(1500);
        assertEquals(21, backend.content().comments(post.id).size());
        assertEquals(20, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("deleteCount", 0));
        assertEquals(Arrays.asList("RECEIVER_ADD_COMMEND", "RECEIVER_DELETE_COMMEND"), broadcasts);
    }

    @Test
    public void takePartWithTextAndPictureShowsTheRulesAndAddsTheTakePart() throws Exception {
        Store.User me = AppHost.signIn("19970000001");
        new AppHost().launch();
        Context app = RuntimeEnvironment.getApplication();
        PostEditorActivity editor = (PostEditorActivity) new AppHost().start(new Intent(app, PostEditorActivity.class)
                .putExtra("extra_salon_id", salon.id).putExtra("EXTRA_RULES", "[\"友善发言\"]")
                .putExtra("extra_post_type", 1).putExtra("EXTRA_TITLE", salon.title));
        assertTrue(AppHost.visibleTexts(editor).contains("1. 友善发言"));

        ((EditText) editor.findViewById(R.id.post_default_editor)).setText("我来参与");
        File picture = new File(app.getCacheDir(), "picked.png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "png", picture);
        editor.findViewById(R.id.post_create_content_add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        editor.findViewById(R.id.titlebar_right_text_btn).performClick();
        AppHost.settle(3000);

        ContentStore.Post mine = backend.content().postsBy(me.id).get(0);
        assertEquals(salon.id, mine.salonId);
        assertTrue(mine.content, mine.content.contains("我来参与"));
        String key = mine.content.replaceAll(".*\"image\":\"([^\"]+)\".*", "$1");
        assertTrue(mine.content, backend.store().upload(key) != null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void foldedTakePartsPageUnfoldAndKeepEachAnswerTyped() throws Exception {
        Store.User owner = AppHost.signIn("19970000002");
        ContentStore.Salon mySalon = backend.content().addSalon(owner.id, "我的沙龙", 0, 4, "", "[]", "[]");
        List<ContentStore.Post> folded = new ArrayList<>();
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

        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        first.findViewById(R.id.tv_post_reply).performClick();
        EditText input = (EditText) screen.findViewById(R.id.et_reply);
        input.setText("先回第一条");
        second.findViewById(R.id.tv_post_reply).performClick();
        assertEquals("", input.getText().toString());
        first.findViewById(R.id.tv_post_reply).performClick();
        assertEquals("先回第一条", input.getText().toString());
        screen.findViewById(R.id.btn_reply_send).performClick();
        AppHost.settle(1500);
        Post top = (Post) list.getAdapter().getItem(0);
        assertEquals("先回第一条", backend.content().answers(top.getId()).get(0).content.replaceAll(".*\"text\":\"([^\"]*)\".*", "$1"));

        first.findViewById(R.id.tv_post_more).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "取消折叠");
        AppHost.settle(1500);
        assertFalse(backend.content().post(top.getId()).folded);
        assertEquals(20, list.getAdapter().getCount() - 1);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void whoFavouritedASalonIsListedAPageAtATime() throws Exception {
        AppHost.signIn("19970000003");
        ContentStore.Salon s = backend.content().addSalon(salon.createrId, "收藏很多的沙龙", 0, 4, "", "[]", "[]");
        for (int i = 0; i < 25; i++) {
            s.favs.add(backend.store().register("1997100" + String.format("%04d", i), "123456", "收藏者" + i).id);
        }
        new AppHost().launch();
        Activity screen = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), UserFavListActivity.class)
                .putExtra("EXTRA_FAV_SALON_ID", s.id).putExtra("EXTRA_FAV_SALON_ID_COUNT", 25));
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(screen).contains("25人收藏了这个沙龙"));
        ListView list = (ListView) screen.findViewById(R.id.friend_list);
        assertEquals(20, list.getAdapter().getCount());
        scrollToEnd(list);
        AppHost.settle(1500);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("收藏者0", ((UserInfoDetail) list.getAdapter().getItem(0)).getName());
        list.performItemClick(null, 24, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((UserInfoDetail) list.getAdapter().getItem(24)).getId(), opened.getIntExtra("extra_user_id", 0));
    }

    @Test
    public void imageViewerShowsThePicturesFromTheChosenOneAndCloses() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png"));
        Activity viewer = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("EXTRA_IMAGE_URL_ARR", urls).putExtra("EXTRA_IMAGE_INDEX", 1));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_images);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppHost.visibleTexts(viewer).contains("2/3"));
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    private static void scrollToEnd(ListView list) {
        int count = list.getAdapter().getCount();
        list.setSelection(count - 1);
        AppHost.settle(100);
        shadowOf(list).getOnScrollListener().onScroll(list, count - 5, 5, count);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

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
        ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            Future<String[]> answer = pool.submit(new Callable<String[]>() {
                @Override
                public String[] call() throws Exception {
                    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + SocketService.port + path).openConnection();
                    c.setRequestMethod(method);
                    c.setReadTimeout(10000);
                    if (body != null) {
                        c.setDoOutput(true);
                        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = c.getResponseCode();
                    InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bytes.write(buf, 0, n);
                        }
                    }
                    return new String[]{String.valueOf(code), new String(bytes.toByteArray(), StandardCharsets.UTF_8)};
                }
            });
            for (int i = 0; i < 100 && !answer.isDone(); i++) {
                AppHost.settle(100);
            }
            return answer.get();
        } finally {
            pool.shutdownNow();
        }
    }
}
