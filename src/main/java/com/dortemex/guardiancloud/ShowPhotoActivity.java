/*
 * Shows one picture full screen with pinch zoom. The image address comes from the launching intent
 * and is loaded into the image view through ImageUtil with a Picasso callback. A PhotoViewAttacher
 * is hooked to the view only after a successful load, so zoom works on the loaded drawable. The
 * progress bar is hidden on both success and failure, and tapping outside the photo closes the
 * screen.
 */
package com.dortemex.guardiancloud;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dortemex.guardiancloud.util.ImageUtil;
import com.squareup.picasso.Callback;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPhotoActivity extends com.dortemex.guardiancloud.activity.BaseActivity {
	private static final String TAG = "ShowPhotoActivity";

	String msgPicUrl;
	String msgPicPath;
	PhotoViewAttacher mAttacher;
	ImageView mImageView;
	ProgressBar mProgressBar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo_layout);
	};

	@Override
	protected void init() {
		super.init();
		// The image address is read from the "MSG_CONTENT" extra and the path from the "MSG_URL"
		// extra; msgPicUrl is the one passed to the loader.
		msgPicUrl = getIntent().getStringExtra("MSG_CONTENT");
		msgPicPath = getIntent().getStringExtra("MSG_URL");
	}

	@Override
	protected void initView() {
		mImageView = (ImageView) findViewById(R.id.imageview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void initData() {
		ImageUtil.getInstance().loadImage(this, msgPicUrl, mImageView,
				new Callback() {

					@Override
					public void onSuccess() {
						HealthDayLog.i(TAG, "==onLoadingComplete=imageUri="
								+ msgPicUrl);
						// Attaching here binds zoom handling to the drawable that Picasso has just
						// set on the view.
						mAttacher = new PhotoViewAttacher(mImageView);
						mAttacher
								.setOnPhotoTapListener(new PhotoTapListener());
						mProgressBar.setVisibility(View.GONE);

					}

					@Override
					public void onError() {
						HealthDayLog.i(TAG, "==onLoadingFailed=imageUri="
								+ msgPicUrl);
						mProgressBar.setVisibility(View.GONE);
						// Hiding the progress bar first means a failed load leaves an empty screen
						// with a toast, not a spinner.
						showToast("加载失败...");
					}
				});
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		@Override
		public void onPhotoTap(View view, float x, float y) {
		}

		@Override
		public void onOutsidePhotoTap() {
			finish();
		}
	}

}
