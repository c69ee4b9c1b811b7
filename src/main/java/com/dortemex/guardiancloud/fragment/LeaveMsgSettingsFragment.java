/*
 * Lets the user fill four numbered contact slots for the device whose id is in mDid. On every
 * resume it posts two JSON requests to the app server: one for the device's current slot list,
 * drawn into the four slot layouts, and one for the family members offered in a picker dialog.
 * Tapping a slot stores its number in selectLocatIndex and opens the picker; confirming sends an
 * add request that uses that number as friendid, and long-pressing a filled slot offers deletion.
 * A second flow takes a picture from the gallery or camera, crops it into a shared file under
 * external storage and uploads it as JPEG, with add and delete progress passed to mHandler as
 * numbered messages.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Acts as both the click and the long-click listener for the four slot layouts, telling them apart
 * by view id in onClick and by the SelectUser stored in the view tag in onLongClick.
 */
public class LeaveMsgSettingsFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "LeaveMsgSettingsFragment";
    String accountId;
    /**
     * Fixed target file for the crop step: crop() tells the crop activity to write here, and
     * onActivityResult decodes the same URI once the crop returns. FILEDIR is a compile-time
     * constant, so it already has its value while this instance field is initialized.
     */
    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + FILEDIR, "tmp.jep"));
    /**
     * Device id sent as "did" in every request this fragment builds; it stays 0 when the
     * no-argument constructor is used.
     */
    int mDid = 0;
    /**
     * Image view that receives the uploaded picture; it is set in HeadImageClickListener and
     * compared by identity in uploadFile to choose which headUrl field gets the returned URL.
     */
    private ImageView currentHead;
    /* 请求识别码 */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    /**
     * The three request codes are distinct so onActivityResult can route each returning activity
     * to its own branch.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Appended directly to the external storage directory's string form, so the leading and
     * trailing slashes are needed to form a path such as "<root>/Watch/".
     */
    private static final String FILEDIR = "/Watch/";
    private EditText et_name1;
    private EditText et_phone1;
    private EditText et_name2;
    private EditText et_phone2;
    private EditText et_name3;
    private EditText et_phone3;
    private EditText et_name4;
    private EditText et_phone4;
    private ImageView iv_head1;
    private ImageView iv_head2;
    private ImageView iv_head3;
    private ImageView iv_head4;

    /**
     * Starts as android_id + ".JPEG" in onCreateView and names the camera output file. uploadFile
     * deletes the file under the current name and switches to a timestamped name, so later camera
     * shots and uploads use the newer name.
     */
    private String phone_file_name = "";
    private File tempFile;

    private Bitmap bitmap;
    /**
     * After an upload this holds the raw JSON of a successful reply, "" after a failed one and
     * null when the local file was missing or empty.
     */
    String mTempUploadPath = "";
    String android_id = "";
    private String headUrl1;
    private String headUrl2;
    private String headUrl3;
    private String headUrl4;
    LinearLayout chat_one_layout;
    ImageView chat_one_image;
    TextView chat_one_text;
    LinearLayout chat_two_layout;
    ImageView chat_two_image;
    TextView chat_two_text;
    LinearLayout chat_three_layout;
    ImageView chat_three_image;
    TextView chat_three_text;
    LinearLayout chat_four_layout;
    ImageView chat_four_image;
    TextView chat_four_text;


    /**
     * Backing list for the picker; mAdapter holds this same list object, so clearing or adding
     * here and then calling notifyDataSetChanged updates the dialog rows.
     */
    private ArrayList<SelectUser> mMemberList = new ArrayList<SelectUser>();

    private ListView mMemberlistView;
    private MemberListAdapter mAdapter;
    private AlertDialog mMemberListDialog;

    /**
     * Position in mMemberList of the checked picker row, or -1 when none is checked; the picker's
     * confirm button adds a contact only when this is above -1.
     */
    private int mLastSelected = -1;

    private static final int MAX_SECELT = 4;
    /**
     * Slots the server reports for the device; resetSelectMemberList compares its uids with the
     * members to mark those already placed.
     */
    private ArrayList<SelectUser> mContactList = new ArrayList<SelectUser>();
    private AlertDialog mDelDialog;

    /**
     * Used when the framework re-creates the fragment; mDid then keeps its default of 0.
     */
    public LeaveMsgSettingsFragment() {
    }

    /**
     * The device id is kept only in the field, not in fragment arguments, which is why the lint
     * check for non-default fragment constructors is suppressed here.
     */
    @SuppressLint("ValidFragment")
    public LeaveMsgSettingsFragment(int did) {
        super();
        mDid = did;
    }

    /**
     * Binds the four slot layouts and their image and text views, creates the message handler,
     * reads the ids that name the photo file, and builds the picker list view once so the lazily
     * built picker dialog can reuse it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mHomeView = inflater.inflate(R.layout.fragment_leave_msg, container, false);

        // Each slot layout gets both listeners; its tag later holds the SelectUser drawn there,
        // which is what onLongClick reads.
        chat_one_layout = (LinearLayout) mHomeView.findViewById(R.id.chat_one_layout);
        chat_one_layout.setOnClickListener(this);
        chat_one_layout.setOnLongClickListener(this);

        chat_one_image = (ImageView) mHomeView.findViewById(R.id.chat_one_image);
        chat_one_text = (TextView) mHomeView.findViewById(R.id.chat_one_text);

        chat_two_layout = (LinearLayout) mHomeView.findViewById(R.id.chat_two_layout);
        chat_two_layout.setOnClickListener(this);
        chat_two_layout.setOnLongClickListener(this);
        chat_two_image = (ImageView) mHomeView.findViewById(R.id.chat_two_image);
        chat_two_text = (TextView) mHomeView.findViewById(R.id.chat_two_text);

        chat_three_layout = (LinearLayout) mHomeView.findViewById(R.id.chat_three_layout);
        chat_three_layout.setOnClickListener(this);
        chat_three_layout.setOnLongClickListener(this);
        chat_three_image = (ImageView) mHomeView.findViewById(R.id.chat_three_image);
        chat_three_text = (TextView) mHomeView.findViewById(R.id.chat_three_text);

        chat_four_layout = (LinearLayout) mHomeView.findViewById(R.id.chat_four_layout);
        chat_four_layout.setOnClickListener(this);
        chat_four_layout.setOnLongClickListener(this);
        chat_four_image = (ImageView) mHomeView.findViewById(R.id.chat_four_image);
        chat_four_text = (TextView) mHomeView.findViewById(R.id.chat_four_text);

        // Target of the numbered messages posted from addChatContact and delChatContact.
        mHandler = new MyHandler(getActivity());

        // The ANDROID_ID value is used only to build photo file names.
        android_id = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        accountId = Util.getPrefKeyValue("userid", null);
        phone_file_name = android_id + ".JPEG";

        // Inflated once and kept in a field; showMemberPicker attaches it to the dialog only when
        // it first builds that dialog, so the same view stays in the cached dialog.
        mMemberlistView = (ListView) View.inflate(getActivity(), R.layout.dialog_select_member_list, null);
        mMemberlistView.setAdapter(mAdapter = new MemberListAdapter(mMemberList));
        // Single-choice selection: a tap clears every check mark, checks the tapped row and
        // remembers its position for the confirm button.
        mMemberlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows whose member already occupies a slot cannot be chosen; the tap is ignored
                // and the previous choice stays.
                if (mMemberList.get(position).isAdded) return;

                for (SelectUser item : mMemberList) {
                    item.isChecked = false;
                }

                mMemberList.get(position).isChecked = true;
                mAdapter.notifyDataSetChanged();
                // Read later by the positive button in showMemberPicker.
                mLastSelected = position;
            }
        });

        return mHomeView;
    }


    /**
     * Maps the tapped slot layout to its number 1 to 4 before opening the picker; a view with
     * another id leaves the previous number in place. For example, tapping chat_three_layout
     * stores 3, and confirming a member then sends friendid 3.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.chat_one_layout) {
            selectLocatIndex = 1;
        } else if (vid == R.id.chat_two_layout) {
            selectLocatIndex = 2;
        } else if (vid == R.id.chat_three_layout) {
            selectLocatIndex = 3;
        } else if (vid == R.id.chat_four_layout) {
            selectLocatIndex = 4;
        }
        showMemberPicker();
    }


    @Override
    public boolean onLongClick(View view) {
        // The tag is null for a slot cleared by clearALLLeaveChatView, so a long press on an empty
        // slot shows nothing.
        SelectUser su = (SelectUser) view.getTag();
        if (su != null) {
            showDelContactDialog(su);
        }
        // Returning true consumes the long press, so the normal click that would open the picker
        // does not also fire.
        return true;
    }

    // display text,imageview to Init.
    public void clearALLLeaveChatView() {
        // Puts all four slots back to the placeholder image and empty text; the null tags are what
        // turn long-press deletion off for empty slots.
        chat_one_image.setImageResource(R.drawable.default_man_img);
        chat_one_text.setText("");
        chat_one_layout.setTag(null);

        chat_two_image.setImageResource(R.drawable.default_man_img);
        chat_two_text.setText("");
        chat_two_layout.setTag(null);

        chat_three_image.setImageResource(R.drawable.default_man_img);
        chat_three_text.setText("");
        chat_three_layout.setTag(null);

        chat_four_image.setImageResource(R.drawable.default_man_img);
        chat_four_text.setText("");
        chat_four_layout.setTag(null);

    }

    // update text,imageview to display and showing.
    public void updateLeaveChatView(SelectUser selectUser) {

        // The server's friendid decides which slot shows this contact; values other than 1 to 4
        // draw nothing. When the head URL is null or empty the slot keeps its current image, which
        // is the placeholder after a clear.
        if (selectUser.friendid == 1) {
            if (selectUser.head != null && selectUser.head.length() > 0) {
                Picasso.with(getActivity()).load(selectUser.head).into(chat_one_image);
            }
            chat_one_text.setText(selectUser.name);
            chat_one_layout.setTag(selectUser);
        } else if (selectUser.friendid == 2) {
            if (selectUser.head != null && selectUser.head.length() > 0) {
                Picasso.with(getActivity()).load(selectUser.head).into(chat_two_image);
            }
            chat_two_text.setText(selectUser.name);
            chat_two_layout.setTag(selectUser);
        } else if (selectUser.friendid == 3) {
            if (selectUser.head != null && selectUser.head.length() > 0) {
                Picasso.with(getActivity()).load(selectUser.head).into(chat_three_image);
            }
            chat_three_text.setText(selectUser.name);
            chat_three_layout.setTag(selectUser);
        } else if (selectUser.friendid == 4) {
            if (selectUser.head != null && selectUser.head.length() > 0) {
                Picasso.with(getActivity()).load(selectUser.head).into(chat_four_image);
            }
            chat_four_text.setText(selectUser.name);
            chat_four_layout.setTag(selectUser);
        }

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

    /**
     * Refreshes both lists on every resume, which also happens after returning from the gallery,
     * camera or crop activities.
     */
    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updateSdSummary();
    }

    /**
     * Both requests are asynchronous, so their replies can arrive in either order; the picker's
     * isAdded marks come from whatever mContactList holds when the member reply arrives, and are
     * recomputed each time the picker opens.
     */
    public void updateSdSummary() {
        getLeaveContactList();
        getMemberSelectList();
    }

    /**
     * Shows the contact in the same item layout used by picker rows; the confirm button sends the
     * delete request and the neutral button only closes the dialog.
     */
    private void showDelContactDialog(final SelectUser selectUser) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该联系人");

        View view = View.inflate(getActivity(), R.layout.item_contact_view, null);
        ImageView headView = (ImageView) view.findViewById(R.id.iv_head);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        if (selectUser.head != null && selectUser.head.length() > 0) {
            Picasso.with(getActivity()).load(selectUser.head).into(headView);
        }
        tv_name.setText(selectUser.name);
        tv_phone.setText(selectUser.user);

        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                delChatContact(selectUser);
                dialogInterface.dismiss();
            }
        });

        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Unchecks every member and marks as added each one whose uid matches a slot entry. isAdded is
     * set only to true here; rows start with false when getMemberSelectList rebuilds them.
     */
    private void resetSelectMemberList() {
        for (SelectUser userInfo : mMemberList) {
            userInfo.isChecked = false;
            for (SelectUser addedUser : mContactList) {
                if (addedUser.uid == userInfo.uid) {
                    userInfo.isAdded = true;
                }
            }
        }
        // Resetting the choice means that confirming without a fresh tap adds nothing.
        mLastSelected = -1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 展示设为联系人窗口
     */
    private void showMemberPicker() {

        // Marks are recomputed before showing so rows added since the last opening appear disabled
        // and no stale check mark carries over.
        resetSelectMemberList();

        // The dialog is built once and reused; its button handlers read mLastSelected and
        // selectLocatIndex when clicked, so they use the latest row and slot rather than the
        // values present at creation.
        if (mMemberListDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("请选择联系人");
            builder.setView(mMemberlistView);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Example: after tapping slot 2 and then picker row 5, this calls
                    // addChatContact(mMemberList.get(5), 2).
                    if (mLastSelected > -1) {
                        HealthDayLog.i(TAG, "=showMemberPicker==locateIndex=====" + selectLocatIndex);
                        addChatContact(mMemberList.get(mLastSelected), selectLocatIndex);
                    }

                    mMemberListDialog.dismiss();
                }
            });

            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mMemberListDialog.dismiss();
                }
            });

            mMemberListDialog = builder.create();
        }

        mMemberListDialog.show();

    }

    /**
     * 获取可添加的成员列表
     */
    private void getMemberSelectList() {
        // Clearing and notifying before the request keeps old rows from showing while the new list
        // loads, and leaves the picker empty if the request fails.
        mMemberList.clear();
        mAdapter.notifyDataSetChanged();

        String jsonData = null;
        try {
            // The command envelope comes from getBaseJson and the body carries only the device id;
            // the other three requests here use the same shape with their own commands and body
            // fields.
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetFamilyMemberReq);
            JSONObject body = new JSONObject();
            body.put("did", mDid);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "=getMemberList=jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=getMemberList=e=" + e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=getMemberList=e=" + e.toString());
            return;
        }
        // The JSON text goes as a UTF-8 body with content type application/json, and the reply is
        // handled in the callbacks below.
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // An empty body is ignored; a status other than 0, or a missing or null "list",
                // leaves the picker list empty.
                if (responseBody.length > 0) {
                    String jsonResult = new String(responseBody);
                    HealthDayLog.i(TAG, "=getMemberList=onSuccess====" + jsonResult);
                    try {
                        JSONObject resultJson = new JSONObject(jsonResult);
                        int status = resultJson.getInt("status");
                        switch (status) {
                            case 0:
                                JSONObject body = resultJson.getJSONObject("body");
                                if (body.has("list") && !body.isNull("list")) {
                                    JSONArray dayArrs = body.getJSONArray("list");
                                    for (int i = 0; i < dayArrs.length(); i++) {
                                        JSONObject mObj = dayArrs.getJSONObject(i);
                                        SelectUser userInfo = new SelectUser();
                                        // getString and getInt throw JSONException for a missing
                                        // key, which ends the loop with a toast while keeping the
                                        // members already added.
                                        userInfo.user = mObj.getString("useraccount");
                                        userInfo.uid = mObj.getInt("uid");
                                        userInfo.type = mObj.getInt("type");
                                        userInfo.name = mObj.getString("name");
                                        userInfo.fullname = mObj.getString("fullname");
                                        userInfo.head = mObj.getString("head");
                                        mMemberList.add(userInfo);
                                    }

                                    // Runs after the whole list is read so that every row gets its
                                    // isAdded mark and the adapter redraws once.
                                    resetSelectMemberList();
                                }
                                break;

                            default:
                                break;
                        }

                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=getMemberList=onFailure====");
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Slot number 1 to 4 set by onClick and passed as friendid by the picker's confirm button; 0
     * until a slot is tapped.
     */
    int selectLocatIndex = 0;

    /**
     * 获取已设置的留言联系人列表
     */
    private void getLeaveContactList() {
        // The list and the slot views are cleared before the request, so slots shown earlier
        // disappear even if the request then fails.
        mContactList.clear();
        String jsonData = null;
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevFriendListReq);
            JSONObject body = new JSONObject();
            body.put("did", mDid);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "getLeaveContactList jsonData=" + jsonData);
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

        // Cleared before the post so that replies redraw into empty slots rather than on top of
        // old ones.
        clearALLLeaveChatView();

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonResult = new String(responseBody);
                    HealthDayLog.i(TAG, "=getLeaveContactList=onSuccess====" + jsonResult);
                    try {
                        JSONObject resultJson = new JSONObject(jsonResult);
                        int status = resultJson.getInt("status");
                        switch (status) {
                            case 0:
                                JSONObject body = resultJson.getJSONObject("body");
                                if (body.has("list") && !body.isNull("list")) {
                                    JSONArray dayArrs = body.getJSONArray("list");
                                    for (int i = 0; i < dayArrs.length(); i++) {
                                        JSONObject mObj = dayArrs.getJSONObject(i);
                                        SelectUser userInfo = new SelectUser();
                                        userInfo.user = mObj.getString("useraccount");
                                        userInfo.uid = mObj.getInt("uid");
                                        userInfo.type = mObj.getInt("type");
                                        // Slot entries carry friendid, which updateLeaveChatView
                                        // uses to pick the slot; the member list has no such
                                        // field.
                                        userInfo.friendid = mObj.getInt("friendid");
                                        userInfo.name = mObj.getString("name");
                                        // This reply names the picture key "headurl", whereas the
                                        // member reply uses "head"; both end up in
                                        // SelectUser.head.
                                        userInfo.head = mObj.getString("headurl");
                                        mContactList.add(userInfo);

                                        // Each entry is drawn as soon as it is parsed, so with
                                        // duplicate friendid values the later entry overwrites the
                                        // earlier one in that slot.
                                        updateLeaveChatView(userInfo);
                                    }

                                }
                                break;

                            default:
                                // A non-zero status, a parse error or a network failure all leave
                                // the four slots empty.
                                clearALLLeaveChatView();
                                break;
                        }

                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        clearALLLeaveChatView();
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=getLeaveContactList=onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
                clearALLLeaveChatView();
            }
        });
    }

    /**
     * 添加联系人
     */
    private void addChatContact(final SelectUser userInfo, final int locateIndex) {
        // Sends the chosen member together with the slot number as friendid. For type 3 the name
        // sent is fullname, for other types it is name, and the picture goes under "headurl".
        String jsonData = null;
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppAddDeviceFriendReq);
            JSONObject body = new JSONObject();
            body.put("did", mDid);
            HealthDayLog.i(TAG, "addChatContact locateIndex=" + locateIndex);
            body.put("friendid", locateIndex);
            body.put("uid", userInfo.uid);
            body.put("useraccount", userInfo.user);
            body.put("type", userInfo.type);
            if (userInfo.type == 3) {
                body.put("name", userInfo.fullname);
            } else {
                body.put("name", userInfo.name);
            }

            body.put("headurl", userInfo.head);
            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "addChatContact jsonData=" + jsonData);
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

        // The text is read before the request so the callback can put it into message 3's bundle
        // under the key MSG_CONTENT.
        final String text = getActivity().getString(R.string.sending_to_watch);
        // Message 1 is queued 800 ms ahead; every reply path below then posts either message 3 or
        // message 2.
        mHandler.sendEmptyMessageDelayed(1, 800);

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonResult = new String(responseBody);
                    HealthDayLog.i(TAG, "=addChatContact=onSuccess====" + jsonResult);
                    try {
                        JSONObject resultJson = new JSONObject(jsonResult);
                        int status = resultJson.getInt("status");
                        switch (status) {
                            case 0:
                                // Status 0 sends message 3 with the saved text; this method does
                                // not reload the slot list itself.
                                Message doneMsg = mHandler.obtainMessage(3);
                                Bundle bundle = new Bundle();
                                bundle.putString("MSG_CONTENT", text);
                                doneMsg.setData(bundle);
                                mHandler.sendMessage(doneMsg);
                                break;

                            // Status 12 sends message 2 with the watch-not-online toast; any other
                            // non-zero status sends message 2 with the generic failure toast.
                            case 12:
                                mHandler.sendEmptyMessage(2);
                                showToast(R.string.watch_not_online);
                                break;

                            default:
                                mHandler.sendEmptyMessage(2);
                                showToast(R.string.set_fail);
                                break;
                        }

                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(2);
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply body sends message 2 with no toast.
                    mHandler.sendEmptyMessage(2);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=addChatContact=onFailure====");
                mHandler.sendEmptyMessage(2);
                showToast(R.string.set_fail);
            }
        });
    }

    /**
     * 删除联系人
     */
    private void delChatContact(final SelectUser userInfo) {
        // The server is told which slot to clear through did, friendid and type; the uid and
        // account are not sent.
        String jsonData = null;
        try {
            JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppDelDeviceFriendReq);
            JSONObject body = new JSONObject();
            body.put("did", mDid);
            // friendid comes from the slot entry held in the long-pressed layout's tag, so it is
            // the number the server reported for that slot.
            body.put("friendid", userInfo.friendid);
            body.put("type", userInfo.type);
            json.put("body", body);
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

        // Same progress sequence as addChatContact: message 1 after 800 ms, then message 3 with
        // this text on status 0 or message 2 otherwise.
        final String text = getActivity().getString(R.string.sending_to_watch);
        mHandler.sendEmptyMessageDelayed(1, 800);

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String jsonResult = new String(responseBody);
                    HealthDayLog.i(TAG, "=delChatContact=onSuccess====" + jsonResult);
                    try {
                        JSONObject resultJson = new JSONObject(jsonResult);
                        int status = resultJson.getInt("status");
                        switch (status) {
                            case 0:
                                Message doneMsg = mHandler.obtainMessage(3);
                                Bundle bundle = new Bundle();
                                bundle.putString("MSG_CONTENT", text);
                                doneMsg.setData(bundle);
                                mHandler.sendMessage(doneMsg);
                                break;

                            case 12:
                                mHandler.sendEmptyMessage(2);
                                showToast(R.string.watch_not_online);
                                break;

                            default:
                                mHandler.sendEmptyMessage(2);
                                showToast(R.string.set_fail);
                                break;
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
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=delChatContact=onFailure====");
                mHandler.sendEmptyMessage(2);
                showToast(R.string.set_fail);
            }
        });
    }

    /*
     * 从相册获取
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Asks any app that handles ACTION_PICK for an image; the selected URI comes back in
        // onActivityResult under PHOTO_REQUEST_GALLERY.
        intent.setType("image/*");
        // Creates the folder that later holds the crop output and upload files; mkdir creates one
        // level, under the external storage root.
        new File(Environment.getExternalStorageDirectory() + FILEDIR).mkdir();
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /*
     * 从相机获取
     */
    public void camera() {
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            // When storage is mounted, the camera is told to write the full picture to
            // FILEDIR/phone_file_name, the same path onActivityResult rebuilds; without storage no
            // output path is given.
            File fileDir = new File(Environment.getExternalStorageDirectory()
                    + FILEDIR);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));
        }
        // Started whether or not storage is mounted; the result branch checks storage again before
        // cropping.
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * Chains the three activities: a gallery or camera result goes to crop(), and a successful
     * crop is decoded from imageUri and uploaded. The gallery branch checks only that data is
     * non-null, while the camera and crop branches also need RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();

                // The picked image is cropped into imageUri rather than used directly, so every
                // source ends up as the same square JPEG file.
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory()
                        + FILEDIR, phone_file_name);
                // The path is rebuilt from phone_file_name, which must still hold the name
                // camera() used when it started the capture.
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            try {
                if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
                    if (imageUri != null) {
                        // The crop activity writes its output to imageUri instead of returning
                        // data, so the picture is read back from that file.
                        bitmap = decodeUriAsBitmap(imageUri);
                        if (bitmap != null) {
                            uploadFile(bitmap);
                        } else {
                            Toast.makeText(getActivity(), "图片剪切失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                // Catches exceptions thrown by uploadFile, such as the FileNotFoundException from
                // opening its output stream, and reports them as an upload failure.
                e.printStackTrace();
                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
            }

        }
        // Forwarded after handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as a JPEG file and uploads it as a multipart field. Returns before the
     * upload finishes; the result arrives in the handler below, and failures to open the file are
     * thrown to the caller.
     */
    public void uploadFile(Bitmap bitmap) throws Exception {

        HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());
        File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // The file under the current name is deleted before a new name is chosen, so each upload
        // replaces the previous local file.
        File realFile = new File(fileDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + realFile.getPath());
        if (realFile.exists()) {
            realFile.delete();
        }

        // Example: with android_id "abc" and a clock value of 1000 ms the new name is
        // "abc_1000.JPEG".
        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
        realFile = new File(fileDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + realFile.getPath());
        FileOutputStream out = null;
        out = new FileOutputStream(realFile);
        int quality = 100;
        // Quality 100 is the highest JPEG quality Bitmap.compress accepts, from a range of 0 to
        // 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        try {
            // Flush 掉
            out.flush();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close(); // 關閉資料流
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        HealthDayLog.i("uploadFile", " compress>>>>> OK");
        // Uploads only a file that exists and has bytes; otherwise shows a toast and sets
        // mTempUploadPath to null.
        if (realFile.exists() && realFile.length() > 0) {
            RequestParams params = new RequestParams();
            // The local file is sent as multipart form data under the field name "uploadfile".
            params.put("uploadfile", realFile);
            HealthDayLog.i("uploadFile", " ====post====");

            HttpUtil.post("http://203.0.113.10/apk/v1.9/speedupload.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody.length > 0) {
                        String jsonResult = new String(responseBody);
                        HealthDayLog.i("uploadFile", " ==onSuccess=====" + jsonResult);
                        try {
                            JSONObject jsonData = new JSONObject(jsonResult);
                            // The reply's status is compared as the string "1"; anything else
                            // shows the failure toast and resets mTempUploadPath to "".
                            if (!"1".equals(jsonData.getString("status"))) {
                                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                                mTempUploadPath = "";
                            } else {
                                JSONObject jsonBody = jsonData.getJSONObject("data");
                                String headurl = jsonBody.getString("url");

                                // Identity comparison picks which of the four headUrl fields gets
                                // the returned URL; a currentHead that matches none of them stores
                                // no URL.
                                if (currentHead == iv_head1) {
                                    headUrl1 = headurl;
                                }
                                if (currentHead == iv_head2) {
                                    headUrl2 = headurl;
                                }
                                if (currentHead == iv_head3) {
                                    headUrl3 = headurl;
                                }
                                if (currentHead == iv_head4) {
                                    headUrl4 = headurl;
                                }

                                Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
                                mTempUploadPath = jsonResult;
                                // Relies on currentHead having been set by HeadImageClickListener
                                // before the photo flow started.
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
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                    mTempUploadPath = "";
                }

                // Called as upload bytes go out; multiplying by 1.0 makes the division floating
                // point, so 512 of 2048 bytes gives 0.25 × 100 = 25 rather than 0.
                public void onProgress(final int currentBytes, final int totalSizeBytes) {
                    super.onProgress(currentBytes, totalSizeBytes);

                    int progress = (int) ((currentBytes * 1.0 / totalSizeBytes) * 100);
                    HealthDayLog.i("上传 Progress>>>>>", currentBytes + " / " + totalSizeBytes);
                }

                public void onRetry(final int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        } else {
            // 文件不存在
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
            // null here, unlike the "" set on a server failure, marks that no file was sent.
            mTempUploadPath = null;
        }

    }

    /*
     * 剪切图片
     */
    private void crop(Uri uri) {
        // 裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks a crop activity for a 1:1 square scaled to 180 × 180 pixels and saved as JPEG.
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX, outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        // The result is written to imageUri and return-data is false, so the crop result is read
        // from that file, not from the returned intent.
        intent.putExtra("output", imageUri);
        intent.putExtra("return-data", false);
        // Its result returns under PHOTO_REQUEST_CUT, where onActivityResult decodes imageUri.
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /*
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // True only when the state is MEDIA_MOUNTED; read-only and unmounted states count as no
        // card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the URI through the content resolver and decodes it; returns null when the file is
     * missing or BitmapFactory cannot decode the stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            // The stream is closed in finally so it is released on both the success and the
            // failure path.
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
     * Records the tapped image view as currentHead before offering the two picture sources, so the
     * upload result later lands in that view.
     */
    private class HeadImageClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            currentHead = (ImageView) v;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.set_head_image_txt);
            builder.setItems(R.array.wearer_head_img_from,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item index 0 opens the gallery; any other index opens the camera.
                            if (which == 0) {
                                gallery();
                            } else {
                                camera();
                            }
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }


    /**
     * Adapter for the picker rows over a list passed in by reference, which here is mMemberList
     * itself.
     */
    class MemberListAdapter extends BaseAdapter {

        private ArrayList<SelectUser> selectUserList;

        public MemberListAdapter(ArrayList<SelectUser> selectUserList) {
            this.selectUserList = selectUserList;
        }

        /**
         * Uses the view-holder pattern: a new row gets a ViewHolder stored in its tag, and a
         * recycled row reuses it. Because rows are recycled, the added marker, background and
         * check mark are set on both branches so no state from the previous row remains.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_contact_view, null);
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
                holder.tv_added = (TextView) convertView.findViewById(R.id.tv_added);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Already placed members get a gray background and the added label; the item click
            // listener also ignores them.
            SelectUser userInfo = selectUserList.get(position);
            if (userInfo.isAdded) {
                holder.tv_added.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.GRAY);
            } else {
                holder.tv_added.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
            }

            if (userInfo.head != null && userInfo.head.length() > 0) {
                Picasso.with(getActivity()).load(userInfo.head).into(holder.iv_head);
            }

            holder.tv_name.setText(userInfo.name);
            holder.tv_phone.setText(userInfo.user);
            if (userInfo.isChecked) {
                holder.iv_checked.setVisibility(View.VISIBLE);
            } else {
                holder.iv_checked.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Rows have no stable ids, so the position serves as the id.
         */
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

        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        class ViewHolder {
            ImageView iv_head;
            TextView tv_name;
            TextView tv_phone;
            ImageView iv_checked;
            TextView tv_added;
        }
    }

    /**
     * One model for both lists: member entries fill fullname and head, slot entries fill friendid
     * and head from "headurl". isChecked and isAdded are state for the picker only and are never
     * sent to the server.
     */
    class SelectUser {
        String user;
        int uid;
        int type;
        /**
         * Slot number 1 to 4; set only from the slot list reply, and used by updateLeaveChatView
         * and delChatContact.
         */
        int friendid;
        String name;
        String fullname;
        String head;
        /**
         * isChecked marks the single row chosen in the picker; isAdded marks members already
         * placed in a slot.
         */
        boolean isChecked = false;
        boolean isAdded = false;

        @Override
        public String toString() {
            return "SelectUser{" +
                    "user='" + user + '\'' +
                    ", uid=" + uid +
                    ", type=" + type +
                    ", friendid=" + friendid +
                    ", name='" + name + '\'' +
                    ", fullname='" + fullname + '\'' +
                    ", head='" + head + '\'' +
                    ", isChecked=" + isChecked +
                    ", isAdded=" + isAdded +
                    '}';
        }
    }
}
