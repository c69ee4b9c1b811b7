package com.dortemex.guardiancloud.location;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.dortemex.guardiancloud.R;

/**
 * The place picker with a search box: a typed address is looked up and marked on the map, or a
 * point is tapped as in BaiduMapPlace. OK returns LatLng_lat and LatLng_lng (with LocateAddr).
 */
public class BaiduMapSearchPlace extends BaiduMapPlace {

	EditText mSearchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) getActionBar().getCustomView().findViewById(R.id.custom_actionbar_title))
				.setText(R.string.place_search_title);
		findViewById(R.id.place_search_layout).setVisibility(View.VISIBLE);
		mSearchEdit = (EditText) findViewById(R.id.place_search_edit);
		Button searchBtn = (Button) findViewById(R.id.place_search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = mSearchEdit.getText().toString().trim();
				if (text.length() > 0) {
					mSearch.geocode(new GeoCodeOption().city("").address(text));
				}
			}
		});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast(R.string.place_not_found);
			return;
		}
		showPlace(result.getLocation());
		markPlace(result.getLocation());
	}
}
