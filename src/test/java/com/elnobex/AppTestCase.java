/*
 * Base class for Robolectric tests of the app. Before each test a new local server is started from
 * the JSON stub file on StandInServer.PORT. After each test the server is stopped and the static
 * state the app keeps between calls is cleared. The helpers drive the paused main looper:
 * waitUntil pumps it until a condition holds, follow opens the activity another one launched,
 * runStartedServices runs queued services by hand, and texts collects what a view tree shows.
 */
package com.elnobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import com.elnobex.core.FileManagerService;
import com.elnobex.core.UpdateService;
import com.elnobex.core.auth.LoginManager;
import com.elnobex.core.push.PushNotificationSingleton;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.update.UpdateContentSingleton;
import com.elnobex.libraries.appdoitpush.gcm.NotificationHelper;
import com.elnobex.ui.home.HomeActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server holding stubs/standin-data.json, and lets the
 * app's background tasks finish while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    /**
     * Created anew by startServer before each test and stopped in stopServer.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(new File("stubs/standin-data.json")).start(StandInServer.PORT);
    }

    /** A new process starts the app's singletons afresh; the tests share one, so each test lets them go. */
    @After
    public void stopServer() throws Exception {
        server.stop();
        // Dropping the ORMLite helper makes the next test open its own.
        OpenHelperManager.setHelper(null);
        HomeActivity.trackLogPending = false;
        for (Class<?> type : new Class<?>[]{PushNotificationSingleton.class, NotificationHelper.class, LoginManager.class,
                FileManagerService.class, TrackingSingleton.class, UpdateContentSingleton.class, UpdateService.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static, non-final, object-typed fields are reset, because final fields
                // can't be set this way and primitives can't hold null.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The deadline uses wall time, because in paused mode the looper clock moves only through
        // idleFor.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each turn moves the looper clock 20 ms and runs the tasks that are due, then
                // sleeps 20 ms so background threads can progress and post their results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            // Assertion and runtime errors pass through unchanged, while checked exceptions from
            // the condition are wrapped in a RuntimeException.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A last idle runs whatever the final background step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given activity started last, and makes it visible. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent, or one for another class, fails the test and names what was started
        // instead.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        // setup takes the new activity through its lifecycle until it is visible.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs every service the app started since the last call, as the system would; returns their classes. */
    @SuppressWarnings("unchecked")
    public static List<Class<?>> runStartedServices() throws Exception {
        List<Class<?>> ran = new ArrayList<>();
        // Each started service is taken off the queue once, so a service started while another
        // runs is also run by this loop.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                // IntentServices get handleIntent, which runs onHandleIntent on this thread. Other
                // services get one onStartCommand with flags 0 and start id 1.
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
            } else {
                Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
            }
            ran.add(type);
        }
        return ran;
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, and each parent's text comes before its children's, depth
        // first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
