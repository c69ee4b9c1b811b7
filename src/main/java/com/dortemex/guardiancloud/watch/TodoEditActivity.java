/*
 * Edits one device reminder, sends it to the app server, and closes only when a push broadcast
 * confirms that the device received it. initData reads the device id and an optional row id from
 * the intent, then fills the message, hour, minute, date, repeat type and voice path from the
 * stored row. It also downloads the voice file if no local copy exists. Saving takes one of two
 * paths: a text reminder goes straight to remindAddForT9S, while a recording goes through
 * uploadFile, whose returned URL is then sent as an audio reminder. MyHandler drives a single
 * progress dialog across these network callbacks, and MyReceiver ends the screen when the matching
 * confirmation arrives.
 */
package com.dortemex.guardiancloud.watch;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.ToastUtils;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.activity.BaseActivity;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the time and date rows, the callback for the time picker, and
 * the touch listener for the hold-to-record button.
 */
public class TodoEditActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener ,View.OnTouchListener{
    private static final String TAG = "TodoEditActivity";
    
    /**
     * Intent extra holding the local row id; when it is absent the id becomes -1, which means a
     * new reminder.
     */
    private static final String TODO_ID = "todo_id";
    private static final String TODO_DATETIME = "todo_datetime";
    /**
     * Sent as "frequency" and read back from the "daysofweek" column; only ALARM_TYPE_ONCE gets
     * the check that rejects a time in the past.
     */
    private static final int ALARM_TYPE_ONCE = 0;
    private static final int ALARM_TYPE_EVERY = 1;
    /**
     * Sent as the request "type": text when no recording is attached, audio after an upload
     * succeeds.
     */
    private static final int CONTENT_TYPE_TEXT = 1;
    private static final int CONTENT_TYPE_AUDIO = 2;

    private Cursor mCursor;
    private ImageView mBtnBack;
    private TextView mMABTextMenu;
    EditText mMsgEditText;
    TextView mTimeTxt;
    LinearLayout timeLinearLayout;
    
    TextView mDateTxt;
    LinearLayout dateLinearLayout;
    
    RadioGroup mTypeRadioGroup;
    
    /**
     * Used only to format mHour and mMinute for mTimeTxt; its date part plays no role in what is
     * saved.
     */
    Calendar myCalendar;
    
    private int type;
    
    /**
     * The 7:30 every-day defaults apply to a new reminder; an existing row overrides them in
     * initData.
     */
    private int mHour = 7;
    private int mMinute = 30;
    private int mAlarmType = ALARM_TYPE_EVERY;

    List<Todo> todoList = new ArrayList<Todo>();
    HealthControl mHealthControl;
    
    private String mMessage = "";
    private int mId;
    private int mDid;
    /**
     * Sent as "remindid"; it stays 0 for a new reminder and takes the row's value when editing.
     */
    private long mServerId = 0;
    /**
     * Holds the reminder's date in epoch millis; its time of day is replaced by mHour and mMinute
     * only when the request is built.
     */
    private long mDateTime;
	//录制音频相关
	private View mLl_rcd;
	TextView btn_rcd;
	private View ll_rcd_paly;
	private CheckBox cb_file;
	/**
	 * mAmrPath is the URL stored in the row, and mFilePath is the local file to upload; a null
	 * mFilePath makes saving send a text-only reminder.
	 */
	private String mAmrPath;
	private String mFilePath = null;
	View rl_rcd_view;
	View iv_record_rotate_round;
	TextView tv_second;
	/**
	 * Counts down the remaining recording steps: each recorder update lowers it by one, and
	 * hideRcdView resets it to 30.
	 */
	private int second = 30;
    
	/**
	 * Created together with the activity on its thread, so the dialog work in handleMessage runs
	 * on the UI thread.
	 */
	public final MyHandler mHandler = new MyHandler(this);
	
	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int DIS_PROGRESS_DIALOG = 2;
	public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;
	/**
	 * Holds the activity weakly so that pending delayed messages do not keep a finished screen
	 * alive; once it is gone, every message is ignored.
	 */
	public static class MyHandler extends Handler {
		ProgressDialog dialog = null;
		private final WeakReference<Activity> mActivity;
		
		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}
		
		public void releaseDialog() {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
		}
		
		@Override
		public void handleMessage(Message msg) {

			if (mActivity.get() == null) {
				return;
			}
			
			switch (msg.what) {
			// Creates the dialog lazily and reuses it, so repeated show requests keep a single
			// dialog.
			case SHOW_PROGRESS_DIALOG:
				if (dialog == null) {
					dialog = new ProgressDialog(mActivity.get());
					dialog.setCancelable(true);
					dialog.setIndeterminate(false);
					dialog.setMessage("请稍侯...");
				}
				dialog.show();
				break;
			case DIS_PROGRESS_DIALOG:
				// Also drops a still-pending delayed show. A request answered within the 800 ms
				// delay therefore never shows the dialog at all.
				removeMessages(SHOW_PROGRESS_DIALOG);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
				
			// Either creates the dialog with the bundled text or updates the text of the one
			// already showing, and shows it in both cases. This lets it appear even when the
			// delayed show never fired.
			case UPDATE_PROGRESS_DIALOG_MSG:
				if (dialog == null) {
					String msgContent = msg.getData().getString("MSG_CONTENT");
					dialog = new ProgressDialog(mActivity.get());
					dialog.setCancelable(true);
					dialog.setIndeterminate(false);
					dialog.setMessage(msgContent);
				}else {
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
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_todolist_edit_layout);
    }

    @Override
    protected void initView() {
        View view = initActionbar(R.layout.custom_actionbar_layout);
        TextView titleTxt = (TextView) view.findViewById(R.id.custom_actionbar_title);
        titleTxt.setText(R.string.program_todo_item_txt);
        
        mBtnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        mMABTextMenu = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
        mMABTextMenu.setText(R.string.button_save);
        mMABTextMenu.setVisibility(View.VISIBLE);
        
        mMsgEditText = (EditText) findViewById(R.id.watch_todo_edit_edittext);
        timeLinearLayout = (LinearLayout) findViewById(R.id.watch_todo_edit_time_item);
        mTimeTxt = (TextView) findViewById(R.id.watch_todo_edit_time);
        dateLinearLayout = (LinearLayout) findViewById(R.id.watch_todo_edit_date_item);
        mDateTxt = (TextView) findViewById(R.id.watch_todo_edit_date);
        mTypeRadioGroup = (RadioGroup) findViewById(R.id.watch_todo_edit_radiogroup);
		mLl_rcd =  findViewById(R.id.ll_rcd);
		btn_rcd = (TextView) findViewById(R.id.btn_rcd);
		rl_rcd_view = findViewById(R.id.rl_rcd_view);
		iv_record_rotate_round = findViewById(R.id.iv_record_rotate_round);
		tv_second = (TextView) findViewById(R.id.tv_second);
		ll_rcd_paly = findViewById(R.id.ll_rcd_paly);
		cb_file = (CheckBox) findViewById(R.id.cb_file);
    }

    @Override
    protected void initData() {
        mHealthControl = HealthControl.getInstance();
        mId = getIntent().getIntExtra(TODO_ID, -1);   
        mDid = getIntent().getIntExtra("DEV_DID", 0);
        // Without a device id the screen finishes at once, so the recorder and the receiver are
        // never created; initListener and onDestroy check both for null.
        if(0 == mDid){
        	finish();
        }else{
            type = HealthControl.getInstance(). getMemberDeviceType(mDid);
    		// Only this device type shows the recording row.
    		if (4097 == type) {
    			mLl_rcd.setVisibility(View.VISIBLE);
    		}else {
    			mLl_rcd.setVisibility(View.GONE);
    		}
        	
    		mAudioRecoderUtils = new AudioRecoderUtils();
    		
            // Today's date is the default for a new reminder.
            mDateTime = new Date().getTime();
            if(mId != -1){
                mCursor = mHealthControl.queryTodoByID(mId);
            }
            
            // Editing mode: only the first row of the query result is read.
            if(mCursor != null && mCursor.getCount() > 0 ){//编辑model
                mCursor.moveToFirst();
                mMessage = mCursor.getString(mCursor.getColumnIndex("message"));
                mHour = mCursor.getInt(mCursor.getColumnIndex("hour"));
                mMinute = mCursor.getInt(mCursor.getColumnIndex("minutes"));
                mDateTime = mCursor.getLong(mCursor.getColumnIndex("date"));
                mAlarmType = mCursor.getInt(mCursor.getColumnIndex("daysofweek"));
                mAmrPath = mCursor.getString(mCursor.getColumnIndex("amr_path"));
                mServerId = mCursor.getLong(mCursor.getColumnIndex("server_id"));
            }
            mMsgEditText.setText(mMessage);
            myCalendar = Calendar.getInstance();
            updateTime();
            if(mAlarmType == ALARM_TYPE_ONCE){
                mTypeRadioGroup.check(R.id.watch_todo_edit_radiobtn_once);
            }else{
                mTypeRadioGroup.check(R.id.watch_todo_edit_radiobtn_everyday);
            }
            mDateTxt.setText(Util.formatDateTime(new Date(mDateTime), "yyyy-MM-dd"));
            
            // The local copy is named after the last path segment inside the recorder's folder, so
            // ".../x/rec.amr" maps to FolderPath + "rec.amr". mFilePath is set even before the
            // download finishes, so saving uploads that path.
            if (mAmrPath != null && !"".equals(mAmrPath)) {
        		String fileName = mAmrPath.substring(mAmrPath.lastIndexOf("/")+1);
        		mFilePath = mAudioRecoderUtils.FolderPath + fileName;
        		File file = new File(mFilePath);
        		if (!file.exists()) {
        			HealthDayLog.i(TAG, "文件不存在");
        			// 下载文件
        			downloadFile(mAmrPath);
				}else {
					HealthDayLog.i(TAG, "文件存在");
					mAudioRecoderUtils.setFilePath(fileName);
					showPlayView();
				}
			}
            //注册广播
    		myReceiver = new MyReceiver();
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("SHY.PUSH.MSG_INTENT");
    		registerReceiver(myReceiver, filter);
        }
    }

    @Override
    protected void initListener() {
    	super.initListener();
    	btn_rcd.setOnTouchListener(this);
    	// Clearing mFilePath makes the next save send a text-only reminder.
    	findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilePath = null;
				hidePlayView();
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMABTextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 saveTodo();
            }
        });
        timeLinearLayout.setOnClickListener(this);
        dateLinearLayout.setOnClickListener(this);
        cb_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// When playback completes, the box is unchecked, which in turn runs the stop
					// branch below.
					mAudioRecoderUtils.play(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							cb_file.setChecked(false);
						}
					});
				}else {
					mAudioRecoderUtils.stop();
				}
			}
		});
		
		if (mAudioRecoderUtils != null)
		mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {
			@Override
			public void onUpdate(double db, long time) {
				// Each status update costs one step; reaching 0 forces the recording to stop
				// exactly as a finger release would.
				second--;
				tv_second.setText(String.valueOf(second));
				if (second == 0) {
					mAudioRecoderUtils.stopRecord();
					btn_rcd.setText("按住说话");
					hideRcdView();
				}
			}
			@Override
			public void onStop(String filePath) {
				// The file just recorded becomes the one that saving will upload.
				mFilePath = filePath;
				Toast.makeText(TodoEditActivity.this, "录音保存在："+filePath,Toast.LENGTH_SHORT).show();
				hideRcdView();
				showPlayView();
			}
		});
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    @Override
    protected void onStop(){
    	super.onStop();
    	// Stops any playback when the screen leaves the foreground.
    	if (mAudioRecoderUtils != null) {
    		mAudioRecoderUtils.stop();
    	}
    }
    
    @Override
    public void onDestroy(){
        if(null != mCursor){
            mCursor.close();
        }
        if (null != mHandler) {
        	// Drops queued dialog messages before releasing the dialog, so a delayed show cannot
        	// reopen it after destruction.
        	mHandler.removeCallbacksAndMessages(null);
        	mHandler.releaseDialog();
		}
        if (myReceiver != null) {
        	unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.watch_todo_edit_time_item){
            // The picker opens at the current mHour and mMinute, and the result arrives in
            // onTimeSet.
            new TimePickerDialog(this, this, mHour, mMinute, DateFormat.is24HourFormat(this)).show();
        }else if(view.getId() == R.id.watch_todo_edit_date_item){
            // The date picker opens on the date held in mDateTime.
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mDateTime);
            new DatePickerDialog(this, mDateSet, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show();
        }
        
    }
    
    public void saveTodo(){
		// The repeat type is read from the radio group only at save time, not when the selection
		// changes.
		if(mTypeRadioGroup.getCheckedRadioButtonId() == R.id.watch_todo_edit_radiobtn_once){
			mAlarmType = ALARM_TYPE_ONCE;
		}else{
			mAlarmType = ALARM_TYPE_EVERY;
		}
		// An empty message blocks saving even when a recording exists, because the audio request
		// also sends the text.
		if(mMsgEditText.getText().toString().length() <= 0){
			showToast(R.string.input_todo_title);
			return;
		}
		// Text path versus upload path: the upload's success callback later calls remindAddForT9S
		// with the file URL.
		if (mFilePath == null) {
			remindAddForT9S(mDid, mAlarmType, CONTENT_TYPE_TEXT, mMsgEditText.getText().toString(),"");
		}else {
        	try {
				uploadFile(mFilePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
    
    /** 时间控件回调 */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) { 
        mHour = hourOfDay;
        mMinute = minute;
        updateTime();
    }
    
    /**
     * Updates only the hour and minute of myCalendar, then shows them in the device's time format.
     */
    private void updateTime() {
        myCalendar.set(Calendar.HOUR_OF_DAY, mHour);
        myCalendar.set(Calendar.MINUTE, mMinute);
        mTimeTxt.setText(Util.formatTime(this, myCalendar));
    }
    
    DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {
        /** 日期控件回调 */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The calendar starts from now, so it carries the current time of day. remindAddForT9S
            // later overwrites the hour, minute, second and millisecond.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            
            mDateTime = calendar.getTimeInMillis();
            mDateTxt.setText(Util.formatDateTime(new Date(mDateTime),"yyyy-MM-dd"));
        }
    };
    
    private void remindAdd(int did, int remind, String content, String settime){
    	
    }
    
    private void remindAddForT9S(final int did, int remindType, final int contentType, String content,
			String amrPath) {

		// Builds the target moment from mDateTime's date plus mHour and mMinute, with seconds and
		// millis zeroed. For example, 7 and 30 give "0730" as the last four digits of settime.
		final Calendar c = Calendar.getInstance();
		long currentTome = c.getTimeInMillis();
		c.setTimeInMillis(mDateTime);

		c.set(Calendar.HOUR_OF_DAY, mHour);
		c.set(Calendar.MINUTE, mMinute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long setUseTime = c.getTimeInMillis();
		String settime = Util.formatDateTime(c, "yyyyMMddHHmm");
		// Only a one-time reminder in the past is rejected; an every-day reminder with an earlier
		// time is still sent.
		if (remindType == ALARM_TYPE_ONCE && setUseTime < currentTome) {
			showToast(R.string.time_be_overdue);
			return;
		}
		StringEntity se = null;
		try {
			JSONObject baseObject = HealthDayApplication
					.getBaseJson(Constants.CMD.kAppAddRemindReq);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did", did);
			jsonObject.put("type", contentType);
			jsonObject.put("frequency", remindType);
			jsonObject.put("content", content);
			jsonObject.put("settime", settime);
			jsonObject.put("voiceurl", amrPath);
			jsonObject.put("remindid", mServerId);
			baseObject.put("body", jsonObject);
			String jsonArgs = baseObject.toString();
			HealthDayLog.i(TAG, "remindAddForT9S jsonArgs=" + jsonArgs);
			se = new StringEntity(jsonArgs, "UTF-8");

		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// The dialog appears only if no answer arrives within 800 ms; every non-success branch
		// sends DIS_PROGRESS_DIALOG, which cancels it.
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
		HttpUtil.post(TodoEditActivity.this, Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "remindAddForT9S==onSuccess====" + response);

							try {
								JSONObject jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");

								// On success the dialog stays open with new text, and MyReceiver
								// closes it once the device confirms.
								if (status == 0) { // 成功返回

									Message msgDone = mHandler.obtainMessage(UPDATE_PROGRESS_DIALOG_MSG);
									Bundle bundleDone = new Bundle();
									bundleDone.putString("MSG_CONTENT", "正在下发到手表...");
									msgDone.setData(bundleDone);
									mHandler.sendMessage(msgDone);
									
								} else if (status == 12) {
									mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
									showToast(R.string.watch_not_online);
								} else if (status == -2) {
									mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
									ToastUtils.showToast(mContext, getString(R.string.set_fail) + "，干预计划已满");
								} else {
									mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
									showToast(R.string.set_fail);
									handleStatus(status);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
								showToast(R.string.set_fail);
							}

						} else {
							mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
							showToast(R.string.set_fail);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=remindAddForT9S=onFailure====");
						mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
						showToast(R.string.network_connect_error_txt);
					}
				});
    }
    
    private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on pushes for this screen's device whose type is 9 or 20; any other type
			// or device leaves the dialog open.
			if ("SHY.PUSH.MSG_INTENT".equals(intent.getAction())) {
				int did = intent.getIntExtra("SHY.PUSH.MSG_DID", 0);
				int result = intent.getIntExtra("SHY.PUSH.MSG_RESULT", 0);
				int seqnum = intent.getIntExtra("SHY.PUSH.MSG_SEQNUM", 0);
				int type = intent.getIntExtra("SHY.PUSH.MSG_TYPE", 0);
				HealthDayLog.i(TAG, "MyReceiver=did=" + did +", result="+result+", seqnum=" + seqnum+", type="+type);
				if (mDid == did) {
					
					if (9 == type || 20 == type) {
						String updateOK = getString(R.string.add_success);
						Toast.makeText(TodoEditActivity.this, getString(R.string.intervention_program) + updateOK, Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
						TodoEditActivity.this.finish();
					}
				}
			}
		}
	}

	@Override
	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	AudioRecoderUtils mAudioRecoderUtils ;
	MyReceiver myReceiver;
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hold to record: a press starts recording, and a release or cancel stops it. Returning
		// true consumes the press so that the later up event is delivered here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			btn_rcd.setText("松开停止");
			mAudioRecoderUtils.startRecord();
			showRcdView();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mAudioRecoderUtils.stopRecord();
			btn_rcd.setText("按住说话");
			hideRcdView();
			break;
		default:
			break;
		}
		return true;
	}
	
	private void showRcdView() {
		rl_rcd_view.setVisibility(View.VISIBLE);
		tv_second.setText(String.valueOf(second));
		// Rotates from 450 to 90 degrees, a full backward turn every 2 s. Because 450 and 90 are
		// the same angle modulo 360, each repeat continues without a jump.
		RotateAnimation rotateAnimation = new RotateAnimation(450, 90, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		iv_record_rotate_round.startAnimation(rotateAnimation);
	}
	private void hideRcdView() {
		// Resets the countdown so that the next recording again gets 30 steps.
		second = 30;
		rl_rcd_view.setVisibility(View.GONE);
		iv_record_rotate_round.clearAnimation();
	}
	
	public void uploadFile(final String filePath) throws FileNotFoundException {
		
		HealthDayLog.i("uploadFile", " ====call==="+filePath);
		
		File file = new File(filePath);
		// A missing or empty file stops the save with a toast, and no request is sent.
		if (!file.exists() || file.length() <= 0) {
			showToast(R.string.file_not_found);
			return;
		}
		
		int uid = Util.getPrefKeyValue("use_uid", 0);
		String token = Util.getPrefKeyValue("use_token", "");
	
		FileEntity fileEntity = new FileEntity(file, "application/octet-stream");
		// The user id and token come from preferences, and the file length is passed in the query
		// alongside the raw body.
		String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + uid + "&token=" + token + "&filetype=3&filesize="+ file.length();
		
		HttpUtil.post(this, useUrl, fileEntity, "application/octet-stream",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i("uploadFile", " ==onSuccess====="+ response);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								int status = jsonObject.getInt("status");
								// Only a status of 0 with a "fileurl" in the body continues to the
								// reminder request; every other outcome shows the upload-failure
								// toast.
								if (status == 0) { // 成功返回
									JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
									if (jsonBodyObject.has("fileurl")) {

										String fileurl = jsonBodyObject.getString("fileurl");
										showToast(R.string.upload_successfully);
										remindAddForT9S(mDid, mAlarmType, CONTENT_TYPE_AUDIO,
												mMsgEditText.getText().toString(), fileurl);
									} else {
										showToast(R.string.upload_failure);
									}
								} else {
									showToast(R.string.upload_failure);
								}

							} catch (JSONException e) {
								showToast(R.string.upload_failure);
								HealthDayLog.e(TAG, e.toString());
							}
						} else {
							showToast(R.string.upload_failure);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						showToast(R.string.upload_failure);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
						HealthDayLog.i("Progress>>>>>", bytesWritten + " / " + totalSize);
					}

					@Override
					public void onRetry(int retryNo) {
						super.onRetry(retryNo);
					}
				});
	}
	
	private void showPlayView() {
		ll_rcd_paly.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the player's space in the layout, unlike GONE.
	 */
	private void hidePlayView() {
		ll_rcd_paly.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The stored path is the file's full URL (as the upload answered it); any content type is accepted because
	 * the body is saved as raw bytes.
	 */
	private void downloadFile(final String amrPath) {
		
		HealthDayLog.i(TAG, amrPath);
		
		String[] allowedContentTypes = {".*"};
		HttpUtil.get(amrPath, new BinaryHttpResponseHandler(allowedContentTypes) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					
					HealthDayLog.i(TAG, "下载 Progress>>>>>"+"完成");
					// Saves the file under the same last-segment name that initData derived, so
					// the mFilePath set there now points to this file.
					String fileName = amrPath.substring(amrPath.lastIndexOf("/")+1);
					mAudioRecoderUtils.createFileWithByte(binaryData,fileName);
					showPlayView();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] binaryData, Throwable error) {
					Toast.makeText(mContext,"语音下载失败", Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					HealthDayLog.i("下载 Progress>>>>>", bytesWritten + " / " + totalSize);
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}
			});
	}
}
