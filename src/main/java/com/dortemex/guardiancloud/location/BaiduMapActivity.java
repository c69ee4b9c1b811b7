/*
 * Shows one day of a device's recorded positions as markers on a Baidu map, with an info popup
 * that steps through them, and hosts a circular geofence editor. Positions come from the local
 * Locations content provider: initDataPosList loads one day's rows into dataPosList, justDrawMap
 * redraws markers from it into showDataPosList (optionally type-1 rows only), and updatePop moves
 * the popup and sets mIndexDataPos, which prev/next navigation reads. A content observer debounces
 * database changes through mHandler into posDbUpdate, which reloads today's rows. Geofence state
 * lives in currentPt, the radius seek bar and the enable checkbox, while originalPt,
 * originalRandius and originalChk keep the values that cancel restores. onCreate binds every view
 * and listener before the first draw, and onDestroy unregisters the observer and receiver and
 * releases the map and marker bitmaps.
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
import android.view.ViewGroup.LayoutParams;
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

public class BaiduMapActivity extends BaseActivity {

    private static final String TAG = "BaiduMapActivity";

    /**
     * Bundle key under which the focused position's id is passed to DeviceSettingsActivity.
     */
    private static final String ID = "locatin_id";
    private static final String LOC = "locatin_loc";
    private static final String LAT = "locatin_lat";

    private static int indexList = 0;

    MapView mMapView = null;

    /**
     * Marker icons created once per activity instance: bdA is drawn for every track point and
     * bdGeo for the fence center. All three are recycled in onDestroy, so no overlay may be built
     * from them after that.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pos_marker);
    BitmapDescriptor bdF = BitmapDescriptorFactory.fromResource(R.drawable.icon_markf);
    BitmapDescriptor bdGeo = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);

    /**
     * The single fence-center marker. justDrawMap sets this to null right after mBaiduMap.clear(),
     * so markGeoFenceItemIcon adds a fresh marker instead of moving one the clear already removed.
     */
    private Marker mMarkerGeo = null;

    /**
     * Circle overlay of the fence. It exists only while the enable checkbox is checked, and it is
     * removed and redrawn on every change of center or radius.
     */
    private Overlay mOverlayFence = null;

    /**
     * Fence center in map coordinates, as delivered by the map click callbacks or parsed by
     * successQuery; null until a center is chosen.
     */
    private LatLng currentPt = null;

    /**
     * Last confirmed fence center, set by the OK button or by successQuery; cancel copies it back
     * into currentPt.
     */
    private LatLng originalPt = null;

    private boolean originalChk = false;

    private int originalRandius;

    /**
     * Day whose track is displayed. Any time of day within it selects the same query window.
     */
    Date mQueryDate = null;

    /**
     * First location row read for the device in onCreate. It picks the initial query day and
     * supplies the ID extra for the settings screen.
     */
    DataPos mFocusDataPos = null;
    /**
     * Row currently shown in the popup; prev/next look it up by id in showDataPosList.
     */
    DataPos mIndexDataPos = null;
    /**
     * All rows of the queried day with usable coordinates, ascending by datetime. showDataPosList
     * is the subset actually drawn and is rebuilt by each justDrawMap call.
     */
    List<DataPos> dataPosList = null;
    List<DataPos> showDataPosList = new ArrayList<DataPos>();
    WSettings mWSettings = null;

    TextView mTip1Txt;
    TextView mTip2Txt;
    TextView mAddressTv;
    /**
     * Format strings read in onCreate: addressFormat takes one string, posTypeFormat three
     * integers (all rows, type-1 rows, other rows), fenceRandiusFormat the radius.
     */
    String addressFormat;
    String posTypeFormat;
    String fenceRandiusFormat;

    LinearLayout geofenceLayout;
    TextView lonEdit;
    TextView latEdit;
    TextView fenceRandiusTxt;
    SeekBar fenceRandiusSb;
    CheckBox fenceStatusChk;
    Button fenceCancle;
    Button fenceOk;
    TextView fenceInfoTxt;
    Button locationTimerBtn;

    HealthDayService hds;

    private View pop = null;

    /**
     * What-codes for mHandler; POS_ONCHANGE is the debounced reload posted by the location
     * observer.
     */
    private static final int MSG_SHOW_PATH = 1;
    private static final int SHOW_PROGRESS_DIALOG = 2;
    private static final int DIS_PROGRESS_DIALOG = 3;
    private static final int POS_ONCHANGE = 4;

    ImageView refreshMenu;
    ImageView prev_img;
    ImageView next_img;
    ImageView watch_img;

    CheckBox chart_mode_chk;
    TextView customTitle;
    TextView pos_type_info;

    /**
     * Registers with notifyForDescendants set to true, so changes to any URI under the Locations
     * URI also trigger the observer.
     */
    public void registObserver() {
        getContentResolver().registerContentObserver(HealthSettings.Locations.CONTENT_URI, true, mLocationObserver);
    }

    public void unRegistObserver() {
        getContentResolver().unregisterContentObserver(mLocationObserver);
    }

    /**
     * Each notification cancels any pending POS_ONCHANGE and posts a new one a second later. A
     * burst of inserts therefore leads to a single posDbUpdate, one second after the last change.
     */
    private final ContentObserver mLocationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            mHandler.removeMessages(POS_ONCHANGE);
            mHandler.sendEmptyMessageDelayed(POS_ONCHANGE, 1000);

        }
    };

    /**
     * Created on the activity's thread, so every case may touch views directly. The progress
     * dialog is built lazily on the first show request and reused afterwards.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    if (dialog == null) {
                        dialog = new ProgressDialog(BaiduMapActivity.this);
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage("请稍侯...");
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // Drops a show request that is still queued, so a dialog asked for but not yet
                    // displayed cannot appear after the dismiss.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case POS_ONCHANGE:
                    posDbUpdate();
                    break;
                default:
                    break;
            }
        }

    };

    ProgressDialog dialog;
    private BaiduMap mBaiduMap;

    /**
     * The Calendar keeps the current time of day and changes only the date. The time is irrelevant
     * because initDataPosList queries the whole day that starts at Util.getStartDate of this date.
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

    MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Offers today, yesterday or a picked date. The first two reload and redraw at once; the third
     * hands off to the date picker, whose listener does the same reload and redraw.
     */
    private void showSelectDialog(Context mContext) {
        final CharSequence[] syncMethod = {mContext.getString(R.string.date_human_use_today),
                mContext.getString(R.string.date_human_use_yesterday),
                mContext.getString(R.string.select_date)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.historical_track);
        builder.setItems(syncMethod, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mQueryDate = new Date();
                    initDataPosList(mQueryDate);
                    justDrawMap();
                } else if (which == 1) {
                    // Yesterday is now minus one calendar day; for example, 10:00 on the 5th
                    // becomes 10:00 on the 4th, and the query then covers all of the 4th.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, -1);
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

    public void showDatePickerDialog() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSet,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Popup menu that opens the location list or the offline map screen, each given the device id
     * as the DEV_DID extra.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);
        popup.getMenuInflater().inflate(R.menu.baidumap_location_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_list) {
                    Intent myIntent = new Intent();
                    myIntent.setClass(BaiduMapActivity.this, LocationListActivity.class);
                    myIntent.putExtra("DEV_DID", mDid);
                    startActivity(myIntent);
                } else if (item.getItemId() == R.id.action_offlinemap) {
                    Intent offlineIntent = new Intent();
                    offlineIntent.setClass(BaiduMapActivity.this, OfflineMapActivity.class);
                    offlineIntent.putExtra("DEV_DID", mDid);
                    startActivity(offlineIntent);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Every view has to be bound and every listener installed before the data load at the end of
     * this method. justDrawMap and markGeoFenceItemIcon dereference the map, the text views, the
     * seek bar and the checkbox.
     */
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
                finish();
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
                showSelectDialog(BaiduMapActivity.this);
            }
        });

        refreshMenu = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
        refreshMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSyncSelectDialog(BaiduMapActivity.this, 5);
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
        lonEdit = (TextView) findViewById(R.id.geofence_edit_long);
        latEdit = (TextView) findViewById(R.id.geofence_edit_lat);
        fenceRandiusTxt = (TextView) findViewById(R.id.geofence_txt_randius);
        fenceRandiusSb = (SeekBar) findViewById(R.id.geofence_sb_randius);

        // Shows the seek bar's starting radius and records it as the value that cancel restores.
        fenceRandiusTxt.setText(String.format(fenceRandiusFormat, fenceRandiusSb.getProgress()));
        originalRandius = fenceRandiusSb.getProgress();
        // Fires both for user drags and for setProgress calls from cancel and successQuery. Each
        // change redraws the fence marker and circle at the new radius when a center exists.
        fenceRandiusSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (currentPt != null) {
                    markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
                }
                fenceRandiusTxt.setText(String.format(fenceRandiusFormat, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fenceStatusChk = (CheckBox) findViewById(R.id.geofence_check_enable);
        // Checking draws the circle at currentPt, and nothing is drawn while currentPt is null;
        // unchecking removes the circle. Programmatic setChecked calls from cancel and
        // successQuery also run this listener.
        fenceStatusChk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HealthDayLog.i("BaiduMapActivity", "=======isChecked===" + isChecked);
                if (isChecked) {
                    enableGeoFence(currentPt);
                } else {
                    disableGeoFence();
                }

            }
        });

        fenceCancle = (Button) findViewById(R.id.geofence_cancle);
        fenceCancle.setText(android.R.string.cancel);
        // The editor is hidden before the values are restored. That way markGeoFenceItemIcon
        // removes the marker and circle when the restored fence is disabled, and redraws them at
        // the saved center and radius when it is enabled.
        fenceCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                geofenceLayout.setVisibility(View.INVISIBLE);
                currentPt = originalPt;
                fenceRandiusSb.setProgress(originalRandius);
                fenceStatusChk.setChecked(originalChk);
                markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
            }
        });

        fenceOk = (Button) findViewById(R.id.geofence_ok);
        fenceOk.setText(android.R.string.ok);
        // OK needs a chosen center and a positive getLocateSpan() in mWSettings; otherwise a toast
        // explains what is missing. Only on success do the current values become the new cancel
        // baseline before being handed to addFence.
        fenceOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentPt == null) {
                    Toast.makeText(BaiduMapActivity.this, R.string.geo_fence_note,
                            Toast.LENGTH_LONG).show();
                } else {

                    if (mWSettings != null && mWSettings.getLocateSpan() > 0) {
                        originalPt = currentPt;
                        originalChk = fenceStatusChk.isChecked();
                        originalRandius = fenceRandiusSb.getProgress();

                        addFence(mDid, currentPt, fenceStatusChk.isChecked(),
                                fenceRandiusSb.getProgress());
                    } else {
                        Toast.makeText(BaiduMapActivity.this, R.string.enable_timing_locate,
                                Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        fenceInfoTxt = (TextView) findViewById(R.id.geofence_info);

        // Opens device settings for mWSettings' device and adds the focused position id when there
        // is one. mWSettings is filled by updateWSettings during onCreate.
        locationTimerBtn = (Button) findViewById(R.id.location_timer_set);
        locationTimerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                Bundle myBundle = new Bundle();
                if (mFocusDataPos != null) {
                    myBundle.putInt(ID, (int) mFocusDataPos.id);
                }
                myBundle.putInt("DEV_DID", mWSettings.getDid());
                intent.putExtras(myBundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(BaiduMapActivity.this, DeviceSettingsActivity.class);

                startActivity(intent);
            }
        });

        watch_img = (ImageView) findViewById(R.id.watch_img);
        watch_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps that NoDoubleClickUtils reports as double clicks are ignored, which keeps
                // repeated taps from sending several real-time locate requests.
                if (!NoDoubleClickUtils.isDoubleClick()) {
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
        // Toggling only redraws from dataPosList without querying the database; when checked, only
        // rows whose type is 1 are drawn.
        chart_mode_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                justDrawMap();
            }
        });

        pos_type_info = (TextView) findViewById(R.id.pos_type_info);

        initListener();

        // Without a positive device id the activity closes, and the data load, settings lookup,
        // observer and receiver registration below are all skipped.
        if (mDid <= 0) {
            finish();
        } else {

            mQueryDate = new Date();

            String fenceStr = getIntent().getStringExtra("posFence");
            // An intent extra posFence equal to SHOW opens the screen with the geofence editor
            // already visible.
            boolean isShowFence = "SHOW".equals(fenceStr) ? true : false;

            // Reads the device's location rows and keeps only the first as the focus row. The
            // cursor is closed on both the empty and the non-empty path.
            Cursor cur = HealthControl.getInstance().getDataByURI("did=" + mDid,
                    HealthSettings.Locations.CONTENT_URI);
            if (cur != null) {

                if (cur.moveToFirst()) {
                    mFocusDataPos = new DataPos(cur);
                    cur.close();
                } else {
                    cur.close();
                }

            }

            // Zoom 16 when a stored position exists, 5 otherwise. The track shown is for the day
            // of the first stored row, not necessarily today.
            int zoomLevel = 16;
            if (mFocusDataPos == null) {
                zoomLevel = 5;
            } else {

                if (mFocusDataPos.latitude != -999.0
                        && mFocusDataPos.longitude == -999.0) {
                }

                mQueryDate = new Date(mFocusDataPos.datetime);

                initDataPosList(mQueryDate);
                justDrawMap();
            }

            // Applied after justDrawMap has already animated the center to the latest drawn point,
            // so this call only changes the zoom.
            MapStatusUpdate u5 = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.animateMapStatus(u5);

            // May call finish() when no settings row exists; onCreate still goes on to register
            // the observer and the receiver.
            updateWSettings();

            if (isShowFence) {
                geofenceLayout.setVisibility(View.VISIBLE);
            }

            registObserver();

            registerService();
        }

    }

    /**
     * Loads the device's stored settings row into mWSettings. If the cursor is null or empty, it
     * shows a toast, asks HealthDayService to queryWebSettings for the device and finishes the
     * activity, leaving mWSettings null.
     */
    public void updateWSettings() {

        HealthDayService hds = HealthDayService.getInstance();
        Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
        if (curWs != null) {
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
     * Finds mIndexDataPos in showDataPosList by id and shows the previous drawn row. For example,
     * with ids [7, 9, 12] and 9 showing, the popup moves to 7; at index 0 a toast appears instead,
     * and an id not in the list does nothing.
     */
    public void onPrevClick() {

        for (int i = 0; i < showDataPosList.size(); i++) {
            DataPos dataPos = showDataPosList.get(i);

            if (dataPos.id == mIndexDataPos.id) {

                if (i > 0) {
                    DataPos prevDataPos = showDataPosList.get(i - 1);
                    updatePop(prevDataPos);

                } else {
                    Toast.makeText(BaiduMapActivity.this, R.string.first_tip,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Mirror of onPrevClick: with ids [7, 9, 12] and 9 showing, it moves to 12; with 12 showing
     * (the last index), it shows the last-item toast.
     */
    public void onNextClick() {

        for (int i = 0; i < showDataPosList.size(); i++) {
            DataPos dataPos = showDataPosList.get(i);

            if (dataPos.id == mIndexDataPos.id) {

                if (i < showDataPosList.size() - 1) {
                    DataPos nextDataPos = showDataPosList.get(i + 1);
                    updatePop(nextDataPos);

                } else {
                    Toast.makeText(BaiduMapActivity.this, R.string.last_tip,
                            Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    /**
     * Reached from the debounced observer. It always queries today, not mQueryDate, and replaces
     * the displayed track and title only when today has at least one usable row. A past day the
     * user picked therefore switches to today once rows for today exist, while an empty today
     * leaves the current view untouched.
     */
    public void posDbUpdate() {

        Date tmpDate = new Date();

        long startDate = Util.getStartDate(new Date()).getTime();
        // The window is open at both ends: a row stamped exactly at day start or exactly
        // 86,400,000 ms later is excluded. With a start of 0, rows from 1 to 86,399,999 qualify.
        long endDate = startDate + 24 * 60 * 60 * 1000;

        // Ascending order makes the last drawn marker the latest position, which is the one
        // justDrawMap focuses.
        Cursor cur = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI,
                "did=" + mDid + " and (datetime>" + startDate + " and datetime<" + endDate + ")",
                "datetime ASC");

        // Collected into a separate list, so an empty or failed query leaves dataPosList and the
        // map as they were.
        List<DataPos> tempDataPosList = null;
        if (cur != null) {
            tempDataPosList = new ArrayList<DataPos>(cur.getCount());
            while (cur.moveToNext()) {
                DataPos dataPos = new DataPos(cur);

                // Rows whose latitude or longitude equals -999.0 are skipped and never reach the
                // map.
                if (dataPos.latitude != -999.0
                        && dataPos.longitude != -999.0) {
                    tempDataPosList.add(dataPos);
                }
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
     * Sets the title and replaces dataPosList even when the day has no usable rows, so the next
     * justDrawMap clears the map. Only a null cursor keeps the previous list.
     */
    public void initDataPosList(Date mDate) {
        customTitle.setText(Util.formatDate(this, mDate.getTime()));

        long startDate = Util.getStartDate(mDate).getTime();
        long endDate = startDate + 24 * 60 * 60 * 1000;

        Cursor cur = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI,
                "did=" + mDid + " and (datetime>" + startDate + " and datetime<" + endDate + ")",
                "datetime ASC");
        if (cur != null) {
            dataPosList = new ArrayList<DataPos>(cur.getCount());
            while (cur.moveToNext()) {
                DataPos dataPos = new DataPos(cur);

                if (dataPos.latitude != -999.0
                        && dataPos.longitude != -999.0) {
                    dataPosList.add(dataPos);
                }
            }
            cur.close();
        }
    }

    // 只绘制地图，不查询数据库
    private void justDrawMap() {

        // Without a map view nothing is drawn, and the drawn list is emptied so prev/next find
        // nothing.
        if (mMapView == null) {
            showDataPosList.clear();
            return;
        }
        // clear() removes every overlay, including the fence marker and circle, so their
        // references are dropped here and the marker is re-added at the end from currentPt.
        mBaiduMap.clear();
        mMarkerGeo = null;
        mOverlayFence = null;
        // With no rows for the day, the popup is hidden and the address and type summary are
        // reset.
        if (dataPosList == null || dataPosList.size() == 0) {
            showDataPosList.clear();
            mAddressTv.setText(String.format(addressFormat, ""));
            pos_type_info.setText(R.string.item_no_value);

            if (pop != null) {
                pop.setVisibility(View.INVISIBLE);
            }
            return;
        }

        boolean showGpsOnly = chart_mode_chk.isChecked();

        Marker mMarkerF = null;
        LatLng useConvertLatLng = null;
        mIndexDataPos = null;

        int gps = 0;

        showDataPosList.clear();

        for (int i = 0; i < dataPosList.size(); i++) {
            DataPos dataPos = dataPosList.get(i);

            // Type-1 rows are counted over the whole day before the filter applies, so the summary
            // always describes every row. For example, 10 rows with 4 of type 1 give 10, 4 and 6
            // whether or not the filter is on.
            if (dataPos.type == 1) {
                gps++;
            }

            if (showGpsOnly && dataPos.type != 1) {
                continue;
            }

            showDataPosList.add(dataPos);

            // After the loop this holds the last drawn row, the latest one because of the
            // ascending query order.
            mIndexDataPos = dataPos;

            // define a LatLng object to indicate the GPS coordinate.
            LatLng latLng = new LatLng(dataPos.latitude, dataPos.longitude);
            // Rows are stored as GPS coordinates and converted for display. updatePop(DataPos)
            // converts the same way, so the popup lands on the marker.
            useConvertLatLng = convertGpsToBaidu(latLng);

            // The title carries the row id as text, so a clicked marker can be mapped back to its
            // row in updatePop(Marker).
            OverlayOptions ooItemA = new MarkerOptions().position(useConvertLatLng).icon(bdA)
                    .title(String.valueOf(dataPos.id)).zIndex(9).draggable(true);
            mMarkerF = (Marker) (mBaiduMap.addOverlay(ooItemA));

        }

        pos_type_info.setText(String.format(posTypeFormat, dataPosList.size(),
                gps, dataPosList.size() - gps));

        // These are all set only when at least one row passed the filter. When the filter leaves
        // nothing, the popup is hidden and the address is blanked.
        if (useConvertLatLng != null && mMarkerF != null && mIndexDataPos != null) {

            initPop(useConvertLatLng);

            updatePop(mMarkerF);

            mAddressTv.setText(String.format(addressFormat, mIndexDataPos.address));

            MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(useConvertLatLng);

            mBaiduMap.animateMapStatus(u5);
        } else {
            mAddressTv.setText(String.format(addressFormat, ""));

            if (pop != null) {
                pop.setVisibility(View.INVISIBLE);
            }
        }

        // Puts the fence marker, and the circle if enabled, back after the clear above.
        if (currentPt != null) {
            markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
        }

    }

    /**
     * Creates the popup view once and attaches it hidden to the map view; later calls change
     * nothing. Positioning and showing are left to updatePop.
     */
    private void initPop(LatLng latlng) {
        Log.i("baidu", "=====initPop====" + latlng);
        if (pop == null) {
            pop = View.inflate(this, R.layout.pos_map_info, null);

            MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                    .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                    .position(latlng).width(LayoutParams.WRAP_CONTENT).height(LayoutParams.WRAP_CONTENT)
                    .build();

            mMapView.addView(pop, layoutParams);

            pop.setVisibility(View.INVISIBLE);

            mTip1Txt = (TextView) pop.findViewById(R.id.tip1_text);
            mTip2Txt = (TextView) pop.findViewById(R.id.tip2_text);
        }

    }

    /**
     * Moves the popup to the marker and, when a drawn row's id matches the marker's title, fills
     * in its type, time and address. Without a match the popup moves, but its texts and visibility
     * stay as they were.
     */
    private void updatePop(Marker mMarkerF) {

        Log.i("test", "updatePop====marker");
        // No popup exists until justDrawMap has drawn at least one marker.
        if (pop == null) {
            return;
        }
        // In map layout mode the popup follows the geographic position; yOffset -40 lifts it above
        // the marker icon.
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(mMarkerF.getPosition()).width(LayoutParams.WRAP_CONTENT)
                .height(LayoutParams.WRAP_CONTENT).yOffset(-40)
                .build();
        mMapView.updateViewLayout(pop, layoutParams);

        for (int i = 0; i < showDataPosList.size(); i++) {
            DataPos dataPos = showDataPosList.get(i);

            if (String.valueOf(dataPos.id).equals(mMarkerF.getTitle())) {
                mIndexDataPos = dataPos;
                mTip1Txt.setText(dataPos.type == 1 ? "GPS" : "LBS");
                mTip2Txt.setText(Util.formatDateTime(this, dataPos.datetime, " "));

                pop.setVisibility(View.VISIBLE);

                mAddressTv.setText(String.format(addressFormat, dataPos.address));

                break;
            }
        }
    }

    /**
     * Unlike the marker overload, this one also recenters the map. It needs pop and the tip texts,
     * which initPop creates; prev/next only call it for a row found in showDataPosList.
     */
    private void updatePop(DataPos dataPos) {

        LatLng latLng = new LatLng(dataPos.latitude, dataPos.longitude);
        LatLng useConvertLatLng = convertGpsToBaidu(latLng);

        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(useConvertLatLng).width(LayoutParams.WRAP_CONTENT)
                .height(LayoutParams.WRAP_CONTENT).yOffset(-40)
                .build();
        mMapView.updateViewLayout(pop, layoutParams);

        mIndexDataPos = dataPos;
        mTip1Txt.setText(dataPos.type == 1 ? "GPS" : "LBS");
        mTip2Txt.setText(Util.formatDateTime(this, dataPos.datetime, " "));

        pop.setVisibility(View.VISIBLE);

        mAddressTv.setText(String.format(addressFormat, dataPos.address));

        MapStatusUpdate u5 = MapStatusUpdateFactory.newLatLng(useConvertLatLng);

        mBaiduMap.animateMapStatus(u5);

    }

    /**
     * Click, long click and double click all do the same thing: only while the fence editor is
     * visible, they take the touched point as the new center. At other times map touches do not
     * change currentPt.
     */
    private void initListener() {
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                if (geofenceLayout.getVisibility() == View.VISIBLE) {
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
                if (geofenceLayout.getVisibility() == View.VISIBLE) {
                    currentPt = point;
                    updateMapState();
                }
            }
        });

        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {

            @Override
            public void onMapDoubleClick(LatLng point) {
                if (geofenceLayout.getVisibility() == View.VISIBLE) {
                    currentPt = point;
                    updateMapState();
                }
            }
        });

        // A marker tap moves the popup to that marker; returning true marks the event as handled.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(final Marker marker) {

                updatePop(marker);
                return true;
            }
        });
    }

    /**
     * Shows the chosen center's longitude and latitude with %f, which gives six decimals (116.4
     * becomes 116.400000), then moves the fence marker and circle and sets the status line.
     */
    private void updateMapState() {
        String state;
        if (currentPt == null) {
            state = "点击、长按、双击地图以获取经纬度和地图状态";
        } else {
            state = String.format("当前经度 ： %f 当前纬度：%f",
                    currentPt.longitude, currentPt.latitude);
        }
        lonEdit.setText(String.format("%f", currentPt.longitude));
        latEdit.setText(String.format("%f", currentPt.latitude));

        markGeoFenceItemIcon(currentPt, R.drawable.icon_geo);
        fenceInfoTxt.setText(state);

    }

    // 画圆形电子围栏
    private void enableGeoFence(LatLng mGeoPoint) {

        if (mGeoPoint != null) {
            mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());
        }
    }

    /**
     * Removes the circle and clears the reference, so the next redraw knows there is none.
     */
    private void disableGeoFence() {

        if (mOverlayFence != null) {
            mOverlayFence.remove();
            mOverlayFence = null;
        }
    }

    /**
     * Two cases. With the editor hidden and the fence disabled, the marker and circle are taken
     * off the map. Otherwise the marker is moved or created, any old circle is removed, and a new
     * circle is drawn only while the checkbox is checked.
     */
    public void markGeoFenceItemIcon(LatLng mGeoPoint, int resId) {

        if (geofenceLayout.getVisibility() == View.INVISIBLE
                && !fenceStatusChk.isChecked()) {
            if (mMarkerGeo != null) {
                mMarkerGeo.remove();
            }

            if (mOverlayFence != null) {
                mOverlayFence.remove();
                mOverlayFence = null;
            }

        } else {
            if (mOverlayFence != null) {
                mOverlayFence.remove();
                mOverlayFence = null;
            }

            if (mMarkerGeo != null) {
                mMarkerGeo.setPosition(mGeoPoint);
            } else {
                OverlayOptions ooGeo = new MarkerOptions().position(mGeoPoint).icon(bdGeo)
                        .zIndex(9)
                        .draggable(true);
                mMarkerGeo = (Marker) (mBaiduMap.addOverlay(ooGeo));
            }

            if (fenceStatusChk.isChecked()) {
                mOverlayFence = drawCircle(mGeoPoint, fenceRandiusSb.getProgress());
            }
        }

    }

    /**
     * Colors are ARGB ints: 0x5000FF00 is a translucent green fill and 0xffff0000 an opaque red
     * stroke 3 wide. The overlay is returned so the caller can remove it later.
     */
    public Overlay drawCircle(LatLng mGeoPoint, int radius) {

        OverlayOptions ooCircle = new CircleOptions().fillColor(0x5000FF00)
                .center(mGeoPoint).stroke(new Stroke(3, 0xffff0000))
                .radius(radius);
        return mBaiduMap.addOverlay(ooCircle);
    }

    /**
     * A single point cannot form a line, so a one-element list draws nothing.
     */
    public void addCustomPath(List<LatLng> mGeoPtList) {
        if (mGeoPtList.size() == 1) {
            return;
        }

        OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(
                mGeoPtList);
        mBaiduMap.addOverlay(ooPolyline);
    }

    public void markItemIcon(LatLng mGeoPoint, BitmapDescriptor bitmapDesc) {
        OverlayOptions ooItem = new MarkerOptions().position(mGeoPoint).icon(bitmapDesc).zIndex(9)
                .draggable(true);
        mBaiduMap.addOverlay(ooItem);
    }

    /**
     * Creates a new converter for each call and converts from the GPS coordinate type into the
     * map's own coordinate system.
     */
    public static LatLng convertGpsToBaidu(LatLng originalGps) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(originalGps);
        return converter.convert();
    }

    /**
     * Pair of integer coordinates; equals treats two instances as equal when both fields match.
     */
    class MyPoint {
        int mLat;
        int mLon;

        public MyPoint(int lat, int lon) {
            mLat = lat;
            mLon = lon;
        }

        @Override
        public boolean equals(Object object) {
            return MyPoint.class.isInstance(object) ? (mLat == ((MyPoint) object).mLat)
                    && (mLon == ((MyPoint) object).mLon) : false;
        }
    }

    /**
     * Removes a pending POS_ONCHANGE so posDbUpdate cannot run after destruction. The map view is
     * destroyed before the bitmaps its overlays used are recycled.
     */
    @Override
    protected void onDestroy() {

        mHandler.removeMessages(POS_ONCHANGE);

        unRegistObserver();
        unRegisterService();

        if (mMapView != null) {
            mMapView.onDestroy();
        }

        bdGeo.recycle();
        bdA.recycle();
        bdF.recycle();
        super.onDestroy();
    }

    /**
     * The MapView needs these lifecycle calls forwarded to it from the activity.
     */
    @Override
    protected void onPause() {
        Log.i("baidu", "===onPause==");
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
     * Serialises the fence as JSON with imei, lng, lat, radius, status and the app id. It returns
     * null if building the object throws JSONException.
     */
    public String buildFence(String imei, LatLng mGeoFence, int radius, int status) {
        String jsonData = null;

        try {
            JSONObject jsonObject = new JSONObject();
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

    private void addFence(int did, LatLng point, boolean check, int radius) {
    }

    /**
     * Reads a JSON array of fence records. Each parsed element overwrites the fence state and the
     * editor fields, so the last element with valid numbers wins. Elements with non-numeric values
     * are logged and skipped, while a missing key throws JSONException and ends the loop.
     */
    public void successQuery(String jsonDevice) {

        if (jsonDevice != null) {

            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(jsonDevice);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String imei = jsonObject.getString("imei");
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
                        lonEdit.setText(String.format("%f", currentPt.longitude));
                        latEdit.setText(String.format("%f", currentPt.latitude));
                        // SeekBar clamps values outside its range. Both this call and the
                        // setChecked below fire their listeners, which redraw the marker and
                        // circle.
                        fenceRandiusSb.setProgress(mRadiius);
                        originalRandius = mRadiius;
                        // Both branches record the status as the cancel baseline and redraw; the
                        // checkbox state decides whether the circle appears.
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
                        HealthDayLog.e(TAG,
                                "jsonObject get " + "lng=" + lng + ", lat="
                                        + lat
                                        + ", " + e.toString());
                        continue;
                    }

                    Date savedDate = Util.StrToDate(savedate, "yyyy-MM-dd HH:mm:ss");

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
     * Wraps the device id and the locate type in the body of the application's base request and
     * posts it as JSON. JSON or encoding failures are logged and nothing is sent.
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
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e1) {
            HealthDayLog.e(TAG, e1.toString());
            return;
        }

        HttpUtil.post(BaiduMapActivity.this, Util.URI_APP_SERVER, se,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        try {
                            // new String(byte[]) decodes with the platform default charset.
                            String response = new String(responseBody);

                            JSONObject jsonObject = new JSONObject(response);

                            HealthDayLog.i(TAG, "doRealTime  success=" + response);

                            // Status 0 reports a successful request, 12 shows the not-online
                            // message, and any other value reports failure. A missing or
                            // unparsable status falls into the catch below.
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
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog.e(TAG, error.toString());

                        showToast(getString(R.string.network_connect_error_txt));
                    }

                });

    }

    /**
     * A linear interpolator keeps the refresh icon spinning at constant speed instead of easing at
     * each turn.
     */
    public void startRotateAnim() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_img);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        if (refreshMenu != null) {
            refreshMenu.startAnimation(operatingAnim);
        }
    }

    public void stopRotateAnim() {
        if (refreshMenu != null) {
            refreshMenu.clearAnimation();
        }
    }

    /**
     * Spins the refresh icon on SYNC_START and stops it on SYNC_END; other actions are ignored.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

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

    /**
     * Called only from onCreate's valid-device path, so myBroadcastReceiver stays null when that
     * path was skipped, and unRegisterService checks for this.
     */
    private void registerService() {
        myBroadcastReceiver = new MyBroadcastReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("SYNC_START");
        filter.addAction("SYNC_END");

        registerReceiver(myBroadcastReceiver, filter);
    }

    private void unRegisterService() {
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
        }
    }

}
