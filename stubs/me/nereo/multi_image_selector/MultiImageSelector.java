// Stand-in for multi-image-selector's MultiImageSelector: starts MultiImageSelectorActivity for a result;
// the chosen paths come back under "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MultiImageSelector {

	private int maxCount = 9;

	private boolean multi;

	public static MultiImageSelector create(Context context) {
		return new MultiImageSelector();
	}

	/** 这里没有相机入口, 只从设备已有的图片中选 */
	public MultiImageSelector showCamera(boolean show) {
		return this;
	}

	public MultiImageSelector count(int count) {
		maxCount = count;
		return this;
	}

	public MultiImageSelector multi() {
		multi = true;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxCount);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, multi);
		activity.startActivityForResult(intent, requestCode);
	}
}
