package com.dortemex.guardiancloud.location;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;

/**
 * Picks an address on the map. A tap on the map marks the point and looks up its address; OK
 * returns LatLng_lat, LatLng_lng (map coordinates) and LocateAddr with RESULT_OK. Opens at the
 * stored address of the wearer DEV_DID when there is one.
 */
public class BaiduMapPlace extends BaseActivity implements OnGetGeoCoderResultListener {

	MapView mMapView;
	BaiduMap mBaiduMap;
	GeoCoder mSearch;
	TextView mAddressTxt;
	LatLng mPoint = null;
	String mAddress = null;
	BitmapDescriptor bdPlace = BitmapDescriptorFactory.fromResource(R.drawable.place_marker);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = initActionbar(R.layout.custom_actionbar_layout);
		((TextView) view.findViewById(R.id.custom_actionbar_title)).setText(R.string.place_title);
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(R.layout.location_place_layout);
		mAddressTxt = (TextView) findViewById(R.id.place_address);
		mMapView = (MapView) findViewById(R.id.place_map);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		if (mDid > 0) {
			Cursor cursor = HealthControl.getInstance().getMembersByDid(mDid);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					MemberBean member = new MemberBean(cursor);
					// -999 or 0 means the wearer has no address on the map yet.
					if (member.getLat() != -999 && member.getLng() != -999
							&& member.getLat() != 0 && member.getLng() != 0) {
						showPlace(new LatLng(member.getLat(), member.getLng()));
					}
				}
				cursor.close();
			}
		}

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				markPlace(point);
			}

			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});

		Button okBtn = (Button) findViewById(R.id.place_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPoint == null || mAddress == null) {
					showToast(R.string.place_none);
					return;
				}
				Intent data = new Intent();
				data.putExtra("LatLng_lat", mPoint.latitude);
				data.putExtra("LatLng_lng", mPoint.longitude);
				data.putExtra("LocateAddr", mAddress);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	void showPlace(LatLng point) {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(16).build()));
	}

	/** Marks the point and asks for its address; OK waits for the answer. */
	void markPlace(LatLng point) {
		mPoint = point;
		mAddress = null;
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(bdPlace).zIndex(9));
		mAddressTxt.setText(R.string.place_searching);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAddress() == null
				|| result.getAddress().length() == 0) {
			mAddressTxt.setText(R.string.place_not_found);
			return;
		}
		mAddress = result.getAddress();
		mAddressTxt.setText(mAddress);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		mSearch.destroy();
		mMapView.onDestroy();
		bdPlace.recycle();
		super.onDestroy();
	}
}
