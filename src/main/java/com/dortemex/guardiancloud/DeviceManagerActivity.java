/*
 * Lists the devices stored as member rows in the local health database and lets the user bind a
 * new one, edit a wearer's info, open a device's settings or delete it. onCreate builds a custom
 * action bar, opens a members cursor from HealthControl and hands it to TaskCursorAdapter. The
 * adapter's bindView wires each row's buttons to the inner listener classes, passing row data
 * through view tags. onResume re-reads the current wearer from HealthDayService and rebinds the
 * rows so that wearer is highlighted. A delete goes from the row button through a confirm dialog
 * to doDeleteDevice, which removes the local member row only after the server answers status 0.
 */
package com.dortemex.guardiancloud;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.activity.StartBindActivity;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "DeviceManagerActivity";

    private static final int MENU_ADD = Menu.FIRST;
    private static final int MENU_SWITCH = Menu.FIRST + 1;

    /**
     * Id handled by onCreateDialog below; no other dialog id is built there.
     */
    static final int DELETE_USER_WARN_DIALOG_ID = 1;

    HealthDayService hds = null;
    /**
     * Snapshot of the selected wearer taken in onResume; bindView compares its IMEI with each
     * row's to choose the row colour.
     */
    MemberBean currentUser = null;

    ListView listView;
    String accountId = null;
    String accountType = null;
    String selectUserId = null;
    long switchUserSelectId = -1;

    TaskCursorAdapter cursorAdapter;

    Drawable defaultHead;
    Drawable addHead;

    /**
     * Members cursor opened once in onCreate and shared with the adapter; the activity owns it and
     * closes it in onDestroy.
     */
    private Cursor mCursor;
    /**
     * Inflater used by the adapter's newView; it is assigned in onCreate before the adapter is set
     * on the list.
     */
    private LayoutInflater mFactory;

    /**
     * Builds the warning dialog for DELETE_USER_WARN_DIALOG_ID; any other id falls through and
     * yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            case DELETE_USER_WARN_DIALOG_ID:
                dlg = new AlertDialog.Builder(DeviceManagerActivity.this).setIcon(R.drawable.user_image_h)
                        .setTitle(R.string.user_manager_preference_title)
                        .setMessage(R.string.user_del_warn_tip)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Both listeners have empty bodies; AlertDialog closes itself after
                            // either button, so each button just dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                break;
            default:
                break;
        }

        return dlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        View view = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.custom_actionbar_title);
        tv.setText(R.string.devices_manager_title);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // The action bar's text menu is the entry point for binding another device.
        TextView mABTextMenu = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
		mABTextMenu.setText(R.string.action_add);
		mABTextMenu.setVisibility(View.VISIBLE);
		mABTextMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("DM", true);
				intent.setClass(DeviceManagerActivity.this, StartBindActivity.class);
				startActivity(intent);
			}
		});
        actionBar.setCustomView(view);
        // The second call sets the same view again, this time with layout params that make it fill
        // the bar and centre it.
        actionBar.setCustomView(view, new ActionBar.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Setting DISPLAY_SHOW_CUSTOM as the only option hides the title and home areas, leaving
        // just the custom view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        
        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);
        
        // Message shown by the progress dialog that mHandler builds.
        waitStr = getString(R.string.wait_for_moment);
        defaultHead = getResources().getDrawable(R.drawable.default_man_img);
        addHead = getResources().getDrawable(R.drawable.bind_add_icon);

        hds = HealthDayService.getInstance();

        // The adapter and its click listeners read rows only through this cursor.
        mCursor = HealthControl.getInstance().getMembers();
        listView = (ListView) this.findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        cursorAdapter = new TaskCursorAdapter(this, mCursor);
        listView.setAdapter(cursorAdapter);
        registerForContextMenu(listView);

        // Account id and provider type come from stored preferences and stay null when no value is
        // saved.
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HealthDayLog.d(TAG, "onResume()");

        // Refreshing currentUser on each resume lets the highlight follow a wearer switched on
        // another screen; notifyDataSetChanged rebinds the visible rows with the new value.
        if (hds != null) {
            currentUser = hds.getCurrentUser();
            cursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Only the OK button leads to the server delete; memberBean is final so the anonymous listener
     * can capture it.
     */
    public void showDelDeviceDialog(final MemberBean memberBean) {
        new AlertDialog.Builder(DeviceManagerActivity.this).setIcon(R.drawable.user_image_h)
                .setTitle(R.string.delete_device).setMessage(R.string.delete_device_tip)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        doDeleteDevice(memberBean);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }

    /**
     * Builds the request with the member's did and a fixed numeric userid, then posts it as
     * JSON.
     */
    private void doTransferAdmin(final MemberBean memberBean) {
        String jsonData = null;
        try {
            // getBaseJson supplies the request envelope for the command; the device fields go into
            // a nested "body" object.
            JSONObject obj = HealthDayApplication.getBaseJson(Constants.CMD.kHandleTransferAdmin);
            JSONObject body = new JSONObject();
            body.put("did", memberBean.getDid());
            body.put("userid", 10026);
            obj.put("body", body);
            jsonData = obj.toString();
            HealthDayLog.i(TAG, "doTransferAdmin jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        // Any failure while building the JSON or the entity returns before the progress dialog is
        // shown, so no dialog is left open.
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Dismissing first means the progress dialog closes even when parsing the
                        // reply throws.
                        dismissDialog();
                        try {
                            JSONObject obj = new JSONObject(new String(responseBody));
                            HealthDayLog.i(TAG, "doTransferAdmin onSuccess="
                                    + new String(responseBody));
                            // The status value is read but not acted on; a reply with no integer
                            // status throws and ends in the parsing-error toast.
                            obj.getInt("status");
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, e.toString());
                            showToast(getString(R.string.data_parsing_exception));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.e(TAG, error.toString());
                        showToast(getString(R.string.network_connect_error_txt));
                        dismissDialog();
                    }
                });
    }

    /**
     * Sends the request with this member's did and an empty userid. The local members table is
     * updated only when the server reports status 0.
     */
    private void doDeleteDevice(final MemberBean memberBean) {
        String jsonData = null;
        try {
            // Same envelope-plus-body shape as doTransferAdmin, but with the debond command.
            JSONObject obj = HealthDayApplication.getBaseJson(Constants.CMD.kAppDebondDeviceReq);
            JSONObject body = new JSONObject();
            body.put("did", memberBean.getDid());
            body.put("userid", "");
            obj.put("body", body);
            jsonData = obj.toString();
            HealthDayLog.i(TAG, "doGetMembers jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissing before parsing keeps the dialog from staying up when the reply is not
                // valid JSON.
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    HealthDayLog.i(TAG, "doGetMembers=" + new String(responseBody));
                    // For example {"status":0} removes the local row and toasts success,
                    // {"status":3} only toasts failure, and a non-JSON body shows the
                    // parsing-error toast.
                    int status = obj.getInt("status");
                    if (status == 0) {
                        successDelDevice(memberBean); //update table members
                        showToast(R.string.delete_success);
                    } else
                        showToast(R.string.delete_fail);
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                // A network failure leaves the local members table unchanged.
                showToast(getString(R.string.network_connect_error_txt));
                dismissDialog();
            }
        });
    }

    /**
     * Removes the local members row keyed by the device's did; doDeleteDevice calls it only after
     * the server confirms with status 0.
     */
    private void successDelDevice(MemberBean memberBean) {
        HealthControl.getInstance().deleteMemberByDid(memberBean.getDid());
    }

    /**
     * Deletes the wearer settings rows stored for this device id.
     */
    private void deleteDevRelateData(int did) {
        HealthControl.getInstance().deleteWSettingsByDevId(did);
    }

    /**
     * Message codes handled by mHandler.
     */
    private static final int SHOW_PROGRESS_DIALOG = 1;
    private static final int DIS_PROGRESS_DIALOG = 2;
    ProgressDialog dialog;
    String waitStr;

    /**
     * Created on the main thread, so these messages run on the UI thread. One ProgressDialog is
     * built lazily and reused for every show; the dismiss case first removes any pending show
     * message, so a queued show cannot reopen the dialog after it was dismissed.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    if (dialog == null) {
                        dialog = new ProgressDialog(DeviceManagerActivity.this);
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(waitStr);
                    }

                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null)
                        dialog.dismiss();
                    break;
            }
        }

    };

    /**
     * The list never registers the activity as its item click listener; row actions come from the
     * per-view listeners set in bindView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
       
    }

    /**
     * Opens the wearer info screen for the IMEI stored in the clicked view's tag; the imei field
     * holds the same value and is only logged.
     */
    class MyOnClickListener implements View.OnClickListener {

        private String imei;

        public void setUserId(String deviceId) {
            imei = deviceId;
        }

        @Override
        public void onClick(View v) {
            String devId = v.getTag().toString();
            HealthDayLog.i("onClick", "====deviceId=====" + devId + "==imei==" + imei);
            Intent intent = new Intent();
            intent.putExtra("IMEI", devId);
            intent.putExtra("JUMPPAGE", "DM");
            intent.setClass(DeviceManagerActivity.this, InputWearerInfoActivity.class);
            startActivity(intent);
        }
    }
    
    class SetOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in bindView; a view without that tag would fail on the
            // cast or unboxing.
            int did = (Integer) v.getTag();
            HealthDayLog.i("onClick", "====did=====" + did);
            Intent intent = new Intent();
            intent.setClass(DeviceManagerActivity.this, DeviceSettingsActivity.class);
            Bundle bundle = new Bundle();
    		intent.putExtra("DEV_DID", did);
    		// The Bundle is empty, so DEV_DID is the only extra the settings screen receives.
    		intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    class DelOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the MemberBean built for this row in bindView, so the dialog acts on the
            // row that was tapped.
            MemberBean memberBean = (MemberBean) v.getTag();
            showDelDeviceDialog(memberBean);
        }
    }
    

    /**
     * CursorAdapter reuses row views and moves the cursor between binds, so each bind creates
     * fresh listeners and stores the row's data in view tags instead of keeping a cursor position.
     */
    class TaskCursorAdapter extends CursorAdapter {
        HealthControl hc = HealthControl.getInstance();

        MyOnClickListener myOnClickListener;

        public TaskCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.device_item_layout);
            TextView mDeviceTxt = (TextView) view.findViewById(R.id.device_img);
            LinearLayout wearerLaout = (LinearLayout) view.findViewById(R.id.wearer_img_layout);
            TextView mWearerNameTxt = (TextView) view.findViewById(R.id.wearer_name);
            TextView mSetTxt = (TextView) view.findViewById(R.id.device_set);
            TextView mDelTxt = (TextView) view.findViewById(R.id.device_delete);
            ImageView imgView = (ImageView) view.findViewById(R.id.wearer_img);

            // Copies the current cursor row into a bean so the listeners keep the data after the
            // cursor moves on.
            MemberBean memberBean = new MemberBean(cursor);
            // Reset to white first, because a recycled row may still be cyan from a previous bind.
            itemLayout.setBackgroundColor(Color.WHITE);
            
            // highlight the row of the currently selected wearer
            if (currentUser != null && currentUser.getImei().equals(memberBean.getImei()))
            	itemLayout.setBackgroundColor(Color.CYAN);

            myOnClickListener = new MyOnClickListener();
            myOnClickListener.setUserId(memberBean.getImei());
            // MyOnClickListener reads the device id back from this tag when the wearer area is
            // tapped.
            wearerLaout.setTag(memberBean.getImei());
            wearerLaout.setOnClickListener(myOnClickListener);
            
            mDeviceTxt.setText(memberBean.getImei());
            // Boxed as Integer so SetOnClickListener's cast succeeds.
            mSetTxt.setTag(Integer.valueOf(memberBean.getDid()));
            mSetTxt.setOnClickListener(new SetOnClickListener());
            // The delete button carries the whole bean, since the confirm dialog and
            // doDeleteDevice need its did.
            mDelTxt.setTag(memberBean);
            mDelTxt.setOnClickListener(new DelOnClickListener());
            mWearerNameTxt.setText(memberBean.getName());

            // Chooses the head picture in this order: a local file with this name under
            // /sdcard/Watch, decoded into a bitmap; the default image if decoding returns null;
            // ImageUtil loading memberBean.getHead() if the file is absent; the default image when
            // there is no name at all.
            String headName = memberBean.getHeadPicName();
            if (headName != null) {
                File fileHeadImg = new File("/sdcard/Watch", headName);
                if (fileHeadImg.exists()) {
                    Bitmap bitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
                    if (bitmap != null)
                        imgView.setImageBitmap(bitmap);
                    else
                        imgView.setImageResource(R.drawable.default_man_img);
                } else {
                    ImageUtil.getInstance().loadImage(DeviceManagerActivity.this, memberBean.getHead(), imgView);
                }
            } else {
                imgView.setImageResource(R.drawable.default_man_img);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflating with the parent but without attaching applies the list's layout params
            // while leaving it to the adapter to add the view.
            final View ret = mFactory.inflate(R.layout.devices_item_layout,
                    parent, false);
            return ret;
        }

    }
}
