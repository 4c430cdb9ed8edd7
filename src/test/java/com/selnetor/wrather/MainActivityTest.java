/*
 * Drives MainActivity under Robolectric and checks the chapter list, pull-to-refresh, keyword
 * search and their error paths. It runs against the HTTP stub the build names in jisuapi.url, or
 * against a local HttpServer that some tests start. Answers come back on OkHttp threads, so
 * waitFor alternates sleeping with idling the main looper until the expected state appears. Before
 * each test a default uncaught handler gathers crashes from any thread. After each test the
 * property is restored, so a test that repoints it does not affect the next one.
 */
package com.selnetor.wrather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's jobs through MainActivity against the data API stub that the build starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * JUnit makes a new instance for every test, so this holds the build's URL from before the
     * test changed it; restoreUrl writes it back.
     */
    private final String url = System.getProperty("jisuapi.url");
    /** What network and worker threads die of; the app would crash on any of them. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void catchCrashes() {
        // Replaces the JVM-wide default handler, so exceptions on OkHttp or server threads land in
        // crashes instead of going unseen, and tests can assert that the list is empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void restoreUrl() {
        System.setProperty("jisuapi.url", url);
    }

    /**
     * Points the app at a server on this machine that answers the chapter path with chapter and
     * any other with search, once release is open.
     */
    private static HttpServer serve(String chapter, String search, CountDownLatch release) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL;
        // a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Every request blocks here until the latch opens, so a test can hold answers back
                // until the activity is gone; a latch of 0 answers at once.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Paths ending in /chapter get the chapter body; any other path, such as the search
            // call, gets search.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/chapter") ? chapter : search)
                    .getBytes(StandardCharsets.UTF_8);
            // Sends the byte length, not the string length, because each Chinese character takes
            // three bytes in UTF-8.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // OkhttpUtil reads this property on every call, so requests made from here on go to this
        // server.
        System.setProperty("jisuapi.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static void refresh(SwipeRefreshLayout swipeRefresh) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field; reading it lets the test fire
        // the app's onRefresh directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first so the state matches a real pull; the tests then wait for the app to clear it.
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
    }

    private MainActivity start() {
        // setup moves the activity through create, start and resume and makes it visible.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run what the network threads post, until done holds (at most 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; the condition is checked before each sleep, so
        // a condition that already holds returns at once.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsWithBothScreens() {
        start();
        // The chapter list and the search views share one layout, so all of them must be shown at
        // the same time.
        for (int id : new int[] {R.id.shimmer_recycler_view, R.id.swipeRefresh, R.id.et_keyword, R.id.iv_query,
                R.id.tv_name_q, R.id.tv_content_q, R.id.tv_commentary_q, R.id.tv_translation_q,
                R.id.tv_appreciation_q, R.id.tv_interpretation_q}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void listsChaptersAndRefreshShowsTheSameRows() throws Exception {
        RecyclerView list = start().findViewById(R.id.shimmer_recycler_view);
        // The test expects three chapters from the build's stub; the adapter check keeps it from
        // passing before the list is bound.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("梁惠王章句上", ((TextView) first.findViewById(R.id.tv_chaptername)).getText().toString());
        assertEquals("寡人之于国也", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        refresh(swipeRefresh);
        // A successful refresh shows as a new adapter instance plus a cleared spinner.
        waitFor(() -> list.getAdapter() != before && !swipeRefresh.isRefreshing());
        assertNotSame(before, list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());

        // A refresh that fails leaves the rows on screen and their adapter as they were.
        System.setProperty("jisuapi.url", "http://127.0.0.1:1");
        // Port 1 on localhost normally refuses connections, so this refresh fails fast.
        refresh(swipeRefresh);
        waitFor(() -> "网络开小差了，请稍后再试".equals(ShadowToast.getTextOfLatestToast()) && !swipeRefresh.isRefreshing());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void recreatedListViewShowsEachChapterOnce() throws Exception {
        start();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.shimmer_recycler_view)).getChildCount() == 3);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.fragment_mz);
        // Detach and attach destroy the fragment's view and build it again while keeping the same
        // fragment instance.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        RecyclerView view = activity.findViewById(R.id.shimmer_recycler_view);
        waitFor(() -> view.getAdapter() != null);
        // Three, not six: the recreated view must not add the chapters again to rows that were
        // already loaded.
        assertEquals(3, view.getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeAnswersArriveDoesNotCrash() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Chapters come back with an empty result and search with status 203; release holds both
        // back.
        HttpServer server = serve("{\"status\":0,\"msg\":\"ok\",\"result\":[]}",
                "{\"status\":203,\"msg\":\"没有信息\"}", release);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        search("杨朱");
        refresh(activity.findViewById(R.id.swipeRefresh));
        // The answers arrive only after destroy, when the views are gone.
        controller.pause().stop().destroy();
        release.countDown();
        // Gives the released answers time to reach the app's callbacks; any exception there lands
        // in crashes.
        Thread.sleep(3000);
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void chapterListToastsWhenServerUnreachable() throws Exception {
        // Port 1 refuses connections, so the first chapter request fails.
        System.setProperty("jisuapi.url", "http://127.0.0.1:1");
        start();
        waitFor(() -> "网络开小差了，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * performClick runs the click listener on this thread before returning, so checks that need no
     * network can follow at once.
     */
    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
        activity.findViewById(R.id.iv_query).performClick();
    }

    @Test
    public void searchShowsTheLastMatchFiltered() throws Exception {
        start();
        search("梁惠王");
        waitFor(() -> text(R.id.tv_name_q).equals("章节：寡人之于国也"));
        // Each field shows its label, a newline and then the text.
        assertEquals("内容：\n梁惠王曰：寡人之于国也，尽心焉耳矣。河内凶，则移其民于河东，移其粟于河内。", text(R.id.tv_content_q));
        assertEquals("注释：\n凶：荒年。粟：粮食。", text(R.id.tv_commentary_q));
        assertEquals("翻译：\n梁惠王说：我治理国家，算是尽心了。", text(R.id.tv_translation_q));
        assertEquals("赏析：\n以步笑百步的比喻闻名。", text(R.id.tv_appreciation_q));
        assertEquals("解读：\n小恩小惠不是王道，要让百姓安居。", text(R.id.tv_interpretation_q));
    }

    @Test
    public void searchToastsOnBlankAndUnknownKeywords() throws Exception {
        start();
        search("  ");
        // A blank keyword is turned away before any request, so the toast is there without
        // waiting.
        assertEquals("请输入您要查询的文字详情哦", ShadowToast.getTextOfLatestToast());
        search("杨朱");
        waitFor(() -> "未查询到任何相关信息，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown keyword leaves the name field without the 章节 prefix that a match writes.
        assertFalse(text(R.id.tv_name_q).startsWith("章节"));
    }

    @Test
    public void searchErrorStatusWithoutResultChangesNothing() throws Exception {
        HttpServer server = serve("{\"status\":0,\"msg\":\"ok\",\"result\":[]}",
                "{\"status\":101,\"msg\":\"APPKEY为空或不存在\"}", new CountDownLatch(0));
        start();
        search("梁惠王");
        // No visible change is expected, so the test gives the answer a second to arrive and then
        // idles the looper once.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
        // An error status with no result must neither throw on a worker thread nor fill the search
        // fields.
        assertEquals(Collections.emptyList(), crashes);
        assertFalse(text(R.id.tv_name_q).startsWith("章节"));
    }
}
