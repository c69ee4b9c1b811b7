/*
 * Shows one device's recorded positions for a chosen day on a Baidu map and lets the user edit and
 * upload a circular geofence for that device. onCreate wires the views, loads any fence passed in
 * the intent, reads the day's rows from the locations content provider into dataPosList, and
 * justDrawMap turns them into markers plus an info popup that marker taps and the prev/next
 * buttons move along showDataPosList. While the fence panel is visible, map taps set currentPt,
 * markGeoFenceItemIcon redraws the fence marker and circle, and OK sends the fence to the app
 * server through addFence. A content observer and a broadcast receiver are registered at the end
 * of onCreate and removed in onDestroy; they reload today's track and spin the refresh icon during
 * sync.
 */
package com.dortemex.guardiancloud.location;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.DeviceSettingsActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.NoDoubleClickUtils;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.DataPos;
import com.dortemex.guardiancloud.bean.Fence;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenseActivity extends BaseActivity {
	private static final String TAG = "FenseActivity";
	/**
	 * Bundle key under which the focused position's id is passed to DeviceSettingsActivity.
	 */
	private static final String ID = "locatin_id";
	private static final String LOC = "locatin_loc";
	private static final String LAT = "locatin_lat";
    /**
     * Message codes handled by mHandler; POS_ONCHANGE is the debounced signal that the locations
     * table changed.
     */
    private static final int MSG_SHOW_PATH = 1;
    private static final int SHOW_PROGRESS_DIALOG  = 2;
    private static final int DIS_PROGRESS_DIALOG  = 3;
	private static final int POS_ONCHANGE = 4;

	String addressFormat;
	TextView customTitle;
	MapView mMapView = null;
	TextView mTip1Txt;
	TextView mTip2Txt;
	private BaiduMap mBaiduMap;
	TextView mAddressTv;
	/**
	 * Marker icons shared by all drawing methods; onDestroy recycles them, so nothing may draw
	 * with them after that.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pos_marker);
	BitmapDescriptor bdF = BitmapDescriptorFactory.fromResource(R.drawable.icon_markf);
	BitmapDescriptor bdGeo = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	private Marker mMarkerGeo = null;

	LinearLayout geofenceLayout;
	CheckBox fenceStatusChk;
	TextView longEdit;
	TextView latEdit;
	SeekBar fenceRandiusSb;
	TextView fenceRandiusTxt;

	String posTypeFormat;
	String fenceRandiusFormat;
	Button fenceCancle;
	Button fenceOk;
	TextView fenceInfoTxt;
	Button locationTimerBtn;

	/**
	 * Fence received through the "PosFence" intent extra, or null when none was passed; mFenceId
	 * is the id sent with every fence update.
	 */
	Fence mFence = null;
	int mFenceId = 0;
	/**
	 * currentPt is the fence centre being edited, in Baidu coordinates. The original fields hold
	 * the last saved centre, enable flag and radius so that Cancel can roll the panel back, and
	 * addFence overwrites them only after the server answers with status 0.
	 */
	private LatLng currentPt = null;
	private LatLng originalPt = null;
	private boolean originalChk = false;
	private int originalRandius;

    /**
     * mQueryDate is the day shown. dataPosList holds that day's valid positions in ascending time,
     * and showDataPosList holds the drawn subset: all entries, or only type 1 (GPS) entries when
     * chart_mode_chk is checked. mIndexDataPos is the entry the popup currently shows.
     */
    Date mQueryDate = null;
    DataPos mFocusDataPos = null;
    DataPos mIndexDataPos = null;
    List<DataPos> dataPosList = null;
    List<DataPos> showDataPosList = new ArrayList<DataPos>();

    TextView pos_type_info;
    ImageView prev_img;
    ImageView next_img;
    CheckBox chart_mode_chk;


	WSettings mWSettings = null;
	private View pop = null;
	ProgressDialog dialog;
	ImageView watch_img;
	ImageView refreshMenu;
	HealthDayService hds;

    /**
     * Pair of integer coordinates whose equals compares both fields.
     */
    class MyPoint {
        int mLat;
        int mLon;
        public  MyPoint(int mLat, int mLon) {
            this.mLat = mLat;
            this.mLon = mLon;
        }
        @Override
        public boolean equals(Object object) {
            return MyPoint.class.isInstance(object) ?
                    (this.mLat == ((MyPoint) object).mLat && this.mLon == ((MyPoint) object).mLon) : false;
        }
    }

    public void registObserver() {
        getContentResolver().registerContentObserver(HealthSettings.Locations.CONTENT_URI, true, mLocationObserver);
    }
    public void unRegistObserver() {
        getContentResolver().unregisterContentObserver(mLocationObserver);
    }

    /**
     * Each change cancels any pending POS_ONCHANGE and posts it again one second later, so a burst
     * of inserts causes a single posDbUpdate. For example, ten changes 200 ms apart give one
     * reload about one second after the last one.
     */
    private final ContentObserver mLocationObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(POS_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(POS_ONCHANGE, 1000);
        };
    };
	class MyBroadcastReceiver extends BroadcastReceiver {
		/**
		 * SYNC_START starts the refresh icon spinning and SYNC_END stops it; other actions are
		 * ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("bbbr", "MyBroadcastReceiver===" + intent);
			String action = intent.getAction();
			if ("SYNC_START".equals(action)) {
                startRotateAnim();
            } else if ("SYNC_END".equals(action)) {
                stopRotateAnim();
            }
		}
	}

    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
				// The progress dialog is created on first use and reused on later shows.
				case SHOW_PROGRESS_DIALOG: {
					if (dialog == null) {
						dialog = new ProgressDialog(FenseActivity.this);
						dialog.setCancelable(true);
						dialog.setIndeterminate(false);
						dialog.setMessage("请稍侯...");
					}
					dialog.show();
				}
				break;
                case DIS_PROGRESS_DIALOG: {
					// Dropping a queued show first keeps a delayed SHOW_PROGRESS_DIALOG from
					// reopening the dialog after it was dismissed.
					removeMessages(SHOW_PROGRESS_DIALOG);
					if (dialog != null) dialog.dismiss();
				}
				break;
				case POS_ONCHANGE: {
					posDbUpdate();
				}
				break;
				default:
					break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_baidumap_layout);

		View view = initActionbar(R.layout.custom_actionbar_map_layout);
		customTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
		customTitle.setText(R.string.sport_location_item_txt);
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FenseActivity.this.finish();
			}
		});
        ImageView menu1 = (ImageView) view.findViewById(R.id.custom_actionbar_img_menu);
        menu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPopupButtonClick(v);
			}
		});
		ImageView menu2 = (ImageView) view.findViewById(R.id.custom_actionbar_menu_2);
		menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDialog(FenseActivity.this);
			}
		});
        refreshMenu = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
		refreshMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSyncSelectDialog(FenseActivity.this, 5);
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		mAddressTv = (TextView) findViewById(R.id.sport_location_item_address);
		addressFormat = getString(R.string.sport_location_concrete_address);

		posTypeFormat = getString(R.string.pos_type_details);
		fenceRandiusFormat = getString(R.string.fence_radius);
		geofenceLayout = (LinearLayout) findViewById(R.id.geofence_layout);
		longEdit = (TextView) findViewById(R.id.geofence_edit_long);
		latEdit = (TextView) findViewById(R.id.geofence_edit_lat);
		fenceRandiusTxt = (TextView) findViewById(R.id.geofence_txt_randius);
		fenceRandiusSb = (SeekBar) findViewById(R.id.geofence_sb_randius);
		// The label and originalRandius start from the seek bar's layout default and change only
		// when a fence is loaded.
		fenceRandiusTxt.setText(String.format(fenceRandiusFormat, fenceRandiusSb.getProgress()));
		originalRandius = fenceRandiusSb.getProgress();
		fenceRandiusSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Redrawing the fence marker also redraws the circle with the new radius when the
				// fence is enabled.
				if (currentPt != null) markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
				fenceRandiusTxt.setText(String.format(fenceRandiusFormat, progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		fenceStatusChk =(CheckBox) findViewById(R.id.geofence_check_enable);
		fenceStatusChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HealthDayLog.i(TAG, "=======isChecked===" + isChecked);
				if (isChecked) {
					enableGeoFence(currentPt);
				} else {
					disableGeoFence();
				}
			}
		});

		fenceCancle = (Button) findViewById(R.id.geofence_cancle);
		fenceCancle.setText(android.R.string.cancel);
		fenceCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel hides the panel before restoring the saved values. As a result, the final
				// markGeoFenceItemIcon removes the marker and circle when the saved fence is
				// disabled, and keeps them when it is enabled. setProgress and setChecked fire
				// their listeners, which redraw along the way.
				geofenceLayout.setVisibility(View.INVISIBLE);
				currentPt = originalPt;
				fenceRandiusSb.setProgress(originalRandius);
				fenceStatusChk.setChecked(originalChk);
				markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
			}
		});
		fenceOk = (Button) findViewById(R.id.geofence_ok);
		fenceOk.setText(android.R.string.ok);
		fenceOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Saving needs a chosen point and a settings row whose locate span is positive;
                // otherwise a toast names what is missing.
                if (currentPt == null) {
                    Toast.makeText(FenseActivity.this, R.string.geo_fence_note, Toast.LENGTH_LONG).show();
                } else if(mWSettings!=null && mWSettings.getLocateSpan() > 0) {
					addFence(mDid, currentPt, fenceStatusChk.isChecked(), fenceRandiusSb.getProgress());
				} else {
					Toast.makeText(FenseActivity.this, R.string.enable_timing_locate, Toast.LENGTH_LONG).show();
				}

			}
		});
        fenceInfoTxt = (TextView) findViewById(R.id.geofence_info);
        locationTimerBtn = (Button) findViewById(R.id.location_timer_set);
        locationTimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle myBundle = new Bundle();
                // The position id is passed only when onCreate found a focused position.
                if (mFocusDataPos != null) myBundle.putInt(ID, (int)mFocusDataPos.id);
                myBundle.putInt("DEV_DID", mWSettings.getDid());
                intent.putExtras(myBundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(FenseActivity.this, DeviceSettingsActivity.class);
                startActivity(intent);
            }
        });

        watch_img = (ImageView) findViewById(R.id.watch_img);
        watch_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double-click guard keeps rapid taps from sending repeated locate requests.
                if(!NoDoubleClickUtils.isDoubleClick()) {
                    doRealTime(mDid);
                }
            }
        });
        prev_img = (ImageView) findViewById(R.id.prev_img);
        prev_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrevClick();
            }
        });
        next_img = (ImageView) findViewById(R.id.next_img);
        next_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        chart_mode_chk = (CheckBox) findViewById(R.id.chart_mode_chk);
        chart_mode_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                justDrawMap();
            }
        });
        pos_type_info = (TextView) findViewById(R.id.pos_type_info);
		initListener();
		// Without a positive mDid there is nothing to show, so the activity closes before any
		// observer or receiver is registered.
		if (mDid <= 0) {
			finish();
		} else {
            mQueryDate = new Date();
			mFence = (Fence) getIntent().getSerializableExtra("PosFence");
            HealthDayLog.i(TAG, "mFence=====" + mFence);
			if (mFence != null) {
                convertGpsToBaidu(new LatLng(mFence.getLat(), mFence.getLng()));
                currentPt = convertGpsToBaidu(new LatLng(mFence.getLat(), mFence.getLng()));
				originalPt = currentPt;
				longEdit.setText(String.format("%f", currentPt.longitude));
				latEdit.setText(String.format("%f", currentPt.latitude));
				fenceRandiusSb.setProgress(mFence.getRadius());
				originalRandius = mFence.getRadius();
				// Status 0 means enabled, matching addFence, which sends check ? 0 : 1.
				if (mFence.getStatus() == 0) {
					fenceStatusChk.setChecked(true);
					originalChk = true;
					markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
				} else {
					fenceStatusChk.setChecked(false);
					originalChk = false;
					markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
				}
			}

            // Falls back to fence id 1 when the extra is absent.
            mFenceId = getIntent().getIntExtra("posFenceId", 1);
            boolean isShowFence = true;
            int zoomLevel = 16;

            // Only the first row of this query is used, and its datetime picks which day to load.
            Cursor cur = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Locations.CONTENT_URI);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    mFocusDataPos = new DataPos(cur);
					cur.close();
                } else {
					cur.close();
				}
            }
            // With neither a position nor a fence, the map zooms out to level 5; otherwise the
            // chosen day's track is loaded and shown at level 16.
            if(mFocusDataPos == null && mFence==null) {
                zoomLevel = 5;
            } else {
                if (mFocusDataPos != null) {
                    mQueryDate = new Date(mFocusDataPos.datetime);
                } else {
                    mQueryDate = new Date();
                }
				initDataPosList(mQueryDate);
				justDrawMap();
            }
			MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(zoomLevel);
			mBaiduMap.animateMapStatus(u);
            // updateWSettings may finish the activity when no settings row exists, but the rest of
            // this block still runs.
            updateWSettings();
			if (isShowFence) geofenceLayout.setVisibility(View.VISIBLE);
			registObserver();
			registerService();
		}
	}

	/**
	 * Loads mWSettings for mDid from the local table. When there is no cursor or no row, it shows
	 * a toast, asks HealthDayService to fetch the settings from the web, and finishes the
	 * activity.
	 */
	public void updateWSettings() {
		HealthDayService hds = HealthDayService.getInstance();
		Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
		if(curWs!=null) {
			if (curWs.moveToFirst()) {
				mWSettings = new WSettings(curWs);
				curWs.close();
			} else {
				Toast.makeText(this, R.string.get_settings, Toast.LENGTH_SHORT).show();
				hds.queryWebSettings(mDid);
				finish();
				curWs.close();
			}
		} else {
			Toast.makeText(this, R.string.get_settings, Toast.LENGTH_SHORT).show();
			hds.queryWebSettings(mDid);
			finish();
		}
	}

	/**
	 * Finds the popup's current entry in showDataPosList by id and moves the popup to the entry
	 * before it. At index 0 a toast says this is the first entry, and an empty list does nothing.
	 */
	public void onPrevClick() {
		for (int i = 0; i < showDataPosList.size(); i++) {
			final DataPos dataPos = showDataPosList.get(i);
			if (dataPos.id == mIndexDataPos.id) {
				if (i > 0) {
					DataPos dataPos1 = showDataPosList.get(i-1);
					updatePop(dataPos1);
				} else {
					Toast.makeText(FenseActivity.this, R.string.first_tip, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Mirror of onPrevClick: moves to the following entry, or shows the last-entry toast at the
	 * end of the list.
	 */
	public void onNextClick() {
		for (int i = 0; i < showDataPosList.size(); i++) {
			final DataPos dataPos = showDataPosList.get(i);
			if (dataPos.id == mIndexDataPos.id) {
				if (i < showDataPosList.size() - 1) {
					DataPos dataPos1 = showDataPosList.get(i+1);
					updatePop(dataPos1);
				} else {
					Toast.makeText(FenseActivity.this, R.string.last_tip, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Reloads today's positions, not mQueryDate's, after a table change. The window starts at
	 * Util.getStartDate and spans 86,400,000 ms (24 hours), with both ends exclusive. The list,
	 * date and title are replaced only when at least one valid row came back, so a change that
	 * leaves today empty keeps the current view.
	 */
	public void posDbUpdate() {
		List<DataPos> tempDataPosList = null;
		Date tmpDate = new Date();
		long startDate = Util.getStartDate(new Date()).getTime();
		long endDate = startDate + 86400000L;
		Cursor cur = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI,
				"did="+mDid+" and (datetime>" + startDate + " and datetime<" + endDate+")",
				"datetime ASC");
		if (cur != null) {
			tempDataPosList = new ArrayList<DataPos>(cur.getCount());
			while(cur.moveToNext()) {
				DataPos dataPos = new DataPos(cur);
				// A value of -999 in either coordinate marks a row without a fix, and such rows
				// are skipped.
				if(dataPos.latitude!=-999 && dataPos.longitude!=-999)
					tempDataPosList.add(dataPos);
			}
			cur.close();
		}
		if (tempDataPosList != null && tempDataPosList.size() > 0) {
			dataPosList = tempDataPosList;
			mQueryDate = tmpDate;
			customTitle.setText(Util.formatDate(this, mQueryDate.getTime()));
			justDrawMap();
		}
	}

	/**
	 * Unlike posDbUpdate, this method replaces dataPosList even when the day has no valid rows,
	 * and justDrawMap then shows the no-value state. A null cursor leaves the previous list in
	 * place.
	 */
	public void initDataPosList(Date mDate) {
		customTitle.setText(Util.formatDate(this, mDate.getTime()));
        long startDate = Util.getStartDate(mDate).getTime();
        long endDate = startDate + 86400000L;
        Cursor cur = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI,
                "did="+mDid+" and (datetime>" + startDate + " and datetime<" + endDate+")",
                "datetime ASC");
        if (cur != null) {
            dataPosList = new ArrayList<DataPos>(cur.getCount());
            while(cur.moveToNext()) {
                DataPos dataPos = new DataPos(cur);
				if(dataPos.latitude!=-999 && dataPos.longitude!=-999)
					dataPosList.add(dataPos);
            }
            cur.close();
        }
    }

   	/**
   	 * Rebuilds every overlay from dataPosList. Clearing the map also removes the fence marker and
   	 * circle, so their references are set to null and the fence is redrawn at the end.
   	 */
   	private void justDrawMap() {
        if (mMapView == null) {
            showDataPosList.clear();
            return;
        }
		mBaiduMap.clear();
		mMarkerGeo = null;
		mOverlayFence = null;
        if (dataPosList == null || dataPosList.size() == 0) {
            showDataPosList.clear();
			mAddressTv.setText(String.format(addressFormat, ""));
			pos_type_info.setText(R.string.item_no_value);
			if (pop != null) pop.setVisibility(View.INVISIBLE);
			if(mFence != null && currentPt != null) {
				markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
				mBaiduMap.animateMapStatus(u);
			}
            return;
        }
        boolean showGpsOnly = chart_mode_chk.isChecked();
		Marker mMarkerF = null;
        LatLng useConvertLatLng = null;
		mIndexDataPos = null;
        int gps = 0;
        showDataPosList.clear();
        // gps counts every type 1 entry even in GPS-only mode, so the summary reports whole-day
        // totals. Each marker's title is its entry id, which updatePop(Marker) uses to find the
        // entry. After the loop, mIndexDataPos and useConvertLatLng refer to the last drawn, and
        // therefore latest, entry.
        for (int i = 0; i < dataPosList.size(); i++) {
            final DataPos dataPos = dataPosList.get(i);
            if (dataPos.type == 1) gps++;
            if (showGpsOnly && dataPos.type != 1) continue;
            showDataPosList.add(dataPos);
			mIndexDataPos = dataPos;
            useConvertLatLng = convertGpsToBaidu(new LatLng(dataPos.latitude, dataPos.longitude));
            OverlayOptions ooItemA = new MarkerOptions().position(useConvertLatLng).icon(bdA)
                    .title(String.valueOf(dataPos.id)).zIndex(9).draggable(true);
			mMarkerF = (Marker)mBaiduMap.addOverlay(ooItemA);
        }
        // Example: 12 positions of which 8 are GPS give the format arguments 12, 8 and 4.
        pos_type_info.setText(String.format(posTypeFormat, dataPosList.size(), gps, dataPosList.size()-gps));
        if (useConvertLatLng != null && mMarkerF != null && mIndexDataPos != null) {
			initPop(useConvertLatLng);
			updatePop(mMarkerF);
            mAddressTv.setText(String.format(addressFormat, mIndexDataPos.address));
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(useConvertLatLng);
            mBaiduMap.animateMapStatus(u);
        } else {
			mAddressTv.setText(String.format(addressFormat, ""));
			if (pop != null) pop.setVisibility(View.INVISIBLE);
        }
        if (currentPt != null) markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
    }

	/**
	 * Inflates and attaches the popup only once. Later calls leave the existing view where it is,
	 * and updatePop moves it.
	 */
	private void initPop(LatLng latlng) {
		Log.i("baidu", "=====initPop====" + latlng);
		if (pop == null) {
			pop = View.inflate(this, R.layout.pos_map_info, null);

			MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
					.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
					.position(latlng)
					.width(MapViewLayoutParams.WRAP_CONTENT)
					.height(MapViewLayoutParams.WRAP_CONTENT)
					.build();
			mMapView.addView(pop, layoutParams);
			pop.setVisibility(View.INVISIBLE);

			mTip1Txt = (TextView) pop.findViewById(R.id.tip1_text);
			mTip2Txt = (TextView) pop.findViewById(R.id.tip2_text);

		}
	}

	/**
	 * Moves the popup 40 pixels above the tapped marker and fills it from the showDataPosList
	 * entry whose id matches the marker title. A marker without a matching title, such as the
	 * fence marker, moves the popup without changing its text. initPop must have run first.
	 */
	private void updatePop(Marker marker) {
		Log.i("test", "updatePop====marker");
		MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.position(marker.getPosition())
				.width(MapViewLayoutParams.WRAP_CONTENT)
				.height(MapViewLayoutParams.WRAP_CONTENT)
				.yOffset(-40)
				.build();
		mMapView.updateViewLayout(pop, layoutParams);
		for (int i = 0; i < showDataPosList.size(); i++) {
			final DataPos dataPos = showDataPosList.get(i);
			if (String.valueOf(dataPos.id).equals(marker.getTitle())) {
				mIndexDataPos = dataPos;
				mTip1Txt.setText((dataPos.type == 1) ? "GPS" : "LBS");
				mTip2Txt.setText(Util.formatDateTime(FenseActivity.this, dataPos.datetime, " "));
				pop.setVisibility(View.VISIBLE);
				mAddressTv.setText(String.format(addressFormat, dataPos.address));
				break;
			}
		}
	}

	/**
	 * Works like the marker variant but takes the entry directly, converts its GPS coordinates to
	 * Baidu ones, and also centres the map on it; the prev/next buttons use this path.
	 */
	private void updatePop(DataPos dataPos) {
        LatLng useConvertLatLng = convertGpsToBaidu(new LatLng(dataPos.latitude, dataPos.longitude));
		MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
				.position(useConvertLatLng)
				.width(MapViewLayoutParams.WRAP_CONTENT)
				.height(MapViewLayoutParams.WRAP_CONTENT)
				.yOffset(-40)
				.build();
		mMapView.updateViewLayout(pop, layoutParams);
        mIndexDataPos = dataPos;
        mTip1Txt.setText((dataPos.type == 1) ? "GPS" : "LBS");
        mTip2Txt.setText(Util.formatDateTime(FenseActivity.this, dataPos.datetime, " "));
        pop.setVisibility(View.VISIBLE);
        mAddressTv.setText(String.format(addressFormat, dataPos.address));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(useConvertLatLng);
        mBaiduMap.animateMapStatus(u);
	}

	private void initListener(){
		// Tap, long press and double tap all pick the fence centre, but only while the fence panel
		// is visible.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				if(geofenceLayout.getVisibility()==View.VISIBLE) {
					currentPt = point;
                    updateMapState();
				}
			}
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				if(geofenceLayout.getVisibility()==View.VISIBLE) {
					currentPt = point;
					updateMapState();
				}
			}
		});

		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			@Override
			public void onMapDoubleClick(LatLng point) {
				if(geofenceLayout.getVisibility()==View.VISIBLE) {
					currentPt = point;
					updateMapState();
				}
			}
		});

		// Every marker tap is routed to updatePop(Marker).
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
            	updatePop(marker);
				return true;
			}
		});
	}

	/**
	 * Called only from the map listeners right after they set currentPt, so currentPt is non-null
	 * here. Fills the coordinate fields and info text, redraws the fence marker, and logs the
	 * point next to its BD09-to-WGS84-to-Baidu round trip.
	 */
	private void updateMapState() {
		String state;
		if (currentPt == null) {
			state = "点击、长按、双击地图以获取经纬度和地图状态";
		} else {
			state = String.format("当前经度 ： %f 当前纬度：%f",
					currentPt.longitude, currentPt.latitude);
		}
        longEdit.setText(String.format("%f", currentPt.longitude));
        latEdit.setText(String.format("%f", currentPt.latitude));
        markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
		fenceInfoTxt.setText(state);
		HealthDayLog.i(TAG, "=bd=lng=" + currentPt.longitude + ", lat=" + currentPt.latitude);
        Gps gpsLngLat = PositionUtil.bd09_To_Gps84(currentPt.latitude, currentPt.longitude);
		LatLng tmLatLng = convertGpsToBaidu(new LatLng(gpsLngLat.getWgLat(),gpsLngLat.getWgLon()));
		HealthDayLog.i(TAG, "=cc bd=lng=" + tmLatLng.longitude + ", lat=" + tmLatLng.latitude);
	}

	/**
	 * Draws the circle with the current seek bar radius. A null point, as before any centre is
	 * chosen, draws nothing.
	 */
	private void enableGeoFence(LatLng mGeoPoint) {
		if (mGeoPoint != null)
			mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());
	}

	private void disableGeoFence() {
		if (mOverlayFence != null) {
			mOverlayFence.remove();
			mOverlayFence = null;
		}
	}

	private Overlay mOverlayFence = null;

	/**
	 * With the panel hidden and the fence disabled, the marker and circle are removed. Otherwise
	 * the old circle is removed, the fence marker is moved or created, and a new circle with the
	 * seek bar radius is added only when the fence is enabled.
	 */
	public void markGeoFenceItemIcon(LatLng mGeoPoint, int resId) {
		if (geofenceLayout.getVisibility() == View.INVISIBLE && !fenceStatusChk.isChecked()) {
			if(mMarkerGeo != null) mMarkerGeo.remove();
			if(mOverlayFence !=null) {
				mOverlayFence.remove();
				mOverlayFence = null;
			}
        } else {
			if(mOverlayFence !=null) {
				mOverlayFence.remove();
				mOverlayFence = null;
			}
            if(mMarkerGeo != null) {
                mMarkerGeo.setPosition(mGeoPoint);
            } else {
				OverlayOptions ooGeo = new MarkerOptions().position(mGeoPoint).icon(bdGeo).zIndex(9).draggable(true);
				mMarkerGeo = (Marker)mBaiduMap.addOverlay(ooGeo);
            }
			if (fenceStatusChk.isChecked()) {
				mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());
			}
        }
	}

	/* 绘制圆形*/
	public Overlay drawCircle(LatLng mGeoPoint, int radius) {
		// Semi-transparent green fill with a red border of width 3; the radius is the seek bar
		// value, passed unchanged.
		OverlayOptions ooCircle = new CircleOptions().fillColor(0x5000ff00).center(mGeoPoint).
				stroke(new Stroke(3, 0xffff0000)).radius(radius);
		return mBaiduMap.addOverlay(ooCircle);
	}

	/* 添加自定义路径*/
	public void addCustomPath(List<LatLng> mGeoPtList) {
		// A polyline needs at least two points, so a single-point list draws nothing.
		if(mGeoPtList.size() != 1) {
			OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAff0000).points(mGeoPtList);
			mBaiduMap.addOverlay(ooPolyline);
		}
	}

    /* 添加Marker*/
    public void markItemIcon(LatLng mGeoPoint, BitmapDescriptor bitmapDesc) {
        OverlayOptions ooItem = new MarkerOptions().position(mGeoPoint).icon(bitmapDesc).zIndex(9).draggable(true);
        mBaiduMap.addOverlay(ooItem);
    }

    /**
     * Converts a WGS84 GPS fix to Baidu map coordinates. PositionUtil.bd09_To_Gps84 goes the other
     * way before coordinates are sent to the server.
     */
    public static LatLng convertGpsToBaidu(LatLng originalGps) {
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(originalGps);
        return converter.convert();
    }

	@Override
	protected void onDestroy() {
		// The observer is removed first and then any pending POS_ONCHANGE, so posDbUpdate cannot
		// touch views after destruction. The bitmaps are recycled only after the map view is
		// destroyed.
		unRegistObserver();
		mHandler.removeMessages(POS_ONCHANGE);
		unRegisterService();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		bdGeo.recycle();
		bdA.recycle();
		bdF.recycle();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("baidu", "===onPause==");
		// The map view has to follow the activity's pause and resume.
		mHandler.removeMessages(MSG_SHOW_PATH);
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		Log.i("baidu", "===onResume==");
		updatePosFence();
		super.onResume();
	}

	/**
	 * Builds a fence JSON string and returns null if a JSONException occurs.
	 */
	public String buildFence(String imei, LatLng mGeoFence, int radius, int status) {
		JSONObject jsonObject;
		String jsonData = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("imei", imei);
			jsonObject.put("lng", mGeoFence.longitude);
			jsonObject.put("lat", mGeoFence.latitude);
			jsonObject.put("radius", radius);
			jsonObject.put("status", status);
			jsonObject.put("appid", Util.getAppId());
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=buildFence====" + jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	/**
	 * Sends the fence to the app server as a settings request. The point is converted from Baidu
	 * coordinates back to WGS84, the enable flag goes out as status 0 for enabled and 1 for
	 * disabled, and the radius is the seek bar value. Only a response with status 0 commits the
	 * point, flag and radius as the new originals and hides the panel.
	 */
	private void addFence(int did, final LatLng point, final boolean check, final int radius) {
		String jsonData;
		try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("cmd", Constants.SETTINGS_CMD_FENCE_SET);
			JSONObject jsonContent = new JSONObject();
			jsonContent.put("id", mFenceId);
			Gps gpsLngLat = PositionUtil.bd09_To_Gps84(point.latitude, point.longitude);
			jsonContent.put("lan", gpsLngLat.getWgLon());
			jsonContent.put("lat", gpsLngLat.getWgLat());
			jsonContent.put("radius", radius);
			jsonContent.put("status", check ? 0 : 1);
			jsonObject.put("fence", jsonContent);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "addFence jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HealthDayLog.i(TAG, "=addFence=onSuccess====" + new String(responseBody));
				// Ignores responses that arrive after the activity began finishing, or that have
				// an empty body. Parse errors are swallowed without a toast.
				if (isFinishing() || responseBody.length <= 0) return;
				String response = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(response);
					HealthDayLog.i(TAG, "addFence  success=" + response);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						originalPt = point;
						originalChk = check;
						originalRandius = radius;
						geofenceLayout.setVisibility(View.INVISIBLE);
						markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
						showToast(R.string.set_success);
					} else {
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, "=addFence=onFailure====" + error);
				showToast(R.string.set_fail);
			}
		});
	}

	/**
	 * Loads fence rows from a JSON array into the panel. Each parsable row overwrites the previous
	 * one, so the last row wins, and rows with non-numeric values are skipped. In this method,
	 * status 1 checks the enable box.
	 */
	public void successQuery(String jsonDevice) {
		if (jsonDevice != null) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(jsonDevice);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					jsonObject.getString("imei");
					String savedate = jsonObject.getString("savedate");
					String lng = jsonObject.getString("lng");
					String lat = jsonObject.getString("lat");
					String radius = jsonObject.getString("radius");
					String status = jsonObject.getString("status");
					try {
						double mLng = Double.parseDouble(lng);
						double mLat = Double.parseDouble(lat);
						int mRadiius = Integer.parseInt(radius);
						int mStatus = Integer.parseInt(status);
						currentPt = new LatLng(mLat, mLng);
						originalPt = new LatLng(mLat, mLng);
						longEdit.setText(String.format("%f", currentPt.longitude));
						latEdit.setText(String.format("%f", currentPt.latitude));
						fenceRandiusSb.setProgress(mRadiius);
						originalRandius = mRadiius;
						if (mStatus == 1) {
							fenceStatusChk.setChecked(true);
							originalChk = true;
							markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
						} else {
							fenceStatusChk.setChecked(false);
							originalChk = false;
							markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
						}
					} catch (NumberFormatException e) {
						HealthDayLog.e(TAG, "jsonObject get lng=" + lng + ", lat=" + lat + ", " + e.toString());
						continue;
					}
					Util.StrToDate(savedate, "yyyy-MM-dd HH:mm:ss");
				}
			} catch (JSONException e1) {
				HealthDayLog.i(TAG, "========e1===" + e1.toString());
				e1.printStackTrace();
			}
		}
	}

	private void updatePosFence() {
	}

	/**
	 * Asks the server to have the device report its location now. Response status 0 shows the
	 * success toast, 12 the not-online toast, and any other value the failure toast. Network
	 * failures and parse errors each have their own toast.
	 */
	private void doRealTime(int did) {
        String jsonData;
        try {
			JSONObject baseJson = HealthDayApplication.getBaseJson(108);
            JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("type", Constants.RealTime.TYPE_LOCATE);
			baseJson.put("body", jsonObject);
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "doRealTime jsonData=" + jsonData);
        } catch (JSONException e1) {
            HealthDayLog.e(TAG, e1.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e1) {
            HealthDayLog.e(TAG, e1.toString());
            return;
        }
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					HealthDayLog.i(TAG, "doRealTime  success=" + response);
					int status = jsonObject.getInt("status");
					if (status == 0) {
						showToast(R.string.request_locate_success);
					} else if (status == 12) {
						showToast(R.string.watch_not_online);
					} else {
						showToast(R.string.request_locate_failed);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(getString(R.string.data_parsing_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(getString(R.string.network_connect_error_txt));
			}
		});
	}

	/**
	 * The linear interpolator keeps the rotation speed constant; stopRotateAnim clears the
	 * animation.
	 */
	public void startRotateAnim() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (refreshMenu != null) refreshMenu.startAnimation(operatingAnim);
	}

	public void stopRotateAnim() {
		if (refreshMenu != null) refreshMenu.clearAnimation();
	}

	MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * Listens for SYNC_START and SYNC_END; it is registered only after mDid passes the check in
	 * onCreate.
	 */
	private void registerService() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SYNC_START");
        filter.addAction("SYNC_END");
        registerReceiver(myBroadcastReceiver, filter);
	}

	private void unRegisterService() {
		// not registered when the activity finished early in onCreate
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	/**
	 * The menu opens either the position list or the offline map screen, and both receive mDid as
	 * "DEV_DID".
	 */
	public void onPopupButtonClick(View button) {
		PopupMenu popup = new PopupMenu(this, button);
		popup.getMenuInflater().inflate(R.menu.baidumap_location_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.action_list) {
					Intent myIntent = new Intent();
					myIntent.setClass(FenseActivity.this, LocationListActivity.class);
					myIntent.putExtra("DEV_DID", mDid);
					startActivity(myIntent);
				}else if(item.getItemId() == R.id.action_offlinemap){
					Intent offlineIntent = new Intent();
					offlineIntent.setClass(FenseActivity.this, OfflineMapActivity.class);
					offlineIntent.putExtra("DEV_DID", mDid);
					startActivity(offlineIntent);
				}
				return true;
			}
		});
		popup.show();
	}

	/**
	 * The picked date keeps the current time of day, and that day's track replaces the one shown.
	 */
	DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mQueryDate = calendar.getTime();
			initDataPosList(mQueryDate);
			justDrawMap();
		}
	};

	/**
	 * Offers today, yesterday or a custom date. The first two load immediately, the third opens
	 * the date picker, and taps outside the dialog don't close it.
	 */
	private void showSelectDialog(Context mContext) {
		final CharSequence[] items = {
				mContext.getString(R.string.date_human_use_today),
				mContext.getString(R.string.date_human_use_yesterday),
				mContext.getString(R.string.select_date)
		};
		AlertDialog.Builder builder  =  new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.historical_track);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which  == 0) {
					mQueryDate = new Date();
                    initDataPosList(mQueryDate);
                    justDrawMap();
				}  else if(which == 1) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					mQueryDate = cal.getTime();
                    initDataPosList(mQueryDate);
                    justDrawMap();
				} else {
					showDatePickerDialog();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The picker opens on today's date.
	 */
	public void showDatePickerDialog() {
		Calendar cal = Calendar.getInstance();
		new DatePickerDialog(this, mDateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
	}
}
