/*
 * Lists the family members stored in the local database. Each row shows a name, a head image read
 * from local storage, a preview of the first chat message, an unread badge and a leave-message
 * tip. A ContentObserver on the chat-message URI debounces changes through mHandler and then calls
 * notifyDataSetChanged, so bindView re-queries the messages for visible rows. Tapping a row opens
 * FamilyCircleSlideActivity for that member. For rows of device type 4097, getContactList asks the
 * server for the device's friend list and shows the leave-message button when the logged-in
 * account appears in it; isStaleRow keeps late replies away from recycled rows. The observer and
 * cursor are set up in onCreate and released in onDestroy.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;
import com.dortemex.guardiancloud.chat.FaceConversionUtil;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyCircleList extends BaseActivity {
	/**
	 * Log tag used by most log calls in this class.
	 */
	private static final String TAG = "DeviceManagerActivity";
	ListView listView;

	TaskCursorAdapter cursorAdapter;
	HealthDayService hds = null;
	private LayoutInflater mFactory;
	
	/**
	 * Filled from the "userid" preference in onCreate; getContactList compares each friend's
	 * "useraccount" against it.
	 */
	String accountId = null;
	String accountType = null;

	/**
	 * Rebinding re-runs bindView, which queries chat messages each time, so previews and badges
	 * refresh without requerying the member cursor.
	 */
	public void updateTip() {
		cursorAdapter.notifyDataSetChanged();
	}

	public void registObserver() {
		// notifyForDescendants is true, so changes on child URIs under the chat-message URI also
		// trigger the observer.
		getContentResolver().registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI, true,mChatMsgObserver);
	}
	
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mChatMsgObserver);
	}
	
	private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// Removing the pending message before re-sending it collapses bursts into one refresh.
			// For example, three changes 100 ms apart cause a single updateTip about 300 ms after
			// the last one.
			mHandler.removeMessages(MSG_CHATMSG_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300); 
		} 
	};
	
	/* 更新消息 */
	private static final int MSG_CHATMSG_UPDATE = 2;
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHATMSG_UPDATE:
				updateTip();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        View view = initActionbar(R.layout.custom_actionbar_layout);
		TextView welcomTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
		welcomTxt.setText(R.string.family_circle_list);	
		final ImageView btnBack=(ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FamilyCircleList.this.finish();
			}
		});		
		
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
		hds = HealthDayService.getInstance();
		// This cursor is shared by the adapter and the click listener, and it is closed in
		// onDestroy.
		mCursor = HealthControl.getInstance().getMembers();
		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		cursorAdapter = new TaskCursorAdapter(this, mCursor);
		listView.setAdapter(cursorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The click handler moves the shared cursor to the tapped row before reading the
				// member from it.
				if (mCursor.moveToPosition(position)) {
					MemberBean member = new MemberBean(mCursor);
					HealthDayLog.i(TAG, "=====" + member.getImei() + "=position=" + position);
					Intent intent = new Intent();
					// These extra keys are the ones FamilyCircleSlideActivity.onCreate reads.
					intent.putExtra("DEV_DID", member.getDid());
					intent.putExtra("MEMBER_KICKNAME", member.getName());
					intent.setClass(FamilyCircleList.this, FamilyCircleSlideActivity.class);
					startActivity(intent);
				}
			}
		});
		registerForContextMenu(listView); 
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);
		registObserver();
		//初始化表情数据
		new Thread(new Runnable() {
			public void run() {
				FaceConversionUtil.getInstace().getFileText(getApplication());
			}
		}).start();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		HealthDayLog.d(TAG, "onResume()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The observer is unregistered before the cursor it refreshes is closed.
		unRegistObserver();
		if (mCursor != null)
			mCursor.close();
	}

	private Cursor mCursor;

	class TaskCursorAdapter extends CursorAdapter {
		HealthControl hc = HealthControl.getInstance();
		
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView mWearerNameTxt = (TextView) view.findViewById(R.id.wearer_name);
			TextView last_comment = (TextView) view.findViewById(R.id.last_comment);
			TextView last_comment_datetime = (TextView) view.findViewById(R.id.last_comment_datetime);			
			TextView mTipSetTxt = (TextView) view.findViewById(R.id.tip_set);
			ImageView imgView = (ImageView)view.findViewById(R.id.wearer_img);
			final TextView tv_leave_message = (TextView) view.findViewById(R.id.tv_leave_message);
			
			// The member is stored as the button's tag so the click listener and isStaleRow can
			// read which member a recycled row currently shows.
			final MemberBean memberBean = new MemberBean(cursor);
			tv_leave_message.setTag(memberBean);
			// For type 4097 the button starts hidden; only a matching getContactList reply makes
			// it visible. Type 1 always hides it.
			if(4097 == memberBean.getDevicetype()) {
				tv_leave_message.setVisibility(View.GONE);
				tv_leave_message.setTag(memberBean);
				tv_leave_message.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ChatToWatchActivity.class);

						intent.putExtra("DEV_DID", ((MemberBean) v.getTag())
								.getDid());
						intent.putExtra("MEMBER_KICKNAME",
								((MemberBean) v.getTag()).getName());
						intent.putExtra("MEMBER_HEAD",
								((MemberBean) v.getTag()).getHead());
						startActivity(intent);
					}
				});
				// Each bind, including every rebind triggered by the observer, issues a new
				// friend-list request.
				getContactList(memberBean.getDid(), tv_leave_message);
			} else if(1 == memberBean.getDevicetype()) {
				tv_leave_message.setVisibility(View.GONE);			
			}
			
			mWearerNameTxt.setText(memberBean.getName());
			String headName = memberBean.getHeadPicName();
			// The head image is looked up by file name under /sdcard/Watch. A missing name, a
			// missing file or a bitmap that fails to decode all fall back to the default image.
			if(headName != null) {
				File fileHeadImg = new File("/sdcard/Watch", headName);
				HealthDayLog.i("bindView","==filepath==" + fileHeadImg.getPath());
				if(fileHeadImg.exists()) {
					HealthDayLog.i("bindView","==filepath=exists=");
					Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
					if(headBitmap != null) {
						imgView.setImageBitmap(headBitmap);
					} else {
						imgView.setImageResource(R.drawable.default_man_img);
					}
				} else {
					imgView.setImageResource(R.drawable.default_man_img);
				}
			} else {
				imgView.setImageResource(R.drawable.default_man_img);
			}
			
			// The selection is built by concatenating the numeric did into the WHERE clause.
			String selection = "did=" + memberBean.getDid();		
			Cursor mMsgCur = hc.getChatMsgsBySelection(selection);
			last_comment.setText("");
			last_comment_datetime.setText("");
			int count = 0;
			if(mMsgCur != null) {
				// The first row supplies the preview and the time. Counting continues while rows
				// have readState 0 and stops at the first read row. For example, read states
				// 0,0,1,0 give a badge of 2. A first row that is already read gives 0 and hides
				// the badge.
				while(mMsgCur.moveToNext()) {
					ChatMsgEntity entity = new ChatMsgEntity(mMsgCur);
					if (count == 0) {
						// Type 1 shows its text. Types 2, 3 and 5 show fixed labels. Any other
						// type leaves the preview blank, though the time is still set.
						if(entity.getMsgType() == 1) {
							last_comment.setText(entity.getMsgContent());
						} else if (entity.getMsgType() == 2){
							last_comment.setText(R.string.msg_picture);
						} else if (entity.getMsgType() == 3){
							last_comment.setText(R.string.msg_audio);
						} else if (entity.getMsgType() == 5){
							last_comment.setText(R.string.msg_file);
						}
						last_comment_datetime.setText(Util.formatDateTime(FamilyCircleList.this, entity.getSendDate(), " "));
					}
					if(entity.getReadState() != 0) {
						break;
					}
					count++;
				}
				mMsgCur.close();
				if(count > 0) {
					mTipSetTxt.setText(count+"");
					mTipSetTxt.setVisibility(View.VISIBLE);
				} else {
					mTipSetTxt.setText("");
					mTipSetTxt.setVisibility(View.GONE);
				}
			} else {
				mTipSetTxt.setText("");
				mTipSetTxt.setVisibility(View.GONE);
			}
			
			View leave_tip = view.findViewById(R.id.leave_tip_set);
			// The tip is hidden by default and shown only when the latest leave message has
			// readState 0.
			leave_tip.setVisibility(View.GONE);
			Cursor mLeaveCur = hc.getLastChatLeaveMsg(memberBean.getDid());
			if(mLeaveCur.moveToFirst()) {
				int readState = mLeaveCur.getInt(mLeaveCur.getColumnIndex("readState"));
				if(readState == 0) {
					leave_tip.setVisibility(View.VISIBLE);
				}
			} 
			mLeaveCur.close();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the CursorAdapter adds the returned view to the list
			// itself.
			View ret = mFactory.inflate(R.layout.family_circle_list_item, parent, false);
			return ret;
		}
	}
	
	/**
	 * Returns true when the row view no longer shows the member with this did, either because it
	 * has been recycled for another member or because its tag is not a MemberBean.
	 */
	private boolean isStaleRow(View view, int did) {
		Object tag = view.getTag();
		return !(tag instanceof MemberBean) || ((MemberBean) tag).getDid() != did;
	}

	private void getContactList(int did, final View view){
		String jsonData;
		// The requested did is captured so the asynchronous reply can be checked against the row's
		// current member.
		final int reqDid = did;
		try {
			JSONObject jsonParamObj = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevFriendListReq);
			JSONObject jsonBodyObj = new JSONObject();
			jsonBodyObj.put("did", did);
			jsonParamObj.put("body", jsonBodyObj);
			jsonData = jsonParamObj.toString();
			HealthDayLog.i(TAG, "getContactList jsonData=" + jsonData);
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
		HttpUtil.post(mContext, Util.URI_APP_SERVER, se, "application/json",new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A reply for a row that now shows another member is ignored entirely.
						if (isStaleRow(view, reqDid)) {
							return;
						}
						if (responseBody.length > 0) {
							String content = new String(responseBody);
							HealthDayLog.i(TAG,"=getContactList=onSuccess===="+ content);
							try {
								JSONObject jsonObject = new JSONObject(content);
								int status = jsonObject.getInt("status");
								if (status == 0) {
									JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
									// A missing or null "list" hides the button. A list without
									// the account leaves it as bindView set it, which is hidden.
									if (jsonBodyObject.has("list")	&& !jsonBodyObject.isNull("list")) {
										JSONArray jsonArray = jsonBodyObject.getJSONArray("list");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObj = jsonArray.getJSONObject(i);
											String phone = jsonObj.getString("useraccount");
											// The value is discarded, but a missing "uid" throws
											// JSONException and takes the catch path, which hides
											// the button.
											jsonObj.getInt("uid");
											if(accountId.equals(phone)){
												view.setVisibility(View.VISIBLE);
												break;
											}
										}
									}else{
										view.setVisibility(View.GONE);
									}
								} else {
									view.setVisibility(View.GONE);
								}
							} catch (JSONException e) {
								Toast.makeText(mContext, R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
								view.setVisibility(View.GONE);
								HealthDayLog.e(TAG,"=getContactList=error===="+ e.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=getContactList=onFailure===="+ error.toString());
						Toast.makeText(mContext, R.string.network_connect_error_txt, Toast.LENGTH_SHORT).show();
						// The toast is shown even for a stale row; only the visibility change is
						// guarded.
						if (!isStaleRow(view, reqDid)) {
							view.setVisibility(View.GONE);
						}
					}
				});
	}
	
}
