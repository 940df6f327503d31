/*
 * Lists the rows of the static Garage.Garages table with a side letter bar, in the same way as the
 * garage list, but a tap opens an encyclopedia article. Each row becomes a GarageInfo holding the
 * sort letter, name, url and logo. Tapping a row logs an analytics event and starts
 * EncyclopediaEssayActivity. It passes a query address with type autobrand and the row's name as
 * title, plus that name as the screen title. The letter bar shows an index letter while touched
 * and scrolls to the first row of the touched letter.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.adapter.AdapterListview_GarageList;
import com.privebex.autotribe.data.Garage;
import com.privebex.autotribe.ui.View_LetterListView;
import com.privebex.autotribe.utils.GarageInfo;
import com.privebex.autotribe.utils.HttpClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BrandActivity extends Activity {

    private ListView mListView;
    private AdapterListview_GarageList mAdapterListview_GarageList;
    private ArrayList<GarageInfo> mArrayList_GarageInfos;
    private TextView mTextView_index;
    private View_LetterListView mLetterListView;

    @Override
    public void onResume() {
        super.onResume();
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
        setContentView(R.layout.activity_brand);
        mListView = (ListView)findViewById(R.id.listview_brand);
        mTextView_index = (TextView)findViewById(R.id.texttview_brand_index);
        mLetterListView = (View_LetterListView)findViewById(R.id.LetterListView_brand);

        mArrayList_GarageInfos = new ArrayList<GarageInfo>();
        // Keeps table order, so list positions match the table indices that the letter scan
        // returns.
        for(int i=0;i<Garage.Garages.length;i++)
        {
            GarageInfo garageInfo = new GarageInfo();
            garageInfo.sort = Garage.Garages[i][0];
            garageInfo.name = Garage.Garages[i][1];
            garageInfo.url = Garage.Garages[i][2];
            garageInfo.logo = Garage.Garages[i][3];
            mArrayList_GarageInfos.add(garageInfo);
        }

        mAdapterListview_GarageList = new AdapterListview_GarageList(this,mArrayList_GarageInfos);
        mListView.setAdapter(mAdapterListview_GarageList);
        mListView.setSelected(true);

        setClickListener();
        setTouchListener();
    }

    private void setClickListener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
                MobclickAgent.onEvent(BrandActivity.this, "READ_AUTO_BRAND");
                Intent intent = new Intent();
                // The request address is the HttpClient base address followed by type=autobrand
                // and the row's name as the title parameter.
                String url = HttpClient.URL_GET_ENCYCLOPEDIA_BY_TITLE + "?type=autobrand&title="+mArrayList_GarageInfos.get(v.getId()).name;
                intent.putExtra("url",url);
                // Sends the same name a second time as a separate extra, to be shown as the title
                // of the article screen.
                intent.putExtra("title",mArrayList_GarageInfos.get(v.getId()).name);
                intent.setClass(BrandActivity.this, EncyclopediaEssayActivity.class);
                BrandActivity.this.startActivity(intent);
            }
        });
    }

    private void setTouchListener()
    {
        mLetterListView.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the index letter on touch down and hides it on lift or cancel; moves leave
                // it as it is.
                if (event.getAction()==MotionEvent.ACTION_DOWN)
                    mTextView_index.setVisibility(View.VISIBLE);
                else if(MotionEvent.ACTION_UP==event.getAction() || MotionEvent.ACTION_CANCEL==event.getAction())
                    mTextView_index.setVisibility(View.GONE);
                // Returning false keeps the event unconsumed, so the letter bar still handles it
                // and reports letter changes.
                return false;
            }
        });

        mLetterListView.setOnTouchingLetterChangedListener( new View_LetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s){
                mTextView_index.setText(s);
                // Picks the first row whose sort letter equals s. If no row matches, the selection
                // does not change.
                for (int i=0;i<Garage.Garages.length;i++){
                    if (Garage.Garages[i][0].equals(s)){
                        mListView.setSelection(i);
                        break;
                    }
                }
            }

        });
    }

}
