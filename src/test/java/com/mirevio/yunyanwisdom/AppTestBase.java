package com.mirevio.yunyanwisdom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.mirevio.yunyanwisdom.fragment.InputBottomFragment;
import com.mirevio.yunyanwisdom.fragment.LoadingDialog;
import com.mirevio.yunyanwisdom.fragment.MineFragment;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.mirevio.yunyanwisdom.utils.SharedPreferencesUtils;
import com.mirevio.yunyanwisdom.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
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
        reset(SharedPreferencesUtils.class, "sInstance");
        // Screens of earlier tests stay registered on the default bus; each test gets a new one.
        reset(EventBus.class, "defaultInstance");
        reset(LoadingDialog.class, "sDialog");
        // Glide and its disk cache are process singletons; a new app start gets new ones for its own cache dir.
        reset(Glide.class, "glide");
        reset(DiskLruCacheWrapper.class, "wrapper");
    }

    protected static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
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

    /** What WeChat delivers to the app's entry activity: the SDK's own answer bundle, as it signs it. */
    protected static WXEntryActivity weChatDelivers(BaseResp resp) {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 638058496;
        Intent intent = new Intent().setClassName("com.mirevio.yunyanwisdom", WXEntryActivity.class.getName()).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** Turns the main looper until the app's client has no request in flight, then lets the last answers in. */
    protected static void settle() throws Exception {
        Field client = HttpUtils.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(HttpUtils.getInstance())).dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The share records list the item so many times, once the reports (which nobody waits for) reach the server. */
    protected static void assertShareRecords(MainActivity main, String title, int count) throws Exception {
        settle();
        Intent records = new Intent(main, CollectionActivity.class).putExtra("tag", 1);
        RecyclerView shared = Robolectric.buildActivity(CollectionActivity.class, records).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> shared.getChildCount() == count);
        for (int i = 0; i < count; i++) {
            assertEquals(title, text(shared.getChildAt(i), R.id.tv_title));
        }
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Takes the step while the backend's port gives every request this raw HTTP answer (none: hangs up); then a fresh backend serves. */
    protected static void whileTheServerAnswers(String raw, Step step) throws Exception {
        int port = server.port();
        server.stop();
        try (ServerSocket socket = new ServerSocket()) {
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket call = socket.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(call.getInputStream(), StandardCharsets.UTF_8));
                        long body = 0;
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            body = line.toLowerCase().startsWith("content-length:") ? Long.parseLong(line.substring(15).trim()) : body;
                        }
                        while (body > 0) {
                            body -= in.skip(body);
                        }
                        call.getOutputStream().write(raw.getBytes(StandardCharsets.UTF_8));
                    } catch (IOException closed) {
                        // the step is over, or the app hung up
                    }
                }
            }).start();
            step.run();
        } finally {
            server = BackendServer.start(port);
        }
    }

    protected static <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        return controller.get();
    }

    /** Sets up the activity the screen started, after checking it is the expected one. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    protected static View mine(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    /** The input dialog (InputBottomFragment) that a tap on the screen has just opened. */
    protected static Dialog inputDialog(FragmentActivity screen) {
        shadowOf(screen.getMainLooper()).idle();
        return ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(InputBottomFragment.class.getName())).getDialog();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What a pull on the list does: the layout shows its spinner and tells its listener. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A small real picture, as the album or the camera would leave it. */
    protected static File picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
