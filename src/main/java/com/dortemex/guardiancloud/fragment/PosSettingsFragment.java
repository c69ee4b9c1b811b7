/*
 * Shows and edits a watch's location settings: three geofence slots and a timed locate window with
 * a repeat span. Each time the fragment resumes, it redraws both summaries from the current fields
 * and asks the server for the fence list. handleFenceList fills the three Fence fields from the
 * reply, and updatePosFenceSummary turns them into text. The timer row opens a dialog that sends
 * new start, end and span values through setTimer. Both requests post JSON to Util.URI_APP_SERVER
 * and report progress through mHandler: message 1 is posted 800 ms after sending, and message 2 or
 * 3 is sent when the request ends.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.Fence;
import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.location.FenseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosSettingsFragment extends BaseFragment {
    private static final String TAG = "DataFragment";
        
    private RelativeLayout posFenceLayout_1, posFenceLayout_2, posFenceLayout_3;
    private TextView posFenceTv_1, posFenceTv_2, posFenceTv_3;
    private RelativeLayout posTimerLayout;
    private TextView posTimerTv;
    
    /**
     * Device settings supplied by the constructor or updateWSetting; the timer summary, the dialog
     * and every request read the device id and timer fields from here.
     */
    WSettings mWSettings = null;
    
    /**
     * One field per fence slot, each null when that slot is not set; getPosFenceList resets them
     * and handleFenceList fills them.
     */
    Fence mFenceOne = null;
    Fence mFenceTwo = null;
    Fence mFenceThree = null;
    
    Cursor cursorWs ;

  
	
    public PosSettingsFragment() {
    }

    /**
     * Stores the settings so onResume can load fences for ws.getDid(); the no-argument constructor
     * leaves mWSettings null.
     */
    public PosSettingsFragment(WSettings ws) {
    	mWSettings = ws;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.pos_settings_layout, null);

		posFenceLayout_1 = (RelativeLayout)view.findViewById(R.id.pos_fence_layout_1);
		// Opens the fence editor for slot 1, passing the current Fence (null when unset), the slot
		// number and the device id. Slots 2 and 3 below differ only in the Fence field and the
		// slot number.
		posFenceLayout_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putSerializable("PosFence", mFenceOne);
				myBundle.putInt("posFenceId", 1);
				myBundle.putInt("DEV_DID", mWSettings.getDid());
				myIntent.putExtras(myBundle);
				myIntent.setClass(getActivity(), FenseActivity.class);
				startActivity(myIntent);
			}
		});
		
		posFenceTv_1 = (TextView)view.findViewById(R.id.pos_fence_summary_1);
		
		posFenceLayout_2 = (RelativeLayout)view.findViewById(R.id.pos_fence_layout_2);
		posFenceLayout_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putSerializable("PosFence", mFenceTwo);
				myBundle.putInt("posFenceId", 2);
				myBundle.putInt("DEV_DID", mWSettings.getDid());
				myIntent.putExtras(myBundle);
				myIntent.setClass(getActivity(), FenseActivity.class);
				startActivity(myIntent);
				
			}
		});
		posFenceTv_2 = (TextView)view.findViewById(R.id.pos_fence_summary_2);
		
		posFenceLayout_3 = (RelativeLayout)view.findViewById(R.id.pos_fence_layout_3);
		posFenceLayout_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent();
				Bundle myBundle = new Bundle();
				myBundle.putSerializable("PosFence", mFenceThree);
				myBundle.putInt("posFenceId", 3);
				myBundle.putInt("DEV_DID", mWSettings.getDid());
				myIntent.putExtras(myBundle);
				myIntent.setClass(getActivity(), FenseActivity.class);
				startActivity(myIntent);
			}
		});
		posFenceTv_3 = (TextView)view.findViewById(R.id.pos_fence_summary_3);
		
		posTimerLayout = (RelativeLayout)view.findViewById(R.id.pos_timer_layout);
		posTimerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reads the timer fields from mWSettings, so the row does nothing until
				// settings are present.
				if (mWSettings != null) {
					showTimerDialog(mWSettings);
				}
			}
		});
		posTimerTv = (TextView)view.findViewById(R.id.pos_timer_summary);
		
		// Replaces mHandler on every view creation, so the request callbacks post to the handler
		// built for the current activity.
		mHandler = new MyHandler(getActivity());
       
        return view;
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
     * Swaps in new settings and redraws both summaries at once; the redraw is skipped while the
     * fragment is not attached.
     */
    public void updateWSetting(WSettings ws) {
    	mWSettings = ws;
    	updatePosTimerSummary();
		updatePosFenceSummary();
    }
    
    @Override
    public void onResume() {
    	HealthDayLog.d(TAG, "-->onResume");
    	super.onResume();
		updatePosTimerSummary();
    	updatePosFenceSummary();
    	
        // Fetches fences on every resume, so changes saved in the fence editor show when the user
        // returns.
        getPosFenceList(mWSettings.getDid()) ;
    }
    
    /**
     * Maps each slot to one of three texts: not_set when its Fence is null, disable_summary when
     * its status is 1, and enable_summary for any other status. The isAdded check keeps setText
     * and resource calls off a detached fragment.
     */
    private void updatePosFenceSummary() {
    	if (isAdded()) {
			if (mFenceOne != null) {
				if (mFenceOne.getStatus() == 1) {
					posFenceTv_1.setText(R.string.disable_summary);
				} else {
					posFenceTv_1.setText(R.string.enable_summary);
				}
				
			} else {
				posFenceTv_1.setText(R.string.not_set);
			}
			
			if (mFenceTwo != null) {
				if (mFenceTwo.getStatus() == 1) {
					posFenceTv_2.setText(R.string.disable_summary);
				} else {
					posFenceTv_2.setText(R.string.enable_summary);
				}
				
			} else {
				posFenceTv_2.setText(R.string.not_set);
			}
			
			if (mFenceThree != null) {
				if (mFenceThree.getStatus() == 1) {
					posFenceTv_3.setText(R.string.disable_summary);
				} else {
					posFenceTv_3.setText(R.string.enable_summary);
				}
				
			} else {
				posFenceTv_3.setText(R.string.not_set);
			}
    	}
       
    }
    
	private void updatePosTimerSummary() {
    	if (isAdded()) {
    		 if (mWSettings.getLocateSpan() == 0) {// 0 disable
    			 posTimerTv.setText(R.string.timer_start_end_close_summary);
    	        } else {
    	        	// Start and end are cut to their first five characters, so "08:00:00" shows as
    	        	// "08:00". The span is passed as a string into the format string's third slot.
    	        	String detectSummary = getString(R.string.timer_start_end_interval_summary);
    				String s = mWSettings.getLocateStart().substring(0, 5);
    				StringBuilder sbEnd=new StringBuilder();
    				sbEnd.append(mWSettings.getLocateEnd().substring(0, 5));
					int locateSpan = mWSettings.getLocateSpan();
					posTimerTv.setText(String.format(detectSummary, ""+s, sbEnd.toString(), ""+locateSpan));
    	        }
    	}
        
    }
    
    /**
     * Prefills two 24-hour pickers and the span field from ws. The stored times must start with
     * "HH:mm": "08:30:00" gives hour "08" → 8 and minute from characters 3–5, "30" → 30. A shorter
     * string or one that is not numeric throws before the dialog is built.
     */
    private void showTimerDialog(final WSettings ws) {
	   	 final View v = View.inflate(getActivity(),
	 			R.layout.time_interval_select_layout, null);		
	 	final TimePicker startPick = (TimePicker) v.findViewById(R.id.time_start_picker);
	 	final TimePicker endPick = (TimePicker) v.findViewById(R.id.time_end_picker);
	 	final EditText timerEdit = (EditText)v.findViewById(R.id.time_interval_edit);
	 	
	 	startPick.setIs24HourView(true);
	 	startPick.setCurrentHour(Integer.parseInt(ws.getLocateStart().substring(0, 2)));
		startPick.setCurrentMinute(Integer.parseInt(ws.getLocateStart().substring(3, 5)));
		
		endPick.setIs24HourView(true);
		endPick.setCurrentHour(Integer.parseInt(ws.getLocateEnd().substring(0, 2)));
		endPick.setCurrentMinute(Integer.parseInt(ws.getLocateEnd().substring(3, 5)));
		
		timerEdit.setText(""+ws.getLocateSpan());
		
		AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
		ad.setTitle(R.string.title_timer_locate_list_preference);
		ad.setView(v);	
		ad.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog, int which) {						
						dialog.dismiss();					
					}
				});
		ad.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {						
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {				
								
				dialog.dismiss();				
			
				// An empty field becomes 0, which the summary treats as disabled. Other text that is
				// not an integer keeps the current span.
				String interval = timerEdit.getEditableText().toString();
				
				int inter = 0;
				if (interval.length() > 0) {
					try {
						inter = Integer.parseInt(interval);
					} catch (NumberFormatException e) {
						inter = ws.getLocateSpan();
					}
				}

				// intervals below 5 are raised to 5
				if (inter > 0 && inter < 5) {
					inter = 5;
				}
								
				// Clears focus so a value still being typed into a picker is taken before the hour
				// and minute are read.
				startPick.clearFocus();
				endPick.clearFocus();
				
				int beginHoue = startPick.getCurrentHour();
				int beginMi = startPick.getCurrentMinute();
				int endHoue = endPick.getCurrentHour();
				int endMi = endPick.getCurrentMinute();
				Log.i("log", "===startHour="+beginHoue+"==startMin= "+beginMi+"==endHour="+endHoue+"===endMin="+endMi);
				
				Calendar mCalendarA, mCalendarB;
				// Each Calendar keeps today's date and only takes the chosen hour and minute with
				// seconds set to 0. Both are then formatted with the pattern HH:mm:ss, the same
				// shape the prefill code parses.
				mCalendarA = Calendar.getInstance();
				mCalendarB = Calendar.getInstance();
				
				mCalendarA.set(Calendar.HOUR_OF_DAY, beginHoue);
				mCalendarA.set(Calendar.MINUTE, beginMi);
				mCalendarA.set(Calendar.SECOND, 0);
				
				mCalendarB.set(Calendar.HOUR_OF_DAY, endHoue);
				mCalendarB.set(Calendar.MINUTE, endMi);
				mCalendarB.set(Calendar.SECOND, 0);
				
				String startDateStr = Util.format24HourTime(getActivity(), mCalendarA, "HH:mm:ss");
				String endDateStr = Util.format24HourTime(getActivity(), mCalendarB, "HH:mm:ss");
				
				// mWSettings is not updated here; the summary keeps the old values unless
				// updateWSetting is called later.
				setTimer(ws.getDid(), inter, startDateStr, endDateStr);
					
				
			}
		});
		
		ad.create().show();
   }
   
    /**
     * Builds the request from the kAppSettingReq base JSON, with a body of did, the POS timer cmd
     * and a timing object {start, end, span}, and posts it as UTF-8 JSON. A JSON or encoding error
     * only logs and returns, before any handler message is sent.
     */
    private void setTimer(int did, int span, String start, String end) {
	   	 
	   	 String hlString = "";		
	   	  	 
	   	try {			
				JSONObject jsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppSettingReq);
	   		 
		   		 JSONObject devObject = new JSONObject();
	   		 devObject.put("did", did);
		   		 devObject.put("cmd", Constants.SETTINGS_CMD_POS_TIMER);
		   		 
		   		 JSONObject timeObject = new JSONObject();
		   		 timeObject.put("start", start);
		   		 timeObject.put("end", end);
		   		 timeObject.put("span", span);
		   		 devObject.put("timing", timeObject);
		   		 
	   		 jsonObject.put("body", devObject);    		
	   		 String jsonString = jsonObject.toString();
			hlString = jsonString ;
			HealthDayLog.i(TAG, "setTimer jsonData=" + jsonString);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());				
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(hlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		// The string is read now because the callback may run after the fragment has left its
		// activity.
		final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);
		// Message 1 goes out 800 ms after the request starts; every ending path below sends
		// message 2 or 3.
		mHandler.sendEmptyMessageDelayed(1, 800L); 
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				 new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] body) {
							int status = -1;
							try {
								final String response = new String(body);
						    	JSONObject jsonObject = new JSONObject(response);								

								HealthDayLog.i(TAG, "setTimer=" + response);
								    	status = jsonObject.getInt("status");
					    		// Status 0 sends message 3 carrying the sending_to_watch text
					    		// under MSG_CONTENT. Status 12 and any other status send message
					    		// 2, redraw the summary and show a toast; other statuses are also
					    		// passed to handleStatus.
					    		if (status == 0) {
					    			Message msgDone = mHandler.obtainMessage(3);
									Bundle bleDone = new Bundle();
									bleDone.putString("MSG_CONTENT", sendingWatchStr);
									msgDone.setData(bleDone);
									mHandler.sendMessage(msgDone);
					    			
					    			
					    		} else if (status == 12) {// watch not on line
					    			mHandler.sendEmptyMessage(2);
					    			
					    			updatePosTimerSummary();
					    			showToast(R.string.watch_not_online);
					    		} else {
					    			mHandler.sendEmptyMessage(2);
					    			
					    			updatePosTimerSummary();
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
						public void onFailure(int statusCode, Header[] headers, byte[] body,  Throwable error) {
							HealthDayLog.i(TAG, "=setHrAlarm=onFailure====");
							
							mHandler.sendEmptyMessage(2);
			    			
			    			updatePosTimerSummary();
						}
					});
 }
    
    /**
     * Asks for the device's fence list with a kAppGetFenceListReq body of {did}. Only a status-0
     * reply with a non-null "list" can fill the fence fields; every other outcome leaves all three
     * null and shows not_set.
     */
    private void getPosFenceList(int did) {
    	 
    	 String hlString = "";		
    	  	 
    	try {			
				JSONObject jsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetFenceListReq);
    		 
	    		 JSONObject devObject = new JSONObject();
    		 devObject.put("did", did);
	    		
    		 jsonObject.put("body", devObject);    		
    		 String jsonString = jsonObject.toString();
			 hlString = jsonString ;
			 HealthDayLog.i(TAG, "getPosFenceList jsonData=" + jsonString);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());				
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(hlString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		// The fields are cleared before the request, so slots missing from the new list stay null
		// instead of keeping old data. The summary is only redrawn when the reply arrives.
		mFenceOne = null;
		mFenceTwo = null;
		mFenceThree = null;
		
		mHandler.sendEmptyMessageDelayed(1, 800L); 
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				 new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] body) {
							// Message 2 is sent before parsing, so it goes out even when parsing
							// fails.
							mHandler.sendEmptyMessage(2);
							
							int status = -1;
							try {
								final String response = new String(body);
						    	JSONObject jsonObject = new JSONObject(response);								

								HealthDayLog.i(TAG, "getPosFenceList success=" + response);
								    	status = jsonObject.getInt("status");
					    		if (status == 0) {
					    			JSONObject subObject = jsonObject.getJSONObject("body");
					    			 if (subObject.has("list") && !subObject.isNull("list")) {
					    				 HealthDayLog.i(TAG, "getPosFenceList success=====.has(list)");
					    				 JSONArray array = subObject.getJSONArray("list");
					    				handleFenceList(array);
					    				
					    				HealthDayLog.i(TAG, "getPosFenceList success===2==.has(list)");
					    				updatePosFenceSummary();
						    		 } else {
						    			 mFenceOne = null;
						    			 mFenceTwo = null;
						    			 mFenceThree = null;
						    			 updatePosFenceSummary();
						    		 }
					    			
					    		} else {
					    			mFenceOne = null;
					    			mFenceTwo = null;
					    			mFenceThree = null;
					    			updatePosFenceSummary();
					    		}
											
							} catch (Exception e) {
								HealthDayLog.e(TAG, e.toString());
								mFenceOne = null;
			    				mFenceTwo = null;
			    				mFenceThree = null;
			    				updatePosFenceSummary();
								
								showToast(R.string.data_parsing_exception);	
								}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] body,  Throwable error) {
							HealthDayLog.e(TAG, "=getPosFenceList=onFailure==" + error);
							
							mFenceOne = null;
              				mFenceTwo = null;
              				mFenceThree = null;
              				updatePosFenceSummary();
							
							mHandler.sendEmptyMessage(2);
						}
					});
   }
    
    /**
     * Fills the slot whose number matches each entry's "fenceid" (1 to 3) from its lat, lng,
     * radius and status fields. Any other id is ignored, and a repeated id overwrites the earlier
     * entry. If an entry lacks a field, the exception ends the loop silently, and slots filled by
     * earlier entries stay set.
     */
    public void handleFenceList(JSONArray array) {
    	
    	try {
    		if (array != null) {
    			for (int i = 0; i < array.length(); i++) {
    				 JSONObject object = array.getJSONObject(i);
	    			 long fenceid = object.getLong("fenceid");	    				
	    				 if (fenceid == 1) {
	    					 mFenceOne = new Fence();
	    					 mFenceOne.setId(fenceid);
	    					 mFenceOne.setLat(object.getDouble("lat"));
	    					 mFenceOne.setLng(object.getDouble("lng"));
	    					 mFenceOne.setRadius(object.getInt("radius"));
	    					 mFenceOne.setStatus(object.getInt("status"));
	    				 } else if (fenceid == 2) {
	    					 mFenceTwo = new Fence();
	    					 mFenceTwo.setId(fenceid);
	    					 mFenceTwo.setLat(object.getDouble("lat"));
	    					 mFenceTwo.setLng(object.getDouble("lng"));
	    					 mFenceTwo.setRadius(object.getInt("radius"));
	    					 mFenceTwo.setStatus(object.getInt("status"));
	    				 } else if (fenceid == 3) {
	    					 mFenceThree = new Fence();
	    					 mFenceThree.setId(fenceid);
	    					 mFenceThree.setLat(object.getDouble("lat"));
	    					 mFenceThree.setLng(object.getDouble("lng"));
	    					 mFenceThree.setRadius(object.getInt("radius"));
	    					 mFenceThree.setStatus(object.getInt("status"));
	    				 }
	    				 HealthDayLog.i(TAG, "getPosFenceList success===gg==.has(list)");
	    			}
    		}
    	} catch (Exception e) {
    		
    	}
    }

}
