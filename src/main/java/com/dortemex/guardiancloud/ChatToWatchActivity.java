/*
 * Runs a one-to-one chat with the device in mDid: a list backed by a cursor of stored messages, a
 * text field that sends on Enter, and a hold-to-talk button that records voice clips. Text is
 * stored locally and pushed through PushService. Voice clips are stored, uploaded over HTTP, then
 * pushed with the returned file URL. Recording moves through the static RECODE_STATE values,
 * driven by touch events, a timer thread and mHandler, which takes the timeout on the UI thread. A
 * content observer scrolls the list after changes, and initData starts a sync request.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortemex.guardiancloud.bean.LeaveMsg;
import com.dortemex.guardiancloud.bean.LeaveMsgAdapter;
import com.dortemex.guardiancloud.chat.AudioRecorder;
import com.dortemex.guardiancloud.chat.ChatAudioPlayer;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;
import com.dortemex.guardiancloud.chat.ChatUtil;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.model.UserInfo;
import com.dortemex.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatToWatchActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

	private static final String TAG = "ChatToWatchActivity";
	private ImageView btn_voice, btn_face, btn_add;
	private EditText et_sendmessage;
	private ListView mListView;
	
	private TextView btn_rcd;
	private Thread recordThread;
	private static int RECORD_NO = 0;// 不在录音
	public static int RECORD_ING = 1;// 正在录音
	public static int RECODE_END = 2;// 完成录音
	/**
	 * Read and written by the touch handler, the timer thread and mHandler. Being static, it
	 * outlives any single activity instance.
	 */
	public static int RECODE_STATE = 0;// 录音的状态
	/**
	 * The timer adds 0.2 each pass, so about 100 passes of 200 ms reach this limit and trigger the
	 * timeout.
	 */
	public static int MAX_TIME = 20;// 最长录制时间，单位秒，0为无时间限制
	/**
	 * Clips shorter than this are deleted instead of uploaded, both on release and on timeout.
	 */
	private static float MIX_TIME = 1.5f;// 最短录制时间，单位秒，0为无时间限制
	private static float recordTime = 0;// 录音的时间
	private static double voiceValue = 0.0;// 麦克风获取的音量值
	private View rl_record_part;
	private ImageView iv_record_rotate_round;
	
	static final private int MSG_RECORD_OUT_MAXTIME = 0;
	static final private int MSG_RECORDING = 1;
	static final private int MSG_CHATMSG_UPDATE = 2;
	static final private int MSG_MQTT_NEW_MSG = 3;
	static final private int MSG_FAMILY_MEMBERS_UPDATE = 4;
	private boolean isSyncingMsg = false;
	
	private static LeaveMsgAdapter mAdapter;
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Id of the message being sent or recorded. It is rebuilt on each accepted press and each text
	 * send, and ChatUtil also derives the audio file path from it.
	 */
	private static String msgUid = "msgUid";
	private static List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private static List<UserInfo> mUserInfoArrays = new ArrayList<UserInfo>();
	private AudioRecorder mAudioRecorder;	
	
	private static boolean isFristGetMsg = true;
	private String android_id,accountId;
	
	private Cursor mCursor;
	private String mMemberName;
	private String mMemberHead;
	/**
	 * Set on release or cancel of a recording, and on a rejected press. ACTION_DOWN measures the 1
	 * s lockout from it.
	 */
	private long recordDownTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_family_circle_new);
		
		Intent intent = getIntent();
		mMemberName = intent.getStringExtra("MEMBER_KICKNAME");
		mMemberHead = intent.getStringExtra("MEMBER_HEAD");
		
		View actionBar = initActionbar(R.layout.custom_actionbar_layout);
		TextView mABTitle = (TextView) actionBar.findViewById(R.id.custom_actionbar_title);		
		mABTitle.setText(mMemberName);
		View backButton = actionBar.findViewById(R.id.custom_actionbar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.chatfragment_listview);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		Util.setEmojiFilter(et_sendmessage);
		
		btn_voice = (ImageView) findViewById(R.id.btn_voice);
		btn_rcd = (TextView) findViewById(R.id.btn_rcd);
		btn_add = (ImageView) findViewById(R.id.btn_add);
		btn_face = (ImageView) findViewById(R.id.btn_face);
		
		rl_record_part = findViewById(R.id.chatfragment_rl_record_part);
		iv_record_rotate_round = (ImageView) findViewById(R.id.chatfragment_iv_record_rotate_round);
		
		btn_add.setVisibility(View.GONE);
		btn_face.setVisibility(View.GONE);
		btn_voice.setOnClickListener(this);
		btn_rcd.setOnTouchListener(this);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				hideIme(view);
				return false;
			}
		});
		// The listener does not check the key action, so one Enter press can call pressedSendBtn
		// twice. The second call finds the field already cleared and sends nothing.
		et_sendmessage.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				HealthDayLog.i("keyCode", "==========" + event + "===" +keyCode);
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					//send
					pressedSendBtn();
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});
		// Part of every message id built by ChatUtil.buildMsgId.
		android_id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The stored user id, turned into a string, is the sender uid and also selects the audio
		// folder.
		accountId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
		// Must run before setSelection below, because initData creates mAdapter.
		initData();
		registObserver();
		mListView.setSelection(mAdapter.getCount() - 1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_voice:
			if (btn_rcd.getVisibility() == View.VISIBLE) {
				btn_rcd.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				btn_voice.setImageResource(R.drawable.chat_voice_btn);
			} else {
				btn_rcd.setVisibility(View.VISIBLE);
				et_sendmessage.setVisibility(View.GONE);
				btn_voice.setImageResource(R.drawable.chat_keyboard_btn);
				hideIme(v);
			}
			break;
		case R.id.btn_add:
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			long now = System.currentTimeMillis();
			// Example: a release at 10.0 s and a press at 10.6 s give 600 ≤ 1000, so the press is
			// refused. The lockout then restarts from 10.6 s.
			if (now - recordDownTime <= 1000) {
				showToast(R.string.time_is_too_short);
				recordDownTime = now;
				break;
			}
			// The new id must exist before the recorder is created, because the recorder names its
			// file from it.
			msgUid = ChatUtil.buildMsgId(android_id, new Date());
			// Stops any clip the adapter is playing, so playback does not run during recording.
			stopPlayAudio();
			if (RECODE_STATE != RECORD_ING) {
				try {
					mAudioRecorder = new AudioRecorder(msgUid, false, accountId);
					RECODE_STATE = RECORD_ING;
					showRecordingInterface();
					mAudioRecorder.start();
					// 持续检测是否录音到期
					StartRecordTimethread();
				} catch (IOException e) {
					e.printStackTrace();
					// If the recorder fails to start, the state and the overlay are reset so the
					// next press can try again.
					RECODE_STATE = RECORD_NO;
					iv_record_rotate_round.clearAnimation();
					rl_record_part.setVisibility(View.GONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (RECODE_STATE == RECORD_ING) {
				// Starts the 1 s lockout for the next press.
				recordDownTime = System.currentTimeMillis();
				iv_record_rotate_round.clearAnimation();
				rl_record_part.setVisibility(View.GONE);
				try {
					mAudioRecorder.stop();
					RECODE_STATE = RECODE_END;
					voiceValue = 0.0;
				} catch (IOException e) {
					e.printStackTrace();
				}
	
				// recordTime comes from the timer thread. A release after about 1.2 s is under 1.5
				// s, so the file is discarded.
				if (recordTime < MIX_TIME) {
					showWarnToast();
					RECODE_STATE = RECORD_NO;
					ChatUtil.deleteAudioFile(msgUid, accountId);
				} else {
					// uploadVoice stores the message first, so the list can scroll to it right
					// away.
					uploadVoice(ChatUtil.getAudioAbsolutePath(msgUid, accountId));
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (RECODE_STATE == RECORD_ING) {
				recordDownTime = System.currentTimeMillis();
				iv_record_rotate_round.clearAnimation();
				rl_record_part.setVisibility(View.GONE);
				// A cancelled gesture always discards the clip, whatever its length.
				RECODE_STATE = RECORD_NO;
				try {
					mAudioRecorder.stop();
					voiceValue = 0.0;
				} catch (IOException e) {
					e.printStackTrace();
				}
				ChatUtil.deleteAudioFile(msgUid, accountId);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		unRegistObserver();
		if (null != mCursor) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this device's stored messages as read each time the screen returns to the front.
		HealthControl.getInstance().updateLeaveMsgReadState(mDid);
	}

	public void initData() {
		
		// The cursor stays open for the adapter's lifetime and is closed in onDestroy.
		mCursor = HealthControl.getInstance().getChatLeaveMsgs(mDid);
		
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		mAdapter = new LeaveMsgAdapter(this, accountId, screenWidth, mCursor, mMemberHead);
		mListView.setAdapter(mAdapter);
		isSyncingMsg = false;
		// Posts the sync message with no delay. The request therefore goes out after onCreate
		// returns, on the UI thread.
		mHandler.sendEmptyMessageDelayed(MSG_MQTT_NEW_MSG, 0);
	}
	
	public void pressedSendBtn() {
		HealthDayLog.i(TAG, "pressedSendBtn()");
		String contString = et_sendmessage.getText().toString();
		// Empty input is ignored, so an Enter press on an empty field sends nothing.
		if (contString != null && contString.length() > 0) {
			msgUid = ChatUtil.buildMsgId(android_id, new Date());
			LeaveMsg leaveMsg = new LeaveMsg();
			leaveMsg.userUid = accountId;
			leaveMsg.msgUid = msgUid;
			leaveMsg.userType = "ue";
			leaveMsg.did = mDid;
			leaveMsg.msgType = 1;
			leaveMsg.msgContent = contString;
			leaveMsg.sendDate = new Date().getTime();
			// New messages start with sendState 2. Every failure path in this class rewrites it to
			// 0.
			leaveMsg.sendState = 2;
			leaveMsg.readState = 1;
			sendChatMsg(leaveMsg);
			et_sendmessage.setText("");
		}		
	}
	
	private void sendChatMsg(LeaveMsg leaveMsg) {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("category", leaveMsg.msgType);
			// Only voice messages (type 3) carry a length. It is the rounded-up seconds from
			// getDuration.
			if (3 == leaveMsg.msgType) {//音频
				json.put("length", leaveMsg.audiolen);
			} else {//文字、表情
				json.put("length", 0);
			}
			if (1 == leaveMsg.msgType) {//文字
				json.put("filesize", 0);
			} else {//音频、图片、表情
				json.put("filesize", 0);
			}
			json.put("content", leaveMsg.msgContent);
			json.put("did", mDid);
			// Milliseconds are converted to whole seconds, so 12,345 ms becomes 12.
			json.put("sendtime", leaveMsg.sendDate / 1000);
			json.put("usertype", 1);
			json.put("mid", leaveMsg.msgUid);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "=sendChatMsg=e=" + e.toString());
			return;
		}
		
		// Only text is stored here. Voice messages were already stored by uploadVoice before their
		// upload.
		if (1 == leaveMsg.msgType) {
			HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
			mListView.setSelection(mAdapter.getCount() - 1);
		}
		
		PushService pushService = PushService.getInstance();
		if (null != pushService) {
			pushService.sendChatMsg(Constants.CMD.kAppSendMegToDevReq, json, leaveMsg.msgUid, 1);
		} else {
			// Without a push service the message is marked failed in storage right away.
			leaveMsg.sendState = 0;
			HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
		}
	}

	private void handleSendResult(LeaveMsg leaveMsg, String msgId) {
	}
	
	private void getChatMsgList() {
		long lastTime = HealthControl.getInstance().getChatLeaveMsgLastTime(mDid);
		JSONObject json;
		String jsonData;
		try {
			json = new JSONObject();
			json.put("did", mDid);
			// With local history, the sync starts at the newest stored time, converted to seconds.
			if (0 != lastTime) {
				json.put("st", lastTime / 1000);
				json.put("et", "");
			} else {
				// 没有本地记录时取最近7天
				Calendar cal = Calendar.getInstance();
				// Calendar.add handles month and year changes, so the start is exactly 7 days
				// before now.
				cal.add(Calendar.DAY_OF_MONTH, -7);
				json.put("st", cal.getTimeInMillis() / 1000);
				json.put("et", "");
			}
			json.put("e", 500);
			json.put("s", "");
			json.put("c", "");
			PushService pushService = PushService.getInstance();
			if (null != pushService) {
				pushService.sendMsg(Constants.CMD.kAppGetDeviceMsgReq, json);
			}
			jsonData = json.toString();
			HealthDayLog.i(TAG, "=sendChatMsg=jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			isSyncingMsg = false;
			return;
		}
		isSyncingMsg = false;
	}
	
	private void handleData(JSONArray dataJsonArray) {
	}

	public void uploadMsgAudio(final LeaveMsg leaveMsg) {
		if (null != leaveMsg) {
			// The path comes from the same msgUid and user id that the recorder used to write the
			// file.
			File mAudioFile = new File(ChatUtil.getAudioAbsolutePath(leaveMsg.msgUid, leaveMsg.userUid));
			if (mAudioFile.exists()) {
				int mUid = Util.getPrefKeyValue("use_uid", 0);
				String mToken = Util.getPrefKeyValue("use_token", "");
				FileEntity fileEntity = new FileEntity(mAudioFile, "application/octet-stream");			
				// The query carries the uid, token, file type 3 and the byte length of the file.
				String mUrl = Util.URI_FILE_SERVER + "?type=1&id=" + mUid + "&token=" + mToken + "&filetype=3&filesize=" + mAudioFile.length();
				HttpUtil.post(ChatToWatchActivity.this, mUrl, fileEntity, "application/octet-stream",new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers, byte[] response) {

						String uploadRevStr = "";
						if (response.length > 0) {
							try {
								uploadRevStr = new String(response);
								JSONObject jsonObject = new JSONObject(uploadRevStr);
								HealthDayLog.i(TAG, "uploadFile=" + uploadRevStr);
								int status;
								status = jsonObject.getInt("status");
								// The message is sent on only one path: a status of 0 with a
								// fileurl in the body. Every other outcome, including a JSON
								// error, stores sendState 0.
								if (0 == status) {
									JSONObject body = jsonObject.getJSONObject("body");
									if (body.has("fileurl")) {
										String url = body.getString("fileurl");
										// send url
										leaveMsg.msgContent = url;
										// The content is replaced by the server URL. Because
										// msgType is 3, sendChatMsg pushes it without storing it a
										// second time.
										sendChatMsg(leaveMsg);
									} else {// send failed
										leaveMsg.sendState = 0;
										HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
									}
								} else {// send failed
									leaveMsg.sendState = 0;
									HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
								}
							} catch (Exception e) {
								HealthDayLog.e(TAG, e.toString());
								leaveMsg.sendState = 0;
								HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
							}
						} else {// send failed
							leaveMsg.sendState = 0;
							HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
						}

					}

					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

						// send failed
						leaveMsg.sendState = 0;
						HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);

					}

					public void onProgress(int byteSent, int totalSize) {
						super.onProgress(byteSent, totalSize);
						HealthDayLog.i("上传 Progress>>>>>", byteSent + " / " + totalSize);
					}

					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
					}

				});

			} else {
				// send failed
				leaveMsg.sendState = 0;
				HealthControl.getInstance().updateLeaveMsgSendStatus(leaveMsg);
			}

		}
	}
	
	private void uploadVoice(String audioAbsoultPath) {
		LeaveMsg leaveMsg = new LeaveMsg();
		leaveMsg.userUid = accountId;
		leaveMsg.msgUid = msgUid;
		leaveMsg.userType = "ue";
		leaveMsg.did = mDid;
		leaveMsg.msgType = 3;
		leaveMsg.msgContent = "";
		// For example, 3.2 s of recording is stored as 4.
		leaveMsg.audiolen = getDuration(recordTime);
		leaveMsg.sendDate = new Date().getTime();
		leaveMsg.sendState = 2;
		leaveMsg.readState = 1;
		// The message is stored before the upload, so it shows in the list while the upload is
		// still running.
		HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
		uploadMsgAudio(leaveMsg);
	}

	private void stopPlayAudio() {
		if (null != mAdapter) {
			ChatAudioPlayer mPlayer = mAdapter.getPlayer();
			if (null != mPlayer) {
				mPlayer.stopPlay();
			}

		}
	}
	
	
	
	// 录音计时线程
	private void StartRecordTimethread() {
		recordThread = new Thread(mRecordTimer);
		recordThread.start();
	}

	private void showRecordingInterface() {
		rl_record_part.setVisibility(View.VISIBLE);

		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(1500);
		rl_record_part.setAnimation(animation);
		
		SetRecordRotateRound();
	}

	private void SetRecordRotateRound() {

		RotateAnimation ra = new RotateAnimation(450f, 90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		ra.setInterpolator(lin);
		ra.setDuration(2000);
		ra.setRepeatCount(-1);
		iv_record_rotate_round.startAnimation(ra);
	}

	// 录音线程
	private Runnable mRecordTimer = new Runnable() {
		@Override
		public void run() {
			recordTime = 0;
			// The loop ends when any other code moves RECODE_STATE away from RECORD_ING. Once the
			// limit is reached, it posts the timeout message on each pass until mHandler changes
			// the state.
			while (RECODE_STATE == RECORD_ING) {
				if ((recordTime >= MAX_TIME && MAX_TIME != 0)) {
					mHandler.sendEmptyMessage(MSG_RECORD_OUT_MAXTIME);
				} else {
					try {
						Thread.sleep(200);
						// Elapsed time is counted from the sleeps, not read from a clock, so it
						// advances in 0.2 s steps.
						recordTime += 0.2;
						if (RECODE_STATE == RECORD_ING) {
							// The amplitude is read only if recording is still running after the
							// sleep.
							voiceValue = mAudioRecorder.getAmplitude();
							mHandler.sendEmptyMessage(MSG_RECORDING);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * 录音时间过短时显示Toast
	 */
	void showWarnToast() {
		Toast toast = Toast.makeText(this, R.string.timeshort, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setMargin(0, 0);
		toast.show();
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECORD_OUT_MAXTIME:// 录制音频超时
				// The state is checked again because a release may have stopped the recording
				// before this message arrived.
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_END;
					rl_record_part.setVisibility(View.GONE);
					try {
						mAudioRecorder.stop();
						voiceValue = 0.0;
					} catch (IOException e) {
						e.printStackTrace();
					}

					// The same rule as on release: under 1.5 s the file is deleted, otherwise it
					// is uploaded.
					if (recordTime < MIX_TIME) {
						showWarnToast();
						btn_rcd.setText(getResources().getString(R.string.hold_press_on_and_say));
						RECODE_STATE = RECORD_NO;
						ChatUtil.deleteAudioFile(msgUid, accountId);
					} else {
						btn_rcd.setText(getResources().getString(R.string.hold_press_on_and_say));

						uploadVoice(ChatUtil.getAudioAbsolutePath(msgUid, accountId));
					}
				}
				break;
			case MSG_RECORDING:// 正在录音
				break;
			case MSG_CHATMSG_UPDATE:
				// Keeps the newest message in view after the stored messages change.
				mListView.setSelection(mAdapter.getCount() - 1);
				break;
			case MSG_MQTT_NEW_MSG://同步消息
				// Each sync request is sent from here, on the UI thread.
				getChatMsgList();
				break;
			case MSG_FAMILY_MEMBERS_UPDATE:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取大概时间,大于几秒+1s
	 */
	private int getDuration(float t) {
		int time;
		// Rounds up any fraction: 5.0 gives 5, 5.2 gives 6.
		if (t == (int) t)
			time = (int) t;
		else
			time = (int) t + 1;
		return time;
	}
	
	public void hideIme(View view) {// 软键盘隐藏
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the token of whichever view was touched.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
		}
	}
	
	private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// Repeated changes within 300 ms replace the pending message, so a burst of changes
			// causes a single scroll.
			mHandler.removeMessages(MSG_CHATMSG_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300);
		}
	};
	
	public void registObserver() {
		// With true, changes under any URI below this one also trigger the observer.
		getContentResolver().registerContentObserver(HealthSettings.ChatLeaveMsg.CONTENT_URI, true, mChatMsgObserver);
	}
	
	public void unRegistObserver() {
		getContentResolver().unregisterContentObserver(mChatMsgObserver);
	}

	public static long format2Time(String time) {
		long timeMillSecond = 0;
		try {
			// On a parse failure the result stays 0.
			timeMillSecond = SDF.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeMillSecond;
	}

	public static String format2String(long time) {
		// Uses the same static format as format2Time, so the two methods convert values back and
		// forth.
		return SDF.format(new Date(time));
	}
}
