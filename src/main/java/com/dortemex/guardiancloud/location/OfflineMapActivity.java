/*
 * Shows the Baidu offline map cities and manages their downloads. onCreate builds the action bar,
 * creates and initialises one MKOfflineMap with this activity as its listener, and then initView
 * fills two lists. One list holds every city the SDK offers (TaskAdapter). The other holds the
 * maps already downloaded or in progress (LocalMapAdapter over localMapList). Only one of the two
 * panels is visible at a time, and the click methods swap them. Download and remove actions go
 * straight to mOffline, and the SDK reports progress through onGetOfflineMapState, which reloads
 * localMapList and redraws the local list via updateView.
 */
package com.dortemex.guardiancloud.location;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.R;

import java.util.ArrayList;

public class OfflineMapActivity extends BaseActivity implements
	 MKOfflineMapListener  {
	 /**
	  * Created and initialised in onCreate and released in onDestroy; every adapter and button
	  * handler calls into this one instance.
	  */
	 private MKOfflineMap mOffline = null;
	 /**
	  * After initView it is never null: a null result from getAllUpdateInfo is replaced with an
	  * empty list, so LocalMapAdapter can always call size().
	  */
	 private ArrayList<MKOLUpdateElement> localMapList = null;   //保存已下载的离线地图信息
	 /**
	  * Reads localMapList afresh on each call, so updateView can replace the list object and only
	  * needs to call notifyDataSetChanged.
	  */
	 private LocalMapAdapter lAdapter = null;
	 /**
	  * Set in onCreate before initView, since TaskAdapter inflates its rows with it.
	  */
	 private LayoutInflater mFactory; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mActionBarView =initActionbar(R.layout.custom_actionbar_layout);
		TextView actionTitle=(TextView) mActionBarView.findViewById(R.id.custom_actionbar_title);
		actionTitle.setText(R.string.action_offlinemap);
		ImageView btnBack=(ImageView) mActionBarView.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mFactory = LayoutInflater.from(this);
        setContentView(R.layout.offline_map_layout);
     // 离线地图初始化
         mOffline = new MKOfflineMap();
         // init must run before initView, which asks this instance for the city list and the
         // stored update info; passing this makes the activity the receiver of
         // onGetOfflineMapState.
         mOffline.init(this);
    	 
         initView();
	}
	
	 /**
	  * If getOfflineCityList returns null, the all-cities list gets no adapter and stays empty.
	  * The city panel is shown first and the local panel is hidden.
	  */
	 private void initView(){
		 ListView allCityList = (ListView) findViewById(R.id.allcitylist);
		 ArrayList<MKOLSearchRecord> allCitiesList = new ArrayList<MKOLSearchRecord>();
		 // 获取所有支持离线地图的城市
		 ArrayList<MKOLSearchRecord> records = mOffline.getOfflineCityList();
		 if (records != null) {
			 TaskAdapter aAdapter = new TaskAdapter(records);
			 allCityList.setAdapter(aAdapter);
		 }
	        LinearLayout cl = (LinearLayout) findViewById(R.id.citylist_layout);
	        LinearLayout lm = (LinearLayout) findViewById(R.id.localmap_layout);
	        lm.setVisibility(View.GONE);
	        cl.setVisibility(View.VISIBLE);
	        localMapList = mOffline.getAllUpdateInfo();
            if(localMapList ==null){
            	localMapList = new ArrayList<MKOLUpdateElement>();
            }
            ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
            lAdapter = new LocalMapAdapter();
            localMapListView.setAdapter(lAdapter);
	 }
	 
	 public void clickCityListButton(View view) {
	        LinearLayout cl = (LinearLayout) findViewById(R.id.citylist_layout);
	        LinearLayout lm = (LinearLayout) findViewById(R.id.localmap_layout);

	        lm.setVisibility(View.GONE);
	        cl.setVisibility(View.VISIBLE);
	    }

	    /**
	     * Also called with a null view after a download starts, which works because the view
	     * argument is ignored.
	     */
	    public void clickLocalMapListButton(View view) {
	        LinearLayout cl = (LinearLayout) findViewById(R.id.citylist_layout);
	        LinearLayout lm = (LinearLayout) findViewById(R.id.localmap_layout);
	        lm.setVisibility(View.VISIBLE);
	        cl.setVisibility(View.GONE);
	    }
	    
	    /**
	     * Called after a removal and on each progress callback; it fetches the whole update info
	     * list again rather than patching one entry.
	     */
	    public void updateView() {
	        localMapList = mOffline.getAllUpdateInfo();
	        if (localMapList == null) {
	            localMapList = new ArrayList<MKOLUpdateElement>();
	        }
	        lAdapter.notifyDataSetChanged();
	    }
	    
		@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Sizes below 1 MiB are shown as whole kilobytes using integer division, and larger ones in
	 * megabytes with one decimal: 512000 gives 500K, 1048575 gives 1023K, 3145728 gives 3.0M.
	 */
	public String formatDataSize(int size) {
        String ret = "";
        if (size < (1024 * 1024)) {
            ret = String.format("%dK", size / 1024);
        } else {
            ret = String.format("%.1fM", size / (1024 * 1024.0));
        }
        return ret;
    }
	
	@Override
	protected void onDestroy() {
			// Releases the SDK object before the superclass teardown; the instance is not used
			// after this.
			mOffline.destroy();
		super.onDestroy();
	}

	/**
	 * Lists every city offered for offline download; rows are recycled through convertView, so the
	 * tags and listeners are set again on every bind.
	 */
	class TaskAdapter extends BaseAdapter {
	    ArrayList<MKOLSearchRecord> allCitiesRecords;

	    public TaskAdapter(ArrayList<MKOLSearchRecord> allCitiesRecords) {
	        this.allCitiesRecords = allCitiesRecords;
	    }

	    @Override
	    public int getCount() {
	        return allCitiesRecords.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return allCitiesRecords.get(position);
	    }

	    @Override
	    public long getItemId(int id) {
	        // The position doubles as the id.
	        return id;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	// 如果view还没有被创建，则使用工厂，根据id，来生产一个view
            if (convertView == null) {
            	convertView = mFactory.inflate(R.layout.offline_map_item_layout, parent, false);
            }
	        MKOLSearchRecord cityRecord = allCitiesRecords.get(position);
	        TextView title = (TextView) convertView.findViewById(R.id.title);
	        title.setText(cityRecord.cityName);
	        TextView update = (TextView) convertView.findViewById(R.id.update);
	        update.setText(formatDataSize(cityRecord.size));
	        Button display = (Button) convertView.findViewById(R.id.display);
	        Button remove = (Button) convertView.findViewById(R.id.remove);
	        // The city id is stored as an Integer tag so the click handlers can read back which
	        // row was tapped.
	        remove.setTag(cityRecord.cityID);
	        display.setTag(cityRecord.cityID);
	        remove.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                int cityID = (Integer) view.getTag();
	                Log.i("baidu", "=====cityID====="+cityID);
	                mOffline.remove(cityID);
	            }
	        });
	        
	        // 启动下载
	        display.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                int cityID = (Integer) view.getTag();
	                Log.i("baidu", "=====cityID====="+cityID);
	                // start returns false when the SDK refuses the download; a short toast is
	                // shown in that case, otherwise the local map panel is brought forward so the
	                // progress can be followed.
	                boolean action = mOffline.start(cityID);
	                Log.i("baidu", "=====cityID====="+cityID+"==aciton="+action);
	                if (!action) {
	                    Toast.makeText(OfflineMapActivity.this, "暂不能下载，请稍候再试！",
	                            Toast.LENGTH_SHORT).show();
	                }else{
	                	clickLocalMapListButton(null);
	                }
	            }
	        });
	        return convertView;
	    }
	}
	
	/**
	 * Shows localMapList, the entries the SDK keeps update info for.
	 */
	public class LocalMapAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return localMapList.size();
        }

        @Override
        public Object getItem(int index) {
            return localMapList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            MKOLUpdateElement e = (MKOLUpdateElement) getItem(index);
            // A fresh row is inflated on every call and the recycled view is ignored, so no
            // listener or tag from an earlier row carries over.
            view = View.inflate(OfflineMapActivity.this, R.layout.location_offline_localmap_list, null);
            initViewItem(view, e);
            return view;
        }
        
        
        void initViewItem(View view, final MKOLUpdateElement e) {
            Button display = (Button) view.findViewById(R.id.display);
            Button remove = (Button) view.findViewById(R.id.remove);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView update = (TextView) view.findViewById(R.id.update);
            TextView ratio = (TextView) view.findViewById(R.id.ratio);
            // ratio is the download percentage; 100 means complete, which switches the button from
            // download to view.
            ratio.setText(e.ratio + "%");
            title.setText(e.cityName);
            if (e.update) {
                update.setText(R.string.offline_map_update_txt);
            } else {
                update.setText(R.string.offline_map_new_txt);
            }
            if (e.ratio != 100) {
                display.setText(R.string.offline_map_download_btn_txt);
            } else {
                display.setText(R.string.offline_map_view_btn_txt);
            }
            // The city name travels in the tag and is read back in the click handler for
            // searchCity.
            display.setTag(new String(e.cityName));
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOffline.remove(e.cityID);
                    // Refreshes right away so the removed row disappears without waiting for a
                    // callback.
                    updateView();
                }
            });
            display.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	// An incomplete map resumes downloading; a complete one opens BaseMapDemo,
                	// with the extras x and y carrying the longitude and latitude of e.geoPt.
                	if(e.ratio!=100){
                		Log.i("baidu", "e.ratio====="+e.ratio);
                	String cityStr = (String) view.getTag();
                    mOffline.searchCity(cityStr);
                    boolean action = mOffline.start(e.cityID);
                    if (!action) {
                        Toast.makeText(OfflineMapActivity.this, "暂不能下载，请稍候再试！",
                                Toast.LENGTH_SHORT).show();
                    }
                	}else{
                		Intent intent=new Intent();
    		        	intent.putExtra("x",e.geoPt.longitude);
    		        	intent.putExtra("y",e.geoPt.latitude);
    		        	intent.setClass(OfflineMapActivity.this, BaseMapDemo.class);
    		        	startActivity(intent);
                	}
                }
            });
        }       
    }

	@Override
	public void onGetOfflineMapState(int type, int state) {
        Log.i("baidu", "=====type====="+type);
        switch (type) {
            case 0: { // 下载进度更新
                MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                if (update != null) {
                	Log.i("baidu", "=====updateView=====");
                    updateView();
                }
            }
            break;
                case 6: // 新增离线地图
                    Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                    break;
                default:
                    break;
            }
		
	}
}
