/*
 * Lists every row of the static Garage.Garages table, in table order, with a side letter bar for
 * jumping through the list. Each table row fills a GarageInfo from its sort letter, name, url and
 * logo columns, and the adapter renders those objects. Tapping a row logs an analytics event and
 * opens GarageActivity with a page address built from that row's url column. Touching the letter
 * bar shows a large index letter, and each letter change scrolls to the first row whose sort
 * column matches.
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AllGarageActivity extends Activity {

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
        setContentView(R.layout.activity_all_garage);
        mListView = (ListView)findViewById(R.id.listview_garage_all);
        mTextView_index = (TextView)findViewById(R.id.texttview_garage_all_index);
        mLetterListView = (View_LetterListView)findViewById(R.id.LetterListView_allgarage);

        mArrayList_GarageInfos = new ArrayList<GarageInfo>();
        // Builds the list in the table's own order, so list position i is table row i. The letter
        // jump below relies on this.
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
                MobclickAgent.onEvent(AllGarageActivity.this, "READ_GARAGE");
                Intent intent = new Intent();
                // The page address is built from the url column of the chosen row, and the tapped
                // view's id selects that row.
                String url = "http://m.autohome.com.cn/brand/"+mArrayList_GarageInfos.get(v.getId()).url+"/?pvareaid=101383";

                intent.putExtra("garage_url",url);
                intent.setClass(AllGarageActivity.this, GarageActivity.class);
                AllGarageActivity.this.startActivity(intent);
            }
        });
    }

    private void setTouchListener()
    {
        mLetterListView.setOnTouchListener( new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the index letter while a finger is down on the bar and hides it on lift or
                // cancel. Other actions, such as moves, leave its visibility unchanged.
                if (event.getAction()==MotionEvent.ACTION_DOWN)
                    mTextView_index.setVisibility(View.VISIBLE);
                else if(MotionEvent.ACTION_UP==event.getAction() || MotionEvent.ACTION_CANCEL==event.getAction())
                    mTextView_index.setVisibility(View.GONE);
                // Returning false leaves the event unconsumed, so the letter bar still receives it
                // and can report letter changes.
                return false;
            }
        });

        mLetterListView.setOnTouchingLetterChangedListener( new View_LetterListView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s){
                mTextView_index.setText(s);
                // Linear scan for the first row whose sort letter equals s. With rows "A","A","B",
                // touching "B" selects position 2. A letter with no rows leaves the list where it
                // is.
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
