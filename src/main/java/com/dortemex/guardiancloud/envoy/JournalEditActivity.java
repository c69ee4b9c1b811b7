/*
 * Lets the user write a text reply to a journal entry, attach images, and post both as one JSON
 * request. onCreate reads the journal id, device did and reply id from the intent; when the
 * journal id and did are both positive it looks up the member for that did and shows their name
 * instead of the spinner. Images come from a multi-image picker, or from the camera followed by a
 * crop step, and each resulting bitmap becomes an ImgUploadItem placed just before the last child
 * of add_picture_ll. comitJournalComment joins those items' upload paths with the text and posts
 * them to the app server. MyHandler shows a progress dialog only if no reply arrives within 800
 * ms, and dismisses it on success or failure.
 */
package com.dortemex.guardiancloud.envoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.custom.view.ImgUploadItem;
import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟进日志评论
 */
public class JournalEditActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "JournaEditActivity";

    EditText mCommentEt;

    /**
     * Both default to 0 when the extra is absent; they are sent unchanged as "journalid" and
     * "replyid".
     */
    private long mJournalId;
    private long mReplyId;

    Spinner journal_object_sp;

    TextView journal_object_txt;

    /**
     * Device did from the "DEV_DID" extra; it is used as "did" when no member row was found.
     */
    private int mDid;
    /**
     * Open only during the member lookup in onCreate, which closes it; onDestroy closes it again
     * if it was set.
     */
    private Cursor mCursor;
    /**
     * Non-null only when onCreate ran in reply mode and the cursor had a first row.
     */
    MemberBean member=null;

    RelativeLayout mUploadRL;
    ImageView mImageView;
    ImageView mAddImageView;
    LinearLayout  add_picture_ll;

    /**
     * Request codes that onActivityResult uses to tell the camera, picker and crop results apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 相机
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Folder under external storage where the camera is told to write its photo.
     */
    private static final String FILEDIR = "/Watch/";
    private Bitmap bitmap;
    private File tempFile;

    /**
     * Set in onCreate to the android_id setting plus ".JPEG"; every capture uses this one name, so
     * each new photo replaces the last.
     */
    private String phone_file_name = "";

    String android_id="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.journal_edit_layout);

        // The reply id is read under the key "ReplyDd", so the caller must use that exact key.
        mJournalId = getIntent().getLongExtra("JournalId", 0);
        mDid = getIntent().getIntExtra("DEV_DID", 0);
        mReplyId = getIntent().getLongExtra("ReplyDd", 0);

        View view = initActionbar(R.layout.custom_actionbar_layout);

        TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);

        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView mABTextMenu = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
        mABTextMenu.setText(R.string.commit);
        mABTextMenu.setVisibility(View.VISIBLE);

        mABTextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comitJournalComment();
            }
        });

        mCommentEt = (EditText) findViewById(R.id.comment_edit);

        journal_object_sp = (Spinner) findViewById(R.id.journal_object_sp);

        journal_object_txt = (TextView) findViewById(R.id.journal_object_txt);



        // Reply mode needs both ids above 0; otherwise the spinner and the layout's title stay as
        // they are.
        if (mJournalId > 0 && mDid > 0) {
            title.setText(R.string.reply);

            journal_object_sp.setVisibility(View.GONE);
            journal_object_txt.setVisibility(View.VISIBLE);

            mCursor = HealthControl.getInstance().getMembersByDid(mDid);

            if (mCursor != null) {

                // Only the first matching row is used, even if several members share the did.
                if (mCursor.moveToFirst())
                {
                    member = new MemberBean(mCursor);
                    journal_object_txt.setText(member.getName());
                }

                mCursor.close();
            }
        }

        add_picture_ll=(LinearLayout) findViewById(R.id.add_picture_ll);
        mAddImageView = (ImageView) findViewById(R.id.add_img_control);

        mAddImageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                selectDialog();
            }

        });

        android_id=Settings.System.getString(getContentResolver(), "android_id");
        phone_file_name=android_id+".JPEG";
    }


    /**
     * Item index 0 opens the picker; every other index opens the camera, so the order of
     * R.array.wearer_head_img_from decides which is which.
     */
    private void selectDialog()

    {

        AlertDialog.Builder builder = new AlertDialog.Builder(JournalEditActivity.this);

        builder.setTitle(R.string.set_head_image_txt);

        builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener()

        {

            public void onClick(DialogInterface dialog, int which)

            {
                if (which == 0)

                {
                    gallery();

                } else {

                    camera();

                }

            }

        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()

        {

            public void onClick(DialogInterface dialog, int which)

            {
                dialog.cancel();

            }

        });

        builder.create().show();

    }

    /*

    * 从相册获取

    */

    public void gallery()

    {
        // Multi-select with the picker's own camera hidden; the chosen paths come back under
        // PHOTO_REQUEST_GALLERY in the "select_result" list.
        MultiImageSelector selector = MultiImageSelector
                .create(JournalEditActivity.this);
        selector.showCamera(false);

        int mMaxCount = 4;

        // The limit of 4 applies to one pick, so repeated picks can add more than 4 images in
        // total.
        selector.count(mMaxCount);
        selector.multi();

        selector.start(JournalEditActivity.this, PHOTO_REQUEST_GALLERY);

    }

    // 启动手机相机拍摄照片

    public void camera()

    {

        // 激活相机

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件

        if (hasSdcard())

        {
            // mkdir creates only this last folder level and its result is not checked.
            File fileDir=new File(Environment.getExternalStorageDirectory() + FILEDIR);
            if(!fileDir.exists())
            {
                fileDir.mkdir();
            }
            // The output path is set only when storage is mounted; the result handler then reads
            // the photo back from this same path.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {


        // Cancelled or failed results add nothing.
        if (RESULT_OK == resultCode) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {

                List<String> paths = data.getStringArrayListExtra("select_result");
                if (paths != null && paths.size() > 0) {
                    for (int i = 0; i < paths.size(); i++) {

                        // Each picked path is passed to ImageUtil.ratio with 180 by 180 as the
                        // sizes.
                        Bitmap mBitmap=ImageUtil.getInstance().ratio(paths.get(i), 180f, 180f);

                        int childcount = add_picture_ll.getChildCount();
                        // Inserting at childcount - 1 keeps the last child at the end; e.g. with
                        // two images plus that child (3 children), the new item goes in at index
                        // 2.
                        add_picture_ll.addView(new ImgUploadItem(JournalEditActivity.this, mBitmap, add_picture_ll), childcount - 1);
                    }
                }
            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                if (hasSdcard()) {
                    tempFile = new File(Environment.getExternalStorageDirectory()
                            + FILEDIR,
                            phone_file_name);
                    // The photo file written by the camera is handed to the crop step, which adds
                    // the image when it returns.
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(JournalEditActivity.this, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == PHOTO_REQUEST_CUT) {
                try {
                    // Because crop asks for return-data, the cropped bitmap comes back inline
                    // under "data"; any exception is only printed, and no item is added.
                    bitmap = data.getParcelableExtra("data");

                    int childcount = add_picture_ll.getChildCount();
                    add_picture_ll.addView(new ImgUploadItem(JournalEditActivity.this, bitmap, add_picture_ll), childcount - 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param uri 选中的图片
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks for a square (1:1) crop scaled to 180 by 180 and returned in the result intent.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /*

    * 判断sdcard是否被挂载

    */

    private boolean hasSdcard()

    {

        // True only when the external storage state is exactly MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removing pending messages stops a delayed SHOW_PROGRESS_DIALOG from opening a dialog
        // after destroy; releaseDialog then cancels any open one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseDialog();
        }

        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    /**
     * Empty; the clickable views get their own listeners in onCreate.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the request from the text and the image items, then posts it. Progress and result are
     * reported through mHandler and toasts.
     */
    public void comitJournalComment() {
        String comment = mCommentEt.getText().toString();

        int mCount = add_picture_ll.getChildCount();

        StringBuilder sbUrl = new StringBuilder();

        // Stops before the last child, which is not an upload item; every earlier child must be an
        // ImgUploadItem or the cast fails. E.g. 3 children are read at indexes 0 and 1.
        for (int index = 0; index < mCount - 1; index++) {
            ImgUploadItem iui = (ImgUploadItem) add_picture_ll.getChildAt(index);

            String iui_url = iui.mTempUploadPath;

            // Items with a null or empty mTempUploadPath are skipped, so they add no separator.
            if (iui_url != null && iui_url.length() > 0) {
                sbUrl.append(iui_url);
                sbUrl.append("|");
            }
        }

        String mUrl = "";

        // Drops the trailing separator, e.g. "a|b|" becomes "a|b"; with no paths mUrl stays "".
        if (sbUrl.length() > 0)
            mUrl = sbUrl.substring(0, sbUrl.length() - 1);

        // Aborts only when both the text and the URL list are empty; either one alone is enough to
        // send.
        if ((comment == null || comment.length() <= 0) && !(mUrl.length() > 0)) {
            showToast(R.string.commit_not_null);
            return;
        }

        JSONObject json;

        try {

            // getBaseJson(81) supplies the request envelope, and the fields below are nested under
            // its "body" key.
            json = HealthDayApplication.getBaseJson(81);

            JSONObject body = new JSONObject();
            body.put("journalid", mJournalId);
            // member is set only in onCreate, when the member cursor has a row; else the did given.
            body.put("imei", member == null ? "" : member.getImei());
            body.put("did", member == null ? mDid : member.getDid());
            body.put("replyid", mReplyId);//进行评论回复时，为对应回复的ReplyID，未进行回复时，为0
            // The type is always 1 for requests sent from here.
            body.put("type", 1);
            body.put("content", comment);//回复内容
            body.put("url", mUrl);
            json.put("body", body);

            HealthDayLog.i(TAG, "comitJournalComment json=" + json.toString());
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "comitJournalComment=" + e.toString());
            return;
        }

        StringEntity se;
        try {
            se = new StringEntity(json.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "comitJournalComment=" + e.toString());
            return;
        }

        // The dialog is delayed by 800 ms. DIS_PROGRESS_DIALOG removes a still-pending show, so a
        // faster reply never shows a dialog.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);

        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                HealthDayLog.i(TAG, "=comitJournalComment=onSuccess====" + new String(responseBody));

                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);

                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    int status = result.getInt("status");

                    // Status 0 closes the screen. Any other status, or a body that does not parse,
                    // leaves it open with the input kept for another try.
                    if (status == 0) {
                        showToast(R.string.commit_success);
                        finish();
                    } else {
                        showToast(R.string.commit_fail);
                    }
                } catch (JSONException e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.commit_fail);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                HealthDayLog.i(TAG, "=comitJournalComment=onFailure====");

                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);

                // A network failure also dismisses the dialog first, so it never stays up after
                // the request ends.
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Message codes for MyHandler: show, dismiss, and show with custom text.
     */
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DIS_PROGRESS_DIALOG = 2;
    public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;
    public final MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity through a WeakReference so pending messages do not keep it alive; once
     * the reference is cleared, every message is ignored.
     */
    public static class MyHandler extends Handler {
        ProgressDialog dialog = null;

        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Cancels and forgets the dialog so a later show makes a new one.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {

            if (mActivity.get() != null) {

                switch (msg.what) {

                    case SHOW_PROGRESS_DIALOG:
                        // Reuses the existing dialog if one is already open, so repeated shows do
                        // not stack dialogs.
                        if (dialog == null) {
                            dialog = new ProgressDialog(mActivity.get());
                            dialog.setCancelable(true);
                            dialog.setIndeterminate(false);
                            dialog.setMessage("请稍后...");
                        }

                        dialog.show();

                        break;

                    case DIS_PROGRESS_DIALOG:
                        // Clears a show that is still waiting, so the dialog cannot open after the
                        // request has ended.
                        removeMessages(SHOW_PROGRESS_DIALOG);

                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }

                        break;

                    // Shows the dialog with the text under the "MSG_CONTENT" bundle key, creating
                    // the dialog if none exists or updating the current one.
                    case UPDATE_PROGRESS_DIALOG_MSG:// 显示停留的值

                        if (dialog == null) {

                            String msgContent = msg.getData().getString("MSG_CONTENT");

                            dialog = new ProgressDialog(mActivity.get());
                            dialog.setCancelable(true);
                            dialog.setIndeterminate(false);
                            dialog.setMessage(msgContent);

                        } else {

                            String msgContent = msg.getData().getString("MSG_CONTENT");

                            dialog.setMessage(msgContent);

                        }

                        dialog.show();

                        break;
                    default:
                        break;
                }
            }
        }
    }

}
