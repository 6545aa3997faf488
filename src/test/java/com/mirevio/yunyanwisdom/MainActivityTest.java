/*
 * Robolectric tests of the app's entry flow and main screen, each starting from AppTestBase's
 * fresh preferences, bus and backend. They cover the guide shown on first run and skipped later,
 * the bottom tabs kept in step with the pager, the double back press that exits, the home tab
 * filled from the backend, and silent login with a saved token. That last test calls startAgain to
 * imitate a later launch. It then checks that the mine tab shows the user's name whether the login
 * answer arrives before or after the tab exists.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.mirevio.yunyanwisdom.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideUntilItsLastPageIsTapped() {
        GuideActivity guide = start(GuideActivity.class);
        assertFalse(guide.isFinishing());
        // first searches the decor view depth-first, so the pager is found without knowing its id.
        ViewPager pager = first(guide.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // Only page images that have a click listener are tapped, so the loop need not know which
        // child holds the last page.
        pager.setCurrentItem(2, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.guide_image_view);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        assertTrue(guide.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SharedPreferencesUtils.getInstance().isFirstRun());
    }

    @Test
    public void laterRunsGoStraightToTheMainScreen() {
        // With first run already cleared, the guide's own creation should finish it and pass
        // straight on to the main screen.
        SharedPreferencesUtils.getInstance().setFirstRun(false);
        GuideActivity guide = start(GuideActivity.class);
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void tabsAndPagerStayInStepBothWays() {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        ((RadioButton) main.findViewById(R.id.r_service)).performClick();
        assertEquals(1, pager.getCurrentItem());
        ((RadioButton) main.findViewById(R.id.r_my)).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) main.findViewById(R.id.r_active)).isChecked());
        pager.setCurrentItem(0);
        assertTrue(((RadioButton) main.findViewById(R.id.r_home)).isChecked());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivity main = start(MainActivity.class);
        // The first press only shows the toast; the second comes at once, inside the window, and
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabIsFilledFromTheServer() throws Exception {
        final MainActivity main = start(MainActivity.class);
        final RecyclerView news = main.findViewById(R.id.recycler_view);
        final RecyclerView categories = main.findViewById(R.id.recycler_new_category);
        waitFor(() -> news.getAdapter().getItemCount() > 0 && categories.getAdapter().getItemCount() > 0);
        waitFor(() -> news.getAdapter().getItemCount() == 12);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nsv_content).getVisibility());
    }

    @Test
    public void savedTokenLogsInSilentlyAtStartWhetherItsAnswerComesBeforeOrAfterTheMineTab() throws Exception {
        loggedInMain("13800000001", "123456");
        String token = YunYanWisdomApplication.getInstance().mToken;
        startAgain();
        // Only create runs here, so the silent login can answer before the mine tab's view exists.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create();
        waitFor(() -> token.equals(YunYanWisdomApplication.getInstance().mToken));
        MainActivity main = early.start().resume().visible().get();
        assertEquals("山城小燕", text(mine(main), R.id.tv_name));
        // Second order: full setup runs at once, and the wait is on the name, so the answer lands
        // after the tab is built.
        startAgain();
        MainActivity late = start(MainActivity.class);
        waitFor(() -> "山城小燕".equals(text(mine(late), R.id.tv_name)));
    }

    /** A later start of the app: a new bus, the token saved, no user in memory. */
    private static void startAgain() throws Exception {
        // A new bus drops the earlier screens' subscribers; with token and user nulled, only the
        // saved token remains to log in from.
        reset(EventBus.class, "defaultInstance");
        YunYanWisdomApplication.getInstance().mToken = null;
        YunYanWisdomApplication.getInstance().mUserInfoBean = null;
    }
}
