/*
 * Robolectric tests that drive each screen reached from the mine tab, mostly after logging in
 * through loggedInMain, against the backend that AppTestBase starts. Data is seeded through call,
 * which posts with the app's own HttpUtils client and requires an answer containing error_code
 * 200. Screens are then reached with open or follow, and lists are counted with rows after a
 * forced tall layout. Each tapped item is checked by assertOpened against the class and id extra
 * of the next started intent. Lookups go through entry, which reads views from the mine tab
 * fragment because the home tab uses the same ids.
 */
package com.mirevio.yunyanwisdom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mirevio.yunyanwisdom.bean.SendBean;
import com.mirevio.yunyanwisdom.fragment.MineFragment;
import com.mirevio.yunyanwisdom.http.HttpHelper;
import com.mirevio.yunyanwisdom.http.HttpUtils;
import com.mirevio.yunyanwisdom.utils.GsonUtils;
import com.mirevio.yunyanwisdom.utils.LoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs behind the mine tab, each run from the tab as its user would. */
public class MineJobsTest extends AppTestBase {

    /**
     * A one-element JSON array string, given as the picture list of every photo post seeded in
     * myPhotoPostsArePagedAndOpen.
     */
    private static final String PICTURE = "[\"data:image/png;base64,iVBORw0KGgo=\"]";

    @Test
    public void collectionsArePagedOpenAndBatchDeleted() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        // Items 1 to 12 are collected with last argument 1 and item 101 with 2; the assertions
        // below expect 101 first, opening as a photo, then news 12, so the list runs newest first.
        for (int id = 1; id <= 12; id++) {
            call(HttpHelper.NEWS_COLLECTION, HttpHelper.getFabulousParams(id, 1, 1));
        }
        call(HttpHelper.NEWS_COLLECTION, HttpHelper.getFabulousParams(101, 1, 2));
        CollectionActivity c = open(main, R.id.tv_collection, CollectionActivity.class);
        RecyclerView list = c.findViewById(R.id.recycler_view);
        // Ten a page; the second page comes once the last row shows.
        waitFor(() -> rows(list) == 13);
        row(list, 0).performClick();
        assertOpened(c, PhotoDetailActivity.class, 101);
        row(list, 1).performClick();
        assertOpened(c, NewsDetailActivity.class, 12);
        ImageView second = row(list, 0).findViewById(R.id.image_view2);
        waitFor(() -> second.getDrawable() != null);

        TextView edit = c.findViewById(R.id.default_title_right);
        View delete = c.findViewById(R.id.tv_delete);
        // Entering edit mode turns the title into the cancel text and shows the delete view; a
        // second entry into edit mode is not needed later, as a successful delete leaves it.
        edit.performClick();
        // Bound again in edit mode and drawn from Glide's memory: a two-picture row keeps its second picture.
        waitFor(() -> row(list, 0).findViewById(R.id.check_box).getVisibility() == View.VISIBLE
                && ((ImageView) row(list, 0).findViewById(R.id.image_view2)).getDrawable() != null);
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());
        // With nothing ticked, delete only toasts; in edit mode row taps tick rows instead of
        // opening them, which the null next-activity check confirms.
        delete.performClick();
        assertEquals("请勾选要删除的条目", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            row(list, i).performClick();
        }
        assertNull(shadowOf(c).getNextStartedActivity());
        delete.performClick();
        // Three of thirteen rows deleted leaves ten, exactly one page, which is the case the
        // following comments guard.
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 10);
        // The last row's layout asked for the next page: let its empty answer come back.
        settle();
        // Exactly ten left: the empty second page must not hide the first.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(10, rows(list));
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
        // Rows 0 to 2 held items 101, 12 and 11, so the first row left must open news 10.
        row(list, 0).performClick();
        assertOpened(c, NewsDetailActivity.class, 10);
    }

    @Test
    public void sharesAndLikesOpenAndAreDeletedByLongPress() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        // Each record list gets one news item and one item that opens as a photo (102 shared, 101
        // liked); the loop then runs the same checks on both screens, their last-made item at row
        // 0.
        call(HttpHelper.NEWS_SHAREBACK, HttpHelper.getShareParams(2, 1));
        call(HttpHelper.NEWS_SHAREBACK, HttpHelper.getShareParams(102, 2));
        call(HttpHelper.NEWS_FABULOU, HttpHelper.getFabulousParams(3, 1, 1));
        call(HttpHelper.NEWS_FABULOU, HttpHelper.getFabulousParams(101, 1, 2));
        for (int entry : new int[]{R.id.tv_share, R.id.tv_thumbs}) {
            CollectionActivity c = open(main, entry, CollectionActivity.class);
            RecyclerView list = c.findViewById(R.id.recycler_view);
            waitFor(() -> rows(list) == 2);
            row(list, 0).performClick();
            assertOpened(c, PhotoDetailActivity.class, entry == R.id.tv_share ? 102 : 101);
            // True only if the row's long-click listener consumed the press, which here selects
            // the row for deletion.
            assertTrue(row(list, 0).performLongClick());
            assertEquals(View.VISIBLE, c.findViewById(R.id.tv_delete).getVisibility());
            c.findViewById(R.id.tv_delete).performClick();
            waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == 1);
            row(list, 0).performClick();
            // The photo item at row 0 was deleted, so the remaining row is the news item, 2 for
            // shares and 3 for likes.
            assertOpened(c, NewsDetailActivity.class, entry == R.id.tv_share ? 2 : 3);
        }
    }

    @Test
    public void myCommentsOpenTheirNewsOrPost() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        // One comment on news 3 is seeded; the list shows two rows, so the second, which opens
        // photo post 101, comes from the backend's own data for this user.
        call(HttpHelper.USER_PUBLISH, HttpHelper.getPublishParams(
                YunYanWisdomApplication.getInstance().mUserInfoBean.user_id, 3, 1, "说得好"));
        CommentActivity c = open(main, R.id.tv_comment, CommentActivity.class);
        RecyclerView list = c.findViewById(R.id.recycler_view);
        waitFor(() -> rows(list) == 2);
        row(list, 0).performClick();
        assertOpened(c, NewsDetailActivity.class, 3);
        row(list, 1).performClick();
        assertOpened(c, PhotoDetailActivity.class, 101);
    }

    @Test
    public void myPhotoPostsArePagedAndOpen() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        int newest = 0;
        // Ten posts are made and the id of the last one kept; the eleven expected rows mean one
        // older post, 102, is already on the backend and comes last.
        for (int i = 0; i < 10; i++) {
            newest = GsonUtils.fromJson(call(HttpHelper.ACTIVITY_RELEASE,
                    HttpHelper.getPhotoSendParams("随手拍" + i, "内容", PICTURE)), SendBean.class).id;
        }
        MyPhotoActivity m = open(main, R.id.tv_photo, MyPhotoActivity.class);
        RecyclerView list = m.findViewById(R.id.recycler_view);
        waitFor(() -> rows(list) == 11);
        row(list, 0).performClick();
        assertOpened(m, PhotoDetailActivity.class, newest);
        row(list, 10).performClick();
        assertOpened(m, PhotoDetailActivity.class, 102);
    }

    @Test
    public void mailboxSendsTextWithUpToSixPictures() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        entry(main, R.id.tv_mailbox).performClick();
        ActivityController<MailboxActivity> mailbox = follow(main, MailboxActivity.class);
        MailboxActivity m = mailbox.get();
        // Checked before any picture is added, so refusing the text does not depend on
        // attachments.
        checkText(m, m.findViewById(R.id.edit_text));

        // Five album picks: each tap opens the picker dialog, its album entry starts an activity
        // for a result, and the result hands back a real PNG written by picture.
        for (int i = 0; i < 5; i++) {
            m.findViewById(R.id.im_pic).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
            Intent album = shadowOf(m).getNextStartedActivityForResult().intent;
            File file = picture(new File(m.getCacheDir(), "album" + i + ".jpg"), 8);
            shadowOf(m).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        // The camera entry needs mounted external storage and the camera permission before it
        // starts its intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(m.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        m.findViewById(R.id.im_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        // The file is written at the output Uri the screen put into the camera intent, as a camera
        // app would.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 8);
        // The camera app outlives the screen: the screen is made again from its saved state before the photo comes.
        mailbox.recreate();
        m = mailbox.get();
        // The result carries no data, so the photo can reach the recreated screen only through the
        // file at EXTRA_OUTPUT.
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, null);
        // Six pictures are now attached, so a seventh tap must only toast and leave no picker
        // dialog showing.
        m.findViewById(R.id.im_pic).performClick();
        assertEquals("上传不超过6张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) m.findViewById(R.id.edit_text)).setText("路灯坏了");
        m.findViewById(R.id.tv_button).performClick();
        waitFor(m::isFinishing);
        // The backend keeps every mailbox post; the last must hold the text and six
        // comma-separated image entries.
        Map<String, String> mail = server.mailbox.get(server.mailbox.size() - 1);
        assertEquals("路灯坏了", mail.get("content"));
        assertEquals(6, mail.get("img").split(",").length);
    }

    @Test
    public void settingsClearTheCacheShowAboutAndDial() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView news = main.findViewById(R.id.recycler_view);
        waitFor(() -> news.getAdapter().getItemCount() == 12);
        // Loading the twelve home news items makes Glide store their pictures in this photo cache
        // dir.
        File cache = Glide.getPhotoCacheDir(main);
        // Glide writes each picture to its disk cache before it hands it over: let every one land first.
        settle();
        // Glide's engine is read by reflection: an empty jobs map means no load is left that could
        // write into the cache after the clear.
        Object engine = field(Glide.get(main), "engine");
        waitFor(() -> ((Map<?, ?>) field(engine, "jobs")).isEmpty());
        // A 2048-byte stale file makes sure the shown cache size is in kilobytes, and gives the
        // clear a known file to remove.
        try (FileOutputStream out = new FileOutputStream(new File(cache, "stale.0"))) {
            out.write(new byte[2048]);
        }
        SettingActivity s = open(main, R.id.tv_setting, SettingActivity.class);
        TextView size = s.findViewById(R.id.tv_cache);
        assertTrue(size.getText().toString().endsWith("KB"));
        // Clearing must reset the shown size and delete the stale file; the dialog it shows is
        // then waited out until it closes by itself.
        s.findViewById(R.id.tv_clear).performClick();
        assertEquals("0B", size.getText().toString());
        assertFalse(new File(cache, "stale.0").exists());
        Dialog cleared = ShadowDialog.getLatestDialog();
        waitFor(() -> !cleared.isShowing());

        AboutActivity about = open(s, R.id.tv_about, AboutActivity.class);
        TextView content = about.findViewById(R.id.tv_content);
        waitFor(() -> content.getText().toString().startsWith("云岩智慧是一款本地资讯与社区应用"));

        // The phone row must start a dial intent for exactly the number shown in tv_phone.
        s.findViewById(R.id.ll_phone).performClick();
        Intent dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + ((TextView) s.findViewById(R.id.tv_phone)).getText(), dial.getDataString());
    }

    @Test
    public void feedbackAsksToLogInThenChecksAndSends() throws Exception {
        MainActivity main = start(MainActivity.class);
        SettingActivity s = open(main, R.id.tv_setting, SettingActivity.class);
        s.findViewById(R.id.tv_feedback).performClick();
        assertLoginAsked(s);
        // Logs in as user 2, whose id the sent feedback must then carry.
        login("13800000002");
        FeedbackActivity f = open(s, R.id.tv_feedback, FeedbackActivity.class);
        EditText text = f.findViewById(R.id.edit_text);
        checkText(f, text);
        text.setText("希望增加夜间模式");
        f.findViewById(R.id.tv_button).performClick();
        waitFor(f::isFinishing);
        Map<String, String> last = server.feedback.get(server.feedback.size() - 1);
        assertEquals("希望增加夜间模式", last.get("content"));
        assertEquals("2", last.get("user_id"));
    }

    @Test
    public void gatedEntriesAskToLogInUntilSomeoneIs() throws Exception {
        MainActivity main = start(MainActivity.class);
        int[] entries = {R.id.tv_collection, R.id.tv_share, R.id.tv_thumbs, R.id.tv_comment, R.id.tv_photo, R.id.tv_mailbox};
        Class<?>[] screens = {CollectionActivity.class, CollectionActivity.class, CollectionActivity.class,
                CommentActivity.class, MyPhotoActivity.class, MailboxActivity.class};
        // While nobody is logged in, each gated entry must start nothing and show the login alert
        // instead.
        for (int entry : entries) {
            entry(main, entry).performClick();
            assertLoginAsked(main);
        }
        login("13800000001");
        for (int i = 0; i < entries.length; i++) {
            entry(main, entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The three CollectionActivity entries pass tags 0, 1 and 2 in entry order; the other
            // screens get no tag, read back as -1.
            assertEquals(i < 3 ? i : -1, next.getIntExtra("tag", -1));
        }
    }

    /** Empty and over-500 texts are refused before anything is sent. */
    private static void checkText(Activity screen, EditText text) {
        screen.findViewById(R.id.tv_button).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // 501 characters, one over the 500 limit named in the expected toast.
        char[] many = new char[501];
        Arrays.fill(many, '字');
        text.setText(new String(many));
        screen.findViewById(R.id.tv_button).performClick();
        assertEquals("最多输入500字哦", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static void assertLoginAsked(Activity from) {
        // The gate starts nothing itself; only the alert's positive button, once the looper has
        // turned, starts LoginActivity.
        assertNull(shadowOf(from).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void login(String mobile) throws Exception {
        LoginUtils.loginToPassword(start(LoginActivity.class), mobile, "123456");
        // Waiting on the user bean rather than the token means the answer carrying the user's data
        // has arrived too.
        waitFor(() -> YunYanWisdomApplication.getInstance().mUserInfoBean != null);
    }

    /** Clicks an entry and starts the screen it opened. */
    private static <T extends Activity> T open(Activity from, int entry, Class<T> type) {
        entry(from, entry).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** On the main screen, the entry on the mine tab (the home tab has views of the same ids). */
    private static View entry(Activity from, int id) {
        if (from instanceof MainActivity) {
            for (Fragment f : ((MainActivity) from).getSupportFragmentManager().getFragments()) {
                if (f instanceof MineFragment) {
                    return f.getView().findViewById(id);
                }
            }
        }
        // Other screens, or a main screen whose mine fragment is not yet attached, fall back to
        // the plain lookup.
        return from.findViewById(id);
    }

    private static void assertOpened(Activity from, Class<?> type, int id) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", 0));
    }

    /** Sends a request through the app's own client and waits for a 200 answer. */
    private static String call(String url, Map<String, String> params) throws Exception {
        // A one-slot array lets the callbacks hand the answer to the polling lambda; an error is
        // stored as its text, so it fails the 200 check with the error as the message.
        final String[] answer = new String[1];
        HttpUtils.getInstance().toPOSTAsy(url, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResponse(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = String.valueOf(e);
            }
        });
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"error_code\":200"));
        return answer[0];
    }

    /**
     * Lays the list out on a tall screen, so every row shows, and counts its rows. The width stays the screen's, so
     * the pictures keep their size and Glide's memory serves them again.
     */
    private static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 10000);
        // The count comes from the adapter, not the laid-out children; the layout only makes every
        // row bound and shown.
        return list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        rows(list);
        // Laid out first so the holder for the position is bound; an unbound position would give
        // null here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so the field must be declared
        // there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
