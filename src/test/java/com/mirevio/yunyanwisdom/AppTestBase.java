package com.mirevio.yunyanwisdom;

import android.app.Activity;
import android.os.Looper;

import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in on the port the tests point the app at, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(URI.create(System.getProperty("yunyan.api.base")).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshPreferences() throws Exception {
        // The singleton keeps the previous test's application; each test starts as a fresh install.
        Field instance = SharedPreferencesUtils.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Screens of earlier tests stay registered on the default bus; each test gets a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Opens the main screen and logs in through the login screen's own call, as a user would. */
    protected static MainActivity loggedInMain(String mobile, String password) throws Exception {
        MainActivity main = start(MainActivity.class);
        LoginUtils.loginToPassword(start(LoginActivity.class), mobile, password);
        waitFor(() -> YunYanWisdomApplication.getInstance().mToken != null);
        return main;
    }

    /** Turns the main looper until the condition holds, as okhttp's answers arrive from other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }
}
