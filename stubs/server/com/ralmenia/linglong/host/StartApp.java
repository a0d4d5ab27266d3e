// The start command (README): runs the app in its host, Robolectric, against the backend stand-in,
// then prints the screen it reached and saves a screenshot under target/.
package com.ralmenia.linglong.host;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startBackend() {
        AppHost.startBackend();
    }

    @Test
    public void start() throws Exception {
        Activity screen = new AppHost().launch();
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Visible texts:\n" + AppHost.visibleTexts(screen));
        System.out.println("Screenshot: " + AppHost.screenshot(screen, "start").getAbsolutePath());
    }
}
