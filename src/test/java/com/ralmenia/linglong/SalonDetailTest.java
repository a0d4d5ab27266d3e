package com.ralmenia.linglong;

import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.ContentStore;
import com.ralmenia.linglong.host.AppHost;
import com.ralmenia.linglong.service.SocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
