/*
 * Shows the contacts stored for one device (mDid) and lets the user add or delete them. Both
 * happen by posting JSON commands to Util.URI_APP_SERVER. On each resume, getPhoneContactList
 * fills mContactList and getMemberSelectList fills mMemberList. showMemberPicker offers the
 * members not yet in the contact list, and its confirm button sends addPhoneContact for the single
 * checked row. A long press on a contact opens a confirmation that sends delChatContact. A second
 * path runs gallery or camera, then crop, then onActivityResult and uploadFile, sending a cropped
 * photo and storing the returned URL against the ImageView held in currentHead.
 */
package com.dortemex.guardiancloud.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.config.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request body carries mDid as "did". The two adapters, the two lists and mLastSelected are
 * the state shared between the list callbacks and the dialogs.
 */
public class WhiteListSettingsFragment extends BaseFragment {

    private static final String TAG = "DataFragment";
    /**
     * The three request codes route onActivityResult: both camera and gallery results go on to
     * crop, whose result comes back as PHOTO_REQUEST_CUT.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Upper bound on contacts: with 3 contacts the add button stays visible, and once a fetch
     * returns 4 or more it is hidden.
     */
    private static final int MAX_SECELT = 4;

    /**
     * Folder under the external storage root used for the camera output, the crop output and the
     * upload copy.
     */
    private static final String FILEDIR = "/Watch/";

    String accountId;


    /**
     * Fixed target the crop activity writes into. onActivityResult decodes this same file after
     * PHOTO_REQUEST_CUT, so both places must name the same Uri.
     */
    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + FILEDIR, "tmp.jep"));
    /**
     * Device id sent as "did" in every request. It stays 0 when the no-argument constructor is
     * used.
     */
    int mDid = 0;

    /**
     * Prefix for photo file names, read in onCreateView.
     */
    String android_id = "";

    private File tempFile;

    /**
     * uploadFile compares these by reference with currentHead to choose which headUrl field
     * receives the uploaded URL.
     */
    private ImageView iv_head1, iv_head2, iv_head3, iv_head4;
    private EditText et_name1, et_name2, et_name3, et_name4;
    private EditText et_phone1, et_phone2, et_phone3, et_phone4;
    private Bitmap bitmap;
    /**
     * Set by HeadImageClickListener before the picker opens. A successful upload shows the new
     * bitmap in this view.
     */
    private ImageView currentHead;

    /**
     * Starts as android_id + ".JPEG" in onCreateView. Each upload replaces it with a timestamped
     * name, and camera() writes to whatever the current value is.
     */
    private String phone_file_name = "";

    private Button btn_add;

    private AlertDialog mDelDialog;

    public WhiteListSettingsFragment() {
    }

    /**
     * Lint flags fragments with non-default constructors. The annotation silences that check so
     * the device id can be passed in directly.
     */
    @SuppressLint("ValidFragment")
    public WhiteListSettingsFragment(int did) {
        mDid = did;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same item_contact_view layout serves the on-screen contact rows, the picker rows and
        // the delete dialog.
        View inflate = inflater.inflate(R.layout.fragment_white_list, container, false);

        mContactlistView = (ListView) inflate.findViewById(R.id.lv_contacts);
        // The adapter keeps a reference to mContactList itself, so later clear/add calls show up
        // after notifyDataSetChanged.
        mContactlistView.setAdapter(mContactAdapter = new MemberListAdapter(mContactList));

        // A long press on a contact opens the delete confirmation for that row.
        mContactlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDelContactDialog(mContactList.get(position));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        btn_add = (Button) inflate.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMemberPicker();
            }
        });

        // Must exist before addPhoneContact or delChatContact run, since both post messages to it.
        mHandler = new MyHandler(getActivity());

        // The device id read here becomes the prefix of every photo file name set just below.
        android_id = Settings.System.getString(getActivity().getContentResolver(), Settings.System.ANDROID_ID);
        accountId = Util.getPrefKeyValue("userid", null);
        phone_file_name = android_id + ".JPEG";

        // Inflated standalone so it can be placed inside the picker dialog. Because that dialog is
        // cached, this one view is reused across openings.
        mMemberlistView = (ListView) View.inflate(getActivity(), R.layout.dialog_select_member_list, null);
        mMemberlistView.setAdapter(mAdapter = new MemberListAdapter(mMemberList));


        // Single selection: tapping a row not yet added clears every check, checks this row and
        // records its index for the confirm button. Taps on rows already added are ignored, so
        // they cannot be chosen.
        mMemberlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mMemberList.get(position).isAdded) {
                    for (SelectUser user : mMemberList) {
                        user.isChecked = false;
                    }
                    mMemberList.get(position).isChecked = true;
                    mAdapter.notifyDataSetChanged();
                    mLastSelected = position;
                }
            }
        });

        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        // Runs on every resume, including the return from camera, gallery or crop, so both lists
        // are fetched again each time.
        super.onResume();

        updateSdSummary();
    }

    /**
     * Starts both fetches. They are asynchronous, so the member response may arrive before the
     * contact list is filled. showMemberPicker calls resetSelectMemberList again on opening, which
     * recomputes the added flags against the contacts present at that moment.
     */
    public void updateSdSummary() {
        getPhoneContactList();
        getMemberSelectList();
    }


    /**
     * Builds a fresh dialog per long press, showing the contact's head, name and user value.
     * Confirm sends the delete request and closes the dialog straight away without waiting for the
     * server reply; mContactList is not changed here.
     */
    private void showDelContactDialog(final SelectUser user) {

        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(getActivity());
        listDialog.setTitle("是否删除该联系人");

        View content = View.inflate(getActivity(), R.layout.item_contact_view, null);

        ImageView iv_head = (ImageView) content.findViewById(R.id.iv_head);

        TextView tv_name = (TextView) content.findViewById(R.id.tv_name);

        TextView tv_phone = (TextView) content.findViewById(R.id.tv_phone);

        // The head image is loaded only for a non-empty URL; otherwise the layout's default image
        // stays.
        if (user.head != null && user.head.length() > 0) {
            Picasso.with(getActivity())
                    .load(user.head)
                    .into(iv_head);
        }

        tv_name.setText(user.name);
        tv_phone.setText(user.user);

        listDialog.setView(content);
        listDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delChatContact(user);
                dialog.dismiss();
            }
        });
        listDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        listDialog.show();

    }

    /**
     * Clears every check and marks a member as added when any contact has an equal name, so
     * matching is by name rather than by account. isAdded is only ever set here, never cleared;
     * objects rebuilt by getMemberSelectList start at false. Resetting mLastSelected to -1 makes
     * confirm do nothing until a row is tapped.
     */
    private void resetSelectMemberList() {
        for (SelectUser member : mMemberList) {
            member.isChecked = false;
            for (SelectUser contact : mContactList) {
                if (contact.name.equals(member.name)) {
                    member.isAdded = true;
                }
            }
        }
        mLastSelected = -1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Recomputes the flags first, so each opening reflects the current contacts. The dialog is
     * built once and cached in mMemberListDialog, and later openings only call show().
     */
    private void showMemberPicker() {

        resetSelectMemberList();

        if (mMemberListDialog == null) {
            AlertDialog.Builder listDialog =
                    new AlertDialog.Builder(getActivity());
            listDialog.setTitle("请选择联系人");
            listDialog.setView(mMemberlistView);
            listDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -1 means nothing was tapped since the last reset, so no add request is sent.
                    if (mLastSelected > -1) {
                        addPhoneContact(mMemberList.get(mLastSelected));
                    }
                    mMemberListDialog.dismiss();
                }
            });
            listDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMemberListDialog.dismiss();
                }
            });

            mMemberListDialog = listDialog.create();
        }
        mMemberListDialog.show();
    }

    /**
     * Clears the candidates and refreshes the view before the request, so old rows vanish while it
     * is pending. The body is the base JSON for kAppGetFamilyMemberReq plus {"did": mDid}. The
     * loopj handler is created on the main thread, which is why the callbacks below touch views
     * and lists directly.
     */
    private void getMemberSelectList() {
        mMemberList.clear();
        mAdapter.notifyDataSetChanged();

        String jsonData = "";
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetFamilyMemberReq);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("did", mDid);
            json.put("body", jsonBody);

            jsonData = json.toString();
            HealthDayLog.i(TAG, "=getMemberList=jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=getMemberList=e=" + e.toString());
            return;
        }

        StringEntity se = null;
        try {
            // The JSON is sent as UTF-8 with content type application/json. An encoding failure
            // logs and returns without sending anything.
            se = new StringEntity(jsonData, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=getMemberList=e=" + e.toString());
            return;
        }

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty body is ignored with no message.
                if (responseBody.length > 0) {
                    String jsonStr = new String(responseBody);
                    HealthDayLog.i(TAG, "=getMemberList=onSuccess====" + jsonStr);
                    try {
                        JSONObject js = new JSONObject(jsonStr);
                        int status = js.getInt("status");
                        // Only status 0 is parsed; any other status leaves the list empty without
                        // notice.
                        if (status == 0) {
                            JSONObject jo = js.getJSONObject("body");
                            if (jo.has("list")) {
                                if (!jo.isNull("list")) {
                                    JSONArray listArray = jo.getJSONArray("list");
                                    for (int i = 0; i < listArray.length(); i++) {
                                        // Each entry needs useraccount, uid, type, name and head.
                                        // A missing key throws, which stops the loop: entries
                                        // already added stay, resetSelectMemberList is skipped and
                                        // a parse toast is shown.
                                        JSONObject memberJo = listArray.getJSONObject(i);
                                        SelectUser selectUser = new SelectUser();
                                        selectUser.user = memberJo.getString("useraccount");
                                        selectUser.uid = memberJo.getInt("uid");
                                        selectUser.type = memberJo.getInt("type");
                                        selectUser.name = memberJo.getString("name");
                                        selectUser.head = memberJo.getString("head");

                                        mMemberList.add(selectUser);
                                    }
                                    resetSelectMemberList();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                HealthDayLog.i(TAG, "=getMemberList=onFailure====");
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Same request shape as getPhoneContactList but with the kAppGetDevFriendListReq command. Here
     * the contact id comes from "friendid", the account from "useraccount" and the head from
     * "headurl".
     */
    private void getContactList() {
        mContactList.clear();
        mContactAdapter.notifyDataSetChanged();

        String jsonData = "";
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevFriendListReq);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("did", mDid);
            json.put("body", jsonBody);

            jsonData = json.toString();
            HealthDayLog.i(TAG, "getContactList jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonStr = new String(responseBody);
                    HealthDayLog.i(TAG, "=getContactList=onSuccess====" + jsonStr);
                    try {
                        JSONObject js = new JSONObject(jsonStr);
                        int status = js.getInt("status");
                        if (status == 0) {
                            JSONObject jo = js.getJSONObject("body");
                            if (jo.has("list")) {
                                if (!jo.isNull("list")) {
                                    JSONArray listArray = jo.getJSONArray("list");
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject memberJo = listArray.getJSONObject(i);
                                        SelectUser selectUser = new SelectUser();
                                        selectUser.user = memberJo.getString("useraccount");
                                        selectUser.uid = memberJo.getInt("uid");
                                        selectUser.type = memberJo.getInt("type");
                                        selectUser.friendid = memberJo.getInt("friendid");
                                        selectUser.name = memberJo.getString("name");
                                        selectUser.head = memberJo.getString("headurl");

                                        mContactList.add(selectUser);
                                    }
                                    mContactAdapter.notifyDataSetChanged();
                                }
                            }

                            // A status-0 reply sets the add button from the list size against
                            // MAX_SECELT. A non-zero status shows the button, and a parse failure
                            // leaves it unchanged.
                            if (mContactList.size() < MAX_SECELT) {
                                btn_add.setVisibility(View.VISIBLE);
                            } else {
                                btn_add.setVisibility(View.GONE);
                            }
                        } else {
                            btn_add.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                HealthDayLog.i(TAG, "=getContactList=onFailure====");
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Fills mContactList from kAppGetAllContactReq, whose entries use different keys from the
     * member list. "phone" becomes user, "userid" becomes friendid, and uid is set to 0. The size
     * reached here drives both the add button and the id given to the next added contact.
     */
    private void getPhoneContactList() {
        mContactList.clear();
        mContactAdapter.notifyDataSetChanged();

        String jsonData = "";
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetAllContactReq);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("did", mDid);
            json.put("body", jsonBody);

            jsonData = json.toString();
            HealthDayLog.i(TAG, "getPhoneContactList jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonStr = new String(responseBody);
                    HealthDayLog.i(TAG, "=getPhoneContactList=onSuccess====" + jsonStr);
                    try {
                        JSONObject js = new JSONObject(jsonStr);
                        int status = js.getInt("status");
                        if (status == 0) {
                            JSONObject jo = js.getJSONObject("body");
                            if (jo.has("list")) {
                                if (!jo.isNull("list")) {
                                    JSONArray listArray = jo.getJSONArray("list");
                                    for (int i = 0; i < listArray.length(); i++) {
                                        JSONObject memberJo = listArray.getJSONObject(i);
                                        SelectUser selectUser = new SelectUser();
                                        selectUser.user = memberJo.getString("phone");
                                        selectUser.uid = 0;
                                        selectUser.type = memberJo.getInt("type");
                                        selectUser.friendid = memberJo.getInt("userid");
                                        selectUser.name = memberJo.getString("name");
                                        selectUser.head = memberJo.getString("head");

                                        mContactList.add(selectUser);
                                    }
                                    mContactAdapter.notifyDataSetChanged();
                                }
                            }

                            // Example: a reply with 2 entries leaves the button visible, and one
                            // with 4 hides it.
                            if (mContactList.size() < MAX_SECELT) {
                                btn_add.setVisibility(View.VISIBLE);
                            } else {
                                btn_add.setVisibility(View.GONE);
                            }
                        } else {
                            btn_add.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                HealthDayLog.i(TAG, "=getPhoneContactList=onFailure====");
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Sends kAppAddContactReq carrying the chosen member's account, type, name and head (as
     * "headurl"). mContactList is not extended locally; the new contact appears at the next fetch.
     * The picked SelectUser is the same object held in mMemberList, so the friendid written here
     * stays on that member.
     */
    private void addPhoneContact(SelectUser user) {
        String jsonData = "";
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppAddContactReq);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("did", mDid);

            // The new contact's id is the next position: with 2 existing contacts it becomes 3,
            // and with none it becomes 1.
            user.friendid = mContactList.size() + 1;

            jsonBody.put("userid", user.friendid);
            jsonBody.put("useraccount", user.user);
            jsonBody.put("type", user.type);
            jsonBody.put("name", user.name);
            jsonBody.put("headurl", user.head);
            json.put("body", jsonBody);

            jsonData = json.toString();
            HealthDayLog.i(TAG, "addPhoneContact jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=addPhoneContact=e=" + e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=addPhoneContact=e=" + e.toString());
            return;
        }

        // The text is resolved before the request so the callback only passes along a ready
        // string.
        final String text = getActivity().getString(R.string.sending_to_watch);
        // Message 1 is queued 800 ms ahead. Each outcome below then sends either 3 with the
        // MSG_CONTENT text (status 0) or 2 (every other path, including an empty body and network
        // failure).
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonStr = new String(responseBody);
                    HealthDayLog.i(TAG, "=addPhoneContact=onSuccess====" + jsonStr);
                    try {
                        JSONObject js = new JSONObject(jsonStr);
                        int status = js.getInt("status");
                        if (status == 0) {
                            Message stopMsg = mHandler.obtainMessage(3);
                            Bundle progressBundle = new Bundle();
                            progressBundle.putString("MSG_CONTENT", text);
                            stopMsg.setData(progressBundle);
                            mHandler.sendMessage(stopMsg);
                        } else if (status == 12) {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.watch_not_online);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.set_fail);
                        }
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                HealthDayLog.i(TAG, "=addChatContact=onFailure====");
                mHandler.sendEmptyMessage(2);
                showToast(R.string.set_fail);
            }
        });
    }


    /**
     * Sends kAppDelContactReq identifying the contact by its friendid (sent as "userid") and type.
     * It follows the same message 1/2/3 handler sequence and status handling as addPhoneContact.
     */
    private void delChatContact(SelectUser user) {
        String jsonData = "";
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppDelContactReq);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("did", mDid);
            jsonBody.put("userid", user.friendid);
            jsonBody.put("type", user.type);
            json.put("body", jsonBody);

            jsonData = json.toString();
            HealthDayLog.i(TAG, "=delChatContact=jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=delChatContact=e=" + e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=delChatContact=e=" + e.toString());
            return;
        }

        final String text = getActivity().getString(R.string.sending_to_watch);
        mHandler.sendEmptyMessageDelayed(1, 800);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonStr = new String(responseBody);

                    HealthDayLog.i(TAG, "=delChatContact=onSuccess====" + jsonStr);
                    try {
                        JSONObject js = new JSONObject(jsonStr);
                        int status = js.getInt("status");
                        if (status == 0) {
                            Message stopMsg = mHandler.obtainMessage(3);
                            Bundle progressBundle = new Bundle();
                            progressBundle.putString("MSG_CONTENT", text);
                            stopMsg.setData(progressBundle);
                            mHandler.sendMessage(stopMsg);
                        } else if (status == 12) {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.watch_not_online);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.set_fail);
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        mHandler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败
                HealthDayLog.i(TAG, "=delChatContact=onFailure====");
                mHandler.sendEmptyMessage(2);
                showToast(R.string.set_fail);
            }
        });
    }

    public void gallery() {// 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 开启Pictures画面Type设定为image
        // mkdir creates only the last folder level, which is enough here because the parent is the
        // storage root itself.
        new File(Environment.getExternalStorageDirectory() + FILEDIR).mkdir();
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * When storage is mounted, the camera is told to write into FILEDIR under the current
     * phone_file_name. Otherwise no output file is given, and onActivityResult's own hasSdcard
     * check then shows the storage toast instead of cropping.
     */
    public void camera() {// 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            File pathDir = new File(Environment.getExternalStorageDirectory()
                    + FILEDIR);
            if (!pathDir.exists()) {
                pathDir.mkdir();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    pathDir.getPath(), phone_file_name)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all photo handling and go straight to the superclass.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == PHOTO_REQUEST_GALLERY) {// 读取相册缩放图片
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);// 裁剪
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {// 拍照完成回调
            // Rebuilds the same path camera() used, so phone_file_name must not change between the
            // two calls.
            if (hasSdcard()) {
                tempFile = new File(
                        Environment.getExternalStorageDirectory() + FILEDIR,
                        phone_file_name);

                crop(Uri.fromFile(tempFile));// 裁剪
            } else {
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {// 从剪切图片返回的数据
            // Exceptions from uploadFile, such as the output file not opening, are caught here and
            // shown as an upload failure toast.
            try {
                if (imageUri != null) {
                    bitmap = decodeUriAsBitmap(imageUri);
                    if (bitmap != null) {
                        uploadFile(bitmap);
                    } else {
                        Toast.makeText(getActivity(), "图片剪切失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as a JPEG under a new name, then posts it as multipart field "uploadfile".
     * The file under the previous name is deleted first, so at most the newest copy from this path
     * is left in the folder. mTempUploadPath ends as the raw response on success, "" on a failed
     * reply and null when the file is missing or empty.
     */
    public void uploadFile(final Bitmap bitmap) throws Exception {
        HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());
        File pathDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
        if (!pathDir.exists()) {
            pathDir.mkdir();
        }

        //删除原来的图片
        File f0 = new File(pathDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + f0.getPath());
        if (f0.exists()) {
            f0.delete();
        }

        // Example: android_id "abc" gives "abc_<current millis>.JPEG", so every upload gets a
        // fresh name.
        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";

        File f = new File(pathDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + f.getPath());

        // A failure to open the file propagates to the caller through the throws clause.
        FileOutputStream fos = new FileOutputStream(f);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        // Close errors are only printed; the size check below still decides whether to upload.
        try {
            fos.flush();
            fos.close();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        }

        HealthDayLog.i("uploadFile", " compress>>>>> OK");

        // The upload happens only when the compressed file exists and is non-empty.
        if (f.exists() && f.length() > 0) {
            // 上传文件
            RequestParams param = new RequestParams();
            param.put("uploadfile", f);

            HealthDayLog.i("uploadFile", " ====post====");
            HttpUtil.post("http://203.0.113.10/apk/v1.9/speedupload.php", param, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody.length > 0) {
                        String jsonStr = new String(responseBody);

                        HealthDayLog.i("uploadFile", " ==onSuccess=====" + jsonStr);

                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String status = jsonObject.getString("status");
                            // Success here is the string "1", unlike the integer status 0 used by
                            // the app-server replies. org.json's getString also turns a numeric 1
                            // into "1".
                            if (!"1".equals(status)) {
                                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                                mTempUploadPath = "";
                            } else {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String filename = data.getString("url");

                                // Reference comparisons: when currentHead matches none of the four
                                // views, no URL is stored but the success toast and image update
                                // still happen.
                                if (currentHead == iv_head1) {
                                    headUrl1 = filename;
                                }

                                if (currentHead == iv_head2) {
                                    headUrl2 = filename;
                                }

                                if (currentHead == iv_head3) {
                                    headUrl3 = filename;
                                }

                                if (currentHead == iv_head4) {
                                    headUrl4 = filename;
                                }

                                Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
                                mTempUploadPath = jsonStr;
                                currentHead.setImageBitmap(bitmap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                        mTempUploadPath = "";
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 请求失败
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                    mTempUploadPath = "";
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    // Percentage of bytes sent, for example 512 of 2048 gives 25.
                    int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);

                    HealthDayLog.i("上传 Progress>>>>>", (bytesWritten + " / " + totalSize));
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }

            });
        } else {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
            mTempUploadPath = null;
        }
    }


    /**
     * Asks the system crop activity for a square 180 by 180 JPEG. It writes to imageUri instead of
     * returning data in the intent ("return-data" false), which is why onActivityResult decodes
     * imageUri after PHOTO_REQUEST_CUT.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Returns null when the Uri cannot be opened, and also when BitmapFactory cannot decode the
     * data. The stream is closed in finally on both paths.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getActivity().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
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
        // A read-only mount is a different state from MEDIA_MOUNTED, so it counts as no card here.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Stores the tapped view in currentHead before offering the source dialog, which lets
     * uploadFile later decide where the result goes. Item 0 opens the gallery and any other index
     * opens the camera.
     */
    private class HeadImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            currentHead = (ImageView) v;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.set_head_image_txt);
            builder.setItems(R.array.wearer_head_img_from,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == 0) { // 相册
                                gallery();
                            } else { // 拍摄
                                camera();
                            }
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Two instances of one adapter class: mAdapter over mMemberList in the picker, and
     * mContactAdapter over mContactList on screen.
     */
    private MemberListAdapter mAdapter;
    private MemberListAdapter mContactAdapter;

    /**
     * Keeps the list reference passed in rather than a copy, so callers change the data by editing
     * that list and calling notifyDataSetChanged.
     */
    class MemberListAdapter extends BaseAdapter {
        private ArrayList<SelectUser> selectUserList;

        public MemberListAdapter(ArrayList<SelectUser> list) {
            this.selectUserList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;

            // Recycled rows reuse the ViewHolder stored as the view tag, which avoids repeating
            // the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_contact_view, null);
                viewHolder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
                viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);

                viewHolder.iv_checked = (ImageView) view.findViewById(R.id.iv_checked);

                viewHolder.tv_added = (TextView) view.findViewById(R.id.tv_added);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            SelectUser user = selectUserList.get(position);

            // Both branches set the label and background, so a recycled row never keeps the
            // previous row's added state.
            if (user.isAdded) {
                viewHolder.tv_added.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.GRAY);
            } else {
                viewHolder.tv_added.setVisibility(View.GONE);
                view.setBackgroundColor(Color.WHITE);
            }


            if (user.head != null && user.head.length() > 0) {
                Picasso.with(getActivity())
                        .load(user.head)
                        .into(viewHolder.iv_head);
            }

            viewHolder.tv_name.setText(user.name);
            viewHolder.tv_phone.setText(user.user);

            // The check mark mirrors isChecked, which the picker's click handler sets for at most
            // one row.
            if (user.isChecked) {
                viewHolder.iv_checked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_checked.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public SelectUser getItem(int position) {
            return selectUserList.get(position);
        }

        @Override
        public int getCount() {
            return selectUserList.size();
        }

        class ViewHolder {
            ImageView iv_head, iv_checked;
            TextView tv_name;
            TextView tv_phone;
            TextView tv_added;
        }
    }


    /**
     * Filled by a successful upload, chosen by which head view currentHead points to.
     */
    private String headUrl1;
    private String headUrl2;
    private String headUrl3;
    private String headUrl4;
    /**
     * "" initially or after a failed reply, the raw upload response after success, and null when
     * the file to upload was missing or empty.
     */
    String mTempUploadPath = "";


    /**
     * Candidates for the picker, rebuilt from the server on every resume.
     */
    private ArrayList<SelectUser> mMemberList = new ArrayList<SelectUser>();

    /**
     * Built on the first showMemberPicker call and reused afterwards.
     */
    private AlertDialog mMemberListDialog;

    /**
     * Index into mMemberList of the checked row, or -1 when none.
     */
    private int mLastSelected = -1;

    private ListView mMemberlistView;
    private ListView mContactlistView;

    /**
     * Row model shared by both lists. user holds an account or a phone number depending on which
     * reply filled it. friendid is the id that delete requests send as "userid". isChecked marks
     * the picker selection, and isAdded marks a member whose name already appears among the
     * contacts.
     */
    class SelectUser {
        boolean isChecked = false;
        boolean isAdded = false;

        int uid;
        String user;
        int type;

        String name;
        String head;
        int friendid;
    }

    /**
     * Contacts currently stored for the device. Its size decides whether the add button shows and
     * which id a newly added contact receives.
     */
    private ArrayList<SelectUser> mContactList = new ArrayList<SelectUser>();
}
