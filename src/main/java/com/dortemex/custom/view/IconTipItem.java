/*
 * A row view holding an icon, a tip line and a content line, inflated from icon_tip_item_layout by
 * the one-argument constructor. updateView then fills all three at once, either from resource ids
 * or from plain strings.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.R;

public class IconTipItem extends RelativeLayout{

	private ImageView iconImageView;
	private TextView tipTextView;
	private TextView contentTextView;
	private Context mContext;
	
	
	public IconTipItem(Context context,  AttributeSet attrs){
		super(context, attrs);
	}
	/**
	 * Chains to the two-argument constructor first, then inflates into this view and looks up the
	 * three children. Only this path sets those fields, which updateView relies on.
	 */
	public IconTipItem(Context context){
		this(context,null);
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_tip_item_layout, this);
		
		iconImageView=(ImageView)findViewById(R.id.imageview_icon);
		tipTextView=(TextView)findViewById(R.id.textview_tip);
		contentTextView=(TextView)findViewById(R.id.textview_content);
	}
	
	public void updateView(int resIconId,int resTipId,int resContentId){
		iconImageView.setImageResource(resIconId);
		tipTextView.setText(resTipId);
		contentTextView.setText(resContentId);
	}
	
	public void updateView(int resIconId,String resTip,String resContent){
		iconImageView.setImageResource(resIconId);
		tipTextView.setText(resTip);
		contentTextView.setText(resContent);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
