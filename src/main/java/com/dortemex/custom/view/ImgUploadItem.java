/*
 * A removable thumbnail tile for one picked image, which starts uploading the image as soon as it
 * is attached to its parent LinearLayout. onAttachedToWindow calls uploadFile, which writes the
 * bitmap to a JPEG under the external storage directory and posts the file to the file server. The
 * response handler stores the returned file URL in mTempUploadPath; on any failure it clears the
 * URL and shows the retry text. The retry text calls uploadFile again. The close icon removes the
 * tile through deleteView, which also shows the parent's add control that attaching may have
 * hidden.
 */
package com.dortemex.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

public class ImgUploadItem extends RelativeLayout {
	private Context mContext;
	private ImageView add_img;
	private ImageView close_img;
	private Bitmap bitmap;
	private ProgressBar up_pb;
	private final static String FILEDIR = "/Watch/";
	private String phone_file_name = "";
	public String mTempUploadPath = "";
	TextView mReUploadTxt;
	String android_id = "";
	LinearLayout parentLL;
	ImageView addControlImg;
	public ImgUploadItem(Context context,  AttributeSet attrs){
		super(context, attrs);
		android_id = Settings.System.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);
		phone_file_name = android_id+".JPEG";
	}
	
	/**
	 * Used when adding a picked image. parentLL must already contain the view with id
	 * add_img_control, because it is looked up here and toggled on attach and delete. This
	 * constructor also sets the mContext that showToast uses.
	 */
	public ImgUploadItem(Context context,Bitmap mBitmap,LinearLayout parentLL ){
		super(context,null);
		mContext = context;
		this.parentLL = parentLL;
		addControlImg = (ImageView) parentLL.findViewById(R.id.add_img_control);
		bitmap = mBitmap;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.img_upload_layout, this);
		add_img = (ImageView) findViewById(R.id.add_img);
		add_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		add_img.setImageBitmap(bitmap);
		
		close_img = (ImageView) findViewById(R.id.close_img);
		close_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteView();
			}
		});
		mReUploadTxt = (TextView) findViewById(R.id.recomit);
		// Retries with the same bitmap. Exceptions thrown before the request is sent, such as a
		// failed file write, are reported here; server-side failures arrive in the response
		// handler.
		mReUploadTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(bitmap!=null){
					try {
						uploadFile(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						showToast(R.string.upload_failure);
						mReUploadTxt.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		up_pb = (ProgressBar) findViewById(R.id.up_pb);
		
	}
	
	public void deleteView(){
		// Removing the tile detaches it, and the add control is shown again whatever the number of
		// remaining children.
		parentLL.removeView(this);
		addControlImg.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// The add control is hidden when the parent holds exactly five children at attach
			// time. Because this runs on every attach, each attach also starts a new upload.
			if(parentLL.getChildCount()==5){
				addControlImg.setVisibility(View.GONE);
			}
			uploadFile(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			if(mReUploadTxt!=null){
				showToast(R.string.upload_failure);
				mReUploadTxt.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
	
	/**
	 * Throws if the file cannot be created or written, leaving the caller to report it. It deletes
	 * the last file this tile wrote, writes the bitmap under a new name, and posts the file only
	 * if it exists and is non-empty.
	 */
	public void uploadFile(final Bitmap bitmap) throws Exception{
		HealthDayLog.i("uploadFile", " ====call==="+Environment.getExternalStorageDirectory());
    	File fileDir = new File(Environment.getExternalStorageDirectory()+FILEDIR);
		if (!fileDir.exists()){
			fileDir.mkdir();
		}
		File previousFile = new File(fileDir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile", " ====call==="+previousFile.getPath());
		// an empty file name resolves to the directory itself, which must not be deleted
		if(previousFile.exists() && previousFile.isFile()){
			previousFile.delete();
		}
		// The name is built from the device id and the current time in milliseconds, so each
		// attempt writes a new file, and the next call deletes it.
		phone_file_name = android_id+"_"+new Date().getTime()+".JPEG";
		final File file = new File(fileDir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile", " ====call==="+file.getPath());
		FileOutputStream out = new FileOutputStream(file);
    	try {
			// Quality 100 is the highest JPEG quality. The stream is closed in finally whether or
			// not compression succeeds, and an IOException is rethrown to the caller.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			HealthDayLog.i("uploadFile", " compress>>>>> OK");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			out.close();
		}
		HealthDayLog.i("uploadFile", " compress>>>>> OK");
		if(file.exists()&&file.length()>0){
			int uid = Util.getPrefKeyValue("use_uid", 0);
			String token = Util.getPrefKeyValue("use_token", "");
			FileEntity fileEntity = new FileEntity(file, "application/octet-stream");
			// The query carries the user id and token saved in preferences, plus the exact file
			// length; the body is the raw file bytes.
			String useUrl = Util.URI_FILE_SERVER+"?type=1&id="+uid+"&token="+token+"&filetype=7&filesize="+file.length();
			up_pb.setVisibility(View.VISIBLE);
			HealthDayLog.i("uploadFile", " ==useUrl====="+Util.URI_FILE_SERVER);
			HttpUtil.post(mContext, useUrl,fileEntity, "application/octet-stream", new AsyncHttpResponseHandler() {
		        @Override
		        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        	up_pb.setVisibility(View.INVISIBLE);
		        	mReUploadTxt.setVisibility(View.INVISIBLE);
		            try{
		                	String response=new String(responseBody);
		                	JSONObject jsonObject=new JSONObject(response);
		                	int status=jsonObject.getInt("status");
		                	// An HTTP success still counts as a failure unless status is 0 and the
		                	// body holds fileurl. Every failure path clears mTempUploadPath, so it
		                	// holds a URL only after the latest finished upload succeeded.
		                	if(status==0){
		                		JSONObject jsonBodyObject=jsonObject.getJSONObject("body");
		                		if(jsonBodyObject.has("fileurl")){
		                			mTempUploadPath = jsonBodyObject.getString("fileurl");
			                		showToast(R.string.upload_successfully);
			                		add_img.setImageBitmap(bitmap);
		                		}else{
		                			showToast(R.string.upload_failure);
		                			mReUploadTxt.setVisibility(View.VISIBLE);
		                			mTempUploadPath = "";
		                		}
		                	}else{
		                		showToast(R.string.upload_failure);
		                		mReUploadTxt.setVisibility(View.VISIBLE);
		                		mTempUploadPath = "";
		                	}
		                }catch(Exception e){
		                	// Covers a reply that is not JSON or that lacks the status or body
		                	// fields.
		                	showToast(R.string.data_parsing_exception);
		                	mReUploadTxt.setVisibility(View.VISIBLE);
		                	mTempUploadPath = "";
		            }	              
		        }
		        @Override
		        public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {	        	
		        	showToast("上传失败");
		        	mTempUploadPath = "";
		        	mReUploadTxt.setVisibility(View.VISIBLE);
		        	up_pb.setVisibility(View.INVISIBLE);
		        }  
		        @Override  
		        public void onProgress(int bytesWritten, int totalSize) {  
		            super.onProgress(bytesWritten, totalSize);  
		            HealthDayLog.i("上传 Progress>>>>>", bytesWritten+" / "+totalSize);
		        }  
		        @Override
		        public void onRetry(int retryNo) {
		            // called when request is retried
		        	super.onRetry(retryNo);
		        }
		    });
		}else{
			// A missing or empty JPEG removes the tile instead of offering a retry.
			showToast("文件不存在");
			mTempUploadPath = "";
			deleteView();
		}
	}
	
	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
