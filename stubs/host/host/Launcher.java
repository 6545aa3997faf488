/*
 * Stand-in for the Android device that hosts the app: starts the backend stand-in, points the app
 * at it, opens the app's launcher activity under Robolectric, keeps the main looper turning for a
 * few seconds and prints the texts the screen shows. The app's preferences are kept in a file
 * between runs, as a device keeps them, so a second run is no longer the first.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.GuideActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import backend.BackendServer;

public class Launcher {

    /** The app's own preferences file (SharedPreferencesUtils). */
    private static final String PREFS = "mirevio_yunyanwisdom";
    private static final File DATA = new File(System.getProperty("host.data", "target/host-data.properties"));

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = BackendServer.start(port);
        System.setProperty("yunyan.api.base", "http://127.0.0.1:" + port + "/api/");
        System.setProperty("yunyan.wechat.base", "http://127.0.0.1:" + port + "/");
        Result result = JUnitCore.runClasses(Screen.class);
        server.stop();
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
            System.exit(1);
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void show() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            load(prefs);
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(app, info.activityInfo.name);
            // Follow the activities the app starts on its own, as the device would.
            while (intent != null && intent.getComponent() != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                turn(3000);
                if (!activity.isFinishing()) {
                    System.out.println("== " + activity.getClass().getSimpleName());
                    print(activity.getWindow().getDecorView());
                    if (activity instanceof GuideActivity) {
                        leaveGuide(activity.getWindow().getDecorView());
                        turn(500);
                    }
                }
                // The next screen is followed only when the current one finishes, so an activity
                // started by a screen that stays open is never shown here, though a device would
                // bring it to the front.
                intent = activity.isFinishing() ? Shadows.shadowOf(activity).getNextStartedActivity() : null;
            }
            save(prefs);
        }

        /** A person at the device pages through the guide and taps its last picture. */
        private static void leaveGuide(View content) {
            ViewPager pager = find(content, ViewPager.class);
            System.out.println("(the guide has " + pager.getAdapter().getCount() + " pages; paging to the last and tapping it)");
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView image = find(pager.getChildAt(i), ImageView.class);
                if (image.hasOnClickListeners()) {
                    image.performClick();
                }
            }
        }

        private static <T extends View> T find(View view, Class<T> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private static void turn(long millis) throws InterruptedException {
            for (long waited = 0; waited < millis; waited += 100) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }

        private static void print(View view) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private static void load(SharedPreferences prefs) throws IOException {
            if (!DATA.exists()) {
                return;
            }
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(DATA)) {
                saved.load(in);
            }
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : saved.stringPropertyNames()) {
                String value = saved.getProperty(key);
                // Only true and false come back typed: a preference stored as an int, long or
                // float is restored as a string, and a string that reads true or false comes back
                // as a boolean, whereas a device keeps each preference's own type between runs.
                if (value.equals("true") || value.equals("false")) {
                    editor.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    editor.putString(key, value);
                }
            }
            editor.commit();
        }

        private static void save(SharedPreferences prefs) throws IOException {
            Properties saved = new Properties();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                saved.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            DATA.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(DATA)) {
                saved.store(out, "app preferences kept by the host");
            }
        }
    }
}
