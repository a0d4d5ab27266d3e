// Host harness: runs the app under Robolectric the way Android would (launcher intent, started
// activities followed, services started, downloads done, main looper run until the screen
// settles), against the backend stand-in.
package com.ralmenia.linglong.host;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.backend.BackendServer;
import com.ralmenia.linglong.backend.Store;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.UserInfoDetail;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    private static BackendServer backend;
    /** The screens started since the last launch(). */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();
    /** When (real time) each enqueued download was first seen: a download takes a moment, as on a device. */
    private static final Map<DownloadManager.Request, Long> ENQUEUED = new WeakHashMap<>();

    /** Starts the backend stand-in once and points the app's API, image and chat hosts at it (before the app starts). */
    public static synchronized BackendServer startBackend() {
        if (backend == null) {
            backend = BackendServer.start();
            System.setProperty("linglong.baseUrl", backend.baseUrl());
            System.setProperty("linglong.imageBaseUrl", backend.imageUrl());
            System.setProperty("easemob.server", backend.baseUrl());
        }
        return backend;
    }

    /**
     * Registers an account with the given phone on the backend stand-in (or logs the existing one in
     * again) and makes it the app's signed-in account, as a login would. Call before launch().
     */
    public static Store.User signIn(String phone) {
        Store store = startBackend().store();
        Store.User user = store.findByPhone(phone);
        if (user == null) {
            user = store.register(phone, Store.DEFAULT_PASSWORD, null);
        } else {
            store.issueToken(user);
        }
        Account account = new Account();
        account.setUserid(user.id);
        account.setToken(user.token);
        account.setUuid(user.uuid);
        Gson gson = new Gson();
        account.setInfo(gson.fromJson(gson.toJson(store.infoFor(user, user)), UserInfoDetail.class));
        Account.setAccount(account);
        return user;
    }

    /**
     * Starts the manifest's launcher activity and follows the screens it opens until they settle.
     * The app starts afresh: the screens of earlier starts are finishing, so none of them still
     * acts on the app's events.
     */
    public Activity launch() throws ClassNotFoundException {
        for (ActivityController<? extends Activity> screen : STARTED) {
            screen.get().finish();
        }
        STARTED.clear();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        main.setComponent(new ComponentName(pkg, found.get(0).activityInfo.name));
        return follow(start(main));
    }

    /** Starts the activity an intent names. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(screen);
        return screen.get();
    }

    /** Closes the screens started since the last launch(), as leaving the app would; call it before the test ends. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : STARTED) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /** Runs the main looper and, each time the top screen opens another, opens that one too. */
    public Activity follow(Activity current) throws ClassNotFoundException {
        for (int round = 0; round < 20; round++) {
            settle(3000);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                return current;
            }
            current = start(next);
        }
        return current;
    }

    /**
     * Runs the main looper for the given app time, letting network answers arrive meanwhile; the
     * services the app starts and the downloads it enqueues meanwhile are run as Android would.
     */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            startServices();
            runDownloads();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            awaitRequests();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (5 s at most) until the app's API requests in flight have been answered and their
     * answers handed to the app, running the main looper meanwhile without moving its clock: the
     * network takes no app time, however slow the machine is.
     */
    private static void awaitRequests() {
        long deadline = System.currentTimeMillis() + 5000;
        while (requestsInFlight() > 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static int requestsInFlight() {
        LinglongApplication app = LinglongApplication.getInstance();
        if (app == null) {
            return 0;
        }
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(app.getRequestQueue());
            synchronized (requests) {
                return requests.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates each service the app has asked to start since the last call and hands it its intent. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + intent.getComponent(), e);
            }
        }
    }

    /**
     * Does the downloads the app has enqueued since the last call, as Android's download service
     * would: each URL is fetched into its destination file, then ACTION_DOWNLOAD_COMPLETE is
     * broadcast with its id (the download failed where the URL answers an error). Each is done
     * 200 ms (real time) after it was first seen, so that the app, which often listens for the
     * broadcast just after it enqueues, is listening by then.
     */
    private static void runDownloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < downloads.getRequestCount(); id++) {
            DownloadManager.Request enqueued = downloads.getRequest(id);
            ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
            if (request.getStatus() != 0) {
                continue;
            }
            Long seen = ENQUEUED.get(enqueued);
            if (seen == null) {
                ENQUEUED.put(enqueued, System.currentTimeMillis());
                continue;
            } else if (System.currentTimeMillis() - seen < 200) {
                continue;
            }
            int status = DownloadManager.STATUS_FAILED;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                if (connection.getResponseCode() < 400) {
                    File file = new File(request.getDestination().getPath());
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    status = DownloadManager.STATUS_SUCCESSFUL;
                }
            } catch (IOException e) {
                // the download failed
            }
            request.setStatus(status);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** The texts of the visible text views of a screen, one a line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
