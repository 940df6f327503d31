/*
 * Shows a pull-to-refresh list of essays fetched from the server and opens the tapped essay's
 * address in EssayActivity. onCreate binds the list to an adapter and starts a refresh task.
 * Pulling down starts another refresh, and tapping the footer starts a load-more task. Both tasks
 * make the same HttpClient request and use essay_id_all as a cursor: refresh resets it and
 * replaces the list, while load-more sets it to the last shown essay's id and appends the results.
 * isLoading_essay_all stops footer taps from starting a second load-more while one is running.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.privebex.autotribe.R;
import com.privebex.autotribe.adapter.AdapterListview_EssayList;
import com.privebex.autotribe.tools.Tools;
import com.privebex.autotribe.ui.ListView_Dropdown;
import com.privebex.autotribe.utils.EssayInfo;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllEssayActivity extends Activity {

    private TextView mTextView_dropdown_reload;
    private ListView_Dropdown mListView_essay_all;
    private ArrayList<EssayInfo> mArrayList_essay_info_all;
    private AdapterListview_EssayList mAdapter_essay_all;
    /**
     * Cursor sent with each request. Every refresh sets it back to "-1", and each load-more
     * overwrites it with the id of the last essay in the list.
     */
    private String essay_id_all = "-1";
    /**
     * True from a load-more task's onPreExecute until its onPostExecute, whichever way the task
     * ends. Only the footer click checks it; refresh does not.
     */
    private boolean isLoading_essay_all = false;

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; this call pairs with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_essay);
        mTextView_dropdown_reload = (TextView)findViewById(R.id.textview_essay_dropdown_reload);
        mListView_essay_all = (ListView_Dropdown)findViewById(R.id.listview_essay_all);
        mArrayList_essay_info_all = new ArrayList<>();
        mAdapter_essay_all = new AdapterListview_EssayList(this,mArrayList_essay_info_all);
        mListView_essay_all.setAdapter(mAdapter_essay_all);
        // Puts the list into its refreshing state before the first fetch. The refresh task's
        // onPostExecute ends that state with onRefreshComplete on both success and failure.
        mListView_essay_all.setRefreshing();
        //初始化加载数据
        new AsyncTask_Refresh_EssayList_All().execute();

        setClickListener();
        setRefreshListener();
    }

    /**
     * Registers two handlers. A row tap opens the essay, and a footer tap starts load-more unless
     * one is already running.
     */
    private void setClickListener()
    {
        mListView_essay_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                MobclickAgent.onEvent(AllEssayActivity.this, "READ_ESSAY");
                Intent intent = new Intent();
                // The row view's id is the index into the essay list, and it picks the URL handed
                // to EssayActivity.
                intent.putExtra("essay_url",mArrayList_essay_info_all.get(v.getId()).essay_url);
                intent.setClass(AllEssayActivity.this, EssayActivity.class);
                AllEssayActivity.this.startActivity(intent);
            }
        });
        //加载更多
        mListView_essay_all.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Footer taps are ignored while a load-more task is in flight, so the cursor is
                // not read twice and the same page is not appended twice.
                if(!isLoading_essay_all)
                    new AsyncTask_LoadMore_ALLEssay().execute();
            }
        });
    }

    private void setRefreshListener()
    {
        // Each pull-down starts a new refresh task without checking whether one is already
        // running.
        mListView_essay_all.setonRefreshListener(new ListView_Dropdown.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask_Refresh_EssayList_All().execute();
            }
        });
    }

    /**
     * 下拉刷新数据后台任务
     */
    private class AsyncTask_Refresh_EssayList_All extends AsyncTask<ListView_Dropdown, Integer, String> {

        /**
         * The page read in the background; onPostExecute puts it in place of the shown list.
         */
        ArrayList<EssayInfo> new_essay_list;

        /**
         * Runs on the UI thread before the request. It hides the error hint, resets the cursor
         * that load-more may have changed, and turns the footer off while the list is replaced.
         */
        @Override
        protected void onPreExecute() {
            mTextView_dropdown_reload.setVisibility(View.GONE);//设置错误提示不可见
            essay_id_all = "-1";
            mListView_essay_all.setFooterView(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ListView_Dropdown... arg0) {

            String result = "";
            String return_data = HttpClient.refreshAllEssayList(essay_id_all);

            if (Tools.isJson(return_data))//数据格式为json格式
            {
                try {
                    JSONTokener jsonParser = new JSONTokener(return_data);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    // When result is anything other than "refresh ok", new_essay_list stays null,
                    // yet result still becomes "ok". In that case onPostExecute keeps the current
                    // list.
                    if (jsonObject.getString("result").equals("refresh ok")) {
                        JSONArray jsonArray_results = jsonObject.getJSONArray("essays");

                        new_essay_list = new ArrayList<EssayInfo>();
                        for (int i = 0; i < jsonArray_results.length(); i++) {
                            JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
                            EssayInfo essayInfo = new EssayInfo();
                            essayInfo.essay_id = jsonObject_each.getString("essay_id");
                            essayInfo.essay_title = jsonObject_each.getString("essay_title");
                            essayInfo.essay_url = jsonObject_each.getString("essay_url");
                            new_essay_list.add(essayInfo);
                        }
                    }
                    result = "ok";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = "error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok"))//刷新成功
            {
                // A null list means the server did not report "refresh ok", so the old entries
                // stay on screen.
                if (new_essay_list != null)
                    mArrayList_essay_info_all = new_essay_list;
                mTextView_dropdown_reload.setVisibility(View.GONE);
                // The load-more footer is enabled only for a non-empty list whose size is a
                // multiple of 20. For example, 40 essays show it, while 35 or 0 hide it.
                if (mArrayList_essay_info_all.size() > 0 && (mArrayList_essay_info_all.size() % 20 == 0)) {
                    mListView_essay_all.setFooterView(true);
                    mListView_essay_all.setFooterVisibility(true);
                    mListView_essay_all.setFooterInfoForLoading(false);
                }
                else
                    mListView_essay_all.setFooterView(false);

                // A new adapter is needed because the list instance was replaced above and the old
                // adapter still points to the previous one.
                mAdapter_essay_all = new AdapterListview_EssayList(AllEssayActivity.this, mArrayList_essay_info_all);
                mListView_essay_all.setAdapter(mAdapter_essay_all);
                mListView_essay_all.onRefreshComplete();
            } else//刷新失败
            {
                // The failure branch shows the reload hint and hides the footer. It rebinds the
                // unchanged list, ends the refreshing state, and then shows the server-failure
                // toast.
                mTextView_dropdown_reload.setVisibility(View.VISIBLE);//设置错误提示可见
                mListView_essay_all.setFooterView(false);//设置脚部不可见
                mAdapter_essay_all = new AdapterListview_EssayList(AllEssayActivity.this, mArrayList_essay_info_all);
                mListView_essay_all.setAdapter(mAdapter_essay_all);
                mListView_essay_all.onRefreshComplete();

                Toast.makeText(AllEssayActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Essay页面加载更多后台任务
     */
    private class AsyncTask_LoadMore_ALLEssay extends AsyncTask<ListView_Dropdown, Integer, String> {

        /**
         * Number of essays in the reply. It stays 0 when the reply lacks "refresh ok" or holds an
         * empty array, and onPostExecute uses that 0 to turn the footer off.
         */
        int new_essay_count = 0;
        /**
         * The essays read in the background; onPostExecute appends them to the shown list.
         */
        ArrayList<EssayInfo> new_essay_list = new ArrayList<EssayInfo>();

        @Override
        protected void onPreExecute() {
            // Set on the UI thread before the request starts, so a second footer tap during the
            // fetch is ignored.
            isLoading_essay_all = true;
            mListView_essay_all.setFooterInfoForLoading(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ListView_Dropdown... arg0) {

            String result = "";
            // Takes the last essay's id as the cursor for this request. This reads the shared list
            // from the background thread.
            essay_id_all = mArrayList_essay_info_all.get(mArrayList_essay_info_all.size() - 1).essay_id;
            String return_data = HttpClient.refreshAllEssayList(essay_id_all);
            if (Tools.isJson(return_data))//数据格式为json格式
            {
                try {
                    JSONTokener jsonParser = new JSONTokener(return_data);
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    if (jsonObject.getString("result").equals("refresh ok")) {
                        JSONArray jsonArray_results = jsonObject.getJSONArray("essays");
                        new_essay_count = jsonArray_results.length();
                        for (int i = 0; i < jsonArray_results.length(); i++) {
                            JSONObject jsonObject_each = jsonArray_results.getJSONObject(i);
                            EssayInfo essayInfo = new EssayInfo();
                            essayInfo.essay_id = jsonObject_each.getString("essay_id");
                            essayInfo.essay_title = jsonObject_each.getString("essay_title");
                            essayInfo.essay_url = jsonObject_each.getString("essay_url");
                            // Kept apart from the adapter's list until onPostExecute adds them on
                            // the UI thread and notifies the adapter.
                            new_essay_list.add(essayInfo);
                        }
                    }
                    result = "ok";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                result = "error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok"))//刷新成功
            {
                // Appends on the UI thread and then notifies the adapter. The adapter still holds
                // this same list instance, so no new adapter is needed here.
                mArrayList_essay_info_all.addAll(new_essay_list);
                mAdapter_essay_all.notifyDataSetChanged();
                if (mArrayList_essay_info_all.size() > 0 && (mArrayList_essay_info_all.size() % 20 == 0)) {
                    // When the size is a multiple of 20, the footer stays unless the reply held no
                    // essays. For example, 20 shown plus 20 new gives 40 and keeps the footer,
                    // while 20 plus 0 turns it off.
                    if (new_essay_count == 0)
                        mListView_essay_all.setFooterView(false);
                    else {
                        mListView_essay_all.setFooterVisibility(true);
                        mListView_essay_all.setFooterInfoForLoading(false);
                    }
                } else
                    mListView_essay_all.setFooterView(false);
            } else
            {
                // On failure the list is left unchanged and the footer leaves its loading state,
                // so the user can tap it again.
                mListView_essay_all.setFooterInfoForLoading(false);
                Toast.makeText(AllEssayActivity.this, R.string.toast_server_failed, Toast.LENGTH_SHORT).show();
            }

            // Cleared after both branches so that a later footer tap can start another load-more.
            isLoading_essay_all = false;
        }
    }
}
