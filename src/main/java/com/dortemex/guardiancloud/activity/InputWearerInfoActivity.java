/*
 * Lets a user edit the profile of the member linked to a device IMEI, send it to the app server
 * and, once the server accepts it, save it to the local health database. init loads the member by
 * the "IMEI" extra and finishes the activity when none is found. initData and initListener skip
 * all work in that case. Admin members (admin == 1) get the full form, while others can change
 * only a nickname, which is sent as a device memo. A new head photo goes through gallery or
 * camera, then crop, then uploadFile, then doMembersSetHead, and the request codes route each step
 * back through onActivityResult. After a successful save, successModifyMember either returns to
 * the caller or restarts at HomeActivity.
 */
package com.dortemex.guardiancloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.DeviceManagerActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.MySpinnerAdapter;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.location.BaiduMapPlace;
import com.dortemex.guardiancloud.util.AllCapTransformationMethod;
import com.dortemex.guardiancloud.util.IDCard;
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

import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class InputWearerInfoActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {

	private static final String TAG = "InputWearerInfoActivity";
	
	/**
	 * Request codes that onActivityResult switches on. Each step of the photo flow and the map
	 * picker needs a distinct value.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;

	private static final int PHOTO_REQUEST_GALLERY = 2;

	private static final int PHOTO_REQUEST_CUT = 3;

	private static final int LOCATE_REQUEST = 4; // 地图定位
	
	/**
	 * Subfolder of external storage where camera shots and upload copies are written.
	 * showMemberHead and downloadHeadImage build the same "/Watch" folder path themselves.
	 */
	private static final String FILEDIR = "/Watch/";

	private ImageView mBtnBack;

	private TextView mCustomTitle;

	LinearLayout ll_wear_info_ll;

	RelativeLayout rl_wearer_head_img_rl;
	
	EditText nameEdit;

	private ProgressBar uploadingPb;
	
	EditText phoneEdit;

	Spinner sexSp;

	Spinner ageSp;

	Spinner stepSp;
	
	Spinner heightSp;

	Spinner weightSp;

	Spinner bloodTypeSp;

	EditText realNameEdit;

	EditText secondGuardianEdit;

	EditText firstGuardianEdit;

	EditText idNumberEdit;

	EditText occupationEdit;

	TextView pcaTxt;

	EditText detailAddressEdit;

	Button sureBtn;

	List<String> spnAgeList;

	List<String> spnWeightList;

	List<String> spnHeightList;
	
	List<String> spnStepList;

	List<String> spnSexList;

	List<String> spnBloodTypeList;

	private ProgressBar surePb;
	
	ImageView headImg;

	private Bitmap bitmap;

	private File tempFile;

	/**
	 * Taken from the "IMEI" extra and used to look up the member row in init.
	 */
	private String mImei = null;
	
	private int uId = -1;

	private String subid = null;
	
	/**
	 * Taken from the "JUMPPAGE" extra. successModifyMember reads it to choose between finish and a
	 * fresh HomeActivity.
	 */
	private String mJumpPage = null;
	
	/**
	 * File name for the camera output and for the JPEG sent to the file server. initData sets it
	 * to the android id plus ".JPEG". uploadFile deletes the file under the current name and
	 * switches to a timestamped name, so later camera shots write to that newer name.
	 */
	private String phone_file_name = "";
	
	String accountId = null;
	
	String accountType = null;
	
	/**
	 * Holds the server "fileurl" from the last upload. It is set to "" after a rejected or failed
	 * upload, and to null when the local copy was missing or empty.
	 */
	String mTempUploadPath = "";
	
	String android_id = "";
	
	String mHeightUint;

	String mWeightUint;
	
	/**
	 * Loaded in init from the first matching database row. All the later setup and submit code
	 * reads it.
	 */
	MemberBean mMember = null;
	
	/**
	 * Fixed file that crop asks the crop activity to write to, and that the PHOTO_REQUEST_CUT
	 * result is read back from.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Watch/", "tmp.jep"));
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView looks up its view IDs in this layout.
		setContentView(R.layout.input_wearer_info_layout);
	}

	@Override
	protected void init() {
		super.init();
		Intent localIntent = getIntent();
		if (localIntent != null) {
			mImei = localIntent.getStringExtra("IMEI");
			mJumpPage = localIntent.getStringExtra("JUMPPAGE");
		}
		if (mImei != null && mImei.length() > 0) {
			// Only the first row of the cursor is used. Any further rows for the same device id
			// are ignored.
			Cursor cursor = HealthControl.getInstance().getMembersByDevId(mImei);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					mMember = new MemberBean(cursor);
				}
				cursor.close();
			}
		}
		// Covers both a missing or empty IMEI extra and a device with no member row. finish() does
		// not end this method, so later hooks must check mMember themselves.
		if (mMember == null) {
			finish();
		}
	}

	@Override
	protected void initView() {
		View customNav = initActionbar(R.layout.custom_actionbar_layout);
		
		mCustomTitle= (TextView) customNav.findViewById(R.id.custom_actionbar_title);
		
		mBtnBack = (ImageView) customNav.findViewById(R.id.custom_actionbar_back);
		
		nameEdit = (EditText) findViewById(R.id.wearer_name_edit);
		
		ll_wear_info_ll = (LinearLayout)findViewById(R.id.ll_wear_info_ll);
		
		rl_wearer_head_img_rl = (RelativeLayout)findViewById(R.id.rl_wearer_head_img_rl);
		
		headImg = (ImageView) findViewById(R.id.wearer_head_img);
		
		uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);
		
		phoneEdit = (EditText) findViewById(R.id.wearer_phone_edit);
		
		sexSp = (Spinner) findViewById(R.id.wearer_sex_sp);
		ageSp = (Spinner) findViewById(R.id.wearer_age_sp);
		weightSp = (Spinner) findViewById(R.id.wearer_weight_sp);
		heightSp = (Spinner) findViewById(R.id.wearer_height_sp);
		stepSp = (Spinner) findViewById(R.id.wearer_step_sp);
		bloodTypeSp = (Spinner) findViewById(R.id.wearer_bloodtype_sp);
		
		realNameEdit = (EditText) findViewById(R.id.wearer_real_name_edit);
		idNumberEdit = (EditText) findViewById(R.id.wearer_id_number_edit);
		occupationEdit = (EditText) findViewById(R.id.wearer_occupation_edit);
		pcaTxt = (TextView) findViewById(R.id.address_pca);
		detailAddressEdit = (EditText) findViewById(R.id.address_edit);
		
		firstGuardianEdit = (EditText) findViewById(R.id.first_guardian_edit);
		secondGuardianEdit = (EditText) findViewById(R.id.second_guardian_edit);
		
		surePb = (ProgressBar) findViewById(R.id.sure_progressbar);
		sureBtn = (Button) findViewById(R.id.page_input_wearer_btn);
	}

	@Override
	protected void initData() {
		if (mMember == null)
			return;
		// The full form is shown only for admin == 1. Other members see just the nickname field,
		// with the head image hidden but still taking its space and the info block removed from
		// the layout.
		if (mMember.getAdmin() == 1) {
			mCustomTitle.setText(R.string.input_wearer_txt);

			// The spinners get their adapters here, so this must run before the setSelection calls
			// below.
			initListData();
			
			nameEdit.setText(mMember.getName());
			
			showMemberHead(mMember, headImg);

			sexSp.setSelection(mMember.getSex());
			// The age, weight, height and step lists start at 1, so position = value − 1. For
			// example, age 30 selects position 29, and getUseMember adds the 1 back. Sex and blood
			// type use the stored value as the position directly.
			ageSp.setSelection(mMember.getAge() - 1);
			
			weightSp.setSelection(mMember.getWeight() - 1);
			
			heightSp.setSelection(mMember.getHeight() - 1);
			
			stepSp.setSelection(mMember.getStep() - 1);
			
			bloodTypeSp.setSelection(mMember.getBloodType());
			
			phoneEdit.setText(mMember.getPhone());
			
			realNameEdit.setText(mMember.getFullname());
			
			idNumberEdit.setText(mMember.getIdnumber());
			occupationEdit.setText(mMember.getProfession());
			
			pcaTxt.setText(mMember.getSelectAddress()); // pca省市区
			// The tag carries the coordinates as "lat;lng", for example "22.5;114.1". getUseMember
			// splits it on ';' and parses both parts, and the map picker result replaces it.
			pcaTxt.setTag(mMember.getLat() + ";" + mMember.getLng()); // 保存经纬度用于上传
			detailAddressEdit.setText(mMember.getDetailAddress());
			
			firstGuardianEdit.setText(mMember.getOne());
			secondGuardianEdit.setText(mMember.getTwo());
		} else {
			mCustomTitle.setText(R.string.input_kickname_txt);
			nameEdit.setText(mMember.getName());
			rl_wearer_head_img_rl.setVisibility(View.INVISIBLE);
			ll_wear_info_ll.setVisibility(View.GONE);
		}
		
		// The android id is used only to name photo files.
		android_id = Settings.System.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		phone_file_name = android_id + ".JPEG";
	}

	@Override
	protected void initListener() {
		super.initListener();
		// Without a member no listeners are attached, which matches init having already called
		// finish.
		if (mMember == null)
			return;

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog();
			}
		});

		// Opens the map picker for this device id. The chosen address and coordinates come back
		// under LOCATE_REQUEST.
		pcaTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("DEV_DID", mMember.getDid());
				intent.setClass(InputWearerInfoActivity.this,
						BaiduMapPlace.class);
				startActivityForResult(intent, LOCATE_REQUEST);
			}
		});
		
		// Letters are shown in upper case, and the key listener below limits typed characters to
		// digits and X/x while asking for a phone-style keyboard.
		idNumberEdit.setTransformationMethod(new AllCapTransformationMethod(true));
		
		idNumberEdit.setKeyListener(new NumberKeyListener() {
		    @Override 
		    public int getInputType(){  
		        return InputType.TYPE_CLASS_PHONE;  
		    }  
		    @Override  
		    protected char[] getAcceptedChars() {
		        char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x'};  
		        return numberChars;  
		    }  
		});
		
		// On losing focus, the text is upper-cased, written back and validated. An invalid number
		// only triggers a warning here, and exceptions from the validator are just logged.
		idNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					HealthDayLog.i(TAG, "hasFocus= " + hasFocus);
				} else {
					HealthDayLog.i(TAG, "hasFocus= " + hasFocus);
					String idNumStr = idNumberEdit.getText().toString();
					idNumStr=idNumStr.toUpperCase();
					idNumberEdit.setText(idNumStr);
					if (idNumStr != null && idNumStr.length() > 0) {
						try {
							boolean isCorrect = IDCard.IDCardValidate(idNumStr);
							if (!isCorrect) {
								showToast("请输入正确的身份证号");
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
						}
					}
				}
			}
		});

		// Runs the same ID check as on focus loss, but an invalid number stops the submit. An
		// empty ID, or an exception from the validator, lets it go ahead.
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String idNumStr = idNumberEdit.getText().toString();
				idNumStr=idNumStr.toUpperCase();
				idNumberEdit.setText(idNumStr);
				if (idNumStr != null && idNumStr.length() > 0) {
					try {
						boolean isCorrect = IDCard.IDCardValidate(idNumStr);
						if (!isCorrect) {
							showToast("请输入正确的身份证号");
							return;
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
					}
				}
				// Disabled to block repeat submits. The early-return paths and response callbacks
				// of the called methods turn it back on.
				sureBtn.setEnabled(false);
				if (mMember.getAdmin() == 1) {
					// Admins send the full profile, and everyone else sends only the nickname as a
					// memo.
					doModifyMember(mMember);
				} else {
					doModifyMemberMemo(mMember);
				}
			}
		});
	}

	/**
	 * Selections are read when the form is submitted, through getSelectedItemPosition, so the
	 * change callbacks do nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Builds the label lists and attaches them to the spinners. Index i of each numeric list
	 * stands for the value i + 1.
	 */
	private void initListData() {
		spnSexList = new ArrayList<String>();
		String[] sexArray = getResources().getStringArray(R.array.wearer_sex_array);
		
		mHeightUint = getString(R.string.height_unit_txt);
		mWeightUint = getString(R.string.weight_unit_txt);
		
		for (int i=0;i<sexArray.length;i++) {
			spnSexList.add(sexArray[i]);
		}

		spnAgeList = new ArrayList<String>();
		// Ages 1 to 120, so the list position plus one is the age.
		for (int i=1;i<=120;i++) {
			spnAgeList.add(String.valueOf(i));
		}
		
		spnWeightList = new ArrayList<String>();
		for (int i=1;i<=250;i++) {
			// The unit string is used as a format pattern, with the number as its argument.
			spnWeightList.add(String.format(mWeightUint, i));
		}
		
		spnHeightList = new ArrayList<String>();
		for (int i=1;i<=250;i++) {
			spnHeightList.add(String.format(mHeightUint, i));
		}
		
		spnStepList = new ArrayList<String>();
		for (int i=1;i<=120;i++) {
			// Step values 1 to 120 are labelled with the height unit pattern.
			spnStepList.add(String.format(mHeightUint, i));
		}
		
		spnBloodTypeList = new ArrayList<String>();
		String[] bloodTypeArray = getResources().getStringArray(
				R.array.wearer_bloodtype_array);
		for (int i=0;i<bloodTypeArray.length;i++) {
			spnBloodTypeList.add(bloodTypeArray[i]);
		}

		sexSp.setAdapter(new MySpinnerAdapter(this, spnSexList));
		// This activity is the listener, and its callbacks are empty.
		sexSp.setOnItemSelectedListener(this);

		ageSp.setAdapter(new MySpinnerAdapter(this, spnAgeList));
		ageSp.setOnItemSelectedListener(this);
		
		weightSp.setAdapter(new MySpinnerAdapter(this, spnWeightList));
		weightSp.setOnItemSelectedListener(this);
		
		heightSp.setAdapter(new MySpinnerAdapter(this, spnHeightList));
		heightSp.setOnItemSelectedListener(this);
		
		stepSp.setAdapter(new MySpinnerAdapter(this, spnStepList));
		stepSp.setOnItemSelectedListener(this);
		
		bloodTypeSp.setAdapter(new MySpinnerAdapter(this, spnBloodTypeList));
		bloodTypeSp.setOnItemSelectedListener(this);
	}
	
	/**
	 * A cached file under /Watch named by getHeadPicName is shown first. If that file is absent,
	 * the image is downloaded from getHead(). When there is no head name at all, the default image
	 * is used. A cached file that fails to decode leaves the current image in place.
	 */
	private void showMemberHead(MemberBean member, ImageView imageView) {
		String headName = member.getHeadPicName();
		if (headName != null) {
			File fileHeadImg= new File(Environment.getExternalStorageDirectory() + "/Watch", headName);
			HealthDayLog.i(TAG, "==showMemberHead==" + fileHeadImg.getPath());
			if (fileHeadImg.exists()) {
				HealthDayLog.i(TAG, "==showMemberHead=exists=");
				Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
				if (headBitmap != null) {
					imageView.setImageBitmap(headBitmap);
				}
			} else {
				downloadHeadImage(member.getHead());
			}
		} else {
			imageView.setImageResource(R.drawable.default_man_img);
		}
	}
	
	private void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(R.string.set_head_image_txt);
		  builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		      // Item 0 opens the gallery and any other item opens the camera, so the order of
		      // R.array.wearer_head_img_from must match.
		      if (which == 0) {
		    	  gallery();
		      } else {
		    	  camera();
		      }
		    }
		  });
		  builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		      dialog.cancel();
		    }
		  });
		 builder.create().show();
	}

	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");// 相片类型
		// mkdir creates only the last folder level. Its result is not checked.
		new File(Environment.getExternalStorageDirectory() + FILEDIR).mkdir();
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * When storage is mounted, the photo is written to phone_file_name under FILEDIR, and
	 * onActivityResult rebuilds the same path to crop it. That name must not change between this
	 * call and the result.
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			File fileDir = new File(Environment.getExternalStorageDirectory()+FILEDIR);
			
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 是否选择，没选择就不会继续
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null) {
					// 得到图片的Uri
					Uri uri = data.getData();
					// The picked image's Uri goes straight to crop, with no local copy made first.
					crop(uri);
				}
			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				if (hasSdcard()) {
					// Reads back the file that camera() asked the camera app to write.
					tempFile = new File(Environment.getExternalStorageDirectory()+FILEDIR, phone_file_name);
					crop(Uri.fromFile(tempFile));
				} else {
					showToast(R.string.sdcard_not_exist_or_space_available);
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				try {
					HealthDayLog.i("uploadFile", " ===PHOTO_REQUEST_CUT==");
					if (imageUri != null) {
						// The crop activity wrote its output to imageUri rather than returning
						// data in the intent, so the bitmap is decoded from that file. A null
						// result means nothing usable was written.
						bitmap = decodeUriAsBitmap(imageUri);
						if (bitmap != null) {
							uploadFile(bitmap);
						} else {
							showToast(R.string.pic_cut_failed);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			else if(requestCode == LOCATE_REQUEST){
				if(resultCode == Activity.RESULT_OK){
					// -999 marks a missing extra. A missing latitude, longitude or address
					// triggers a toast and keeps the previous address and tag.
					double mLatLng_lat = data.getDoubleExtra("LatLng_lat", -999);
					double mLatLng_lng = data.getDoubleExtra("LatLng_lng", -999);
					String mLocateAddr = data.getStringExtra("LocateAddr");
					if (mLatLng_lat == -999 || mLatLng_lng == -999
							|| mLocateAddr == null || mLocateAddr.length() <= 0) {
						showToast(R.string.get_address_failed);
					} else {
						pcaTxt.setText(mLocateAddr); // pca省市区
						pcaTxt.setTag(mLatLng_lat + ";" + mLatLng_lng); // 保存经纬度用于上传
					}
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks a crop activity for a square 180×180 JPEG written to imageUri. return-data is
		// false, so the result comes back under PHOTO_REQUEST_CUT with the image only in that
		// file.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", false);
		// 图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Opens the Uri through the ContentResolver. It returns null when the file cannot be opened,
	 * and BitmapFactory also yields null for data it cannot decode. The stream is closed in
	 * finally on every path.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
	    Bitmap bitmap = null;
	    InputStream in = null;
	    try {
	        in = getContentResolver().openInputStream(uri);
	        bitmap = BitmapFactory.decodeStream(in);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	        bitmap = null;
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
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only MEDIA_MOUNTED (readable and writable) counts as available, so a read-only mount is
		// treated as no card.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onStart() {
		// The lifecycle overrides below only log and then defer to the base class.
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		HealthDayLog.d(TAG, "-->onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Writes the cropped bitmap as a quality-100 JPEG and posts the raw file to the file server.
	 * The user id and token come from preferences. Only a status 0 reply whose body has "fileurl"
	 * shows the new image and goes on to doMembersSetHead.
	 */
	public void uploadFile(final Bitmap bitmap) throws Exception {
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ FILEDIR);

		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		// Removes the previous file under the current name, whether it came from the camera or an
		// earlier upload, before a new name is chosen.
		File file = new File(fileDir.getPath(), phone_file_name);
		if (file.exists()) {
			file.delete();
		}
		
		// The name becomes "<android id>_<milliseconds>.JPEG", so each upload writes a new file
		// name.
		phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
		
		final File file1 = new File(fileDir.getPath(), phone_file_name);

		FileOutputStream out = new FileOutputStream(file1);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
		} catch (IOException e) {

			e.printStackTrace();
			throw e;
		} finally {
			out.close();
		}

		// An empty or missing file is not uploaded. The user gets a toast and mTempUploadPath
		// becomes null.
		if (file1.exists() && file1.length() > 0) {

			int uid = Util.getPrefKeyValue("use_uid", 0);
			String token = Util.getPrefKeyValue("use_token", "");

			FileEntity fileEntity = new FileEntity(file1,
					"application/octet-stream");
			// The query carries type=1, the user id, the token, filetype=2 and the byte size taken
			// from the written file.
			String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + uid
					+ "&token=" + token + "&filetype=2" + "&filesize="
					+ file1.length();
			// The progress bar stays visible until either onSuccess or onFailure hides it.
			uploadingPb.setVisibility(View.VISIBLE);
			
			// the token is left out of the log
			HealthDayLog.i("uploadFile", " ==useUrl=====" + Util.URI_FILE_SERVER
					+ "?type=1&id=" + uid + "&filetype=2" + "&filesize=" + file1.length());
			HttpUtil.post(this,
					useUrl,
					fileEntity, "application/octet-stream",
					new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode,
						org.apache.http.Header[] headers,
						byte[] responseBody) {
					uploadingPb.setVisibility(View.INVISIBLE);
					try {
						String response = new String(responseBody);
						JSONObject jsonObject = new JSONObject(response);
						HealthDayLog.i(TAG, "uploadFile=" + response);
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject jsonBodyObject = jsonObject
									.getJSONObject("body");
							if (jsonBodyObject.has("fileurl")) {
								showToast(R.string.upload_successfully);
								mTempUploadPath = jsonBodyObject
										.getString("fileurl");
								// The cropped bitmap is shown only after the server has accepted
								// the file.
								headImg.setImageBitmap(bitmap);
								doMembersSetHead(mTempUploadPath);
							} else {
								showToast(R.string.upload_failure);
								mTempUploadPath = "";
							}
						} else {
							showToast(R.string.upload_failure);
							mTempUploadPath = "";
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, e.toString());
						showToast(getString(R.string.data_parsing_exception));
					}
				}

				@Override
				public void onFailure(int statusCode,
						org.apache.http.Header[] headers,
						byte[] responseBody,
						Throwable error) {
					showToast(R.string.upload_failure); 
					mTempUploadPath = "";
					uploadingPb.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onProgress(int bytesWritten,
						int totalSize) {
					super.onProgress(bytesWritten, totalSize);

					HealthDayLog.i("Progress>>>>>", bytesWritten
							+ " / " + totalSize);

				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}
			});
		} else {
			showToast(R.string.file_not_found);
			mTempUploadPath = null;
		}

	}
	
	private void doMembersSetHead(final String url) {
		String jsonData = "";
		try {
			// The head-setting request is built from the base JSON. The uploaded URL
			// goes in headurl, with headtype 2.
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetHeadFaceReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", mMember.getDid());
			jsonObject.put("headtype", 2);
			jsonObject.put("headurl", url);
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			
			HealthDayLog.i(TAG, "doMembersSetHead jsonData=" + jsonData);
		} catch (JSONException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			// The entity uses StringEntity's default charset, unlike the UTF-8 entities built in
			// doModifyMember and doModifyMemberMemo.
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}

		// The progress dialog is dismissed in both response callbacks.
		showProgressDialog();
		HttpUtil.post(this, Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody) {
						dismissDialog();
						try {
							String response = new String(responseBody);
							JSONObject jsonObject = new JSONObject(response);
							HealthDayLog.i(TAG, "doMembersSetHead=" + response);
							int status = jsonObject.getInt("status");
							if (status == 0) {
								showToast(R.string.modify_success);
								// On status 0 the new URL is stored both in mMember and in the
								// member's database row. Any other status goes to handleStatus.
								mMember.setHead(url);
								HealthControl.getInstance().updateMemberHeadById(mMember.getId(), mMember.getHead());
							} else {
								handleStatus(status);
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							byte[] responseBody,
							Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						showToast(getString(R.string.network_connect_error_txt));
						dismissDialog();
					}
				});
	}

	/**
	 * Builds a new bean from the form, carrying over id, did, admin, birth date, device type, head
	 * and IMEI from the given member. It returns null and re-enables the submit button when the
	 * nickname is empty or the address is only half filled.
	 */
	public MemberBean getUseMember(MemberBean paramMember) {
			String name = nameEdit.getEditableText().toString();
			if (name == null || name.equals("")) {
				showToast(R.string.input_nickname_tip);
				sureBtn.setEnabled(true);
				return null;
			} else {
				MemberBean tempMem = new MemberBean();
				tempMem.setId(paramMember.getId()); //系统数据库自增长
				tempMem.setDid(paramMember.getDid()); //设备ID
				tempMem.setAdmin(paramMember.getAdmin()); //是否管理员
				tempMem.setName(name);
				// Adds back the 1 subtracted in initData. For example, position 29 becomes age 30.
				int selIndex = ageSp.getSelectedItemPosition() + 1;
				tempMem.setAge(selIndex);
				// The birth date is kept as stored. Age is taken from the spinner.
				tempMem.setBirthdate(paramMember.getBirthdate());
				
				tempMem.setHeight(heightSp.getSelectedItemPosition() + 1);
				tempMem.setStep(stepSp.getSelectedItemPosition() + 1);
				tempMem.setWeight(weightSp.getSelectedItemPosition() + 1);
				
				// Sex is stored as the list position itself.
				tempMem.setSex(sexSp.getSelectedItemPosition());
				// Blood group is saved as the label text of the selected item, not as its
				// position.
				String bloodgroup = spnBloodTypeList.get(bloodTypeSp.getSelectedItemPosition());
				
				tempMem.setBloodgroup(bloodgroup);
				tempMem.setPhone(phoneEdit.getEditableText().toString());
				tempMem.setFullname(realNameEdit.getEditableText().toString());
				tempMem.setIdnumber(idNumberEdit.getEditableText().toString());
				tempMem.setProfession(occupationEdit.getEditableText().toString());
				
				tempMem.setOne(firstGuardianEdit.getText().toString());
				tempMem.setTwo(secondGuardianEdit.getText().toString());
				tempMem.setDevicetype(paramMember.getDevicetype());
				
				// ';' is the separator in the stored "area;detail" address, so it is removed from
				// each part before they are joined.
				String addressPca = pcaTxt.getText().toString().trim().replace(";", "");
				String lat_lng = (String) pcaTxt.getTag();
				String addressDetail = detailAddressEdit.getText().toString().trim().replace(";", "");
				// Exactly one empty part is rejected. Both empty clears the address and sets the
				// coordinates to 0. Both filled joins the parts and parses the tag.
				if ((addressPca.length() == 0 && addressDetail.length() != 0)
						|| (addressPca.length() != 0 && addressDetail.length() == 0)) {
					showToast(R.string.please_complete_address);
					sureBtn.setEnabled(true);
					return null;
				} else {
					if (addressPca.length() == 0 && addressDetail.length() == 0) {
						tempMem.setAddress(""); // pca省市区;详细地址
						tempMem.setLat(0); // 经纬度信息
						tempMem.setLng(0);
					} else { // pca省市区 + 详细地址
						tempMem.setAddress(addressPca + ";" + addressDetail); // pca省市区;详细地址
						// For example, the tag "22.5;114.1" splits into "22.5" and "114.1", giving
						// lat 22.5 and lng 114.1.
						String[] strLatLng = lat_lng.split("[;]");
						tempMem.setLat(Double.parseDouble(strLatLng[0])); // 经纬度信息
						tempMem.setLng(Double.parseDouble(strLatLng[1]));
					}
					tempMem.setHead(paramMember.getHead());
					tempMem.setImei(paramMember.getImei());
					return tempMem;
				}
			}
	}

	private void doModifyMember(final MemberBean param) {
		final MemberBean useMemb = getUseMember(param);
		if (useMemb != null) {
			String jsonData = "";
			try {
				// This is the full profile update. The server receives the values built by
				// getUseMember, and only after status 0 is the same bean saved locally.
				JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetPersonInfo);
				JSONObject infoObject = new JSONObject();
				infoObject.put("did", useMemb.getDid());
				infoObject.put("name", useMemb.getName());
				infoObject.put("age", useMemb.getAge());
				infoObject.put("height", useMemb.getHeight());
				infoObject.put("step", useMemb.getStep());
				infoObject.put("weight", useMemb.getWeight());
				infoObject.put("sex", useMemb.getSex());
				infoObject.put("birthdate", useMemb.getBirthdate());
				infoObject.put("idnumber", useMemb.getIdnumber());
				infoObject.put("phone", useMemb.getPhone());
				infoObject.put("fullname", useMemb.getFullname());
				infoObject.put("birthdate", useMemb.getBirthdate());
				infoObject.put("bloodgroup", useMemb.getBloodgroup());
				infoObject.put("profession", useMemb.getProfession());
				infoObject.put("address", useMemb.getAddress());
				infoObject.put("lat", useMemb.getLat());
				infoObject.put("lng", useMemb.getLng());
				infoObject.put("one", useMemb.getOne());
				infoObject.put("two", useMemb.getTwo());
				baseJson.put("body", infoObject);
				jsonData = baseJson.toString();
				
				HealthDayLog.i(TAG, "doModifyMember jsonData=" + jsonData);
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, e1.toString());
				sureBtn.setEnabled(true);
				return;
			}
			
			StringEntity se = null;
			try {
				// Sent as UTF-8 so that names and addresses with non-ASCII text reach the server
				// intact.
				se = new StringEntity(jsonData, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e1) {
				HealthDayLog.e(TAG, e1.toString());
				sureBtn.setEnabled(true);
				return;
			}
			
			showProgressDialog();
			HttpUtil.post(this, Util.URI_APP_SERVER, se,
					"application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								org.apache.http.Header[] headers,
								byte[] responseBody) {
							dismissDialog();
							// The button is re-enabled before parsing, so a malformed reply still
							// leaves it usable.
							sureBtn.setEnabled(true);
							try {
								String response = new String(responseBody);
								HealthDayLog.i(TAG, "doModifyMember onSuccess="
										+ response);
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									showToast(R.string.modify_success);
									// The local row is written from the submitted bean, and
									// mMember itself is left unchanged. successModifyMember then
									// leaves the page.
									HealthControl.getInstance().updateMember(useMemb);

									successModifyMember();
								} else {
									handleStatus(status);
								}
							} catch (Exception e) {
								HealthDayLog.e(TAG, e.toString());
								showToast(getString(R.string.data_parsing_exception));
							}
						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								byte[] responseBody,
								Throwable error) {
							HealthDayLog.e(TAG, error.toString());
							sureBtn.setEnabled(true);
							showToast(getString(R.string.network_connect_error_txt));
							dismissDialog();
						}
					});
		}
	}
    
    
    private void doModifyMemberMemo(final MemberBean param) {
		// An empty nickname is rejected before any request is built, and the button is re-enabled.
		final String name = nameEdit.getEditableText().toString();
			if (name == null || name.equals("")) {
				showToast(R.string.input_nickname_tip);
				sureBtn.setEnabled(true);
				return;
			} else {
				String jsonData = "";
				try {
					// This request changes only the memo (nickname) for this device id. The name is
					// applied to the shared member bean only after the server accepts it.
					JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetDevMemo);
					JSONObject infoObject = new JSONObject();
					infoObject.put("did", param.getDid());
					
					infoObject.put("memo", name);
					baseJson.put("body", infoObject);
					jsonData = baseJson.toString();
					
					HealthDayLog.i(TAG, "doModifyMemberMemo jsonData=" + jsonData);
				} catch (JSONException e1) {
					HealthDayLog.e(TAG, e1.toString());
					sureBtn.setEnabled(true);
					return;
				}
				
				StringEntity se = null;
				try {
					se = new StringEntity(jsonData, HTTP.UTF_8);
				} catch (UnsupportedEncodingException e1) {
					HealthDayLog.e(TAG, e1.toString());
					sureBtn.setEnabled(true);
					return;
				}
				
				showProgressDialog();
				HttpUtil.post(this, Util.URI_APP_SERVER, se,
						"application/json", new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									org.apache.http.Header[] headers,
									byte[] responseBody) {
								dismissDialog();
								sureBtn.setEnabled(true);
								try {
									String response = new String(responseBody);
									HealthDayLog.i(TAG, "doModifyMemberMemo onSuccess="
											+ response);
									JSONObject jsonObject = new JSONObject(response);
									int status = jsonObject.getInt("status");
									if (status == 0) {
										showToast(R.string.modify_success);
										// param is the same object as mMember, so the field is
										// updated in place before the row is written.
										param.setName(name);
										HealthControl.getInstance().updateMember(param);
										successModifyMember();
									} else {
										handleStatus(status);
									}
								} catch (Exception e) {
									HealthDayLog.e(TAG, e.toString());
									showToast(getString(R.string.data_parsing_exception));
								}
							}

							@Override
							public void onFailure(int statusCode,
									org.apache.http.Header[] headers,
									byte[] responseBody,
									Throwable error) {
								HealthDayLog.e(TAG, error.toString());
								sureBtn.setEnabled(true);
								showToast(getString(R.string.network_connect_error_txt));
								dismissDialog();
							}
						});
		}
	}
    
	private void successModifyMember(){
		// Pages opened from "DM", "MM" or "ENVOY_SEL" simply return to their caller. Any other entry clears the
		// task and starts HomeActivity fresh.
		if("DM".equals(mJumpPage) || "MM".equals(mJumpPage) || "ENVOY_SEL".equals(mJumpPage)){
			finish();
		}else{
			nextToMainUI();
		}
	}
	
	private void nextToMainUI() {
		Intent intent = new Intent();
		// CLEAR_TASK empties the back stack, so pressing Back on HomeActivity does not return to
		// this form.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(InputWearerInfoActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	@SuppressWarnings("unused")
	private void nextToDeviceManager() {
		Intent intent = new Intent();
		intent.setClass(InputWearerInfoActivity.this, DeviceManagerActivity.class);
		startActivity(intent);
		finish();
	}
    
    
    /**
     * Fetches the image bytes from the URL and, when storage is present, has space and is
     * writable, saves them under /Watch. The bytes are decoded and shown in headImg whether or not
     * the save worked.
     */
    public void downloadHeadImage(final String headPath) {
		HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + headPath);
		HttpUtil.get(headPath, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers,
					byte[] binaryData) {
				HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
					File sampleDir = Environment.getExternalStorageDirectory();
					if (sampleDir.canWrite()) {
						File sampleDir1 = new File(
								sampleDir.getAbsolutePath() + "/Watch");

						if (!sampleDir1.exists()) {
							sampleDir1.mkdirs();
						}

						// The name keeps its leading slash: ".../img/a.jpg" gives "/a.jpg", which
						// the File(parent, child) constructor accepts.
						String headName = headPath.substring(headPath.lastIndexOf("/"));
						File fileHeadImg = new File(
								sampleDir1.getAbsolutePath(), headName);
						FileOutputStream oStream = null;
						try {
							oStream = new FileOutputStream(fileHeadImg);
							oStream.write(binaryData);
							oStream.flush();
							oStream.close();
						} catch (Exception e) {
							HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
							if (oStream != null) {
								try {
									oStream.close();
								} catch (IOException e1) {
									HealthDayLog.e(TAG, "==downloadHeadImage==" + e1.toString());
								}
							}
						}
					}
				}
				// Decoding uses the downloaded bytes rather than the saved file, so the image
				// still appears when writing fails.
				Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0,binaryData.length);
				headImg.setImageBitmap(bitmap);
			}

			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers,
					byte[] responseBody,
					Throwable error) {
				// A failed download is only logged, and the image view keeps what it had.
				HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode" + statusCode);
			}
		});
	}
}
