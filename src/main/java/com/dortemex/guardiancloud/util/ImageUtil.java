/*
 * Wraps Picasso so callers load images into views from URLs, URIs, files or resources, skipping
 * blank URLs and missing files. It also downscales a local image file and writes it as a JPEG. For
 * that, saveFile calls ratio, which decodes the file twice: once for its bounds only and once with
 * an inSampleSize from calculateInSampleSize. The result is then compressed into
 * savePath/picName.jpeg on external storage. A single lazily created instance is handed out by
 * getInstance.
 */
package com.dortemex.guardiancloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dortemex.guardiancloud.HealthDayLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 基于Picasso的图片加载与压缩保存工具.
 */
public class ImageUtil {
	public final static String TAG = "ImageUtil";
	
	private static ImageUtil mInstance;
	
	private ImageUtil() {
	}
	
	public static ImageUtil getInstance() {
		if(mInstance == null) {
			mInstance = new ImageUtil();
		}
		
		return mInstance;
	}
	
	
	/**
	 * A null, empty or whitespace-only URL returns without touching the view, so the view keeps
	 * whatever image it already shows.
	 */
	public void loadImage(Context context, String url, ImageView imageView) {
		if(url == null || TextUtils.isEmpty(url.trim())) {
			return;
		}
		
		Picasso.with(context).load(url).into(imageView);
	}
	
	public void loadImage(Context context, String url, ImageView imageView, Callback callback) {
		if(url == null || TextUtils.isEmpty(url.trim())) {
			return;
		}
		
		Picasso.with(context).load(url).into(imageView,callback);
	}
	
	public void loadImage(Context context, Uri imageUri, ImageView imageView) {
		if(imageUri == null) {
			return;
		}
		
		Picasso.with(context).load(imageUri).into(imageView);
	}

	/**
	 * The file must be non-null. When it doesn't exist, the view is left unchanged and only an
	 * error is logged.
	 */
	public void loadImage(Context context, File file, ImageView imageView) {
		if (file.exists()) {
			Picasso.with(context).load(file).into(imageView);
		} else {
			HealthDayLog.e(TAG, "文件不存在!");
		}
	}
	
	public void loadImage(Context context, File file, ImageView imageView, Callback callback) {
		if (file.exists()) {
			Picasso.with(context).load(file).into(imageView,callback);
		} else {
			HealthDayLog.e(TAG, "文件不存在!");
		}
	}

	public void loadImage(Context context, int resId, ImageView imageView) {
		Picasso.with(context).load(resId).into(imageView);
	}
	
	/**
	 * The image is scaled to fit inside the view's maximum width and height while keeping its
	 * aspect ratio.
	 */
	public void loadImgeForChatMsg(Context context, String path, ImageView imageView) {
		Picasso.with(context).load(path)
			.centerInside()
			.resize(imageView.getMaxWidth(), imageView.getMaxHeight())
			.into(imageView);
	}
	
	public void loadImgeForChatMsg(Context context, Uri path, ImageView imageView) {
		Picasso.with(context).load(path)
			.centerInside()
			.resize(imageView.getMaxWidth(), imageView.getMaxHeight())
			.into(imageView);
	}
	
	/**
	 * 压缩图片，并保存图片到本地.
	 */
	public File saveFile(Context context, String path, float pixelW, float pixelH, int quality, String savePath, String picName) {
		Bitmap bm = ratio(path, pixelW, pixelH);
		if (bm == null) {
			return null;
		}
		
		File file = null;
		// When external storage isn't mounted, or the image can't be decoded or written, null is
		// returned. Otherwise the written File is returned.
		String status = Environment.getExternalStorageState();
		
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			HealthDayLog.e(TAG, "SD卡不可用");
			file = null;
		} else {
			File dir = new File(savePath);
			
			if(!dir.exists()) {
				dir.mkdir();					
			}
			
			// The name always gets ".jpeg" appended, and an existing file of that name is
			// overwritten.
			file = new File(dir, picName + ".jpeg");
			
			try {
			     if(!file.exists()) {
			        file.createNewFile(); 
			     }
			     
			     FileOutputStream fos = new FileOutputStream(file);
			     BufferedOutputStream bos = new BufferedOutputStream(fos);
			     try {
			         bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			         bos.flush();
			     } finally {
			         // The bitmap is recycled after compressing, so it can't be reused by the caller.
			         bm.recycle();
			         bos.close();
			     }
			     
			 } catch (IOException e) {
			     e.printStackTrace();
			     file = null;
			 }
		}
		
		return file;
	}	
	
	public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 默认是Bitmap.Config.ARGB_8888
																								// ，使用RGB_565则内存能省一半
		bitmap = BitmapFactory.decodeFile(imgPath, newOpts);// 此时返回bm为空
		
		// This must be reset before the second decode, or that decode would again return only the
		// bounds. calculateInSampleSize reads the outWidth and outHeight filled in by the first
		// decode.
		newOpts.inJustDecodeBounds = false;
		int be = calculateInSampleSize(pixelW, pixelH, newOpts);
		// This guards against a zero or negative factor, which a negative target size would
		// produce.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
		return bitmap;
	}
	
	/**
	 * 根据实际显示控件的大小进行图片压缩
	 * @param pixelW
	 * @param pixelH
	 * @param options
	 * @return
	 */
	private static int calculateInSampleSize(float pixelW, float pixelH, BitmapFactory.Options options) {
		// Raw height and width of image
		final int width = options.outWidth;
		final int height = options.outHeight;
		
		int inSampleSize = 1;

		// Only the longer side is compared with its target. For example, a 4000x3000 image with
		// pixelW 800 gives round(4000/800) = 5. Square images are compared with pixelH. Images
		// whose longer side already fits keep 1.
		if (width > height) {
			if (width > pixelW) {
				inSampleSize = Math.round(1.0f * options.outWidth / pixelW);
			}
		} else {
			if (height > pixelH) {
				inSampleSize = Math.round(1.0f * options.outHeight / pixelH);
			}
		}
		return inSampleSize;
	}
	
	
	private File saveAsFile(Bitmap bitmap, String savePath, String picName) {
		File file = null;
		
		File dir = new File(savePath);
		
		if(!dir.exists()) {
			dir.mkdir();					
		}
		
		file = new File(dir, picName + ".jpeg");
		
		try {
		     if(!file.exists()) {
		        file.createNewFile(); 
		     }
		     
		     FileOutputStream fos;
			fos = new FileOutputStream(file);
		     bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		     fos.flush();
		     fos.close();
		     
		     bitmap.recycle();
		 } catch (Exception e) {
		     e.printStackTrace();
		 }

		return file;
	}
}
