/*
 * Shows one member's avatar and name inside an inflated layout, and keeps the picture current for
 * as long as the view is attached to a window. Attaching loads the picture and registers a content
 * observer on the members table, so any member change reloads it; detaching removes the observer.
 * The picture comes from a cached file on external storage, or else the default image while a
 * download runs; the download writes the cache file and shows the decoded bytes. Tapping the image
 * opens the wearer-info screen for this member's IMEI. The selection methods resize the image to
 * mark the chosen head.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.FileOutputStream;

import org.apache.http.Header;

public class HeadView extends RelativeLayout {

	private ImageView imageView;
	private TextView textView;
	private static final String TAG = "HeadView";
	private Context mContext;
	private MemberBean memberBean = null;
	
	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Builds the view in code for a given member. The layout is inflated into this view, so the
	 * image and text lookups below depend on the ids in that layout. The name text starts hidden.
	 */
	public HeadView(Context context,  MemberBean memberBean){
		super(context, null);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.head_view_layout, this);
		
		
		imageView = (ImageView)findViewById(R.id.imageview);
		imageView.setOnClickListener(mHeadViewClickListener);
		textView = (TextView)findViewById(R.id.textview);
		textView.setVisibility(View.GONE);
		mContext = context;
		this.memberBean = memberBean;
	}
	
	@Override
	protected void onAttachedToWindow() {
        // The picture is loaded before the observer is registered, so the first display does not
        // wait for a change notification.
        super.onAttachedToWindow();
        updateHeadView();
        registObserver();
    }
	@Override
	protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegistObserver();
    }
	public void registObserver(){
		mContext.getContentResolver().registerContentObserver(HealthSettings.Members.CONTENT_URI,true,mMemberObserver);
	}
	
	public void unRegistObserver(){
		mContext.getContentResolver().unregisterContentObserver(mMemberObserver);
	}
	public void onSelected(){
		// The selected head is shown at 45dp and an unselected one at 35dp. Width is set from
		// height so the image stays square.
		textView.setTextColor(Color.WHITE);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		para.height = Util.dip2px(mContext, 45);
		para.width = para.height;
		imageView.setLayoutParams(para);
	}
	
	public void onUnSelected(){
		textView.setTextColor(0xff80dcda);
		ViewGroup.LayoutParams para;
		para = imageView.getLayoutParams();
		para.height = Util.dip2px(mContext, 35);
		para.width = para.height;
		imageView.setLayoutParams(para);
	}
	
	/**
	 * The Handler belongs to the thread that builds this view, so onChange runs there.
	 * Registration passes true, so a change to any URI under the members URI also triggers a
	 * reload.
	 */
	private final ContentObserver mMemberObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            updateHeadView();
        }
    };
	
	private OnClickListener
    mHeadViewClickListener = new OnClickListener() {
        public void onClick(View v) {
        	// Only the image id is handled. Any other view that shares this listener is ignored.
        	switch (v.getId()) {
	        	case R.id.imageview:
		        {
		        	clickImageView();
		            break;
		        }
        	}
        }
    };
    
    /**
     * Order of fallbacks: a cached file in the Watch folder of external storage, else the default image while the
     * download runs; no picture name means the default and no download.
     */
    private void updateHeadView(){

        // Each reload refreshes the name as well, because the observer fires for any member
        // change.
        textView.setText(memberBean.getName());

        String headName = memberBean.getHeadPicName();
        if(headName != null){
            // The cache is looked up by the member's picture name. A file saved by
            // downloadHeadImage under the last segment of the download path is found here only if
            // the two names match.
            File fileHeadImg = new File(new File(Environment.getExternalStorageDirectory(), "Watch"), headName);
            if(fileHeadImg.exists()){
                // If the file exists but cannot be decoded, getLoacalBitmap returns null and the
                // default image is used. No download starts in that case.
                Bitmap headBitmap = getLoacalBitmap(fileHeadImg.getPath());
                if(headBitmap != null){
                    imageView.setImageBitmap(headBitmap);
                }else {
                    imageView.setImageResource(R.drawable.default_man_img);
                }
            }else{
                imageView.setImageResource(R.drawable.default_man_img);
                // The default image stays on screen until the download succeeds. On failure it
                // remains, because onFailure only logs.
                downloadHeadImage(memberBean.getHead());
            }
        }else{
            imageView.setImageResource(R.drawable.default_man_img);
        }
    }
    
    public void downloadHeadImage(final String headPath){
        String pathHead = headPath;
        // The response handler calls back asynchronously. The view may already be detached when
        // onSuccess sets the image.
        HttpUtil.get(pathHead, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] binaryData) {
				HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");

				// The file is cached only when external storage is present, has space and is
				// writable. The downloaded image is shown even when no file was written.
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
					File sampleDir = Environment.getExternalStorageDirectory();
					if (sampleDir.canWrite()) {
						File sampleDir1 = new File(sampleDir.getAbsolutePath()
								+ "/Watch");
						if (!sampleDir1.exists()) {
							sampleDir1.mkdirs();
						}
						// The substring keeps the leading slash. For example, "dir/a.jpg" gives
						// "/a.jpg", which File still treats as a child of the Watch folder.
						String headName = headPath.substring(headPath
								.lastIndexOf("/"));
						File fileHeadImg = new File(
								sampleDir1.getAbsolutePath(), headName);
						FileOutputStream oStream = null;
						try {
							oStream = new FileOutputStream(
									fileHeadImg);
							oStream.write(binaryData);
							oStream.flush();
						} catch (Exception e) {
							HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
						} finally {
							// The stream is closed in finally so a failed write does not leave the
							// file open. A close error is only logged.
							if (oStream != null) {
								try {
									oStream.close();
								} catch (IOException e) {
									HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
								}
							}
						}
					}
				}
				// The received bytes are decoded again for display, so showing the image does not
				// depend on reading the file back.
				Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
				imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] binaryData, Throwable error) {
				HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"+statusCode);
            }

        });
    }
	
	public void setImageResource(int resid){
		imageView.setImageResource(resid);
	}
	public void setTextViewText(String text){
		textView.setText(text);
	}
	public MemberBean getMemberBean(){
		return memberBean;
	}

    /**
     * Decodes a file into a bitmap, or returns null if the file is missing or decodeStream cannot
     * decode it. RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which halves memory
     * for avatars.
     */
    public static Bitmap getLoacalBitmap(String url) {
         Bitmap bitmap = null;
         FileInputStream fis = null;
         try {
             fis = new FileInputStream(url);
             BitmapFactory.Options options = new BitmapFactory.Options();
             options.inPreferredConfig = Bitmap.Config.RGB_565;
             options.inPurgeable = true;
             options.inInputShareable = true;
             bitmap = BitmapFactory.decodeStream(fis, null, options);
           return bitmap;
         } catch (FileNotFoundException e) {
           e.printStackTrace();

           return null;
         } finally {
           if (fis != null) {
             try {
               fis.close();
             } catch (IOException e) {
               e.printStackTrace();
             }
           }
         }
    }
    
    private void clickImageView(){
    	if(memberBean != null){
    		// The IMEI goes in through a bundle and the page marker goes in directly. putExtras
    		// merges both into the same extras, so the target reads them the same way.
    		Intent intent = new Intent();
	        intent.setClass(mContext, InputWearerInfoActivity.class);
	        
	        Bundle bundle = new Bundle();
	        bundle.putString("IMEI", memberBean.getImei());
	        intent.putExtra("JUMPPAGE", "MM");
	        intent.putExtras(bundle);
        mContext.startActivity(intent);
    	}
    }
}
