/*
 * Edits four speed-dial contacts for a watch, each a phone number, a nickname and a head image,
 * and sends them to the app server. updateSdSummary fills the fields from mWSettings once the
 * fragment is attached, and the delete buttons clear one slot. Tapping a head image stores it in
 * currentHead, then runs a chain of activity results: gallery or camera, then the crop activity
 * writing to imageUri, then decoding and uploading the file, whose returned URL goes into the
 * matching headUrl field. The save button turns the edit fields and headUrl fields into a JSON
 * settings request and reports its progress through mHandler.
 */
package com.dortemex.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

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
 * The fragment itself listens only to the four delete buttons. Head images use
 * HeadImageClickListener and the save button uses its own anonymous listener.
 */
public class SdT9sSettingsFragment extends BaseFragment implements OnClickListener {

    private static final String TAG = "DataFragment";

    /**
     * Fields sharing a digit form one speed-dial slot. For example, et_phone2, et_name2, iv_head2
     * and headUrl2 become sdnum2, sdname2 and sdpic2 in the save request.
     */
    private EditText et_phone1, et_phone2, et_phone3, et_phone4;

    private EditText et_name1, et_name2, et_name3, et_name4;
    private ImageView iv_head1, iv_head2, iv_head3, iv_head4;
    private View iv_del_1, iv_del_2, iv_del_3, iv_del_4;

    /**
     * Remote image URL for each slot. It is filled from mWSettings, replaced by a successful
     * upload, and set to null by the slot's delete button. A null value leaves the sdpicN key out
     * of the request, because JSONObject.put with a null value removes the key.
     */
    private String headUrl1;
    private String headUrl2;
    private String headUrl3;
    private String headUrl4;

    private Button btn_save;
    /**
     * Directory under external storage that holds the camera output, the crop output and the JPEG
     * written for upload.
     */
    private final static String FILEDIR = "/Watch/";
    /**
     * Fixed file that the crop activity writes to and that onActivityResult reads back. Each crop
     * overwrites it, so only the latest crop is ever available.
     */
    Uri imageUri = Uri.fromFile(new File(Environment
            .getExternalStorageDirectory() + FILEDIR, "tmp.jep"));
    /**
     * Request codes that tell onActivityResult which step of the gallery/camera, crop, upload
     * chain has just returned.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Set only when a camera result arrives; points at the photo that is handed to crop.
     */
    private File tempFile;

    private Bitmap bitmap;
    /**
     * Head view that was tapped last. The upload response compares against it to decide which
     * headUrl to set, so tapping another head before a response arrives sends the URL to the newer
     * slot.
     */
    private ImageView currentHead;
    /**
     * Stays null when the no-argument constructor is used. It must be set through the other
     * constructor or updateWSetting before onActivityCreated or a save tap, as both read from it.
     */
    WSettings mWSettings = null;
    String android_id = "";
    /**
     * Starts as "<android_id>.JPEG", the name the camera writes to. uploadFile deletes the file at
     * the current name and switches to a timestamped name, so with android_id "abc" the name goes
     * from "abc.JPEG" to "abc_<millis>.JPEG". Later camera shots then use that newer name.
     */
    private String phone_file_name = "";
    /**
     * Holds the outcome of the last upload: empty after a failure, null when no file was found,
     * otherwise the value set in the success callback.
     */
    String mTempUploadPath = "";

    /**
     * Leaves mWSettings null until updateWSetting supplies settings.
     */
    public SdT9sSettingsFragment() {

    }

    /**
     * The framework recreates fragments through the no-argument constructor, so settings passed
     * here are not restored after such a recreation.
     */
    @SuppressLint("ValidFragment")
    public SdT9sSettingsFragment(WSettings settings) {
        mWSettings = settings;

    }

    /**
     * Only binds views, wires listeners, builds the file name and creates mHandler. Filling the
     * fields is left to onActivityCreated, which runs once this view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_speed_dial_t9s, container, false);

        iv_head1 = (ImageView) contentView.findViewById(R.id.iv_head1);
        iv_head2 = (ImageView) contentView.findViewById(R.id.iv_head2);
        iv_head3 = (ImageView) contentView.findViewById(R.id.iv_head3);
        iv_head4 = (ImageView) contentView.findViewById(R.id.iv_head4);

        et_name1 = (EditText) contentView.findViewById(R.id.et_name1);
        et_name2 = (EditText) contentView.findViewById(R.id.et_name2);
        et_name3 = (EditText) contentView.findViewById(R.id.et_name3);
        et_name4 = (EditText) contentView.findViewById(R.id.et_name4);

        et_phone1 = (EditText) contentView.findViewById(R.id.et_phone1);
        et_phone2 = (EditText) contentView.findViewById(R.id.et_phone2);
        et_phone3 = (EditText) contentView.findViewById(R.id.et_phone3);
        et_phone4 = (EditText) contentView.findViewById(R.id.et_phone4);

        iv_del_1 = contentView.findViewById(R.id.iv_del_1);
        iv_del_2 = contentView.findViewById(R.id.iv_del_2);
        iv_del_3 = contentView.findViewById(R.id.iv_del_3);
        iv_del_4 = contentView.findViewById(R.id.iv_del_4);



        iv_del_1.setOnClickListener(this);
        iv_del_2.setOnClickListener(this);
        iv_del_3.setOnClickListener(this);
        iv_del_4.setOnClickListener(this);

        // Each head gets its own listener instance, but all of them write to the one shared
        // currentHead field.
        iv_head1.setOnClickListener(new HeadImageClickListener());
        iv_head2.setOnClickListener(new HeadImageClickListener());
        iv_head3.setOnClickListener(new HeadImageClickListener());
        iv_head4.setOnClickListener(new HeadImageClickListener());

        btn_save = (Button) contentView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The device id sent with the request comes from the current mWSettings, not from
                // any field on screen.
                setUpSpeedDial(mWSettings.getDid());
            }
        });

        // The id is used only to build the names of the local image files.
        android_id = Settings.System.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Extension here is ".JPEG", while the crop output file name is fixed separately in
        // imageUri.
        phone_file_name = android_id + ".JPEG";

        // setUpSpeedDial posts progress messages to this handler, so it must exist before the
        // first save tap.
        mHandler = new MyHandler(getActivity());

        return contentView;
    }

    /**
     * Clearing a slot resets its image to the default, nulls its URL and empties both text fields.
     * Nothing reaches the server until save is pressed.
     */
    @Override
    public void onClick(View v) {
          int vid = v.getId();
        if (vid == R.id.iv_del_1) {
            iv_head1.setImageResource(R.drawable.default_man_img);
            headUrl1 = null;

            et_name1.setText("");
            et_phone1.setText("");

        } else if (vid == R.id.iv_del_2) {
            iv_head2.setImageResource(R.drawable.default_man_img);
            headUrl2 = null;

            et_name2.setText("");
            et_phone2.setText("");
        } else if (vid == R.id.iv_del_3) {
            iv_head3.setImageResource(R.drawable.default_man_img);
            headUrl3 = null;

            et_name3.setText("");
            et_phone3.setText("");

        } else if (vid == R.id.iv_del_4) {
            iv_head4.setImageResource(R.drawable.default_man_img);
            headUrl4 = null;

            et_name4.setText("");
            et_phone4.setText("");

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");

    }


    /**
     * By this point the fields from onCreateView exist, so the summary can be written into them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateSdSummary();
    }



    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    /**
     * Stores the new settings even when the fragment is not attached. In that case the refresh is
     * skipped and onActivityCreated fills the fields later.
     */
    public void updateWSetting(WSettings settings) {
        this.mWSettings = settings;
        updateSdSummary();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
    }

    /**
     * The isAdded guard keeps getActivity and the views from being used while detached. A null or
     * empty head URL leaves the current image as it is, rather than resetting it to the default.
     */
    private void updateSdSummary() {
        if (this.isAdded()) {// make sure already attached

            HealthDayLog.d(TAG, "-->updateSdSummary");
            String phone1 = mWSettings.getSdNum1();
            String phone2 = mWSettings.getSdNum2();
            String phone3 = mWSettings.getSdNum3();
            String phone4 = mWSettings.getSdNum4();

            et_phone1.setText(phone1);
            et_phone2.setText(phone2);
            et_phone3.setText(phone3);
            et_phone4.setText(phone4);

            et_name1.setText(mWSettings.getNickname1());
            et_name2.setText(mWSettings.getNickname2());
            et_name3.setText(mWSettings.getNickname3());
            et_name4.setText(mWSettings.getNickname4());

            headUrl1 = mWSettings.getHead1();
            headUrl2 = mWSettings.getHead2();

            headUrl3 = mWSettings.getHead3();
            headUrl4 = mWSettings.getHead4();


            if (headUrl1 != null && !"".equals(headUrl1)) {
                Picasso.with(getActivity()).load(headUrl1)
                        .into(iv_head1);
            }
            if (headUrl2 != null && !"".equals(headUrl2)) {
                Picasso.with(getActivity()).load(headUrl2)
                        .into(iv_head2);
            }
            if (headUrl3 != null && !"".equals(headUrl3)) {
                Picasso.with(getActivity()).load(headUrl3)
                        .into(iv_head3);
            }
            if (headUrl4 != null && !"".equals(headUrl4)) {
                Picasso.with(getActivity()).load(headUrl4)
                        .into(iv_head4);
            }

        }

    }

    /**
     * Opens a chooser dialog offering gallery or camera for the tapped head.
     */
    private class HeadImageClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Recorded before the dialog opens, because the later upload callback relies on it to
            // find the slot.
            currentHead = (ImageView) v;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.set_head_image_txt);// Title
            builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 of the item array is treated as the gallery; any other index starts
                    // the camera.
                    if (which == 0) {// gallery
                        gallery();
                    } else {
                        camera();// camera
                    }
                }

            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();// cancel the dialog
                }

            });
            // create dialog and show
            Dialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * The picked image's URI comes back as the intent data under PHOTO_REQUEST_GALLERY and is
     * passed straight to crop.
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * With storage mounted, the camera is asked to write the full image to
     * FILEDIR/phone_file_name, and mkdir creates only the last directory level. Without storage,
     * no output path is given, and the result branch then shows the missing-storage toast.
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {
            File dir = new File(Environment.getExternalStorageDirectory()
                    + FILEDIR);
            if (!dir.exists()) {
                dir.mkdir();
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(dir.getPath(), phone_file_name)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);// take photo
    }

    /**
     * Any result other than RESULT_OK, such as a cancel, ends the chain without changes.
     * Exceptions raised while decoding or uploading the crop are caught and printed here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                if (data != null) {
                    // get gallery pic.data path
                    Uri uri = data.getData();
                    crop(uri);
                }
            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                // Rebuilds the same path that camera() wrote to. phone_file_name changes only
                // inside uploadFile, which runs after cropping, so the two paths match.
                if (hasSdcard()) {
                    tempFile = new File(Environment
                            .getExternalStorageDirectory() + FILEDIR,
                            phone_file_name);
                    crop(Uri.fromFile(tempFile));
                } else {
                    showToast(R.string.sdcard_not_exist_or_space_available);
                }
            } else {
                try {
                    if (requestCode == PHOTO_REQUEST_CUT) {
                        if (imageUri != null) {
                            // The bitmap is read from imageUri instead of the result intent,
                            // because crop asked for return-data false.
                            bitmap = decodeUriAsBitmap(imageUri);
                            if (bitmap != null) {
                                uploadFile(bitmap);
                            } else {
                                showToast(R.string.pic_cut_failed);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap to a new timestamped JPEG and posts its raw bytes to the file server. It
     * throws if the output stream cannot be opened, and onActivityResult catches that.
     */
    public void uploadFile(final Bitmap bitmap) throws Exception {
        HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());

        File dir = new File(Environment.getExternalStorageDirectory()
                + FILEDIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File dirFile = new File(dir.getPath(),
                phone_file_name);

        HealthDayLog.i("uploadFile", " ====call===" + dirFile.getPath());
        // Removes the file at the old name, which may be the camera photo that was just cropped,
        // before the name changes.
        if (dirFile.exists()) {
            dirFile.delete();
        }

        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
        File myCaptureFile = new File(dir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + myCaptureFile.getPath());
        FileOutputStream bos = new FileOutputStream(myCaptureFile);
        // Quality 100 keeps the JPEG at maximum quality; the 180x180 crop keeps the file small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        try {
            bos.flush();
            bos.close();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        }

        HealthDayLog.i("uploadFile", " compress>>>>> OK");

        // Only a non-empty file is uploaded. Otherwise the file_not_found toast is shown and no
        // request is made.
        if (myCaptureFile.exists() && myCaptureFile.length() > 0) {
            // Missing preferences default to uid 0 and an empty token, and both are still sent.
            int uid = Util.getPrefKeyValue("use_uid", 0);
            String token = Util.getPrefKeyValue("use_token", "");

            FileEntity fileEntity = new FileEntity(myCaptureFile, "application/octet-stream");
            // filesize is the byte length of the file just written, so it matches the body of the
            // FileEntity.
            String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + uid + "&token=" + token + "&filetype=2&filesize=" + myCaptureFile.length();

            // the token is left out of the log
            HealthDayLog.i("uploadFile", " ==useUrl=====" + Util.URI_FILE_SERVER + "?type=1&id=" + uid + "&filetype=2&filesize=" + myCaptureFile.length());
            HttpUtil.post(getActivity(), useUrl, fileEntity, "application/octet-stream",
                    new AsyncHttpResponseHandler() {
                        /**
                         * Fired when a request returns successfully,
                         * override to handle in your own code
                         *
                         * @param statusCode http response status line
                         * @param headers    response headers if any
                         * @param responseBody     raw binary response data
                         */
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                String result = new String(responseBody);
                                JSONObject jsObject = new JSONObject(result);
                                HealthDayLog.i(TAG, "uploadFile=" + result);
                                int status = jsObject.getInt("status");
                                // Success needs status 0 and a fileurl in body. A missing fileurl
                                // is treated as a failure even when status is 0.
                                if (status == 0) {
                                    JSONObject bodyObject = jsObject.getJSONObject("body");
                                    if (bodyObject.has("fileurl")) {
                                        showToast(R.string.upload_successfully);
                                        mTempUploadPath = bodyObject.getString("fileurl");
                                        // These are reference comparisons against the tapped view,
                                        // so exactly one headUrl field changes.
                                        if (currentHead == iv_head1) {
                                            headUrl1 = mTempUploadPath;
                                        }
                                        if (currentHead == iv_head2) {
                                            headUrl2 = mTempUploadPath;
                                        }

                                        if (currentHead == iv_head3) {
                                            headUrl3 = mTempUploadPath;
                                        }
                                        if (currentHead == iv_head4) {
                                            headUrl4 = mTempUploadPath;
                                        }

                                        mTempUploadPath = result;
                                        // Shows the local bitmap right away instead of loading the
                                        // returned URL.
                                        currentHead.setImageBitmap(bitmap);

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
                                showToast(R.string.data_parsing_exception);
                            }
                        }

                        /**
                         * Fired when a request fails,
                         * override to handle in your own code
                         *
                         * @param statusCode http response status line
                         * @param headers    response headers if any
                         * @param responseBody     raw binary response data
                         * @param error      throwable describing the way request failed
                         */
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {

                            showToast(R.string.upload_failure);
                            mTempUploadPath = "";

                        }


                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            // Integer cast truncates: 1023 of 2048 bytes gives 49.95, which
                            // becomes 49.
                            int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                            HealthDayLog.i("Progress>>>>>", bytesWritten + " / "
                                    + totalSize);
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            // called when request is retries
                            super.onRetry(retryNo);
                        }
                    });
        } else {
            // Null marks "no file", unlike the empty string the network failure paths use.
            showToast(R.string.file_not_found);
            mTempUploadPath = null;

        }
    }

    /**
     * Reads all eight edit fields and the four headUrl fields, then builds a request shaped as
     * body → did, cmd, speed_dial → sdnumN/sdnameN/sdpicN. It posts the request as UTF-8 JSON to
     * the app server.
     */
    private void setUpSpeedDial(int did) {
        String jsonData;

        String num1 = et_phone1.getText().toString();
        String name1 = et_name1.getText().toString();

        String num2 = et_phone2.getText().toString();
        String name2 = et_name2.getText().toString();

        String num3 = et_phone3.getText().toString();
        String name3 = et_name3.getText().toString();

        String num4 = et_phone4.getText().toString();
        String name4 = et_name4.getText().toString();

        try {
            // The outer request comes from HealthDayApplication with the app-settings command, and
            // this method adds only "body".
            JSONObject jsRoot = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
            JSONObject jsBody = new JSONObject();
            jsBody.put("did", did);
            jsBody.put("cmd", Constants.SETTINGS_CMD_SD);
            JSONObject jsContent = new JSONObject();
            jsContent.put("sdnum1", num1);
            jsContent.put("sdname1", name1);
            jsContent.put("sdpic1", headUrl1);


            jsContent.put("sdnum2", num2);
            jsContent.put("sdname2", name2);
            jsContent.put("sdpic2", headUrl2);

            jsContent.put("sdnum3", num3);
            jsContent.put("sdname3", name3);
            jsContent.put("sdpic3", headUrl3);

            jsContent.put("sdnum4", num4);
            jsContent.put("sdname4", name4);
            jsContent.put("sdpic4", headUrl4);

            jsBody.put("speed_dial", jsContent);
            jsRoot.put("body", jsBody);
            jsonData = jsRoot.toString();
            HealthDayLog.i(TAG, "setUpSpeedDial jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity se;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // The string is resolved now, while the fragment is attached, because the callback may run
        // later.
        final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);

        // Message 1 is queued 800 ms after this call. Whatever the outcome, a later message 2 or 3
        // follows.
        mHandler.sendEmptyMessageDelayed(1, 800);

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody);
                            JSONObject jsObject = new JSONObject(result);
                            HealthDayLog.i(TAG, "setUpSpeedDial=" + result);
                            int status = jsObject.getInt("status");

                            if (status == 0) { // success,请求手表端，请等待

                                // The text shown is passed in the message's Bundle under the
                                // MSG_CONTENT key.
                                Message msgDone = mHandler.obtainMessage(3);
                                Bundle data = new Bundle();
                                data.putString("MSG_CONTENT", sendingWatchStr);
                                msgDone.setData(data);
                                mHandler.sendMessage(msgDone);
                            } else if (status == 12) {
                                mHandler.sendEmptyMessage(2);
                                updateSdSummary();
                                showToast(R.string.watch_not_online);

                            } else {
                                // Any other non-zero status is shown as a failure and also passed
                                // to handleStatus.
                                mHandler.sendEmptyMessage(2);
                                updateSdSummary();
                                showToast(R.string.set_fail);
                                handleStatus(status);
                            }

                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.data_parsing_exception);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // A network or HTTP failure sends message 2 without refilling the fields.
                        HealthDayLog.i(TAG, "=mdMember=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        showToast(R.string.set_fail);
                    }

                });
    }

    /**
     * Asks a crop activity for a square 180x180 JPEG written to imageUri. Because return-data is
     * false, the result has to be read back from that file.
     */
    private void crop(Uri uri) {
        // 剪裁图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        File dir = new File(Environment.getExternalStorageDirectory()
                + FILEDIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Returns null when the URI cannot be opened, and also when BitmapFactory cannot decode the
     * stream. The stream is closed in finally in both cases.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            InputStream in = getActivity()
                    .getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * True only for MEDIA_MOUNTED, so storage that is mounted read-only counts as absent.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
