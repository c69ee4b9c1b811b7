/*
 * Edits one wearer's profile. onCreateView binds the form widgets and fills them from mMember
 * through initValue. The confirm button runs mdMember, which builds a fresh MemberBean with
 * getUseMember, posts it as JSON to the app server, and on status 0 writes it to the local store.
 * The head photo follows a chain of activity results: selectDialog opens the gallery or the
 * camera, onActivityResult hands the image to crop, then decodes the cropped file and passes it to
 * uploadFile, which on success calls doMembersSetHead to attach the returned URL to the device.
 * mMember, phone_file_name, imageUri and the "lat;lng" tag on pcaTxt are shared across these
 * steps.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.MySpinnerAdapter;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.location.BaiduMapPlace;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicSituationFragment extends BaseFragment{
	
	private static final String TAG = "BasicSituationFragment"; 
	
	// 用来标识请求照相功能的activity
	private static final int PHOTO_REQUEST_CAMERA = 1; 
	// 用来标识请求gallery的activity
	private static final int PHOTO_REQUEST_GALLERY = 2; 
	// 用来标识请求裁剪图片后的activity
	private static final int PHOTO_REQUEST_CUT = 3; 
	
	/**
	 * Request code for the place-picking activity that is opened from the address text; its result
	 * sets both the address text and the coordinate tag.
	 */
	private static final int LOCATE_REQUEST = 4;
	
	/**
	 * Subfolder under the external storage root that holds the camera shot, the crop output, the
	 * upload copy and downloaded head images. It has slashes at both ends because it is appended
	 * directly to the storage path string.
	 */
	private static final String FILEDIR = "/Watch/";
	
	ImageView headImg;
	EditText nameEdit;
	EditText  phoneEdit;
	EditText firstGuardianEdit;
	EditText secondGuardianEdit;
	
	EditText realNameEdit;	
	EditText idNumberEdit;
	EditText occupationEdit;
	TextView pcaTxt;
	EditText detailAddressEdit;
	
	Spinner sexSp;
	Spinner ageSp;
	Spinner weightSp;
	Spinner heightSp;
	Spinner stepSp;
	Spinner bloodTypeSp;
	
	List<String> spnSexList;
	List<String> spnAgeList;
	List<String> spnWeightList;
	List<String> spnHeightList;
	List<String> spnStepList;
	List<String> spnBloodTypeList;
	
	Button sureBtn;
	private ProgressBar  surePb ;
	
	private ProgressBar  uploadingPb ;
	
	private String mImei = null;
	private int uId = -1;
	private String subid = null;
	
	private String mJumpPage = null;		//跳转页面
	
	/**
	 * Local photo file name. It starts as android_id + ".JPEG", and each uploadFile call replaces
	 * it with a timestamped name, so later camera shots also write to that new name. For example,
	 * id "abc" uploaded at millis 1700000000000 gives "abc_1700000000000.JPEG".
	 */
	private String  phone_file_name="";
	
	String accountId = null;
	String accountType = null;
	
	
	/**
	 * Format patterns from string resources, each taking one integer. Spinner entry i is
	 * String.format(pattern, i).
	 */
	String mHeightUint ;
	String mWeightUint ;
	
	
	/**
	 * URL the file server returned for the last successful upload. It is reset to "" when an
	 * upload fails and set to null when the compressed file is missing.
	 */
	String mTempUploadPath = "";
	String android_id = "";
	
	/**
	 * The member shown in the form. When it is null the form shows default values and the confirm
	 * button sends nothing.
	 */
	MemberBean mMember = null;
		
	/**
	 * Android recreates fragments through a public no-argument constructor. An instance built this
	 * way starts with mMember null and shows the defaults.
	 */
	public BasicSituationFragment(){
		
	}
	
	public BasicSituationFragment(MemberBean mem){
		this.mMember = mem;
	}
	
	/**
	 * initValue writes to every widget, so this only works after onCreateView has bound them.
	 * Calling it earlier meets null view fields.
	 */
	public void updateSelectedMem(MemberBean mem){
		this.mMember = mem;
		initValue();
	}
	
	/**
	 * In the age, weight, height and step spinners, position p stands for value p + 1. initValue
	 * subtracts one when selecting and getUseMember adds one back when reading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_basic_situation, null);
		
		headImg = (ImageView) view.findViewById(R.id.wearer_head_img);
		headImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectDialog();
			}
		});
		
		uploadingPb = (ProgressBar) view.findViewById(R.id.upload_progressbar);
		
		
		nameEdit = (EditText) view.findViewById(R.id.wearer_name_edit);
		phoneEdit = (EditText)view.findViewById(R.id.wearer_phone_edit);
				
		spnSexList = new ArrayList<String>();
		String[] sexArray = getResources().getStringArray(R.array.wearer_sex_array);
		mHeightUint = getString(R.string.height_unit_txt);
		mWeightUint = getString(R.string.weight_unit_txt);
		
		for ( int i = 0; i < sexArray.length;i++){
			spnSexList.add(sexArray[i]);
		}
		spnAgeList = new ArrayList<String>();
		// Ages 1 to 120, so age 40 sits at position 39.
		for ( int i=1;i <= 120;i++){
			spnAgeList.add(String.valueOf(i));
		}
		spnWeightList = new ArrayList<String>();
		// Weights 1 to 250, each formatted with the weight pattern.
		for ( int i=1;i <= 250;i++){
			spnWeightList.add(String.format(mWeightUint, i));
		}
		spnHeightList = new ArrayList<String>();
		for ( int i=1;i <= 250;i++){
			spnHeightList.add(String.format(mHeightUint, i));
		}
		spnStepList = new ArrayList<String>();
		// Entries 1 to 120 that follow the same position-plus-one rule.
		for ( int i=1;i <= 120;i++){
			spnStepList.add(String.format(mHeightUint, i));
		}
		
		sexSp = (Spinner)view.findViewById(R.id.wearer_sex_sp);
		sexSp.setAdapter(new MySpinnerAdapter(getActivity(), spnSexList));
		// The selection listeners do nothing. Selected positions are read only when saving, in
		// getUseMember.
		sexSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {				
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		ageSp = (Spinner)view.findViewById(R.id.wearer_age_sp);
		ageSp.setAdapter(new MySpinnerAdapter(getActivity(), spnAgeList));
		ageSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {			
			}
			
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
		
		weightSp = (Spinner)view.findViewById(R.id.wearer_weight_sp);
		weightSp.setAdapter(new MySpinnerAdapter(getActivity(), spnWeightList));
		weightSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}	

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		heightSp = (Spinner)view.findViewById(R.id.wearer_height_sp);
		heightSp.setAdapter(new MySpinnerAdapter(getActivity(), spnHeightList));
		heightSp.setOnItemSelectedListener(new OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
			}	
			public void onNothingSelected(AdapterView<?> parent) {		
			}
		});
		
		stepSp = (Spinner)view.findViewById(R.id.wearer_step_sp);
		stepSp.setAdapter(new MySpinnerAdapter(getActivity(), spnStepList));
		stepSp.setOnItemSelectedListener(new OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
			}	
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
				
		spnBloodTypeList = new ArrayList<String>();
		String[] bloodTypeArray = getResources().getStringArray(R.array.wearer_bloodtype_array);
		for ( int i = 0; i < bloodTypeArray.length;i++){
			spnBloodTypeList.add(bloodTypeArray[i]);
		}
		bloodTypeSp = (Spinner)view.findViewById(R.id.wearer_bloodtype_sp);
		bloodTypeSp.setAdapter(new MySpinnerAdapter(getActivity(), spnBloodTypeList));
		bloodTypeSp.setOnItemSelectedListener(new OnItemSelectedListener() {		
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
			}	
			public void onNothingSelected(AdapterView<?> parent) {			
			}
		});
		
		
		realNameEdit = (EditText)view.findViewById(R.id.wearer_real_name_edit);
		idNumberEdit = (EditText)view.findViewById(R.id.wearer_id_number_edit);
		occupationEdit = (EditText)view.findViewById(R.id.wearer_occupation_edit);
		pcaTxt = (TextView)view.findViewById(R.id.address_pca);
		// Opens the place picker and passes the device id under "DEV_DID". This needs mMember to
		// be non-null, because getDid is called on it.
		pcaTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", mMember.getDid());
				intent.setClass(getActivity(), BaiduMapPlace.class);
				startActivityForResult(intent, LOCATE_REQUEST);
			}
		});
		detailAddressEdit = (EditText)view.findViewById(R.id.address_edit);
		firstGuardianEdit =  (EditText)view.findViewById(R.id.first_guardian_edit);
		secondGuardianEdit =  (EditText)view.findViewById(R.id.second_guardian_edit);
					
		sureBtn = (Button)view.findViewById(R.id.page_input_wearer_btn);
		// The button is disabled at once so repeated taps can't send duplicate saves. It is
		// enabled again by getUseMember's validation failures, mdMember's error paths, both HTTP
		// callbacks and onResume. When mMember is null it stays disabled until the next onResume.
		sureBtn.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {				
				sureBtn.setEnabled(false);
				if ( mMember != null )
					mdMember(mMember);
			}
		});
		surePb = (ProgressBar) view.findViewById(R.id.sure_progressbar);
		
		// The device id read here becomes the base of the local photo file name.
		android_id = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);	
		phone_file_name = android_id+".JPEG";
		
		// Runs after every widget is bound, because it sets each one.
		initValue();
		mHandler = new MyHandler(getActivity());
		
		return view;
	}
	
	/**
	 * Sex and blood type are used directly as spinner indexes, and the numeric fields are shifted
	 * by one. With no member the defaults are positions 39, 59, 159 and 59, that is age 40, weight
	 * 60, height 160 and 60 on the fourth list. A non-admin member can't tap the head image and
	 * has no save button.
	 */
	public void initValue(){
		if ( mMember !=null ){
			nameEdit.setText(mMember.getName());
			showMemberHead(mMember,headImg);
			
			sexSp.setSelection(mMember.getSex());
			ageSp.setSelection(mMember.getAge()-1);
			weightSp.setSelection(mMember.getWeight()-1);
			heightSp.setSelection(mMember.getHeight()-1);
			stepSp.setSelection(mMember.getStep()-1);
			bloodTypeSp.setSelection(mMember.getBloodType());
			
			phoneEdit.setText(mMember.getPhone());
		
			realNameEdit.setText(mMember.getFullname());
			idNumberEdit.setText(mMember.getIdnumber());
			occupationEdit.setText(mMember.getProfession());
			pcaTxt.setText(mMember.getSelectAddress());
			// Stores the coordinates as one string, for example 31.2 and 121.5 become
			// "31.2;121.5". getUseMember splits it back on ';'.
			pcaTxt.setTag(mMember.getLat()+";"+mMember.getLng());
			detailAddressEdit.setText(mMember.getDetailAddress());
			
			firstGuardianEdit.setText(mMember.getOne());
			secondGuardianEdit.setText(mMember.getTwo());
			
			if ( mMember.isAdmin()){
				headImg.setClickable(true);
				sureBtn.setVisibility(View.VISIBLE);
			}else {
				headImg.setClickable(false);
				sureBtn.setVisibility(View.GONE);
			}			
		}else {
			sexSp.setSelection(0);
			ageSp.setSelection(39);
			weightSp.setSelection(59);
			heightSp.setSelection(159);
			stepSp.setSelection(59);
			bloodTypeSp.setSelection(0);		
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>" );
	}
	
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Looks for a cached file named by getHeadPicName under /sdcard/Watch and downloads from
	 * getHead when it is absent. With no name at all it shows the default image. If the cached
	 * file exists but can't be decoded, the view keeps its current image.
	 */
	private void showMemberHead(MemberBean tmpMem, ImageView headImg ){
		String headPicName = tmpMem.getHeadPicName();
		
		if ( headPicName != null ){
			File tempHeadImg = new File("/sdcard/Watch",headPicName);
			if ( tempHeadImg.exists() ){
				Bitmap bt = Util.getLoacalBitmap(tempHeadImg.getPath());
				if ( bt != null )
					headImg.setImageBitmap(bt);
			}else 
				downloadHeadImage(tmpMem.getHead());
		}else 
			headImg.setImageResource(R.drawable.default_man_img);	
	}
	
	/**
	 * Item 0 opens the gallery and any other item opens the camera.
	 */
	private void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_head_image_txt)
		.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				if (0 == which)
					gallery();
				else
					camera();
			}
		});
		builder.setNegativeButton(android.R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	// Gallery
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Creates the folder so the later crop step can write its output file (imageUri) there.
		// mkdir creates only this last level.
		new File(Environment.getExternalStorageDirectory() + FILEDIR).mkdir();
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	//照相获取图片
	public void camera() {
		// When storage is mounted, the camera app is told to write the full image to
		// FILEDIR/phone_file_name. Without storage no output path is given, and onActivityResult
		// then shows the storage toast instead of cropping.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			File f = new File(Environment.getExternalStorageDirectory() + FILEDIR);

			if(!f.exists()){
			    f.mkdir(); //创建文件夹 
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(f.getPath(),phone_file_name)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Camera output file used for the crop request. Inside uploadFile a local variable with the
	 * same name hides this field.
	 */
	private File tempFile;
	/**
	 * Gallery and camera results go to crop. The crop result is read from the imageUri file and
	 * uploaded. The locate result updates the address. The gallery branch checks only that data is
	 * non-null, while the others require RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// 从相机返回的数据
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory() + FILEDIR,phone_file_name);
				crop(Uri.fromFile(tempFile));			
			} else {
				showToast(R.string.sdcard_not_exist_or_space_available);
			}
		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
			try {
				 HealthDayLog.i("uploadFile", " ===PHOTO_REQUEST_CUT==");
				 if ( imageUri != null ){
					 // The cropped image is read from the file, because crop asked for return-data
					 // false and no bitmap comes back in the intent.
					 bitmap = decodeUriAsBitmap(imageUri);// 解析数据
					 	
					 if ( bitmap != null ){
						 uploadFile(bitmap);
					 }else {
						 showToast(R.string.pic_cut_failed);
					 }	 
				 }
			} catch (Exception e) {
				e.printStackTrace();
				showToast("上传失败");
			}
		} else if ( requestCode == LOCATE_REQUEST){
			if ( resultCode == Activity.RESULT_OK ){
				// -999 is the default when an extra is missing. It lies outside any real latitude
				// or longitude range, so it marks "no value".
				double lat = data.getDoubleExtra("LatLng_lat", -999d);
				double lng = data.getDoubleExtra("LatLng_lng", -999d);
				String locateAddress = data.getStringExtra("LocateAddr");	
				
				if ( lat != -999d && lng != -999d && locateAddress != null && locateAddress.length() > 0){
					pcaTxt.setText(locateAddress);
					pcaTxt.setTag(lat+";"+lng);
				}else {
					showToast(R.string.get_address_failed);
				}
			}			
		}
		
		// The base class sees the result after the fragment has handled it.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Fixed output file for the crop step. Each crop overwrites it.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+FILEDIR, "tmp.jep"));
	private Bitmap bitmap;
	
	/**
	 * Asks the crop activity for a square (1:1) area scaled to 180 x 180, saved as JPEG to
	 * imageUri. The result comes back under PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
	     intent.setDataAndType(uri, "image/*");
	     intent.putExtra("crop", "true");
	     intent.putExtra("aspectX", 1);
	     intent.putExtra("aspectY", 1);
	     
	     intent.putExtra("outputX", 180);
	     intent.putExtra("outputY", 180);
	     
	     intent.putExtra("outputFormat", "JPEG");
	     intent.putExtra("noFaceDetection", true); 
	     intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);	 
	     intent.putExtra("return-data", false);
	     
	     startActivityForResult(intent, PHOTO_REQUEST_CUT);	 
	    }

	
	/**
	 * Returns null when the uri can't be opened or when BitmapFactory can't decode the data. The
	 * stream is closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * True only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Enables the button again in case an earlier save left it disabled.
		sureBtn.setEnabled(true);
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);
		
	}
	
	/**
	 * Deletes the file under the current name, switches to a new timestamped name, and writes the
	 * bitmap there as JPEG at quality 100. It then posts the raw bytes to the file server. On
	 * status 0 with a "fileurl", it shows the bitmap and calls doMembersSetHead. Errors opening
	 * the file are thrown to onActivityResult, which shows the upload-failed toast.
	 */
	public void uploadFile(final Bitmap bm) throws Exception{
		
		   HealthDayLog.i("uploadFile", " ====call==="+Environment.getExternalStorageDirectory());
		    File f = new File(Environment.getExternalStorageDirectory() + FILEDIR);

			if(!f.exists()){
			    f.mkdir(); //创建文件夹 
			}
			File file =new File(f.getPath(), phone_file_name);
			HealthDayLog.i("uploadFile", " ====call==="+file.getPath());
			
		    // Removing the old file keeps only one local copy; for example, "abc.JPEG" from the
		    // camera is replaced by "abc_<millis>.JPEG".
		    if ( file.exists() )
		    	file.delete();
		    
		    phone_file_name = android_id + "_"+(new Date().getTime())+".JPEG";
		    
		    file =new File(f.getPath(), phone_file_name);
			HealthDayLog.i("uploadFile", " ====call==="+file.getPath());
		    
		    final File tempFile = file;		    
		    FileOutputStream out = new FileOutputStream(tempFile);
		    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			try {
				out.flush();

				 HealthDayLog.i("uploadFile", " compress>>>>> OK");
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				out.close();
			}
			 HealthDayLog.i("uploadFile", " compress>>>>> OK");	
			// Uploads only when the file exists and is non-empty; otherwise a toast is shown and
			// nothing is sent.
			if ( tempFile.exists() && tempFile.length() > 0 ){			
				int uid = Util.getPrefKeyValue("use_uid", 0);				
				String token = Util.getPrefKeyValue("use_token", "");
				
				FileEntity he = new FileEntity(tempFile,"application/octet-stream");
				
				// With uid 7 and a 12345-byte file the query becomes
				// "?type=1&id=7&token=<token>&filetype=2&filesize=12345".
				String useUrl = Util.URI_FILE_SERVER +"?type="+1+"&id="+uid+"&token="+token+"&filetype="+2+"&filesize="+tempFile.length();
				
				// Shown here and hidden again in both the success and the failure callback.
				uploadingPb.setVisibility(View.VISIBLE);
				// 日志中不输出token
				 HealthDayLog.i("uploadFile", " ==useUrl====="+Util.URI_FILE_SERVER +"?type="+1+"&id="+uid+"&filetype="+2+"&filesize="+tempFile.length());
				HttpUtil.post(getActivity(),useUrl, he, "application/octet-stream",new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						
						uploadingPb.setVisibility(View.INVISIBLE);
						try {

							 String tempStr = new String(responseBody);
							 
							JSONObject root = new JSONObject(tempStr);
							
							HealthDayLog.i(TAG, "uploadFile="+tempStr);
							
							int status = root.getInt("status");
							// Success needs both status 0 and a "fileurl" inside "body". Any other
							// reply clears mTempUploadPath.
							if ( status == 0 ){
								JSONObject body = root.getJSONObject("body");
								if (body.has("fileurl")){
									showToast("上传成功");
									mTempUploadPath =  body.getString("fileurl");
									headImg.setImageBitmap(bm);
									doMembersSetHead(mTempUploadPath);
								}else {
									showToast("上传失败");
									mTempUploadPath = "";
								}
						
							}else {
								showToast("上传失败");
								mTempUploadPath = "";
							}
						}catch (Exception e){
							HealthDayLog.e(TAG,e.toString());
							showToast(R.string.data_parsing_exception);
						}
					}			
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {		
						showToast("上传失败");
						mTempUploadPath = "";
						uploadingPb.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
						HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
					}
					
					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);					
					}
				}); 				 
		    }else {					    
		    	showToast("文件不存在");
		    	mTempUploadPath = null;
		    }		    
	}
		
	/**
	 * Second step of a head change: sends the uploaded URL for the device with headtype 2. Only
	 * when the server answers status 0 does it update mMember's head and the local store.
	 */
	private void doMembersSetHead(final String url){
		String jsonData = "";
		try{
			JSONObject root = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetHeadFaceReq);	
							
			JSONObject subObject = new JSONObject();
			subObject.put("did", mMember.getDid());
			subObject.put("headtype", 2);
			subObject.put("headurl", url);
			
			root.put("body", subObject);
			
			jsonData = root.toString();
			
			HealthDayLog.i(TAG, "doMembersSetHead jsonData="+jsonData);
			
		}catch (JSONException je){
			HealthDayLog.e(TAG, je.toString());
			return ;
		}
		
		StringEntity he = null;
		try {
			he = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return ;
		} 
		
		showProgressDialog();
		
		HttpUtil.post(getActivity(),Util.URI_APP_SERVER, he, "application/json",new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dismissDialog();
				try {
					String tempStr = new String(responseBody);
					JSONObject root = new JSONObject(tempStr);
					
					HealthDayLog.i(TAG, "doMembersSetHead="+tempStr);
					
					int status = root.getInt("status");

					if ( status == 0 ){
						showToast(R.string.modify_success);
						mMember.setHead(url);
						
						HealthControl.getInstance().updateMemberHeadById(mMember.getId(),  mMember.getHead());
					}else {
						showToast(R.string.modify_fail);
					}
				}catch (Exception e){
					HealthDayLog.e(TAG,e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {		
				HealthDayLog.e(TAG,error.toString());
				showToast(R.string.network_connect_error_txt);
				dismissDialog();
			}
		});
				
	}
	
	/**
	 * Returns null after showing a toast and enabling the button again when the name is empty or
	 * the address is half filled. It builds a new bean and leaves mem unchanged. Blood type is
	 * stored as the list string, although initValue selects it by index.
	 */
	public MemberBean getUseMember(MemberBean mem){
		String name = nameEdit.getEditableText().toString();
		
		if ( name == null || name.equals("")){
			showToast(R.string.input_nickname_tip);
			sureBtn.setEnabled(true);
			return null;
		}
		MemberBean temp = new MemberBean();
		
		temp.setId(mem.getId());
		temp.setDid(mem.getDid());
		temp.setAdmin(mem.getAdmin());
		
		temp.setName(name);
		temp.setAge(ageSp.getSelectedItemPosition()+1);
		temp.setBirthdate(mem.getBirthdate());
		temp.setHeight(heightSp.getSelectedItemPosition()+1);
		temp.setStep(stepSp.getSelectedItemPosition()+1);
		temp.setWeight(weightSp.getSelectedItemPosition()+1);
		temp.setSex(sexSp.getSelectedItemPosition());
		
		String bloodgroup = spnBloodTypeList.get(bloodTypeSp.getSelectedItemPosition());
		temp.setBloodgroup(bloodgroup);
		
		temp.setPhone(phoneEdit.getEditableText().toString());
		temp.setFullname(realNameEdit.getEditableText().toString());
		temp.setIdnumber(idNumberEdit.getEditableText().toString());
		temp.setProfession(occupationEdit.getEditableText().toString());
		
		temp.setOne(firstGuardianEdit.getText().toString());
		temp.setTwo(secondGuardianEdit.getText().toString());
		
		temp.setDevicetype(mem.getDevicetype());

		// Semicolons are stripped because the saved address joins its two parts with ';'.
		String addressPCA = pcaTxt.getText().toString().trim().replace(";", "");
		String latLng = (String)pcaTxt.getTag();
		String addressDetail = detailAddressEdit.getText().toString().trim().replace(";", "");
		
		// Exactly one of the two address parts is filled. Both must be set or both empty.
		if ( (addressPCA.length() != 0 && addressDetail.length() == 0 ) || ( addressPCA.length() == 0 && addressDetail.length() != 0 )) {
			showToast(R.string.please_complete_address);
			sureBtn.setEnabled(true);
			return null;
		}
		else if ( addressPCA.length() == 0 && addressDetail.length() == 0 ){
			temp.setAddress("");
			temp.setLat(0d);
			temp.setLng(0d);
		}
		else {
			// For example, "Shanghai" and "Road 1" become "Shanghai;Road 1", and the tag
			// "31.2;121.5" gives lat 31.2 and lng 121.5.
			temp.setAddress(addressPCA + ";"+addressDetail);		
			String[] tempLatlng = latLng.split("[;]");			
			temp.setLat(Double.parseDouble(tempLatlng[0]));
			temp.setLng(Double.parseDouble(tempLatlng[1]));		
		}
			
		temp.setHead(mem.getHead());			
		temp.setImei(mem.getImei());				
		return temp;		
	}
	
	/**
	 * 提交修改后的成员资料
	 * @param mem
	 */

	private void mdMember(final MemberBean mem){

		MemberBean useMem = getUseMember(mem);
		
		// getUseMember has already shown a toast and enabled the button again, so this returns
		// silently.
		if ( useMem == null){
			return;
			
		}
		
		String jsonData = "";
		try{
			JSONObject root = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetPersonInfo);	
				
			JSONObject subObject = new JSONObject();
					
			subObject.put("did", useMem.getDid());
			
			subObject.put("name", useMem.getName());			
			subObject.put("age", useMem.getAge());
			subObject.put("height", useMem.getHeight());
			subObject.put("step", useMem.getStep());
			subObject.put("weight", useMem.getWeight());
			subObject.put("sex", useMem.getSex());
			subObject.put("birthdate", useMem.getBirthdate());
			
			subObject.put("idnumber", useMem.getIdnumber());
			subObject.put("phone", useMem.getPhone());
			subObject.put("fullname", useMem.getFullname());
			subObject.put("birthdate", useMem.getBirthdate());
			subObject.put("bloodgroup", useMem.getBloodgroup());
			subObject.put("profession",useMem.getProfession());
			subObject.put("address", useMem.getAddress());
			
			subObject.put("lat", useMem.getLat());
			subObject.put("lng", useMem.getLng());
			subObject.put("one", useMem.getOne());
			subObject.put("two", useMem.getTwo());
			
			root.put("body", subObject);
			
			jsonData = root.toString();
			
			HealthDayLog.i(TAG, "doModifyMember jsonData="+jsonData);
			
		}catch (JSONException je){
			HealthDayLog.e(TAG, je.toString());
			sureBtn.setEnabled(true);
			return ;
		}
		
		StringEntity he = null;
		try {
			// Encoded as UTF-8 so non-ASCII names and addresses reach the server intact.
			he = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			sureBtn.setEnabled(true);
			return ;
		} 
		
		showProgressDialog();
		
		HttpUtil.post(getActivity(),Util.URI_APP_SERVER, he, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dismissDialog();
				sureBtn.setEnabled(true);
				try {
					String tempStr = new String(responseBody);
					
					HealthDayLog.i(TAG, "doModifyMember onSuccess="+tempStr);
					
					JSONObject root = new JSONObject(tempStr);
					
					int status = root.getInt("status");

					// On success the edited member goes into the local store. When its device
					// matches the member held in HealthMonitorActivity, that shared static copy is
					// replaced. mMember itself is not reassigned.
					if ( status == 0 ){
						showToast(R.string.modify_success);
						HealthControl.getInstance().updateMember(useMem);
						if ( useMem.getDid() == HealthMonitorActivity.mMemberBean.getDid()){
							HealthMonitorActivity.mMemberBean = useMem;
						}
					}else {
						showToast(R.string.modify_fail);
					}
				}catch (Exception e){
					HealthDayLog.e(TAG,e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {		
				HealthDayLog.e(TAG,error.toString());
				sureBtn.setEnabled(true);
				showToast(R.string.network_connect_error_txt);
				dismissDialog();
			}
		});	
			
	}
	
	/**
	 * Fetches the image bytes. When storage is present, has space and is writable, it caches them
	 * under FILEDIR, using the part of the URL after the last '/'. It then shows the image in
	 * either case.
	 */
	public void downloadHeadImage(final String imagePath){
		String url = imagePath;
		
		HealthDayLog.i(TAG, "downloadHeadImage===post==url====="+url);
		
		HttpUtil.get(url, new BinaryHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,byte[] binaryData) {
		
				HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
				
				if ( Util.isExistSDCard() && Util.diskSpaceAvailable() ){
					File sampleDir = Environment.getExternalStorageDirectory();
					FileOutputStream oStream = null;
					if ( sampleDir.canWrite()){
						sampleDir = new File(sampleDir.getAbsolutePath()+FILEDIR);
						
						if ( !sampleDir.exists() )
							sampleDir.mkdirs();
						
						String headName = imagePath.substring(imagePath.lastIndexOf("/"));
						
						File fileHeadImg = new File(sampleDir.getAbsolutePath(), headName);
						
						try {
							oStream = new FileOutputStream(fileHeadImg);
							oStream.write(binaryData);
							oStream.flush();
						} catch (Exception e) {
							HealthDayLog.e(TAG, "==downloadHeadImage=="+e.toString());
						} finally {
							if (oStream != null) {
								try {
									oStream.close();
								} catch (IOException e) {
									HealthDayLog.e(TAG, "==downloadHeadImage=="+e.toString());
								}
							}
						}					
					}		
				}
				// Decoding does not depend on whether caching worked. If decodeByteArray returns
				// null, the image view is cleared.
				Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
				headImg.setImageBitmap(bitmap);	
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
				// Failure is only logged, so the view keeps its current image.
				HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"+statusCode);				
			}	 
			 
		});
	}
}
