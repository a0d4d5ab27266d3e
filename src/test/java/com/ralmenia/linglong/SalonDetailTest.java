package com.ralmenia.linglong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralmenia.linglong.app.CommentListActivity;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.model.Comment;
import com.ralmenia.linglong.service.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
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

import static org.junit.Assert.assertEquals;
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
