/*
 * Shows one position on a Baidu map with a marker. onCreate needs the extras POS_LAT, POS_LOC and
 * DEV_DID and finishes at once if any is missing. Otherwise it builds a MapView centred on that
 * point, zooms to level 16 and adds a marker that uses the rounded image at HEADPATH, or a default
 * icon. It also loads the first WSettings row for the device when one exists, and the lifecycle
 * overrides pass pause, resume and destroy on to the MapView.
 */
package com.dortemex.guardiancloud.location;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.healthdb.HealthControl;

public class MapShowActivity extends BaseActivity {

	/**
	 * Stays null when onCreate ends early because of missing extras, which is why each lifecycle
	 * method checks it.
	 */
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	static final String TAG = "MainActivity";
	int mDid = 0;
	String mAddress = "";
	String mHeadPath = null;
	WSettings mWSettings = null;

	/**
	 * Fallback marker, used when no head image path is given or the path yields no bitmap.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_markf);
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		final View view = initActionbar(R.layout.custom_actionbar_layout);
		((TextView)view.findViewById(R.id.custom_actionbar_title)).setText(R.string.sport_location_item_txt);
		ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		
		Intent intent=getIntent();
		// All three extras must be present; finish() only schedules closing, so the else branch is
		// what stops the rest of the setup from running.
		if(!intent.hasExtra("POS_LAT")||!intent.hasExtra("POS_LOC")||!intent.hasExtra("DEV_DID"))
		{
			finish();			
		}
		else
		{
			// 获取经纬度
	       		Bundle bundle = intent.getExtras(); 
	      	  double   Lat =bundle.getDouble("POS_LAT");
	        double  Loc =bundle.getDouble("POS_LOC");
	        LatLng point = new LatLng(Lat,Loc );

			mDid = bundle.getInt("DEV_DID");
			mHeadPath = bundle.getString("HEADPATH", null);
			mAddress = bundle.getString("ADDRESS", "");

			// Only the first matching row is read, and the cursor is closed whether or not a row
			// was found.
			Cursor mCursor = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			if(mCursor!=null){
				if(mCursor.moveToFirst())
					mWSettings = new WSettings(mCursor);
	        	
	        	mCursor.close();
	        }

			// The initial map status is already centred on point; the two animations then set zoom
			// 16 and re-centre on the same point.
			mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(point).build()));
			setContentView(mMapView);
			
			mBaiduMap = mMapView.getMap();

			MapStatusUpdate zoomMsu = MapStatusUpdateFactory.zoomTo(16);
			mBaiduMap.animateMapStatus(zoomMsu); 

			MapStatusUpdate msu = 	MapStatusUpdateFactory.newLatLng(point);
			mBaiduMap.animateMapStatus(msu); 
			
			if(mHeadPath != null) {
				Bitmap bitmap = Util.getRoundedCornerBitmap(mHeadPath);			
				if(bitmap != null) {
					markItemIcon(point, BitmapDescriptorFactory.fromBitmap(bitmap));
				} else {
					markItemIcon(point, markerIcon);
				}
			} else {
				markItemIcon(point, markerIcon);
			}
			if(mWSettings != null){
			}

		}		
		
	}

	/**
	 * Adds a circle around mGeoPoint with a semi-transparent green fill and an opaque red stroke
	 * of width 3, and returns the Overlay so the caller can keep a handle on it.
	 */
	public Overlay drawCircle(LatLng mGeoPoint, int radius) {
		OverlayOptions ooCircle = new CircleOptions().fillColor(0x5000FF00).center(mGeoPoint)
				.stroke(new Stroke(3, 0xFFFF0000)).radius(radius);
		return (mBaiduMap.addOverlay(ooCircle));
	}

	public void markItemIcon(LatLng mGeoPoint, BitmapDescriptor bitmapDesc) {	
		
		// zIndex 9 places the marker relative to other overlays by z-order, and the marker cannot
		// be dragged.
		OverlayOptions ooItem = new MarkerOptions().position(mGeoPoint).icon(
				bitmapDesc).zIndex(9).draggable(false);
		mBaiduMap.addOverlay(ooItem);
	}


	@Override
	protected void onPause() {
		/**
		 *MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		super.onPause();		
		// super runs first, then the map is paused, but only if setup in onCreate got far enough
		// to create it.
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	protected void onResume() {
		/**
		 *MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		
	}

	@Override
	protected void onDestroy() {
		/**
		 *MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		super.onDestroy();		
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}


}
