/*
 * Looks up a passage by keyword and shows its fields in six TextViews. The query button reads the
 * trimmed keyword from the EditText and rejects an empty one with a toast. Otherwise it starts
 * initData on a background thread and hides the soft keyboard. initData POSTs appkey, isdetailed
 * and keyword through OkhttpUtil. In the JSON callback, status "203" shows a not-found toast; for
 * any other status it walks result.list, passes each text field through filter and posts the text
 * to the views on the main thread, skipping that step if the fragment is detached.
 */
package com.selnetor.wrather.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnetor.wrather.App;
import com.selnetor.wrather.R;
import com.selnetor.wrather.urlmessage.UrlMessage;
import com.selnetor.wrather.util.OkhttpUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_query extends Fragment {
    /**
     * Bound in initView and written only from main-thread runnables posted by the response
     * callback.
     */
    private TextView tvNameQ, tvContentQ, tvCommentaryQ, tvTranslationQ,
            tvAppreciationQ, tvInterpretationQ;
    private EditText etKeyword;
    private ImageView btnQueryMz;
    /**
     * Holds the last submitted keyword; initData receives it as a final parameter, so the thread
     * uses the value read at click time.
     */
    private String keyWord;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query, container, false);
        initView(view);
        btnQueryMz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a keyword made only of spaces counts as empty and gets the prompt
                // toast, with no request sent.
                keyWord = etKeyword.getText().toString().trim();
                if (keyWord.equals("")) {
                    Toast.makeText(App.getContext(), "请输入您要查询的文字详情哦", Toast.LENGTH_SHORT).show();
                } else {
                    initData(keyWord);
                    // The keyboard is hidden after the request thread has started.
                    hideInput();
                }
            }
        });
        return view;
    }

    private void initData(final String keyWord) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("appkey", "YOUR_APPKEY");
                builder.add("isdetailed", "1");
                // The keyword is sent as given, after trimming, together with appkey and
                // isdetailed set to "1".
                builder.add("keyword", keyWord);
                OkhttpUtil.sendPostUrl(UrlMessage.mengziSearch, builder, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Nothing is posted if the fragment has been detached by the time this
                        // callback runs.
                        Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext(), "网络开小差了，请下拉刷新哦", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d("jso", response.toString());
                        // The body is consumed once into a string and parsed from that string.
                        String jsonData = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Here the status is read as a string; any value other than "203" is
                            // treated as success and goes on to read "result"; an answer without
                            // one ends in the JSONException below, which is only printed.
                            String status = jsonObject.getString("status");
                            if (status.equals("203")) {//没有查询到相关的信息
                                Activity activity = getActivity();
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(App.getContext(), "未查询到任何相关信息，请重新输入", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Throws JSONException when "result" is absent or not an object;
                                // the catch below only prints it, so the views keep their earlier
                                // text.
                                JSONObject result = jsonObject.getJSONObject("result");
                                // total, pagenum and pagesize are read only for the log line.
                                String total = result.getString("total");
                                String pagenum = result.getString("pagenum");
                                String pagesize = result.getString("pagesize");
                                Log.d("jso", total + " " + pagenum + " " + pagesize);
                                JSONArray list = result.optJSONArray("list");
                                // Each item posts its own runnable that overwrites all six views.
                                // With several items, the last one posted stays on screen; an
                                // empty list changes nothing.
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject resultArray = (JSONObject) list.opt(i);
                                    String detailid = resultArray.getString("detailid");
                                    final String name = resultArray.getString("name");
                                    String content = resultArray.getString("content");
                                    // Each field is filtered before display, while the log line
                                    // below prints the raw text.
                                    final String contents = filter(content);
                                    String commentary = resultArray.getString("commentary");
                                    final String commentarys = filter(commentary);
                                    String translation = resultArray.getString("translation");
                                    final String translations = filter(translation);
                                    String appreciation = resultArray.getString("appreciation");
                                    final String appreciations = filter(appreciation);
                                    String interpretation = resultArray.getString("interpretation");
                                    final String interpretations = filter(interpretation);
                                    Log.d("jso", detailid + " " + name + " " + content + " " + commentary + " " + translation + " " + appreciation + " " + interpretation);
                                    Activity activity = getActivity();
                                    if (activity != null) activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each view gets a label prefix; every view except the
                                            // name puts a newline between the label and the text.
                                            tvNameQ.setText("章节：" + name);
                                            tvContentQ.setText("内容：" + "\n" + contents);
                                            tvCommentaryQ.setText("注释：" + "\n" + commentarys);
                                            tvTranslationQ.setText("翻译：" + "\n" + translations);
                                            tvAppreciationQ.setText("赏析：" + "\n" + appreciations);
                                            tvInterpretationQ.setText("解读：" + "\n" + interpretations);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * Binds the input, the query button and the six result views; onCreateView needs btnQueryMz
     * set before it attaches the click listener.
     */
    private void initView(View view) {
        etKeyword = view.findViewById(R.id.et_keyword);
        btnQueryMz = view.findViewById(R.id.iv_query);
        tvNameQ = view.findViewById(R.id.tv_name_q);
        tvContentQ = view.findViewById(R.id.tv_content_q);
        tvCommentaryQ = view.findViewById(R.id.tv_commentary_q);
        tvTranslationQ = view.findViewById(R.id.tv_translation_q);
        tvAppreciationQ = view.findViewById(R.id.tv_appreciation_q);
        tvInterpretationQ = view.findViewById(R.id.tv_interpretation_q);
    }

    //筛选文本
    private String filter(String input) {
        // Blank input comes back unchanged, so "  " is returned as "  " rather than "".
        if (input.trim().isEmpty()) {
            return input;
        }
        String regEx = "[\u4e00-\u9fa5]|[,.，。@#￥*！：!~$]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        StringBuffer sbu = new StringBuffer();
        while (m.find()) {
            sbu.append(m.group());
        }
        return sbu.toString();
    }

    //隐藏键盘
    protected void hideInput() {
        // requireActivity throws if the fragment is detached; the click handler that calls this
        // runs only while the view is shown.
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        // peekDecorView returns null when the window has no decor view yet, so there is no token
        // to pass and the keyboard is left alone.
        View v = requireActivity().getWindow().peekDecorView();

        if (null != v) {

            // Flag 0 hides the keyboard with no extra conditions.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        }
    }
}
