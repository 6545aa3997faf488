/*
 * Robolectric tests that run the app's news screens against the local backend server kept by the
 * test base, checking what the user sees. Each test starts a screen and waits for rows or labels
 * to reach an expected value. It then taps views and inspects the started activity, the latest
 * dialog or the latest toast. The private helpers at the end find a news row by title, read the
 * top row and check that a second picture has loaded. They also count layout listeners through
 * reflection. Tests that stop the server or change its data start it again on the same port in a
 * finally block.
 */
package com.mirevio.yunyanwisdom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsJobsTest extends AppTestBase {

    /**
     * Titles of seeded news: the first row in default order, the top row sorted by views, the top
     * row sorted by comments, and a row laid out with two pictures.
     */
    private static final String FIRST = "城市轨道交通二号线全线贯通", MOST_VIEWED = "古镇灯会吸引游客十万人次",
            MOST_COMMENTED = "老旧小区改造今年惠及三万户", TWO_PICTURES = "春季踏青好去处推荐";

    @Test
    public void homeBannersOpenTheirScreensAndTwoPictureRowsKeepBothAfterRefresh() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView news = main.findViewById(R.id.recycler_view);
        // Twelve rows is a full home page. Waiting for the second picture before and after the
        // pull shows that a refresh keeps both images of the two-picture row.
        waitFor(() -> news.getAdapter().getItemCount() == 12);
        waitFor(() -> picture2(news) != null);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        pull(refresh);
        waitFor(() -> news.getAdapter().getItemCount() == 12 && !refresh.isRefreshing());
        waitFor(() -> picture2(news) != null);

        // The banner's first child is its ViewPager, and each pager child is a slide whose click
        // starts an activity.
        ViewPager slides = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < slides.getChildCount(); i++) {
            slides.getChildAt(i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            // Each started intent is reduced to short class name, id extra and url extra, with 0
            // and null for an absent extra. A set then compares the three targets regardless of
            // order or of slides the banner repeats.
            opened.add(next.getComponent().getShortClassName() + " " + next.getIntExtra("id", 0) + " " + next.getStringExtra("url"));
        }
        Set<String> expected = new HashSet<>();
        expected.add(".NewsDetailActivity 1 null");
        expected.add(".WebActivity 0 http://127.0.0.1:" + server.port() + "/share/news/7");
        expected.add(".PhotoDetailActivity 101 null");
        assertEquals(expected, opened);
    }

    @Test
    public void homeSortsByViewsOrCommentsAndPagesEachSort() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView news = main.findViewById(R.id.recycler_view);
        // The default home order puts the most-viewed item on top. Each switch click flips the
        // order, so the two clicks go views, comments, views, with twelve rows each time.
        waitFor(() -> news.getAdapter().getItemCount() == 12 && MOST_VIEWED.equals(top(news)));
        main.findViewById(R.id.ll_switch).performClick();
        waitFor(() -> news.getAdapter().getItemCount() == 12 && MOST_COMMENTED.equals(top(news)));
        main.findViewById(R.id.ll_switch).performClick();
        waitFor(() -> news.getAdapter().getItemCount() == 12 && MOST_VIEWED.equals(top(news)));
    }

    @Test
    public void homeShowsTheNetworkErrorUntilItsRefreshButtonSucceedsEvenWithNoCategories() throws Exception {
        // The port is kept so the server comes back at the address the app already uses.
        int port = server.port();
        server.stop();
        MainActivity main;
        try {
            main = start(MainActivity.class);
            waitFor(() -> "网络异常，请刷新重试".equals(first(main.findViewById(R.id.empty_layout), TextView.class).getText().toString()));
        } finally {
            // Restarting in finally leaves a running server even if the wait above fails.
            server = BackendServer.start(port);
        }
        // Reflection reaches the server's private seed object and empties its category list. The
        // retry below then loads news while the category grid gets no entries.
        Field seed = BackendServer.class.getDeclaredField("seed"), categories = seed.getType().getDeclaredField("categories");
        seed.setAccessible(true);
        categories.setAccessible(true);
        ((List<?>) categories.get(seed.get(server))).clear();
        try {
            first(main.findViewById(R.id.empty_layout), Button.class).performClick();
            // Checked right after the click, before any answer, so the retry must switch the empty
            // layout to its loading text at once.
            assertEquals("加载中...", first(main.findViewById(R.id.empty_layout), TextView.class).getText().toString());
            RecyclerView news = main.findViewById(R.id.recycler_view), grid = main.findViewById(R.id.recycler_new_category);
            // A set grid adapter marks that the category answer was handled. An empty category
            // list must still leave the content area visible.
            waitFor(() -> news.getAdapter().getItemCount() == 12 && grid.getAdapter() != null);
            assertEquals(0, grid.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, main.findViewById(R.id.nsv_content).getVisibility());
        } finally {
            // Started afresh so later tests do not meet the server whose categories were cleared.
            server.stop();
            server = BackendServer.start(port);
        }
    }

    @Test
    public void categoryNewsPagesSortsRefreshesAndShowsEmptyCategories() throws Exception {
        MainActivity main = start(MainActivity.class);
        RecyclerView categories = main.findViewById(R.id.recycler_new_category);
        waitFor(() -> categories.getChildCount() == 4);
        categories.getChildAt(0).performClick();
        NewsActivity screen = follow(main, NewsActivity.class).get();
        assertEquals("时政", ((TextView) screen.findViewById(R.id.default_title_text)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() >= 10 && FIRST.equals(top(list)));
        // Scrolling to the tenth row reaches the end of the first page and loads the next one,
        // which holds one more item, giving 11.
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        screen.findViewById(R.id.ll_switch).performClick();
        waitFor(() -> MOST_COMMENTED.equals(top(list)));
        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipe_refresh_layout);
        pull(refresh);
        // The list must still be sorted by comments after the pull, so a refresh keeps the chosen
        // order.
        waitFor(() -> !refresh.isRefreshing() && MOST_COMMENTED.equals(top(list)));

        categories.getChildAt(1).performClick();
        NewsActivity empty = follow(main, NewsActivity.class).get();
        waitFor(() -> "暂无数据".equals(first(empty.findViewById(R.id.empty_layout), TextView.class).getText().toString()));
    }

    @Test
    public void newsDetailShowsArticleAndAllCommentPagesAndAsksStrangersToLogIn() throws Exception {
        NewsDetailActivity detail = openNews(start(MainActivity.class), MOST_COMMENTED).get();
        waitFor(() -> "来源：民生周刊".equals(text(detail, R.id.tv_source)));
        assertEquals(MOST_COMMENTED, text(detail, R.id.tv_title));
        assertEquals("作者:张伟", text(detail, R.id.tv_author));
        WebView article = detail.findViewById(R.id.web_view);
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("加装电梯"));
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        // Eleven means every comment page was loaded, not only the first.
        waitFor(() -> comments.getAdapter().getItemCount() == 11);

        // Liking, collecting and sharing each ask a logged-out user to log in. Idling the looper
        // after accepting lets the posted start of the login screen run.
        for (int id : new int[]{R.id.tv_fabulous, R.id.tv_collection, R.id.default_image_right}) {
            detail.findViewById(id).performClick();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(detail.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void newsDetailShowsTheNetworkErrorWhenTheServerFailsOrCutsItsAnswerShort() throws Exception {
        // The first answer is a server error. The second claims a 100-byte body but sends a
        // truncated JSON fragment. Both must end in the network-error state.
        String[] answers = {"HTTP/1.1 500 Internal Server Error\r\nContent-Length: 5\r\n\r\nerror",
                "HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"title\":\"" + MOST_VIEWED};
        for (String answer : answers) {
            whileTheServerAnswers(answer, () -> {
                Intent intent = new Intent().putExtra("id", 1);
                NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
                TextView state = first(detail.findViewById(R.id.empty_layout), TextView.class);
                waitFor(() -> "网络异常，请刷新重试".equals(state.getText().toString()));
            });
        }
    }

    @Test
    public void likeAndCollectionAreKeptByTheServerAndStaleTapsShowItsMsg() throws Exception {
        MainActivity main = loggedInMain("13800000002", "123456");
        NewsDetailActivity first = openNews(main, FIRST).get();
        waitFor(() -> "点赞".equals(text(first, R.id.tv_fabulous)));
        first.findViewById(R.id.tv_fabulous).performClick();
        first.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> "取消点赞".equals(text(first, R.id.tv_fabulous)) && "取消收藏".equals(text(first, R.id.tv_collection)));

        // A second screen for the same news reads its state from the server, so it shows the undo
        // labels set through the first screen.
        NewsDetailActivity second = openNews(main, FIRST).get();
        waitFor(() -> "取消点赞".equals(text(second, R.id.tv_fabulous)) && "取消收藏".equals(text(second, R.id.tv_collection)));
        second.findViewById(R.id.tv_fabulous).performClick();
        second.findViewById(R.id.tv_collection).performClick();
        waitFor(() -> "点赞".equals(text(second, R.id.tv_fabulous)) && "收藏".equals(text(second, R.id.tv_collection)));

        // The first screen still shows its stale undo-like label. Its tap asks to remove a like
        // that is gone, the server's message appears as a toast, and the label stays.
        first.findViewById(R.id.tv_fabulous).performClick();
        waitFor(() -> "还没有点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消点赞", text(first, R.id.tv_fabulous));
    }

    @Test
    public void writtenCommentIsThereWhenThePageReloadsButEmptyTextIsRefused() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        NewsDetailActivity detail = openNews(main, TWO_PICTURES).get();
        waitFor(() -> detail.findViewById(R.id.tv_send).getVisibility() == View.VISIBLE);
        // The input dialog adds a global layout listener for the keyboard. The count taken here
        // must return once the dialog closes.
        int listeners = layoutListeners(detail);
        detail.findViewById(R.id.tv_send).performClick();
        Dialog input = inputDialog(detail);
        input.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edit_text)).setText("春天就该出门走走");
        input.findViewById(R.id.tv_send).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the closed input's keyboard listener left with it", listeners, layoutListeners(detail));

        NewsDetailActivity again = openNews(main, TWO_PICTURES).get();
        RecyclerView comments = again.findViewById(R.id.recycler_view);
        // The two-picture news has no other comments, so the new comment is the only row.
        waitFor(() -> comments.getChildCount() == 1);
        assertEquals("春天就该出门走走", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void qqShareOfNewsIsReportedAndListedInShareRecords() throws Exception {
        MainActivity main = loggedInMain("13800000001", "123456");
        ActivityController<NewsDetailActivity> controller = openNews(main, MOST_VIEWED);
        NewsDetailActivity detail = controller.get();
        waitFor(() -> MOST_VIEWED.equals(text(detail, R.id.tv_title)));
        detail.findViewById(R.id.default_image_right).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_qq).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Tencent.REQUEST_QQ_SHARE, ask.requestCode);
        assertEquals(MOST_VIEWED, ask.intent.getStringExtra("title"));
        // The result arrives between pause and resume, as Android delivers a result before the
        // activity resumes.
        controller.pause();
        shadowOf(detail).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        controller.resume();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        assertShareRecords(main, MOST_VIEWED, 1);
    }

    @Test
    public void servicesOpenTheirWebPagesWithTitles() {
        MainActivity main = start(MainActivity.class);
        // Idling lets the service tab lay out its six entries before they are clicked.
        main.findViewById(R.id.r_service).performClick();
        shadowOf(main.getMainLooper()).idle();
        String[][] services = {{"读报", "http://paper.gywb.cn/"}, {"快递查询", "http://www.kuaidi100.com/"},
                {"烘焙达人", "http://www.xiachufang.com/"}, {"航班查询", "https://flight.qunar.com/?kwid=26581568|3305304665&cooperate=baidu50"},
                {"模拟考试", "http://www.jiakaobaodian.com/mnks/"}, {"吃客汇", "http://www.gywb.cn/cate/node_2063.htm"}};
        int[] ids = {R.id.tv_service1, R.id.tv_service2, R.id.tv_service3, R.id.tv_service4, R.id.tv_service5, R.id.tv_service6};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            WebActivity web = follow(main, WebActivity.class).get();
            assertEquals(services[i][0], text(web, R.id.default_title_text));
            assertEquals(services[i][1], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    /**
     * Waits for a full home page with the titled row attached, taps it and returns the detail
     * screen's controller. The title must be among the rows laid out.
     */
    private static ActivityController<NewsDetailActivity> openNews(MainActivity main, String title) throws Exception {
        RecyclerView news = main.findViewById(R.id.recycler_view);
        waitFor(() -> news.getAdapter().getItemCount() == 12 && row(news, title) != null);
        row(news, title).performClick();
        return follow(main, NewsDetailActivity.class);
    }

    /**
     * Reads the private listener list of the decor view's ViewTreeObserver and calls its size
     * method by reflection. A null list means none was added and counts as 0.
     */
    private static int layoutListeners(Activity activity) throws Exception {
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(activity.getWindow().getDecorView().getViewTreeObserver());
        if (listeners == null) {
            return 0;
        }
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    /**
     * Looks only at attached rows and returns null when the title is not on screen yet, so a wait
     * tries again.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Object picture2(RecyclerView news) {
        View row = row(news, TWO_PICTURES);
        return row == null ? null : ((ImageView) row.findViewById(R.id.image_view2)).getDrawable();
    }

    private static String top(RecyclerView list) {
        // Scrolling first lets row 0 be bound. Its holder can be null until the next layout, and
        // null makes the caller's wait retry.
        list.scrollToPosition(0);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString();
    }
}
