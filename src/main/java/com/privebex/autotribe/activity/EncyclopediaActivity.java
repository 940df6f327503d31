/*
 * Shows a fixed menu of nine encyclopedia topics. Each topic is an EncyclopediaInfo holding a
 * display title and a type key that is sent on to the next screen. onCreate builds the entries in
 * a set order and binds them to the list, and the click handler then routes by the tapped view's
 * id. Id 0 opens BrandActivity, the letter-indexed brand list. Every other id opens
 * EncyclopediaTypeListActivity with that entry's title and type as extras.
 */
package com.privebex.autotribe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privebex.autotribe.R;
import com.privebex.autotribe.adapter.AdapterListview_Encyclopedia_All;
import com.privebex.autotribe.utils.EncyclopediaInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EncyclopediaActivity extends Activity {

    /**
     * Menu entries in display order, with the brand entry added first.
     */
    private ArrayList<EncyclopediaInfo> mArrayList_EncyclopediaInfos;


    private ListView mListView;
    private AdapterListview_Encyclopedia_All mAdapterListview_Encyclopedia_All;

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
        setContentView(R.layout.activity_encyclopedia);

        mArrayList_EncyclopediaInfos = new ArrayList<EncyclopediaInfo>();

        // The click handler never reads this entry's type, because id 0 opens BrandActivity
        // without extras.
        EncyclopediaInfo encyclopediaInfo_brand = new EncyclopediaInfo();
        encyclopediaInfo_brand.title = "汽车品牌";
        encyclopediaInfo_brand.type = "autobrand";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_brand);

        // Each entry after the brand entry carries a type key, which EncyclopediaTypeListActivity
        // receives together with its title.
        EncyclopediaInfo encyclopediaInfo_sort = new EncyclopediaInfo();
        encyclopediaInfo_sort.title = "汽车类别";
        encyclopediaInfo_sort.type = "autosort";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_sort);

        EncyclopediaInfo encyclopediaInfo_structure = new EncyclopediaInfo();
        encyclopediaInfo_structure.title = "车身结构";
        encyclopediaInfo_structure.type = "autostructure";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_structure);

        EncyclopediaInfo encyclopediaInfo_parameter = new EncyclopediaInfo();
        encyclopediaInfo_parameter.title = "汽车参数";
        encyclopediaInfo_parameter.type = "autoparameter";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_parameter);

        EncyclopediaInfo encyclopediaInfo_config = new EncyclopediaInfo();
        encyclopediaInfo_config.title = "汽车配置";
        encyclopediaInfo_config.type = "autoconfig";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_config);

        EncyclopediaInfo encyclopediaInfo_engine = new EncyclopediaInfo();
        encyclopediaInfo_engine.title = "发动机";
        encyclopediaInfo_engine.type = "engine";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_engine);

        EncyclopediaInfo encyclopediaInfo_gearbox = new EncyclopediaInfo();
        encyclopediaInfo_gearbox.title = "变速箱";
        encyclopediaInfo_gearbox.type = "gearbox";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_gearbox);

        // Type keys are sent exactly as written here, including the mixed case of ChaSusSteer and
        // DriveWheelBrake.
        EncyclopediaInfo encyclopediaInfo_chasussteer = new EncyclopediaInfo();
        encyclopediaInfo_chasussteer.title = "底盘、悬架和转向";
        encyclopediaInfo_chasussteer.type = "ChaSusSteer";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_chasussteer);

        EncyclopediaInfo encyclopediaInfo_drivewheelbrake = new EncyclopediaInfo();
        encyclopediaInfo_drivewheelbrake.title = "驱动、车轮和刹车";
        encyclopediaInfo_drivewheelbrake.type = "DriveWheelBrake";
        mArrayList_EncyclopediaInfos.add(encyclopediaInfo_drivewheelbrake);

        mListView = (ListView)findViewById(R.id.listview_encyclopedia_all);

        // The adapter receives the list only after all nine entries have been added, so it sees
        // the complete menu from the start.
        mAdapterListview_Encyclopedia_All = new AdapterListview_Encyclopedia_All(this,mArrayList_EncyclopediaInfos);
        mListView.setAdapter(mAdapterListview_Encyclopedia_All);

        setClickListener();
    }

    private  void setClickListener()
    {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {

                // Id 0 goes straight to BrandActivity, which needs no extras. Any other id is used
                // as an index into the entry list.
                if(v.getId()==0)
                {
                    Intent intent = new Intent();
                    intent.setClass(EncyclopediaActivity.this, BrandActivity.class);
                    EncyclopediaActivity.this.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent();
                    // Title and type are read from the same entry, so the next screen gets a
                    // matching pair.
                    intent.putExtra("title",mArrayList_EncyclopediaInfos.get(v.getId()).title);
                    intent.putExtra("type",mArrayList_EncyclopediaInfos.get(v.getId()).type);
                    intent.setClass(EncyclopediaActivity.this, EncyclopediaTypeListActivity.class);
                    EncyclopediaActivity.this.startActivity(intent);
                }

            }
        });
    }

}
