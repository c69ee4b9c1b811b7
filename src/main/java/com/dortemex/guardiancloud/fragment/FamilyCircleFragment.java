package com.dortemex.guardiancloud.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.chat.AudioRecorder;
import com.dortemex.guardiancloud.chat.ChatAudioPlayer;
import com.dortemex.guardiancloud.chat.ChatMsgAdapter;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;
import com.dortemex.guardiancloud.chat.ChatUtil;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.model.UserInfo;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The family chat of the device DEV_DID (content of FamilyCircleSlideActivity): lists the stored
 * family messages, sends text and held-to-record voice (cmd 200, voice uploaded first) and asks the
 * server for new ones on opening (cmd 201).
 */
public class FamilyCircleFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "FamilyCircleFragment";
	/** Shorter recordings are dropped, in ms. */
	private static final long MIN_RECORD_TIME = 1000;
	private static final int REQUEST_PHOTO = 1;

	private int mDid;
	private String accountId;
	private String android_id;
	private ListView mListView;
	private EditText et_sendmessage;
	private Button btn_send;
	private Button btn_rcd;
	private ImageView btn_voice;
	private ImageView btn_photo;
	private ChatMsgAdapter mAdapter;
	private Cursor mCursor;
	private Cursor userCur;

	private AudioRecorder mr;
	private String recordMsgUid;
	private long recordStartTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDid = getActivity().getIntent().getIntExtra("DEV_DID", 0);
		accountId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
		android_id = Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

		View view = inflater.inflate(R.layout.chat_family_circle, null);
		mListView = (ListView) view.findViewById(R.id.listview);
		et_sendmessage = (EditText) view.findViewById(R.id.et_sendmessage);
		btn_send = (Button) view.findViewById(R.id.btn_send);
		btn_rcd = (Button) view.findViewById(R.id.btn_rcd);
		btn_voice = (ImageView) view.findViewById(R.id.btn_voice);
		btn_photo = (ImageView) view.findViewById(R.id.btn_photo);
		btn_send.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		btn_rcd.setOnTouchListener(this);
		et_sendmessage.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					pressedSendBtn();
					return true;
				}
				return keyCode == KeyEvent.KEYCODE_ENTER;
			}
		});

		mCursor = HealthControl.getInstance().getChatMsgs(mDid);
		mAdapter = new ChatMsgAdapter(getActivity(), accountId,
				getResources().getDisplayMetrics().widthPixels, mCursor);
		loadUsers();
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mAdapter.getCount() - 1);

		syncChatMsgs();
		queryMembers();
		return view;
	}

	/** The stored members of the family circle, for the senders' heads. */
	private void loadUsers() {
		List<UserInfo> users = new ArrayList<UserInfo>();
		if (userCur != null)
			userCur.close();
		userCur = HealthControl.getInstance().getUserInfoByImei(mDid);
		if (userCur != null) {
			while (userCur.moveToNext())
				users.add(new UserInfo(userCur));
		}
		mAdapter.setmUserInfoArrays(users);
		mAdapter.notifyDataSetChanged();
	}

	/** Asks the server for the members of the watch (cmd 203) and stores them in place of the old ones. */
	private void queryMembers() {
		StringEntity se;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetFamilyMemberReq);
			json.put("body", new JSONObject().put("did", mDid));
			se = new StringEntity(json.toString(), "UTF-8");
		} catch (Exception e) {
			HealthDayLog.e(TAG, "queryMembers: " + e.toString());
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response));
					if (json.getInt("status") != 0 || getActivity() == null)
						return;
					JSONArray list = json.getJSONObject("body").getJSONArray("list");
					HealthControl.getInstance().deleteUserInfoByDid(mDid);
					for (int i = 0; i < list.length(); i++)
						HealthControl.getInstance().addUserInfo(new UserInfo(mDid, list.getJSONObject(i)));
					loadUsers();
				} catch (JSONException e) {
					HealthDayLog.e(TAG, "queryMembers: " + e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				HealthDayLog.e(TAG, "queryMembers failed: " + statusCode);
			}
		});
	}

	/** A picked photo is copied, stored as an unsent photo message and handed to the service to upload and send. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		ChatMsgEntity chatMsg = newChatMsg(ChatUtil.buildMsgId(android_id, new Date()), ChatMsgEntity.MSG_TYPE_PIC, "");
		File file = new File(getActivity().getFilesDir(), chatMsg.getMsgUid() + ".jpg");
		try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} catch (IOException e) {
			HealthDayLog.e(TAG, "photo: " + e.toString());
			return;
		}
		chatMsg.setMsgUrl(file.getAbsolutePath());
		HealthControl.getInstance().addChatMsg(chatMsg);
		mListView.setSelection(mAdapter.getCount() - 1);
		HealthDayService.getInstance().askSendMsgPhoto(mDid, chatMsg.getSendDate());
	}

	@Override
	public void onResume() {
		super.onResume();
		HealthControl.getInstance().updateMsgReadState(mDid);
	}

	@Override
	public void onPause() {
		super.onPause();
		ChatAudioPlayer player = mAdapter.getPlayer();
		if (player != null)
			player.stopPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null)
			mCursor.close();
		if (userCur != null)
			userCur.close();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			pressedSendBtn();
		} else if (v.getId() == R.id.btn_photo) {
			startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PHOTO);
		} else if (v.getId() == R.id.btn_voice) {
			if (btn_rcd.getVisibility() == View.VISIBLE) {
				btn_rcd.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.VISIBLE);
			} else {
				btn_rcd.setVisibility(View.VISIBLE);
				et_sendmessage.setVisibility(View.GONE);
				btn_send.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mAdapter.getPlayer().stopPlay();
			recordMsgUid = ChatUtil.buildMsgId(android_id, new Date());
			try {
				mr = new AudioRecorder(recordMsgUid, false, accountId);
				mr.start();
				recordStartTime = System.currentTimeMillis();
				btn_rcd.setText(R.string.release_to_send);
			} catch (IOException e) {
				HealthDayLog.e(TAG, "record: " + e.toString());
				mr = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mr != null) {
				btn_rcd.setText(R.string.hold_press_on_and_say);
				try {
					mr.stop();
				} catch (IOException e) {
					HealthDayLog.e(TAG, "record stop: " + e.toString());
				}
				mr = null;
				long len = System.currentTimeMillis() - recordStartTime;
				if (len < MIN_RECORD_TIME || event.getAction() == MotionEvent.ACTION_CANCEL) {
					ChatUtil.deleteAudioFile(recordMsgUid, accountId);
					Toast.makeText(getActivity(), R.string.timeshort, Toast.LENGTH_SHORT).show();
				} else {
					ChatMsgEntity chatMsg = newChatMsg(recordMsgUid, ChatMsgEntity.MSG_TYPE_AUDIO, "");
					chatMsg.setAudiolen((int) Math.round(len / 1000.0));
					HealthControl.getInstance().addChatMsg(chatMsg);
					mListView.setSelection(mAdapter.getCount() - 1);
					uploadMsgAudio(chatMsg);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private ChatMsgEntity newChatMsg(String msgUid, int msgType, String content) {
		long now = System.currentTimeMillis();
		return new ChatMsgEntity(msgUid, accountId, mDid, now, now, msgType, 0, content, "",
				ChatMsgEntity.SEND_ING, ChatMsgEntity.READ_OK);
	}

	private void pressedSendBtn() {
		String content = et_sendmessage.getText().toString();
		if (content.length() > 0) {
			ChatMsgEntity chatMsg = newChatMsg(ChatUtil.buildMsgId(android_id, new Date()),
					ChatMsgEntity.MSG_TYPE_TXT, content);
			HealthControl.getInstance().addChatMsg(chatMsg);
			mListView.setSelection(mAdapter.getCount() - 1);
			sendChatMsg(chatMsg);
			et_sendmessage.setText("");
		}
	}

	/** Sends a stored message with cmd 200; PushService marks it sent on the reply or failed after 10 s. */
	private void sendChatMsg(ChatMsgEntity chatMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("category", chatMsg.getMsgType());
			json.put("length", chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO ? chatMsg.getAudiolen() : 0);
			json.put("filesize", 0);
			json.put("content", chatMsg.getMsgContent());
			json.put("did", mDid);
			json.put("sendtime", chatMsg.getSendDate() / 1000);
			json.put("usertype", 1);
			json.put("mid", chatMsg.getMsgUid());
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "sendChatMsg: " + e.toString());
			return;
		}
		PushService pushService = PushService.getInstance();
		if (pushService != null) {
			pushService.sendChatMsg(200, json, chatMsg.getMsgUid(), 1);
		} else {
			chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
			HealthControl.getInstance().updateMsgSendState(chatMsg);
		}
	}

	/** Uploads the recording to the file server, then sends its url. */
	private void uploadMsgAudio(final ChatMsgEntity chatMsg) {
		File audioFile = new File(ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), accountId));
		if (!audioFile.exists()) {
			chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
			HealthControl.getInstance().updateMsgSendState(chatMsg);
			return;
		}
		String url = Util.URI_FILE_SERVER + "?type=1&id=" + Util.getPrefKeyValue("use_uid", 0)
				+ "&token=" + Util.getPrefKeyValue("use_token", "") + "&filetype=3&filesize=" + audioFile.length();
		HttpUtil.post(getActivity(), url, new FileEntity(audioFile, "application/octet-stream"),
				"application/octet-stream", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							JSONObject json = new JSONObject(new String(response));
							HealthDayLog.i(TAG, "uploadFile=" + json);
							if (json.getInt("status") == 0 && json.getJSONObject("body").has("fileurl")) {
								chatMsg.setMsgContent(json.getJSONObject("body").getString("fileurl"));
								HealthControl.getInstance().updateMsgContent(chatMsg);
								sendChatMsg(chatMsg);
								return;
							}
						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
						}
						chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
						HealthControl.getInstance().updateMsgSendState(chatMsg);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
						chatMsg.setSendState(ChatMsgEntity.SEND_FAIL);
						HealthControl.getInstance().updateMsgSendState(chatMsg);
					}
				});
	}

	/** Asks the server (cmd 201) for the messages after the newest stored one, else the last 7 days. */
	private void syncChatMsgs() {
		long st;
		if (mCursor != null && mCursor.moveToLast()) {
			st = new ChatMsgEntity(mCursor).getSaveDate() / 1000;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, -7);
			st = cal.getTimeInMillis() / 1000;
		}
		PushService pushService = PushService.getInstance();
		if (pushService == null)
			return;
		try {
			JSONObject json = new JSONObject();
			json.put("did", mDid);
			json.put("st", st);
			json.put("et", "");
			json.put("e", 500);
			json.put("s", "");
			json.put("c", "");
			pushService.sendMsg(201, json);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
		}
	}
}
