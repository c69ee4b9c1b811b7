/*
 * Lets the user attach a photo and a text description to a medical record of one device member,
 * either adding a new record or updating an existing one. initData reads the member id, record id,
 * stored image path and description from the launching intent. A record id of zero opens the
 * picture-source dialog at once; otherwise the stored text and image are shown. A picked or
 * captured photo goes through the system crop activity, is decoded from imageUri, saved again as a
 * timestamped JPEG under the external Watch folder and posted to the file server, and the returned
 * URL is kept in mTempUploadPath. The confirm button sends an add or update command carrying that
 * URL and the trimmed description to the app server, and the screen closes when the reply status
 * is 0.
 */
package com.dortemex.guardiancloud.activity;

import android.app.ActionBar;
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the TextWatcher of the description field, so typing new characters turns the
 * confirm button back on.
 */
public class MedicalRecordActivity extends BaseActivity implements TextWatcher {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three results
     * apart by them, so they must stay distinct.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1; // 相机
    private static final int PHOTO_REQUEST_GALLERY = 2;// 图库
    private static final int PHOTO_REQUEST_CUT = 3; // 裁剪

    private static final String TAG = "MedicalRecordActivity";
    /**
     * Folder under the external storage root that holds the camera output, the crop output and the
     * upload JPEG; it carries both slashes because it is appended straight to the storage path
     * string.
     */
    private static final String FILEDIR = "/Watch/";
    
    /**
     * Set only when a camera result arrives, pointing at the file the camera wrote, so that file
     * can be handed to the crop step.
     */
    private File tempFile;

    ImageView mImageView; // 病历图片上传

    EditText descEdit; // 描述内容

    Button sureBtn; // 确定

    private ImageView mBtnBack;

    private ProgressBar uploadingPb;
    private Bitmap bitmap;
    private ProgressBar surePb;
    /**
     * Set to true after an upload is answered with a file URL and never cleared;
     * handleMedicalRecord accepts an empty description only while it is true.
     */
    private boolean mHasUploadImg;

    /**
     * File name inside FILEDIR; it starts as android_id + ".JPEG" and each upload replaces it with
     * a timestamped name, so later camera shots write to the last upload's name, which the next
     * upload deletes before writing its own file.
     */
    private String phone_file_name = "";

    String accountId = null;
    String accountType = null;
    /**
     * Server URL of the latest successful upload; empty until one succeeds and set to null when
     * the compressed file is missing.
     */
    String mTempUploadPath = "";
    String android_id = "";
    /**
     * Member device id from the intent; zero makes initData finish the activity.
     */
    int memberDid = 0;
    /**
     * Zero means a new record is added; a positive id selects the update command and is sent as
     * caseid.
     */
    long medicalRecordId = 0;
    String medicalRecordPath = null;
    String medicalRecordDesc = null;

    /**
     * Fixed output file for the crop activity; the cropped picture is read back from here, not
     * from the result intent.
     */
    Uri imageUri = Uri.fromFile(new File(
            Environment.getExternalStorageDirectory() + FILEDIR, "tmp.jep"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_record_layout);
    }

    @Override
    protected void initView() {
        // Replaces the action bar content with a custom view holding the title and a back arrow;
        // the home display is switched off so only the custom view shows.
        ActionBar actionBar = getActionBar();
        View view = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.custom_actionbar_title);
        textView.setText(R.string.electronic_medical_record);
        mBtnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        actionBar.setCustomView(view);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER ));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        mImageView = (ImageView) findViewById(R.id.medical_record_img);
        uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);
        descEdit = (EditText) findViewById(R.id.wearer_name_edit);
        sureBtn = (Button) findViewById(R.id.page_input_wearer_btn);
        surePb = (ProgressBar)findViewById(R.id.sure_progressbar);
    }

    @Override
    protected void initData() {
        // The device's Android id gives a per-device prefix for local photo file names.
        android_id = Settings.System.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        phone_file_name = android_id + ".JPEG";
        Intent intent = getIntent();
        if (intent != null) {
            memberDid = intent.getIntExtra("DEV_DID", 0);
            medicalRecordId = intent.getLongExtra("MEDICALRECORD_ID", 0);
            medicalRecordPath = intent.getStringExtra("MEDICALRECORD_PATH");
            medicalRecordDesc = intent.getStringExtra("MEDICALRECORD_DESC");
        }
        // Without a member id the activity closes and nothing is loaded.
        if (memberDid == 0) {
            finish();
        }
        else {
            // A new record asks for a picture right away; an existing one is prefilled with its
            // trimmed description and its image.
            if (medicalRecordId == 0) {
                selectDialog();
            }
            else {
                if (medicalRecordDesc != null) {
                    descEdit.setText(medicalRecordDesc.trim());
                }
                if (medicalRecordPath != null && medicalRecordPath.length() > 0) {
                    showImg(medicalRecordPath, mImageView);
                }

            }
        }
    }

    @Override
    protected void initListener() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出选择框
                selectDialog();
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before validation; if handleMedicalRecord rejects the input, the button
                // stays off until new text is typed or the activity resumes.
                sureBtn.setEnabled(false);
                handleMedicalRecord(medicalRecordId);
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each insertion into the description calls onTextChanged below.
        descEdit.addTextChangedListener(this);

    }

    /**
     * 载入图片：本地已有则读取本地文件，否则从网络加载
     * 
     * @param urlPath
     * @param imageView
     */
    private void showImg(String urlPath, ImageView imageView) {
        // The local copy is looked up by the part of the URL from the last slash on, so
        // ".../case/abc.jpg" gives "/abc.jpg" and the file Watch/abc.jpg under external storage.
        if (urlPath != null && urlPath.length() > 0) {
            String fileimgName = urlPath.substring(urlPath.lastIndexOf("/"));
            if (fileimgName != null) {
                File fileImg = new File(Environment.getExternalStorageDirectory() + "/Watch", fileimgName);
                if (fileImg.exists()) {
                    // When a local file exists but cannot be decoded, nothing is shown and the
                    // network is not tried.
                    Bitmap bm = Util.getLoacalBitmap(fileImg.getPath());
                    if (bm != null) {
                        imageView.setImageBitmap(bm);
                    }
                }
                else {
                    ImageUtil.getInstance().loadImage(this, urlPath, imageView);
                }
            }

        }
    }

    private void selectDialog() {
        HealthDayLog.e(TAG, "selectDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.electronic_medical_record);
        // Item index 0 opens the gallery and any other index opens the camera; the labels come
        // from the array resource.
        builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 从哪里选择图片
                if (which == 0) {
                    gallery();
                }
                else {
                    camera();
                }
                dialog.dismiss();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create().show();
    }

    /*
     * 从相册获取照片
     */
    public void gallery() {
        // ACTION_PICK with an image type returns the chosen picture's URI in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /*
     * 从拍照获取照片
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
            if (!fileDir.exists()) {
                // mkdir creates only the last folder level, so the storage root must already
                // exist.
                fileDir.mkdir();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileDir.getPath(),
                    phone_file_name)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 点响应调用相机拍照时
        // resultCode : 0 -1;
        // 点取消 resultCode: 0;
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
            }
            else if (requestCode == PHOTO_REQUEST_CAMERA) {
                if (hasSdcard()) {
                    // Rebuilt from the same phone_file_name that camera() gave as output, so that
                    // name must not change between the two calls.
                    tempFile = new File(Environment.getExternalStorageDirectory() + FILEDIR,
                            phone_file_name);
                    
                    crop(Uri.fromFile(tempFile));
                }
                else {
                    showToast(R.string.sdcard_not_exist_or_space_available);
                }
            }
            else  {
                try {
                    // Any exception from decoding or uploading, file and network setup errors
                    // included, is only printed here.
                    if (requestCode == PHOTO_REQUEST_CUT && imageUri!=null) {
                        // 上传裁剪后的图片
                        bitmap = decodeUriAsBitmap(imageUri);
                        if(bitmap!=null){
                        uploadFile(bitmap);
                        }else{
                            showToast(R.string.pic_cut_failed);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /*
     * 剪切图片
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop extras ask for a square 1:1 box and a 180 by 180 JPEG with face detection off.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别功能

        // The folder is made because the crop activity writes its result into FILEDIR through
        // imageUri.
        File cropDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
        if (!cropDir.exists()) {
            cropDir.mkdir();
        }
        
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
        // 结果写入 imageUri，不通过 data 返回
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Opens the URI through the content resolver and decodes it; returns null when the file is
     * missing or BitmapFactory cannot decode it, and the stream is closed in either case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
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
    /**
     * True only for MEDIA_MOUNTED; any other state, read-only included, counts as no card.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        else {
            return false;
        }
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
        // Re-enabled on every return to the screen, including the return from the camera, gallery
        // and crop activities, and the account id and type are read again from preferences.
        sureBtn.setEnabled(true);
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    
    /**
     * Deletes the file under the current phone_file_name, writes the bitmap as a new JPEG named
     * android_id, underscore, current milliseconds, and posts its raw bytes; for example
     * android_id "a1b2" at 1234 ms gives "a1b2_1234.JPEG".
     */
    public void uploadFile(final Bitmap bitmap) throws Exception {
        HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());
        File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        // 删除旧文件，以 android_id 和时间戳重新生成文件名
        File file = new File(fileDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + file.getPath());
        if(file.exists()){
            file.delete();
        }
        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
        
        File compress_pic = new File(fileDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + compress_pic.getPath());
        // compress writes the whole JPEG at quality 100 into the stream; a flush error is rethrown
        // after the finally block closes the stream.
        FileOutputStream out = new FileOutputStream(compress_pic);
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

        // Uploads only a file that exists and is not empty; the query carries the uid and token
        // from preferences and the file length in bytes.
        if (compress_pic.exists() && compress_pic.length() > 0) {
            int uid = Util.getPrefKeyValue("use_uid", 0);
            String token = Util.getPrefKeyValue("use_token", "");
            FileEntity fileEntity = new FileEntity(compress_pic, "application/octet-stream");
            String useUrl = Util.URI_FILE_SERVER + "?type=1" + "&id=" + uid
                    + "&token=" + token + "&filetype=8" + "&filesize=" + compress_pic.length();
            
            // Shown for the length of the request; both onSuccess and onFailure hide it again.
            uploadingPb.setVisibility(View.VISIBLE);
            HealthDayLog.i("uploadFile", " ==useUrl=====" + Util.URI_FILE_SERVER);
            HttpUtil.post(this, useUrl, fileEntity, "application/octet-stream",new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    uploadingPb.setVisibility(View.INVISIBLE);
                    try {
                        String responseMsg = new String(responseBody);
                        JSONObject response = new JSONObject(responseMsg);
                        HealthDayLog.i(TAG, "uploadFile=" + responseMsg);
                        int resultState = response.getInt("status");
                        // Success needs status 0 and a fileurl in the body; only then is the
                        // preview replaced by the uploaded bitmap and the URL kept for the confirm
                        // request.
                        if (resultState == 0) {
                            JSONObject body = response.getJSONObject("body");
                            if (body.has("fileurl")) {
                                mHasUploadImg = true;
                                showToast(R.string.upload_successfully);
                                mTempUploadPath = body.getString("fileurl");
                                mImageView.setImageBitmap(bitmap);
                            } else {
                                showToast(R.string.upload_failure);
                            }
                        }
                        else {
                            showToast(R.string.upload_failure);
                        }
                    }
                    catch (Exception e) {
                        HealthDayLog.e(TAG, e.toString());
                        showToast(getString(R.string.data_parsing_exception));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showToast(R.string.upload_failure);
                    // A failed upload keeps the URL of the last successful upload, which matches
                    // the preview that is still shown.
                    uploadingPb.setVisibility(View.INVISIBLE);
                }
                
                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Progress is only logged; no progress value is shown in the UI.
                    HealthDayLog.i("Progress>>>>>", bytesWritten + " / " + totalSize);
                }
                
                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        }
        else {
            // Clearing the URL means a new record sent next would carry a null caseurl.
            showToast(R.string.file_not_found);
            mTempUploadPath = null;
        }
    }

    /**
     * Builds the add or update command and posts it; an empty trimmed description is accepted only
     * after an upload has succeeded.
     */
    private void handleMedicalRecord(final long caseid) {
        final String desc = descEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(desc) && !mHasUploadImg) {
            showToast("请添加描述内容或者更换病历");
        }
        else {
            JSONObject parameter = null;
            String jsonData;
            try {
                // kAppUpdateDevUserCaseReq：修改病历，kAppAddDevUserCaseReq：添加病历
                if (caseid > 0) {
                    parameter = HealthDayApplication.getBaseJson(Constants.CMD.kAppUpdateDevUserCaseReq);
                }
                else {
                    parameter = HealthDayApplication.getBaseJson(Constants.CMD.kAppAddDevUserCaseReq);
                }

                JSONObject body = new JSONObject();
                body.put("did", memberDid);
                // For an update a fresh upload URL replaces the stored path, otherwise the stored
                // path is sent again; with stored path "a" and mTempUploadPath "" the caseurl
                // stays "a".
                if (caseid > 0) {
                    if (mTempUploadPath != null && mTempUploadPath.length() > 0) {
                        medicalRecordPath = mTempUploadPath;
                    }
                    body.put("caseurl", medicalRecordPath);
                    body.put("caseid", caseid);
                }
                else {
                    // A new record sends mTempUploadPath as it stands, empty or null when nothing
                    // was uploaded.
                    body.put("caseurl", mTempUploadPath);
                }
                body.put("remark", desc);
                parameter.put("body", body);
                jsonData = parameter.toString();
                HealthDayLog.i(TAG, "handleMedicalRecord jsonData=" + jsonData);
            }
            catch (JSONException e) {
                HealthDayLog.e(TAG, e.toString());
                return;
            }

            StringEntity se;
            try {
                // The JSON text is sent as a UTF-8 body with the application/json content type.
                se = new StringEntity(jsonData, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                HealthDayLog.e(TAG, e.toString());
                return;
            }

            // The spinner is shown and the button disabled for the length of the request; both
            // callbacks restore them.
            sureBtn.setEnabled(false);
            surePb.setVisibility(View.VISIBLE);
            HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            surePb.setVisibility(View.INVISIBLE);
                            sureBtn.setEnabled(true);
                            try {
                                String responseMsg = new String(responseBody);
                                JSONObject response = new JSONObject(responseMsg);
                                HealthDayLog.i(TAG, "handleMedicalRecord=success=" + responseMsg);
                                int resultState = response.getInt("status");
                                // Status 0 shows the add or modify message and closes the screen;
                                // any other status shows the failure message and is handed to
                                // handleStatus.
                                if (resultState == 0) {
                                    if (caseid > 0) {
                                        showToast(R.string.modify_success);
                                    }
                                    else {
                                        showToast(R.string.add_success);
                                    }

                                    finish();

                                }
                                else {
                                    if (caseid > 0) {
                                        showToast(R.string.modify_fail);
                                    }
                                    else {
                                        showToast(R.string.add_fail);
                                    }
                                    handleStatus(resultState);
                                }
                            }
                            catch (Exception e) {
                                HealthDayLog.e(TAG, e.toString());
                                showToast(getString(R.string.data_parsing_exception));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Network failures keep the screen open so the user can press confirm
                            // again.
                            HealthDayLog.i(TAG, "=handleMedicalRecord=onFailure====" + error.toString());
                            surePb.setVisibility(View.INVISIBLE);
                            sureBtn.setEnabled(true);
                            // 展示错误信息给用户
                            showToast(R.string.network_connect_error_txt);
                        }
                    });

        }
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

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters inserted, so deletions alone do not re-enable the
        // confirm button.
        if (count > 0) {
            sureBtn.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
