/*
 * Walks through the app's first run as a user would: the splash screen, any permission prompt
 * answered with allow, the tutorial pages and then the home screen. After each step it waits on
 * the paused main looper. show prints every visible text in the window and writes a PNG of it.
 * Services the splash screen started are run by hand before the tutorial is opened.
 */
package com.elnobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.splashscreen.SplashscreenActivity;
import com.elnobex.ui.tutorial.TutorialActivity;
import com.mobilesrepublic.qnet.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command's host part, not a test (the test command leaves it out): it starts the app in
 * Robolectric with the stand-in server as a user starts it, prints what each screen shows and saves
 * a PNG of each under target/. Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        show("splash", splash);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // A null request means the splash screen asked for no permission, and the run goes
        // straight to waiting.
        if (asked != null) {
            System.out.println("permission prompt: " + Arrays.toString(asked.requestedPermissions) + " -> allow");
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
            // The result array holds one PERMISSION_GRANTED per requested permission, matching the
            // grant made just above.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // Waits for the splash screen to finish before looking for the activity it started.
        waitUntil(splash::isFinishing);
        runStartedServices();

        TutorialActivity tutorial = follow(splash, TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        // Each page is selected in turn and captured, giving one PNG per tutorial page, numbered
        // from 1.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            show("tutorial-" + (page + 1), tutorial);
        }
        tutorial.findViewById(R.id.tutorial_enter).performClick();

        final HomeActivity home = follow(tutorial, HomeActivity.class);
        // Home counts as loaded once its top title has any text.
        waitUntil(() -> ((TextView) home.findViewById(R.id.home_top_title)).length() > 0);
        show("home", home);
    }

    private static void show(String name, Activity activity) throws Exception {
        // Half a second of looper time lets pending layout and posted work settle before the
        // capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts(root)) {
            System.out.println("   " + text);
        }
        // The bitmap matches the decor view's laid-out size, which follows from the w360dp-h720dp
        // qualifier.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Files go to target/start-<name>.png at full PNG quality, and the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
