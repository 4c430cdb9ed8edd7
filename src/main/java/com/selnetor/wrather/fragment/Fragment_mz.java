/*
 * Shows a chapter list in a shimmer-styled RecyclerView that is filled from a network request.
 * onCreateView binds the views, clears the list and starts a fetch on a background thread. The
 * fetch POSTs a form through OkhttpUtil and parses the JSON reply into MzBean rows in the shared
 * mzList. A copy of that list is then handed to a new MzzAdapter on the main thread.
 * Pull-to-refresh waits two seconds off the main thread, then clears mzList and starts the same
 * fetch again, so a refresh replaces the rows rather than appending to them.
 */
package com.selnetor.wrather.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.selnetor.wrather.App;
import com.selnetor.wrather.R;
import com.selnetor.wrather.adapter.MzzAdapter;
import com.selnetor.wrather.bean.MzBean;
import com.selnetor.wrather.urlmessage.UrlMessage;
import com.selnetor.wrather.util.OkhttpUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_mz extends Fragment {
    /**
     * Filled on the network callback thread, which hands a copy of it to the adapter on the main
     * thread; every successful fetch appends one bean per chapter.
     */
    private ArrayList<MzBean> mzList = new ArrayList<>();
    /**
     * Bound in initView; the adapter is set on it only from main-thread runnables after a
     * successful fetch.
     */
    private ShimmerRecyclerView shimmerRecyclerView;
    /**
     * Its refresh listener reloads the data; the spinner color comes from colorPrimary.
     */
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mz, container, false);
        initView(view);
        // The fragment object and its list can outlive its view, so onCreateView may run again
        // with rows from an earlier fetch still in the field; clearing first keeps those rows from
        // being shown twice.
        mzList.clear();
        initData();
        return view;
    }

    /**
     * Returns at once; the rows arrive later in the Callback, which appends to mzList and then
     * replaces the adapter.
     */
    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("appkey", "YOUR_APPKEY");
                // The form carries only the appkey field and is posted to
                // UrlMessage.mengziChapter.
                OkhttpUtil.sendPostUrl(UrlMessage.mengziChapter, builder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Toasts and views must be touched on the main thread; nothing is posted
                        // if the fragment is no longer attached when the callback runs.
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext(), "网络开小差了，请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("jso", response.toString());
                        // The body can be read only once, so the whole reply is pulled into a
                        // string here and parsed from that.
                        String jsonData = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // The numeric status becomes a string before the check. A reply with
                            // status 0 goes on to read "result"; any other value only logs "msg"
                            // and leaves the list and adapter as they were. A missing field throws
                            // JSONException, which is printed below and nothing more.
                            String status = jsonObject.getInt("status") + "";
                            if (!status.equals("0")) {
                                Log.d("jso", jsonObject.getString("msg"));
                            } else {
                                JSONArray result = jsonObject.optJSONArray("result");
                                // Each element of "result" yields exactly one MzBean.
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsresult = (JSONObject) result.opt(i);
                                    int chapterid = jsresult.getInt("chapterid");
                                    String chaptername = jsresult.getString("chaptername");
                                    int parentid = jsresult.getInt("parentid");
                                    Log.d("jso", chapterid + chaptername + parentid);
                                    JSONArray result_j = jsresult.optJSONArray("list");
                                    String name = "";
                                    int detailid = 0;
                                    // Each pass overwrites detailid and name, so the bean keeps
                                    // the last entry of "list". For entries with detailid 5 then
                                    // 7, the bean gets 7. An empty "list" leaves name "" and
                                    // detailid 0.
                                    for (int j = 0; j < result_j.length(); j++) {
                                        JSONObject jsresult_j = (JSONObject) result_j.opt(j);
                                        detailid = jsresult_j.getInt("detailid");
                                        name = jsresult_j.getString("name");
                                        Log.d("jso", detailid + " " + name);
                                        if (chaptername.equals("梁惠王章句上")) {
                                            Log.d("jsonsss", name);
                                        }
                                    }
                                    Log.d("chaptername", chaptername);
                                    MzBean mzBean = new MzBean(chaptername, detailid, name);
                                    mzList.add(mzBean);
                                }
                                // The adapter gets a snapshot, so later clears or appends to
                                // mzList on other threads do not change the rows it already holds.
                                final ArrayList<MzBean> rows = new ArrayList<>(mzList);
                                Activity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new adapter is built for every fetch instead of the
                                        // old one being updated.
                                        MzzAdapter mzzAdapter = new MzzAdapter(rows, getActivity());
                                        shimmerRecyclerView.setAdapter(mzzAdapter);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    private void initView(View view) {
        shimmerRecyclerView = view.findViewById(R.id.shimmer_recycler_view);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // Vertical list layout; the view cannot show rows without a layout manager.
        LinearLayoutManager llm = new LinearLayoutManager(App.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        shimmerRecyclerView.setLayoutManager(llm);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //线程等待
                        try {
                            // A fixed 2000 ms pause off the main thread before the reload.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread. Clearing before initData makes the new
                                // fetch start from an empty list. The spinner is stopped right
                                // away, before that fetch has answered.
                                if (mzList != null) mzList.clear();
                                initData();
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
