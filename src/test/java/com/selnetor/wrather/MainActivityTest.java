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

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's jobs through MainActivity against the data API stub that the build starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    private MainActivity start() {
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run what the network threads post, until done holds (at most 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsWithBothScreens() {
        start();
        for (int id : new int[] {R.id.shimmer_recycler_view, R.id.swipeRefresh, R.id.et_keyword, R.id.iv_query,
                R.id.tv_name_q, R.id.tv_content_q, R.id.tv_commentary_q, R.id.tv_translation_q,
                R.id.tv_appreciation_q, R.id.tv_interpretation_q}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void listsChaptersAndRefreshShowsTheSameRows() throws Exception {
        RecyclerView list = start().findViewById(R.id.shimmer_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View first = list.getChildAt(0);
        assertEquals("梁惠王章句上", ((TextView) first.findViewById(R.id.tv_chaptername)).getText().toString());
        assertEquals("寡人之于国也", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        RecyclerView.Adapter<?> before = list.getAdapter();
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipeRefresh)).onRefresh();
        waitFor(() -> list.getAdapter() != before && !swipeRefresh.isRefreshing());
        assertNotSame(before, list.getAdapter());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void chapterListToastsWhenServerUnreachable() throws Exception {
        String url = System.getProperty("jisuapi.url");
        System.setProperty("jisuapi.url", "http://127.0.0.1:1");
        try {
            start();
            waitFor(() -> "网络开小差了，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("jisuapi.url", url);
        }
    }

    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
        activity.findViewById(R.id.iv_query).performClick();
    }

    @Test
    public void searchShowsTheLastMatchFiltered() throws Exception {
        start();
        search("梁惠王");
        waitFor(() -> text(R.id.tv_name_q).equals("章节：寡人之于国也"));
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
        assertEquals("请输入您要查询的文字详情哦", ShadowToast.getTextOfLatestToast());
        search("杨朱");
        waitFor(() -> "未查询到任何相关信息，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(text(R.id.tv_name_q).startsWith("章节"));
    }
}
