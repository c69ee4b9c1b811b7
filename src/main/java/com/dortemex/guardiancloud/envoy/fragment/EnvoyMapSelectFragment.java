/*
 * Shows a wearer's position and nearby envoys on a map, and lets the user pick an envoy and open
 * BuyEnvoyActivity for it. A member's coordinates place a head-picture marker and start a server
 * query for envoys around that point. The reply is parsed, grouped by near-identical coordinates
 * and drawn as one marker per group. When a pan finishes, a one-second debounced handler
 * reverse-geocodes the new centre and queries again. Tapping an envoy marker opens a pop-up on the
 * map with one envoy's details or a list, and choosing an envoy fetches its full record before the
 * purchase screen opens.
 */
package com.dortemex.guardiancloud.envoy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MapViewLayoutParams.ELayoutMode;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dortemex.guardiancloud.EnvoyListActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.envoy.BuyEnvoyActivity;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.fragment.BaseFragment;
import com.dortemex.guardiancloud.location.BaiduMapSearchPlace;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvoyMapSelectFragment extends BaseFragment implements OnItemClickListener, OnGetGeoCoderResultListener {
	private static final String TAG = "EnvoyMapSelectFragment";
	/**
	 * Title given to the member's own marker, so the marker click listener can tell it apart from
	 * envoy markers, whose titles hold envoy ids.
	 */
	private static final String FLAG_STR = "STR";
	/**
	 * Handler message code for the debounced refresh that runs after the map stops moving.
	 */
	private final static int MAP_STATUS_CHANGE = 1;
	TextView mGotoSearchTxt = null;
	MapView mMapView = null;
	BaiduMap mBaiduMap;
	GeoCoder mSearch = null; // 搜索模块
	/**
	 * Envoy groups built by overlayEnvoyModelList: each inner list starts with one envoy and holds
	 * every later envoy within 0.0001 degrees of it on both axes.
	 */
	private List<List<EnvoyModel>> mOverlapEnvoyModelList = new ArrayList<List<EnvoyModel>>();
	/**
	 * Created in onCreateView, so it is null before the view exists; overlayEnvoyModelList drains
	 * it into the groups.
	 */
	List<EnvoyModel> envoyModelList;
	MemberBean member = null;
	/**
	 * Marker icon made from the member's head picture file, or null when there is none;
	 * updateWatchMarker recycles and rebuilds it each time.
	 */
	BitmapDescriptor bdMemUseHead = null;
	BitmapDescriptor bdMemDefHead = BitmapDescriptorFactory.fromResource(R.drawable.default_man_img);
	/**
	 * The envoy icons below are picked by group size in updateEnvoyMarker: one, two, three, or
	 * four and more envoys.
	 */
	BitmapDescriptor bdEnvoy1 = BitmapDescriptorFactory.fromResource(R.drawable.envoy_map);
	BitmapDescriptor bdEnvoy2 = BitmapDescriptorFactory.fromResource(R.drawable.enovy_map_2);
	BitmapDescriptor bdEnvoy3 = BitmapDescriptorFactory.fromResource(R.drawable.enovy_map_3);
	BitmapDescriptor bdEnvoy3M = BitmapDescriptorFactory.fromResource(R.drawable.enovy_map_3m);
	/**
	 * Pop-up view that initPop inflates once and adds to the map view; it stays null until a
	 * member with a position is shown or an envoy marker is tapped.
	 */
	private View pop = null;
	private ListView lv_envoy_list;
	private View ll_envoy_detail;
	ImageView headImg;
	TextView mNameTxt;
	TextView mAgeTxt;
	TextView mSexTxt;
	TextView mCancleTxt;
	TextView mViewTxt;
	/**
	 * Format string that gets the member's name for the toast shown when the member marker is
	 * tapped.
	 */
	String theAddress;
	/**
	 * Tracks only the envoy-list request; onItemClick and onDestroy cancel it.
	 */
	RequestHandle mRequestHandle;
	/**
	 * Indexed directly by EnvoyModel.getSex() when the pop-up shows a single envoy.
	 */
	String[] sexArray;
	private LayoutInflater mFactory;
	private PopEnvoyAdapter popEnvoyAdapter;

	/**
	 * Backs the pop-up list that appears when a tapped marker stands for more than one envoy; each
	 * row shows the envoy's full name.
	 */
	private class PopEnvoyAdapter extends BaseAdapter {
		private List<EnvoyModel> list = new ArrayList<EnvoyModel>();

		/**
		 * After refreshing, the ListView is resized to the total height of its rows so the whole
		 * list fits inside the map pop-up.
		 */
		public void setList(List<EnvoyModel> list) {
			this.list = list;
			this.notifyDataSetChanged();
			Util.setListViewHeightBasedOnChildren(lv_envoy_list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mFactory.inflate(R.layout.item_poplist_textview, null);
			TextView textView = (TextView) view.findViewById(R.id.textView1);
			textView.setText(list.get(position).fullname);
			return view;
		}
	}

	/**
	 * Receives the delayed MAP_STATUS_CHANGE message, so map refreshes happen only after panning
	 * has settled.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAP_STATUS_CHANGE:
				onMapStatusChange();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public EnvoyMapSelectFragment() {
	}

	@SuppressLint("ValidFragment")
	public EnvoyMapSelectFragment(MemberBean member) {
		this.member = member;
	}

	/**
	 * Does nothing unless the fragment is visible. Otherwise it reverse-geocodes the map centre
	 * (the answer arrives in onGetReverseGeoCodeResult) and requests envoys around that same
	 * centre. Any exception is logged and dropped.
	 */
	private void onMapStatusChange() {
		if (isVisible()) {
			try {
				LatLng ptCenter = mBaiduMap.getMapStatus().target;
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
				envoyModelList.clear();
				envoyModelSyncRequest(true, ptCenter);
			} catch (Exception e) {
				HealthDayLog.e(TAG, "-->onMapStatusChange===" + e.toString());
			}
		}
	}

	/**
	 * A null member, or a fragment that is not added, clears the map and hides the pop-up. A
	 * latitude or longitude equal to -999 or 0 counts as no position, so the map is cleared and a
	 * dialog asks the user to complete the member's data. Otherwise the member marker is drawn,
	 * the pop-up is created at that point and envoys are queried there.
	 */
	public void updateSelectedMem(MemberBean member) {
		this.member = member;
		HealthDayLog.e(TAG, "-->updateSelectedMem==="
				+ (member != null ? member.getLat() + ", " + member.getLng() : null));
		if (isAdded() && member != null) {
			if (member.getLat() == -999 || member.getLng() == -999 || member.getLat() == 0 || member.getLng() == 0) {
				mBaiduMap.clear();
				showTipDialog(member);
				if (pop != null) {
					pop.setVisibility(View.INVISIBLE);
				}
			} else {
				LatLng ll = new LatLng(member.getLat(), member.getLng());
				updateWatchMarker(ll);
				initPop(ll);
				envoyModelSyncRequest(true, ll);
			}
		} else {
			mBaiduMap.clear();
			if (pop != null) {
				pop.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Offers to open InputWearerInfoActivity with the member's IMEI and JUMPPAGE set to
	 * "ENVOY_SEL"; the cancel button only closes the dialog.
	 */
	public void showTipDialog(final MemberBean member) {
		String strFormat = getString(R.string.please_complete_info);
		String address = getString(R.string.address);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.basic_information);
		builder.setMessage(String.format(strFormat, member.getName(), address));
		builder.setPositiveButton(R.string.goto_complete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), InputWearerInfoActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("IMEI", member.getImei());
				intent.putExtra("JUMPPAGE", "ENVOY_SEL");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * Clears every overlay, envoy markers included, then rebuilds the head icon from the member's
	 * picture file. It falls back to the default icon when the name is null, the file is absent or
	 * decoding returns null, and it animates the map to this point at zoom 18.
	 */
	public void updateWatchMarker(LatLng ll) {
		mBaiduMap.clear();
		if (bdMemUseHead != null) {
			bdMemUseHead.recycle();
			bdMemUseHead = null;
		}
		String headName = member.getHeadPicName();
		if (headName != null) {
			File fileHeadImg = new File("/sdcard/Watch", headName);
			if (fileHeadImg.exists()) {
				Bitmap bitmap = Util.getRoundedCornerBitmap(fileHeadImg.getPath());
				if (bitmap != null) {
					bdMemUseHead = BitmapDescriptorFactory.fromBitmap(bitmap);
				}
			}
		}
		if (bdMemUseHead != null) {
			OverlayOptions ooMemHead = new MarkerOptions().position(ll).icon(bdMemUseHead).zIndex(1).draggable(true)
					.title(FLAG_STR);
			mBaiduMap.addOverlay(ooMemHead);
		} else {
			OverlayOptions ooMemHead = new MarkerOptions().position(ll).icon(bdMemDefHead).zIndex(1).draggable(true)
					.title(FLAG_STR);
			mBaiduMap.addOverlay(ooMemHead);
		}
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(ll).zoom(18.0f);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
	}

	/**
	 * Redraws the whole map from state only while the fragment is visible: first the member marker
	 * at zIndex 1, then one marker per envoy group. Here only -999 coordinates skip the member
	 * marker; 0 does not.
	 */
	public void updateEnvoyMarker() {
		if (isVisible()) {
			mBaiduMap.clear();
			if (member != null) {
				if (member.getLat() != -999 && member.getLng() != -999) {
					LatLng ll = new LatLng(member.getLat(), member.getLng());
					if (bdMemUseHead != null) {
						try {
							OverlayOptions ooMemHead = new MarkerOptions().position(ll).icon(bdMemUseHead).zIndex(1)
									.draggable(true).title(FLAG_STR);
							mBaiduMap.addOverlay(ooMemHead);
						} catch (Exception e) {
							HealthDayLog.e(TAG, "=updateEnvoyMarker()==" + e.toString());
						}
					} else {
						try {
							OverlayOptions ooMemHead = new MarkerOptions().position(ll).icon(bdMemDefHead).zIndex(1)
									.draggable(true).title(FLAG_STR);
							mBaiduMap.addOverlay(ooMemHead);
						} catch (Exception e) {
							HealthDayLog.e(TAG, "=updateEnvoyMarker()==" + e.toString());
						}
					}
				}
			}

			try {
				for (int i = 0; i < mOverlapEnvoyModelList.size(); i++) {
					List<EnvoyModel> list = mOverlapEnvoyModelList.get(i);
					if (list != null && list.size() > 0) {
						EnvoyModel em = list.get(0);
						LatLng ll = new LatLng(em.lat, em.lng);
						// 构建Marker图标
						Bundle bundle = new Bundle();
						// The group list travels in the marker's extra info so updatePop can
						// rebuild the pop-up from the tapped marker alone.
						bundle.putSerializable("list", (Serializable) list);
						// zIndex i + 2 keeps every envoy marker above the member marker, and later
						// groups above earlier ones.
						MarkerOptions ooGeo = new MarkerOptions().position(ll).zIndex(i + 2).draggable(true)
								.title(String.valueOf(em.envoyid)).extraInfo(bundle);
						// For example, a group of 2 envoys gets bdEnvoy2, and a group of 5 falls
						// to the default case and gets bdEnvoy3M.
						switch (list.size()) {
						case 1:
							ooGeo.icon(bdEnvoy1);
							break;
						case 2:
							ooGeo.icon(bdEnvoy2);
							break;
						case 3:
							ooGeo.icon(bdEnvoy3);
							break;
						default:
							ooGeo.icon(bdEnvoy3M);
							break;
						}
						mBaiduMap.addOverlay(ooGeo);
					}
				}
			} catch (Exception e) {
				HealthDayLog.e(TAG, "=updateEnvoyMarker()==" + e.toString());
			}
		}
	}

	/**
	 * Sets up the map, the geocoder and all listeners. The other methods use mBaiduMap, mSearch
	 * and envoyModelList, so this must run before them.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HealthDayLog.i(TAG, "=onCreateView()====");
		sexArray = getResources().getStringArray(R.array.wearer_sex_array);
		theAddress = getString(R.string.the_address);
		View view = inflater.inflate(R.layout.fragment_envoy_map_select, null);
		mFactory = LayoutInflater.from(getActivity());
		envoyModelList = new ArrayList<EnvoyModel>();
		mGotoSearchTxt = (TextView) view.findViewById(R.id.goto_search);
		mGotoSearchTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BaiduMapSearchPlace.class);
				// Request code 1; onActivityResult does not check the request code and reacts to
				// any RESULT_OK.
				startActivityForResult(intent, 1);
			}
		});
		Log.i("baidu", "=====onCreateView====");
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			/**
			 * 地图状态改变开始时调用。
			 */
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			/**
			 * 地图状态变化中
			 */
			public void onMapStatusChange(MapStatus arg0) {
			}

			/**
			 * 地图状态改变结束
			 */
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// Each finished gesture removes the pending refresh and schedules a new one 1000
				// ms later, so a quick run of pans leads to only one geocode and envoy query.
				mHandler.removeMessages(MAP_STATUS_CHANGE);
				mHandler.sendEmptyMessageDelayed(MAP_STATUS_CHANGE, 1000);
			}
		});
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				Log.i("test", "onClick====" + "marker");
				// The member marker only shows a toast, and every other marker opens the envoy
				// pop-up. Returning true marks the click as handled.
				if (FLAG_STR.equals(marker.getTitle())) {
					showToast(String.format(theAddress, member.getName()));
				} else {
					updatePop(marker);
				}
				return true;
			}
		});
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initPop(LatLng latlng) {
		Log.i("baidu", "=====initPop====" + latlng);
		if (pop == null) {
			pop = View.inflate(getActivity(), R.layout.envoy_map_info, null);
			LayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(ELayoutMode.mapMode)
					.position(latlng).width(LayoutParams.WRAP_CONTENT).height(LayoutParams.WRAP_CONTENT).build();
			mMapView.addView(pop, layoutParams);
			pop.setVisibility(View.INVISIBLE);
			ll_envoy_detail = pop.findViewById(R.id.ll_envoy_detail);
			lv_envoy_list = (ListView) pop.findViewById(R.id.lv_envoy_list);
			popEnvoyAdapter = new PopEnvoyAdapter();
			lv_envoy_list.setAdapter(popEnvoyAdapter);
			// Picking a row from a multi-envoy group fetches that envoy's full record, then hides
			// the pop-up.
			lv_envoy_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EnvoyModel envoyModel = (EnvoyModel) parent.getAdapter().getItem(position);
					getEnvoyInfo(envoyModel.getId());
					pop.setVisibility(View.INVISIBLE);
				}
			});
			headImg = (ImageView) pop.findViewById(R.id.img);
			mNameTxt = (TextView) pop.findViewById(R.id.name_text);
			mAgeTxt = (TextView) pop.findViewById(R.id.age_text);
			mSexTxt = (TextView) pop.findViewById(R.id.sex_text);
			mCancleTxt = (TextView) pop.findViewById(R.id.btn_cancle);
			mCancleTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("test", "onClick====" + v);
					pop.setVisibility(View.INVISIBLE);
				}
			});
			mViewTxt = (TextView) pop.findViewById(R.id.btn_view);
			// The button's tag holds the group set by updatePop. One envoy is fetched directly;
			// more open EnvoyListActivity with the list and, when known, the member's IMEI.
			mViewTxt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					List<EnvoyModel> list = (List<EnvoyModel>) v.getTag();
					if (list == null || list.size() == 0) {
						return;
					}
					if (list.size() == 1) {
						EnvoyModel envoyModel = list.get(0);
						getEnvoyInfo(envoyModel.getId());
					} else {
						Intent intent = new Intent(getActivity(), EnvoyListActivity.class);
						intent.putExtra("EnvoyList", (Serializable) list);
						if (member != null) {
							intent.putExtra("IMEI", member.getImei());
						}
						startActivity(intent);
					}
					pop.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private void updatePop(Marker marker) {
		Log.i("test", "updatePop====" + "marker");
		List<EnvoyModel> list = (List<EnvoyModel>) marker.getExtraInfo().getSerializable("list");
		if (list != null && list.size() > 0) {
			initPop(marker.getPosition());
			LayoutParams layoutParams = new MapViewLayoutParams.Builder().layoutMode(ELayoutMode.mapMode)
					.position(marker.getPosition()).width(LayoutParams.WRAP_CONTENT).yOffset(-20).height(LayoutParams.WRAP_CONTENT).build();
			mMapView.updateViewLayout(pop, layoutParams);
			pop.setVisibility(View.VISIBLE);
			mViewTxt.setTag(list);
			if (list.size() == 1) {
				EnvoyModel em = list.get(0);
				ll_envoy_detail.setVisibility(View.VISIBLE);
				lv_envoy_list.setVisibility(View.GONE);
				mNameTxt.setText(em.fullname);
				mSexTxt.setText(sexArray[em.getSex()]);
				if (em.getPhoto() != null) {
					ImageUtil.getInstance().loadImage(getActivity(), em.getPhoto(), headImg);
				} else {
					headImg.setImageResource(R.drawable.default_man_img);
				}
			} else {
				ll_envoy_detail.setVisibility(View.GONE);
				lv_envoy_list.setVisibility(View.VISIBLE);
				popEnvoyAdapter.setList(list);
			}
			Log.i("test", "updatePop====" + "marker===VISIBLE");
		}
	}

	/**
	 * -999 is the default when the search screen returns no coordinates; only a result with both
	 * values recentres the map and reverse-geocodes the point.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			double LatLng_lat = data.getDoubleExtra("LatLng_lat", -999);
			double LatLng_lng = data.getDoubleExtra("LatLng_lng", -999);
			if (LatLng_lat != -999 && LatLng_lng != -999) {
				LatLng pt = new LatLng(LatLng_lat, LatLng_lng);
				setUserMapCenter(pt, true);
			}
		}
	}

	/**
	 * setMapStatus jumps at once to zoom 18, unlike the animated move in updateWatchMarker.
	 */
	private void setUserMapCenter(LatLng cenpt, boolean isNeedSearchInfo) {
		//将屏幕的中心点移动到定位到的位置
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		//获取真实位置指定的详细信息。
		if (isNeedSearchInfo) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@SuppressWarnings("deprecation")
	public void onDestroy() {
		HealthDayLog.e(TAG, "-->onDestroy");
		mHandler.removeMessages(MAP_STATUS_CHANGE);
		mHandler.removeMessages(MAP_STATUS_CHANGE);
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
		if (bdMemUseHead != null) {
			bdMemUseHead.recycle();
		}
		bdMemDefHead.recycle();
		bdEnvoy1.recycle();
		bdEnvoy2.recycle();
		bdEnvoy3.recycle();
		bdEnvoy3M.recycle();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Each resume redraws the member marker and queries envoys again, but only when the member
		// has a position other than -999 or 0.
		if (member != null) {
			if (member.getLat() != -999 && member.getLng() != -999 && member.getLat() != 0 && member.getLng() != 0) {
				LatLng ll = new LatLng(member.getLat(), member.getLng());
				updateWatchMarker(ll);
				envoyModelList.clear();
				envoyModelSyncRequest(true, ll);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		HealthDayLog.i(TAG, "=onItemClick====");
		if (mRequestHandle != null) {
			mRequestHandle.cancel(true);
		}
		EnvoyModel envoyModel = envoyModelList.get((int) id);
		Intent intent = new Intent();
		intent.setClass(getActivity(), BuyEnvoyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("EnvoyModel", envoyModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/* 查询医者 lat，lng：经纬度，latrange,lngrange：经纬度范围，p/s：分页数据（即查询范围） */
	public synchronized void envoyModelSyncRequest(boolean down, LatLng latLng) {
		HealthDayLog.i(TAG, "envoyModelSyncRequest()");
		String jsonData;
		try {
			JSONObject jsonRequest = HealthDayApplication.getBaseJson(73);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("lng", latLng.longitude);
			jsonObject.put("lat", latLng.latitude);
			jsonObject.put("latrange", 0.2d);
			jsonObject.put("lngrange", 0.2d);
			jsonObject.put("p", 50);
			jsonObject.put("s", 0);
			jsonRequest.put("body", jsonObject);
			jsonData = jsonRequest.toString();
			HealthDayLog.i(TAG, "==envoyModelSyncRequest=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// An empty response body is ignored, and the markers already on the map
						// stay.
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								// Only status 0 is handled; any other status, like a JSON error,
								// leaves the map unchanged.
								if (status == 0) {
									JSONObject jsonBody = jsonObject.getJSONObject("body");
									JSONArray list = jsonBody.getJSONArray("list");
									successSyncEnvoyList(list);
								}
							} catch (JSONException e1) {
								HealthDayLog.e(TAG, "========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
					}
				});
	}

	/*
	 * 获取医者信息
	 */
	public synchronized void getEnvoyInfo(final int envoyUid) {
		String jsonData;
		try {
			JSONObject jsonRequest = HealthDayApplication.getBaseJson(75);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", envoyUid);
			jsonRequest.put("body", jsonObject);
			jsonData = jsonRequest.toString();
			HealthDayLog.i(TAG, "==getEnvoyInfo=jsonData=>" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		StringEntity se;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e2) {
			HealthDayLog.e(TAG, e2.toString());
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String response = new String(responseBody);
					HealthDayLog.i(TAG, "==onSuccess====" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject jsonBody = jsonObject.getJSONObject("body");
							// a reply that comes after the user left this screen opens nothing
							if (isAdded())
								successGetEnvoy(envoyUid, jsonBody);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
			}
		});
	}

	/**
	 * Parses the reply with fastjson, then sets the id from the uid that was requested rather than
	 * from the reply. The member's IMEI and did are attached when a member is set, and any parse
	 * or launch error is shown as a toast.
	 */
	public void successGetEnvoy(int envoyUid, JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				EnvoyModel envoyModel = JSON.parseObject(jsonObject.toString(), EnvoyModel.class);
				envoyModel.setId(envoyUid);
				Intent intent = new Intent();
				intent.setClass(getActivity(), BuyEnvoyActivity.class);
				Bundle bundle = new Bundle();
				if (member != null) {
					envoyModel.setImei(member.getImei());
					envoyModel.setDid(member.getDid());
				}
				bundle.putSerializable("EnvoyModel", envoyModel);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (Exception e1) {
				showToast(getString(R.string.data_parsing_exception) + e1.toString());
				HealthDayLog.e(TAG, e1.toString());
			}
		}
	}

	/**
	 * A null or empty array keeps the previous markers. Otherwise envoyModelList is replaced by
	 * the parsed list, grouped (which empties it) and redrawn.
	 */
	public void successSyncEnvoyList(JSONArray jsonArray) {
		if (jsonArray != null && jsonArray.length() > 0) {
			envoyModelList.clear();
			envoyModelList = JSON.parseObject(jsonArray.toString(), new TypeReference<List<EnvoyModel>>() {
			});
			overlayEnvoyModelList();
			updateEnvoyMarker();
		}
	}

	/*
	 * 将医者列表按经纬度重叠
	 */
	private void overlayEnvoyModelList() {
		mOverlapEnvoyModelList.clear();
		while (envoyModelList.size() > 0) {
			List<EnvoyModel> list = new ArrayList<EnvoyModel>();
			EnvoyModel model1 = envoyModelList.remove(0);
			list.add(model1);
			List<EnvoyModel> templist = new ArrayList<EnvoyModel>();
			for (EnvoyModel model2 : envoyModelList) {
				if (Math.abs(model1.lat - model2.lat) < 0.0001 && Math.abs(model1.lng - model2.lng) < 0.0001) {
					templist.add(model2);
				}
			}
			// Removing the grouped envoys stops them from seeding a group or joining another one
			// later.
			envoyModelList.removeAll(templist);
			list.addAll(templist);
			mOverlapEnvoyModelList.add(list);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		HealthDayLog.e(TAG, "-->onGetGeoCodeResult===");
		if (mBaiduMap != null) {
			MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(result.getLocation());
			mBaiduMap.animateMapStatus(status);
			showToast(result.getAddress());
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		HealthDayLog.e(TAG, "-->onGetReverseGeoCodeResult===");
		if (isVisible()) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				showToast(R.string.failed_to_find_the_result);
			} else {
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
				showToast(result.getAddressDetail().city + "  " + result.getAddressDetail().district + "  "
						+ result.getAddressDetail().street + result.getAddressDetail().streetNumber);
				PoiInfo pLocate = new PoiInfo();
				pLocate.address = result.getAddress();
				pLocate.location = result.getLocation();
				pLocate.name = result.getAddressDetail().city + "  " + result.getAddressDetail().district + "  "
						+ result.getAddressDetail().street + result.getAddressDetail().streetNumber;
			}
		}
	}
}
