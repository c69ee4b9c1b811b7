/*
 * Lets the signed-in user view and edit their account profile: nickname, real name, ID number,
 * sex, birth date and head image. initData builds an AccountInfo from the stored "userid" and
 * "providerType" preferences and fills the form from it. The head image comes from a file under
 * /Watch, or is downloaded when that file is missing. Tapping the head opens the gallery or
 * camera; onActivityResult then sends the result through crop, and the cropped bitmap is written
 * as a JPEG and posted to the file server. The returned fileurl is kept in mTempUploadPath until
 * the sure button runs mdAccount, which posts the whole profile as JSON and saves it locally once
 * the server answers with status 0.
 */
package com.dortemex.guardiancloud.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.MySpinnerAdapter;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.model.AccountInfo;
import com.dortemex.guardiancloud.util.AllCapTransformationMethod;
import com.dortemex.guardiancloud.util.CheckUtil;
import com.dortemex.guardiancloud.util.IDCard;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class InputAccountDetailsActivity extends BaseActivity {
	private static final String TAG = "InputAccountDetailsActivity";

	private String mImei = null;
	private int uId = -1;
	private String subid = null;
	private String mJumpPage = null;

	private ImageView mBtnBack;
	
	ImageView headImg;
	/**
	 * Name of the photo file under /Watch. initData sets it to android_id + ".JPEG", and camera
	 * and the camera result both use it. uploadFile deletes the file it names, then renames it
	 * with a timestamp, so later captures use the new name. For example, with android_id "abc" and
	 * time 12345 it becomes "abc_12345.JPEG".
	 */
	private String phone_file_name = "";

	EditText realNameEdit;
    EditText idNumberEdit;
	TextView bornTextView;
	Spinner sexSp;
	List<String> spnSexList;
	EditText nameEdit;
	EditText phoneEdit;

	Button sureBtn;

	private ProgressBar surePb;

	String accountId = null;
	String accountType = null;

	AccountInfo mAccountInfo = null;

	/**
	 * File server URL of a newly uploaded head image. An empty string means nothing was uploaded;
	 * uploadFile sets it to "" on a failed upload and to null when the local file is missing.
	 * mdAccount checks for both null and empty before using it over the stored head.
	 */
	String mTempUploadPath = "";
	private ProgressBar uploadingPb;

	String android_id = "";

	private static final String FILEDIR = "/Watch/";
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;

	private File tempFile;
	private Bitmap bitmap;
	/**
	 * Fixed destination for the crop output. crop writes here, and the PHOTO_REQUEST_CUT branch
	 * decodes the bitmap back from the same URI.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory() + FILEDIR, "tmp.jep"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_account_details);
	}

	@Override
	protected void initView() {
		// Must run before initData and initListener, because both use the views assigned here
		// without null checks.
		View mViewActionBar = initActionbar(R.layout.custom_actionbar_layout);
		((TextView) mViewActionBar.findViewById(R.id.custom_actionbar_title))
				.setText(R.string.account_details);
		mBtnBack = (ImageView) mViewActionBar
				.findViewById(R.id.custom_actionbar_back);

		headImg = (ImageView) findViewById(R.id.wearer_head_img);
		uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);
		nameEdit = (EditText) findViewById(R.id.wearer_name_edit);
		phoneEdit = (EditText) findViewById(R.id.wearer_phone_edit);
		realNameEdit = (EditText) findViewById(R.id.real_name_edit);
		idNumberEdit = (EditText) findViewById(R.id.id_number_edit);
		bornTextView = (TextView) findViewById(R.id.born_date_text);
		sexSp = (Spinner) findViewById(R.id.wearer_sex_sp);
		sureBtn = (Button) findViewById(R.id.page_input_wearer_btn);
		surePb = (ProgressBar) findViewById(R.id.sure_progressbar);

	}

	@Override
	protected void initData() {

		spnSexList = new ArrayList<String>();
		String[] sexArray = getResources().getStringArray(
				R.array.wearer_sex_array);
		for (int i = 0; i < sexArray.length; i++) {
			spnSexList.add(sexArray[i]);
		}

		// The spinner position is used directly as the sex value: initData selects position
		// getSex(), and mdAccount sends getSelectedItemPosition() back as "sex".
		sexSp.setAdapter(new MySpinnerAdapter(this, spnSexList));

		// The device id becomes the base of phone_file_name, so photo files are named per device.
		android_id = Settings.System.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		phone_file_name = android_id + ".JPEG";

		// The account id is shown in the phone field and locked, so it can't be edited here;
		// mdAccount sends getUsername() as "phone" instead of reading this field.
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);

		mAccountInfo = new AccountInfo(accountId, accountType);

		if (mAccountInfo.getName() != null) {
			nameEdit.setText(mAccountInfo.getName());
		}
		phoneEdit.setText(accountId);
		phoneEdit.setEnabled(false);
		
		if (mAccountInfo.getFullname() != null) {
			realNameEdit.setText(mAccountInfo.getFullname());
		}
		if (mAccountInfo.getIdnumber() != null) {
			idNumberEdit.setText(mAccountInfo.getIdnumber());
		}
		sexSp.setSelection(mAccountInfo.getSex());
		if (mAccountInfo.getBirthdate() != null) {
			bornTextView.setText(mAccountInfo.getBirthdate());
		}

		// Runs after the form is filled, so a head-image download started here can replace the
		// default picture once it finishes.
		showAccountHead(mAccountInfo, headImg);

	}

	@Override
	protected void initListener() {
		super.initListener();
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
		bornTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showClickDialog();
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Upper-cases the input and writes it back so a lower-case 'x' check digit is
				// validated and submitted as 'X'. If IDCardValidate throws, the error is only
				// logged and submission continues. An empty ID number skips this check entirely.
				String idNumStr = idNumberEdit.getText().toString();
				idNumStr = idNumStr.toUpperCase();
				idNumberEdit.setText(idNumStr);

				if (idNumStr != null && idNumStr.length() > 0) {
					try {
						boolean isCorrect = IDCard.IDCardValidate(idNumStr);
						if (!isCorrect) {
							InputAccountDetailsActivity.this
									.showToast("请输入正确的身份证号");
							return;
						}
					} catch (Exception e) {
						HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
					}
				}

				// Disabled before mdAccount to stop double submits. Each early return in mdAccount
				// and each response callback turns it back on.
				sureBtn.setEnabled(false);
				mdAccount();
			}
		});

		sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The transformation only changes how the text is displayed in upper case. The key
		// listener limits typed characters to digits and X/x, and its input type asks for a
		// numeric keyboard.
		idNumberEdit.setTransformationMethod(new AllCapTransformationMethod(
				true));
		idNumberEdit.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_NUMBER;
			}

			@Override
			protected char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0', 'X', 'x' };

				return numberChars;
			}
		});

		// When focus leaves the field, the text is upper-cased and validated the same way as on
		// submit, but an invalid number only shows a toast here and blocks nothing.
		idNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					HealthDayLog.i(TAG, "hasFocus= " + hasFocus);
				} else {
					HealthDayLog.i(TAG, "hasFocus= " + hasFocus);
					String idNumStr = idNumberEdit.getText().toString();
					idNumStr = idNumStr.toUpperCase();
					idNumberEdit.setText(idNumStr);

					if (idNumStr != null && idNumStr.length() > 0) {
						try {
							boolean isCorrect = IDCard
									.IDCardValidate(idNumStr);
							if (!isCorrect) {
								InputAccountDetailsActivity.this
										.showToast("请输入正确的身份证号");
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, "IDCardValidate "
									+ e.toString());
						}
					}

				}

			}
		});

	}

	/**
	 * Opens the date picker on the stored birth date, or on today when there is none or it doesn't
	 * parse as "yyyy-MM-dd". For example, "1990-05-17" opens at year 1990, month 4 and day 17,
	 * because Calendar months start at zero.
	 */
	public void showClickDialog() {

		Calendar cal = Calendar.getInstance();

		Date mDate = null;
		if (mAccountInfo.getBirthdate() != null) {
			mDate = Util.StrToDate(mAccountInfo.getBirthdate(), "yyyy-MM-dd");
		}
		if (mDate == null) {
			mDate = new Date();
		}

		cal.setTime(mDate);

		DatePickerDialog dialog = new DatePickerDialog(this, mDateSet,
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Stores the chosen date as "yyyy-MM-dd" in both mAccountInfo and the text view. mdAccount
	 * reads the text view, not mAccountInfo. The monthOfYear value is zero-based like
	 * Calendar.MONTH, so it is passed on unchanged.
	 */
	DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			long mDateTime = calendar.getTimeInMillis();
			final String mDateStr = Util.formatDateTime(new Date(mDateTime),
					"yyyy-MM-dd");

			mAccountInfo.setBirthdate(mDateStr);
			bornTextView.setText(mDateStr);

		}
	};

	/**
	 * Shows the saved head file when it exists and decodes. If the file exists but can't be
	 * decoded, the default image is shown. If it is missing, a download starts and the default
	 * image stays until downloadHeadImage replaces it. A null head name also shows the default
	 * image.
	 */
	private void showAccountHead(AccountInfo accountInfo, ImageView imageView) {

		String headName = accountInfo.getAccountHeadName();

		if (headName != null) {
			File fileHeadImg = new File(Environment.getExternalStorageDirectory() + "/Watch", headName);
			HealthDayLog.i(TAG, "==showMemberHead==" + fileHeadImg.getPath());
			if (fileHeadImg.exists()) {
				HealthDayLog.i(TAG, "==showMemberHead=exists=");
				Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
				if (headBitmap != null) {
					imageView.setImageBitmap(headBitmap);
					return;
				}
			} else {
				downloadHeadImage(accountInfo.getHead());
			}

		}
		imageView.setImageResource(R.drawable.default_man_img);

	}

	/**
	 * 选择提示对话框
	 */
	private void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				InputAccountDetailsActivity.this);
		builder.setTitle(R.string.set_head_image_txt)
				.setItems(R.array.wearer_head_img_from,

				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the gallery; any other item opens the camera.
						if (which == 0) {
							gallery();
						} else {
							camera();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		builder.create().show();
	}

	/**
	 * 从相册获取
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Creates /Watch before picking, because the crop that follows writes its output to
		// imageUri in that directory.
		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ FILEDIR);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从相机获取
	 */
	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (CheckUtil.hasSdcard()) {

			// Without an SD card, no EXTRA_OUTPUT is set, so the camera does not write to
			// phone_file_name. The camera branch of onActivityResult then shows a toast instead.
			File fileDir = new File(Environment.getExternalStorageDirectory()
					+ "/Watch/");
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));

		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

		// Sets this activity's own result for whatever started it. It does not affect the camera
		// request.
		setResult(RESULT_OK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码为确定时
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				// 从相册返回的数据
				if (data != null) {
					// 得到图片的全路径
					Uri uri = data.getData();
					crop(uri);
				}

				break;
			case PHOTO_REQUEST_CAMERA:

				// 从相机返回的数据
				if (CheckUtil.hasSdcard()) {
					// Expects the camera to have written the photo to the same phone_file_name
					// path that camera passed as EXTRA_OUTPUT.
					tempFile = new File(Environment
							.getExternalStorageDirectory() + FILEDIR,
							phone_file_name);

					crop(Uri.fromFile(tempFile));
				} else {
					showToast(R.string.sdcard_not_exist_or_space_available);
				}
				break;
			case PHOTO_REQUEST_CUT:

				// Exceptions from uploadFile, such as a failed write of the JPEG, are caught here
				// and shown as an upload failure.
				try {
					// 从剪切图片返回的数据
					if (requestCode == PHOTO_REQUEST_CUT
							&& imageUri != null) {

						bitmap = decodeUriAsBitmap(imageUri);// 解析成bitmap
						if (bitmap != null) {
							uploadFile(bitmap);
						} else {
							showToast(R.string.pic_cut_failed);
						}

					}

				} catch (Exception e1) {
					e1.printStackTrace();
					showToast(R.string.upload_failure);
				}

				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 */
	private void crop(Uri uri) {

		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Asks for a square crop scaled to 180x180 JPEG, written to imageUri. With return-data
		// false, the result is read from imageUri and not from the returned intent.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", false); // 不关闭人脸识别

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		intent.putExtra("return-data", false);// true:不返回uri，false：返回uri

		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * Returns null when the URI can't be opened or the stream isn't a decodable image. The stream
	 * is closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {

		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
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

	@Override
	protected void onStart() {
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Turns the sure button back on whenever the activity returns to the foreground, for
		// example after the picker, camera or crop screens.
		sureBtn.setEnabled(true);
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

	public void uploadFile(Bitmap bitmap) throws Exception {

		HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());

		File fileDir = new File(Environment.getExternalStorageDirectory()
				+ "/Watch/");
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		// Deletes the file under the current phone_file_name, such as the camera capture, before
		// writing the bitmap under a new timestamped name. The next upload therefore deletes this
		// upload's file.
		File file = new File(fileDir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile", " ====call===" + file.getPath());

		if (file.exists()) {
			file.delete();
		}

		phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
		File file_local = new File(fileDir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile", " ====call===" + file_local.getPath());

		// Written at JPEG quality 100. An IOException from flush is rethrown after the stream is
		// closed, so the caller's catch reports it.
		FileOutputStream out = new FileOutputStream(file_local);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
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

		if (file_local.exists() && file_local.length() > 0) {

			// Uid and token come from preferences, defaulting to 0 and "". The file size in the
			// query is the byte length of the file just written.
			int uid = Util.getPrefKeyValue("use_uid", 0);
			String token = Util.getPrefKeyValue("use_token", "");

			FileEntity entity = new FileEntity(file_local,
					"application/octet-stream");

			String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + uid
					+ "&token=" + token + "&filetype=2&filesize="
					+ file_local.length();

			uploadingPb.setVisibility(View.VISIBLE);
			HttpUtil.post(this, useUrl, entity,
					"application/octet-stream",
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									uploadingPb.setVisibility(View.INVISIBLE);

									try {
										String response = new String(
												responseBody);
										JSONObject jsonObject = new JSONObject(
												response);
										HealthDayLog.i(TAG, "uploadFile=" + response);

										int status = jsonObject.getInt("status");
										// Only status 0 with a "fileurl" in "body" counts as
										// success. The URL is then shown in headImg and kept in
										// mTempUploadPath, but it is not saved to the account
										// until mdAccount succeeds.
										if (status == 0) {

											JSONObject jsonBodyObject = jsonObject
													.getJSONObject("body");
											if (jsonBodyObject.has("fileurl")) {
												mTempUploadPath = jsonBodyObject
														.getString("fileurl");

												ImageUtil.getInstance()
														.loadImage(InputAccountDetailsActivity.this,
																mTempUploadPath,
																headImg);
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
										Header[] headers, byte[] responseBody,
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
			// Null here means no new head, the same as an empty string in mdAccount.
			mTempUploadPath = null;
		}

	}

	/*
	 * 提交账户资料修改请求
	 */
	private void mdAccount() {

		
		// Nickname is required. A non-empty ID number must also pass CheckUtil.isCarId, in
		// addition to the IDCard check in the sure-button listener. Each failure re-enables the
		// button before returning.
		final String name = nameEdit.getEditableText().toString();
		final String idNumber = idNumberEdit.getEditableText().toString();
		if (name == null || name.equals("")) {
			showToast(R.string.input_nickname_tip);
			sureBtn.setEnabled(true);
			return;
		} else if(!TextUtils.isEmpty(idNumber)){
		  if (!CheckUtil.isCarId(idNumber)) {
		      showToast(R.string.input_idNumber_tip);
		      sureBtn.setEnabled(true);
             return;
		  }
		}
		
		final int sex = sexSp.getSelectedItemPosition();
		final String realName = realNameEdit.getEditableText().toString();
		final String bornDateStr = bornTextView.getText().toString();

		// Uses the newly uploaded URL when there is one, and otherwise keeps the account's current
		// head.
		String headPath = mAccountInfo.getHead();
		if (mTempUploadPath != null && mTempUploadPath.length() > 0) {
			headPath = mTempUploadPath;
		}
		final String headPathContent = headPath;

		// A separate copy holds the edited values, so mAccountInfo stays unchanged until the
		// server accepts the update.
		final AccountInfo accountInfo = new AccountInfo();
		accountInfo.setUsername(mAccountInfo.getUsername());
		accountInfo.setType(mAccountInfo.getType());
		accountInfo.setName(name);
		accountInfo.setSex(sex);
		accountInfo.setIdnumber(idNumber);
		accountInfo.setFullname(realName);
		accountInfo.setBirthdate(bornDateStr);
		accountInfo.setHead(headPathContent);

		HealthDayLog.i(TAG, "mdAccount accountInfo=" + accountInfo);

		String jsonData;

		try {
			// The field set in body must match what the
			// server expects for this request.
			JSONObject baseJson = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetAppPersonInfo);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("name", name);
			jsonObject.put("sex", sex);
			jsonObject.put("head", headPathContent);
			jsonObject.put("phone", mAccountInfo.getUsername());
			jsonObject.put("idnumber", idNumber);
			jsonObject.put("fullname", realName);
			jsonObject.put("birthdate", bornDateStr);

			// The profile fields go under "body" in the base request built for
			// kAppSetAppPersonInfo.
			baseJson.put("body", jsonObject);
			jsonData = baseJson.toString();
			HealthDayLog.i(TAG, "mdAccount jsonData="+jsonData);

		}
		catch (JSONException e1) {
			e1.printStackTrace();
			sureBtn.setEnabled(true);
			return;
		}

		StringEntity se;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		}
		catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			sureBtn.setEnabled(true);
			return;
		}

		sureBtn.setEnabled(false);
		surePb.setVisibility(View.VISIBLE);

		HttpUtil.post(InputAccountDetailsActivity.this, Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						surePb.setVisibility(View.INVISIBLE);

						try {

							String response = new String(responseBody);
							JSONObject jsonObject = new JSONObject(response);
							HealthDayLog.i(TAG, "mdAccount=" + response);

							int status = jsonObject.getInt("status");
							// On status 0 the copy is saved locally, mAccountInfo is replaced with
							// an empty AccountInfo, and the screen closes. Any other status goes
							// to handleStatus and the user stays on the form.
							if (status == 0) {

								accountInfo.saveAccountInfo();

								mAccountInfo = new AccountInfo();

								showToast(getString(R.string.modify_success));
								finish();
							}
							else {
								handleStatus(status);
							}

						}
						catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}

						// Runs after every parsed or unparsed response, including after finish has
						// been called.
						sureBtn.setEnabled(true);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=mdMember=onFailure====");

						sureBtn.setEnabled(true);
						surePb.setVisibility(View.INVISIBLE);
						showToast(getString(R.string.modify_fail));
					}

				});

	}

	/**
	 * Downloads the head image and saves it under /Watch only when the card exists, has space and
	 * is writable. The image is decoded and shown whether or not saving worked.
	 */
	public void downloadHeadImage(final String headPath) {
		HealthDayLog.i(TAG, "downloadHeadImage===post==url====="+headPath);

		HttpUtil.get(headPath, new BinaryHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");

						if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
							File sampleDir = Environment.getExternalStorageDirectory();
							if (sampleDir.canWrite()) {
								File sampleDir1 = new File(sampleDir.getAbsolutePath()
										+ "/Watch");
								if (!sampleDir1.exists()) {
									sampleDir1.mkdirs();
								}
								// The name keeps its leading slash. For example, ".../a/b.jpg"
								// gives "/b.jpg", which File resolves to b.jpg inside /Watch.
								String headName = headPath.substring(headPath.lastIndexOf("/"));
								File fileHeadImg = new File(sampleDir1.getAbsolutePath(),headName);
								FileOutputStream oStream = null;
								try {
									oStream = new FileOutputStream(fileHeadImg);
									oStream.write(binaryData);
									oStream.flush();
								}
								catch (Exception e) {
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

						Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData,
								0, binaryData.length);
						headImg.setImageBitmap(bitmap);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"+statusCode);
					}

				});

	}

}
