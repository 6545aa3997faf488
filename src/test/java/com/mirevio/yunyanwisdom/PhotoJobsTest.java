/*
 * Robolectric tests for the photo-post tab, covering four areas. The first is paging and
 * refreshing the post list. The second is publishing a post, with checks on fields, picture count,
 * network state and the server's answer. The third is the post detail with its pictures, likes and
 * comments, and the fourth is sharing to Weibo and WeChat. Each test starts logged in or logged
 * out, reaches the tab through photoTab and follows the activities each tap starts. pickFromAlbum
 * feeds the publish screen a real PNG, and openPost scrolls row by row until the seeded post
 * appears. Share tests end by checking the share records.
 */
package com.mirevio.yunyanwisdom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.yunyanwisdom.fragment.ActiveFragment;
import com.mirevio.yunyanwisdom.utils.LoginUtils;
import com.sina.weibo.sdk.WbSdk;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoJobsTest extends AppTestBase {

    /**
     * Title of the seeded post whose share link ends in /share/post/101.
     */
    private static final String POST = "雨后的老街";

    @Test
    public void photoTabPagesRefreshesAndShowsAPublishedPostOnTop() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        // Ten rows is the first page of posts.
        waitFor(() -> ((RecyclerView) photoTab(main).findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 10);
        // A pager drops a far tab's view and makes it again: the new view loads its list too.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActiveFragment) {
                main.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                main.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        // Looked up again because reattaching replaced the tab's view.
        RecyclerView list = photoTab(main).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Reaching the tenth row loads the next page, adding two posts for 12. The pull then
        // reloads only the first page, back to 10.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        SwipeRefreshLayout refresh = photoTab(main).findViewById(R.id.swipe_refresh_layout);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing() && list.getAdapter().getItemCount() == 10);

        photoTab(main).findViewById(R.id.tv_send).performClick();
        SendActivity send = follow(main, SendActivity.class).get();
        ((EditText) send.findViewById(R.id.et_title)).setText("夜色里的广场[]");
        ((EditText) send.findViewById(R.id.et_content)).setText("晚上九点，广场上有人在跳舞。");
        pickFromAlbum(send);
        send.findViewById(R.id.tv_button).performClick();
        // The result dialog is found by its second content view. Also waiting for it to show keeps
        // an earlier dialog from being read.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_2) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("发布成功", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        // The dialog's second entry closes the publish screen and moves the main pager to index 3,
        // the photo tab. There the new post must be first, and list still points at that tab's
        // list.
        result.findViewById(R.id.tv_content_2).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(send.isFinishing());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor(() -> "夜色里的广场[]".equals(title(list.findViewHolderForAdapterPosition(0))));
    }

    @Test
    public void publishingIsLoginGatedAndChecksFieldsPicturesAndTheServersAnswer() throws Exception {
        // Starts logged out, so tapping publish first asks to log in.
        MainActivity main = start(MainActivity.class);
        photoTab(main).findViewById(R.id.tv_send).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LoginUtils.loginToPassword(start(LoginActivity.class), "13800000002", "123456");
        // A token on the application marks that the login finished.
        waitFor(() -> YunYanWisdomApplication.getInstance().mToken != null);
        photoTab(main).findViewById(R.id.tv_send).performClick();
        ActivityController<SendActivity> sending = follow(main, SendActivity.class);
        SendActivity send = sending.get();

        EditText title = send.findViewById(R.id.et_title), content = send.findViewById(R.id.et_content);
        // Each row gives title, content and the expected toast. The checks run in order, so each
        // row satisfies the earlier rules and breaks the next. For example, a 30-character title
        // passes and empty content is reported.
        String[][] steps = {{"", "", "请输入标题"}, {repeat(31), "", "标题不能超过30个字"}, {repeat(30), "", "请输入内容"},
                {repeat(30), repeat(1001), "内容不能超过1000个字"}, {"小巷", repeat(1000), "至少上传一张图片"}};
        for (String[] step : steps) {
            title.setText(step[0]);
            content.setText(step[1]);
            send.findViewById(R.id.tv_button).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }

        // Five album pictures plus the camera picture below reach the limit of six.
        for (int i = 0; i < 5; i++) {
            pickFromAlbum(send);
        }
        // Mounted storage and the camera permission are set before the camera entry is tapped. The
        // camera request code is 1003 and the album's is 1002.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        send.findViewById(R.id.im_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(1003, camera.requestCode);
        // The picture is written at the path of the output Uri that the camera intent names, as a
        // camera app would.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 8);
        // The camera app outlives the screen: the screen is made again from its saved state before the photo comes.
        sending.recreate();
        send = sending.get();
        // The result reaches the recreated screen, so the pending output path must survive the
        // saved state for a sixth picture to be added.
        shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // With six pictures, a further pick is refused with the limit toast.
        send.findViewById(R.id.im_pic).performClick();
        assertEquals("上传不超过6张图片", ShadowToast.getTextOfLatestToast());

        RecyclerView pictures = send.findViewById(R.id.recycler_view);
        shadowOf(send.getMainLooper()).idle();
        assertEquals(6, pictures.getChildCount());
        // Tapping the second picture opens the viewer on page 1 of six.
        pictures.getChildAt(1).findViewById(R.id.image_pic).performClick();
        ViewPager viewer = pager(follow(send, ImageShowActivity.class).get());
        assertEquals(6, viewer.getAdapter().getCount());
        assertEquals(1, viewer.getCurrentItem());

        ConnectivityManager network = (ConnectivityManager) send.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With both Wi-Fi and mobile network infos cleared the app sees no connection. The publish
        // must then fail with the network toast and close its loading dialog. The saved infos are
        // put back afterwards.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        send.findViewById(R.id.tv_button).performClick();
        waitFor(() -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the loading dialog is closed", ShadowDialog.getLatestDialog().isShowing());
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        // An unknown token makes the server refuse the publish. The screen must show the login
        // toast and a failure dialog and stay open.
        YunYanWisdomApplication.getInstance().mToken = "expired";
        send.findViewById(R.id.tv_button).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        assertEquals("发布失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertFalse(send.isFinishing());
    }

    @Test
    public void postDetailShowsPicturesAllCommentPagesAndTakesLikesAndComments() throws Exception {
        // A post left before its answers come: they find the screen gone, and nothing is drawn for it.
        Robolectric.buildActivity(PhotoDetailActivity.class, new Intent().putExtra("id", 101)).create().destroy();
        // Lets the answers meant for the destroyed screen arrive now, before the rest of the test.
        settle();
        MainActivity main = loggedInMain("13800000001", "123456");
        PhotoDetailActivity detail = openPost(main).get();
        waitFor(() -> POST.equals(text(detail, R.id.tv_title)));
        assertEquals("老街摄影", text(detail, R.id.tv_user));
        assertEquals("傍晚雨停，青石板路泛着光。", text(detail, R.id.tv_content));
        ViewGroup pictures = detail.findViewById(R.id.ll_images);
        // The post has two pictures. Tapping the second opens a two-page viewer on page 1, and
        // shown waits until both pages have drawables.
        assertEquals(2, pictures.getChildCount());
        pictures.getChildAt(1).performClick();
        ViewPager show = pager(follow(detail, ImageShowActivity.class).get());
        assertEquals(2, show.getAdapter().getCount());
        assertEquals(1, show.getCurrentItem());
        waitFor(() -> shown(show));
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        // Twelve is the post's full comment count across pages.
        waitFor(() -> comments.getAdapter().getItemCount() == 12);

        detail.findViewById(R.id.tv_fabulous).performClick();
        waitFor(() -> "取消点赞".equals(text(detail, R.id.tv_fabulous)));
        detail.findViewById(R.id.tv_send).performClick();
        Dialog input = inputDialog(detail);
        ((EditText) input.findViewById(R.id.edit_text)).setText("雨天路滑，注意安全");
        input.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

        PhotoDetailActivity again = openPost(main).get();
        RecyclerView reloaded = again.findViewById(R.id.recycler_view);
        // After the new comment the count is 13 and it sits at position 0, so the newest comment
        // comes first. The like also stays after the reload.
        waitFor(() -> reloaded.getAdapter().getItemCount() == 13 && reloaded.findViewHolderForAdapterPosition(0) != null);
        assertEquals("雨天路滑，注意安全", ((TextView) reloaded.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("取消点赞", text(again, R.id.tv_fabulous));
    }

    @Test
    public void weiboShareOfAPostIsReportedAndListedInShareRecords() throws Exception {
        MainActivity main = loggedInMain("13800000002", "123456");
        ActivityController<PhotoDetailActivity> controller = openPost(main);
        PhotoDetailActivity detail = controller.get();
        Dialog sheet = shareSheet(detail);
        sheet.findViewById(R.id.tv_share_sina).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent weibo = shadowOf(detail).getNextStartedActivity();
        assertEquals(WbSdk.ACTION_SHARE, weibo.getAction());
        assertEquals(POST, weibo.getStringExtra(WbSdk.EXTRA_TITLE));
        // Weibo's answer comes back as a new intent with a result code, delivered between pause
        // and resume.
        controller.pause().newIntent(new Intent().putExtra(WbSdk.EXTRA_RESULT_CODE, Activity.RESULT_OK)).resume();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        assertShareRecords(main, POST, 1);
    }

    @Test
    public void weChatShareHandsAWebPageToWeChatForEachSceneAndReportsWhatItFinished() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        ActivityController<PhotoDetailActivity> controller = openPost(main);
        PhotoDetailActivity detail = controller.get();
        Dialog sheet = shareSheet(detail);
        String registered = null;
        // Takes the app id from the query of any broadcast carrying a _mmessage_content extra,
        // keeping the last one. Each share intent below must carry the same id.
        for (Intent broadcast : shadowOf(detail.getApplication()).getBroadcastIntents()) {
            if (broadcast.hasExtra("_mmessage_content")) {
                registered = Uri.parse(broadcast.getStringExtra("_mmessage_content")).getQueryParameter("appid");
            }
        }
        // A cancelled session share, then a finished one of each scene.
        int[] entries = {R.id.tv_share_wechat, R.id.tv_share_wechat, R.id.tv_share_wechat_friend};
        int[] answers = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_OK};
        for (int i = 0; i < entries.length; i++) {
            // Integer division gives scene 0 for i = 0 and 1 and scene 1 for i = 2. These are the
            // WeChat SDK's session and timeline scenes.
            int scene = i / 2;
            sheet.findViewById(entries[i]).performClick();
            waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent weChat = shadowOf(detail).getNextStartedActivity();
            assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
            assertEquals(scene, weChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals(POST, weChat.getStringExtra("_wxobject_title"));
            assertTrue(weChat.getStringExtra("_wxwebpageobject_webpageUrl").endsWith("/share/post/101"));
            assertEquals(registered, Uri.parse(weChat.getStringExtra("_mmessage_content")).getQueryParameter("appid"));
            // Clearing toasts lets the cancelled round prove that no toast was shown, through a
            // null latest toast.
            ShadowToast.reset();
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = answers[i];
            // The response is tied to its request by the transaction copied from the intent. The
            // activity receiving it must finish, and the sheet's dialog must be closed.
            resp.transaction = weChat.getStringExtra("_wxapi_basereq_transaction");
            assertTrue(weChatDelivers(resp).isFinishing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(i == 0 ? null : "分享成功", ShadowToast.getTextOfLatestToast());
        }
        // The sheet is checked as closed once the screen has paused and resumed.
        controller.pause().resume();
        assertFalse(sheet.isShowing());

        // Two records: the two finished shares count, the cancelled one does not.
        assertShareRecords(main, POST, 2);
    }

    /**
     * Scrolls one position at a time, waiting for each holder, until the post's title is found.
     * The loop has no bound of its own and relies on the post being in the list.
     */
    private static ActivityController<PhotoDetailActivity> openPost(MainActivity main) throws Exception {
        RecyclerView list = photoTab(main).findViewById(R.id.recycler_view);
        for (int i = 0; ; i++) {
            final int position = i;
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            if (POST.equals(title(list.findViewHolderForAdapterPosition(position)))) {
                list.findViewHolderForAdapterPosition(position).itemView.performClick();
                return follow(main, PhotoDetailActivity.class);
            }
        }
    }

    private static Dialog shareSheet(PhotoDetailActivity detail) throws Exception {
        waitFor(() -> POST.equals(text(detail, R.id.tv_title)));
        detail.findViewById(R.id.default_image_right).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Selects the tab and idles the looper so its fragment is attached, then returns the first
     * ActiveFragment's view. Without one the test fails with an AssertionError.
     */
    private static View photoTab(MainActivity main) {
        main.findViewById(R.id.r_active).performClick();
        shadowOf(main.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActiveFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no photo tab");
    }

    /** The album answers with a file Uri of a small real PNG. */
    private static void pickFromAlbum(SendActivity send) throws Exception {
        send.findViewById(R.id.im_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(1002, album.requestCode);
        File picture = new File(send.getCacheDir(), "album" + System.nanoTime() + ".png");
        picture(picture, 8);
        shadowOf(send).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** Every page the viewer has made so far shows its picture. */
    private static boolean shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
                return false;
            }
        }
        // Also requires more than one page, so an empty or single-page viewer does not count as
        // shown.
        return pager.getChildCount() > 1;
    }

    private static ViewPager pager(Activity activity) {
        // Takes the first child of the activity's content root as the viewer's ViewPager.
        return (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String title(RecyclerView.ViewHolder row) {
        // A null holder gives null so the caller's wait retries.
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String repeat(int n) {
        // A new char array holds n '\0' characters, and replacing them yields n copies of one
        // character; repeat(3) gives three. Used to hit the title and content length limits.
        return new String(new char[n]).replace('\0', '字');
    }
}
