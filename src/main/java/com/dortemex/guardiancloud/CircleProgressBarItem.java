/*
 * Wraps an arc progress bar, an icon and three labels into one compound view. The constructor
 * inflates the child layout into this LinearLayout. onFinishInflate then finds the children and
 * seeds starting values. After that, setProgress and setMax keep the bar and its two number labels
 * in step.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CircleProgressBarItem extends LinearLayout {
	ArcProgressBar mArcProgressBar;
	ImageView mAPBCenterImg;
	TextView mAPBTextDesc;
	TextView mAPBTextAchi;
	TextView mAPBTextAim;

	public ArcProgressBar getArcProgressBar() {
		return mArcProgressBar;
	}

	public ImageView getAPBCenterImg() {
		return mAPBCenterImg;
	}

	public TextView getAPBTextDesc() {
		return mAPBTextDesc;
	}

	public TextView getAPBTextAchi() {
		return mAPBTextAchi;
	}

	public TextView getAPBTextAim() {
		return mAPBTextAim;
	}

	public CircleProgressBarItem(Context context) {
		this(context, null);
	}

	public CircleProgressBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Inflating with this as root attaches the layout's children directly to this
		// LinearLayout, so findViewById on this view reaches them later.
		layoutInflater.inflate(R.layout.circle_progressbar_item, this);
	}

	
	@Override
	protected void onFinishInflate() {
		// Children are found here, not in the constructor. The framework calls onFinishInflate
		// when this view is inflated from XML, and every setter below relies on the fields it
		// fills.
		super.onFinishInflate();

		mArcProgressBar = (ArcProgressBar) findViewById(R.id.arc_progressbar);
		mAPBCenterImg = (ImageView) findViewById(R.id.img_arc_progressbar_icon);
		mAPBTextDesc = (TextView) findViewById(R.id.tv_arc_progressbar_description);
		mAPBTextAchi = (TextView) findViewById(R.id.tv_arc_progressbar_achieve);
		mAPBTextAim = (TextView) findViewById(R.id.tv_arc_progressbar_aim);

		// Placeholder values, so the bar and both labels show numbers before a caller supplies
		// real ones.
		setMax(1000);
		setProgress(1200);
	}
	
	
	public void setProgress(int progress) {
		mArcProgressBar.setProgress(progress);
		// The label shows the raw value as decimal text: setProgress(350) displays "350".
		mAPBTextAchi.setText(""+progress);
	}
	
	public void setMax(int maxProgress) {
		mArcProgressBar.setMax(maxProgress);
		mAPBTextAim.setText(""+maxProgress);
	}

	public void setDescription(String description){
		mAPBTextDesc.setText(description);
	}
}
