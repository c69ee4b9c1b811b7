/*
 * Shows and edits the living-habit questionnaire of the selected member: sixteen dropdowns for
 * exercise, smoking, drinking and diet, plus three meal-time ranges. Pulling down the view, or the
 * automatic refresh that updateView starts, posts a get request for the member's device id.
 * handleSyncResponse then maps the returned index strings back onto the dropdowns and time labels.
 * The save button posts the current dropdown positions and time texts in a set request, and
 * updateView shows that button only for admin members. Both requests wrap their body in the
 * envelope from HealthDayApplication.getBaseJson and read the member from the static
 * HealthMonitorActivity.mMemberBean.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HealthMonitorActivity;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.config.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are assigned in onCreateView, so updateView, handleSyncResponse, mdLivingHabit
 * and showTimerDialog all dereference them only after the view has been created.
 */
public class LivingHabitsFragment extends BaseFragment {
	private static final String TAG = "LivingHabitsFragment";

	/**
	 * Pull-to-refresh container; putting it into the refreshing state runs the listener set in
	 * onCreateView, which starts livingHabitSync.
	 */
	PullToRefreshScrollView mPTRSV;
	/**
	 * In this class the handler is used only by autoRefresh, to post the delayed refresh.
	 */
	public final MyHandler mHandler = new MyHandler(this.getActivity());
	/**
	 * Each dropdown's selected position, not its text, is sent to and read back from the server,
	 * so the item order in each string array resource fixes what a stored number means.
	 */
	Spinner mExerciseFrequencySp;
	Spinner mEachExerciseTimeSp;
	Spinner mStickExerciseTimeSp;
	Spinner mExerciseModeSp;
	Spinner mSmokingStateSp;
	Spinner mDailySmokingSp;
	Spinner mSmokingEnterAgeSp;
	Spinner mQuitSmokingAgeSp;
	Spinner mDrinkingFrequencySp;
	Spinner mDrinkingClassSp;
	Spinner mDailyDrinkingSp;
	Spinner mOrQuitDrinkingSp;
	Spinner mQuitDrinkingAgeSp;
	Spinner mEnterDrinkingAgeSp;
	Spinner mRecentDrunkYearSp;
	Spinner mEatingHabitsSp;

	/**
	 * Visible only when the current member is an admin; see updateView.
	 */
	Button saveBtn;

	/**
	 * Each label holds a range in the "HH:mm~HH:mm" form, which showTimerDialog parses by fixed
	 * character offsets.
	 */
	TextView breakfasttimeTxt;
	TextView lunchtimeTxt;
	TextView dinnertimeTxt;

	/**
	 * Renders each string of an array as one centered 16sp text row from spinner_date_layout.
	 * BaseAdapter uses getView for the drop-down rows too, so the closed spinner and its list look
	 * the same.
	 */
	class SpinnerAdapter extends BaseAdapter {
		Context mContext;
		String[] mStrArray;
		LayoutInflater layoutInflater;
		/**
		 * The array is stored by reference; the one age array is shared by four spinners.
		 */
		public SpinnerAdapter(Context ctx, String[] list) {
			mContext = ctx;
			mStrArray = list;
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return  mStrArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrArray[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position, because the strings carry no ids of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			View  view;
			// A null convertView means no recycled row is available, so a new row is inflated.
			// Otherwise the recycled row is reused and its text overwritten for this position.
			if (convertView == null) {
			    LinearLayout mLayout=(LinearLayout)layoutInflater.inflate(R.layout.spinner_date_layout, null);
		        view=mLayout;
		        TextView mTextView=(TextView)mLayout.findViewById(R.id.sp_txt);
				mTextView.setPadding(0, 5,0,5);
				mTextView.setTextSize(16);
				mTextView.setText(mStrArray[position]);	
				mTextView.setGravity(Gravity.CENTER);
			} else {
			    view= convertView;
			    TextView mTextView=(TextView)convertView.findViewById(R.id.sp_txt);
				// Padding, size and gravity are applied again on every bind, so a recycled row
				// always matches a freshly inflated one.
				mTextView.setPadding(0, 5,0,5);
				mTextView.setTextSize(16);
				mTextView.setText(mStrArray[position]);	
				mTextView.setGravity(Gravity.CENTER);
			}
			return view;
		}
	}

    /**
     * Called when the selected member changes; it just re-runs updateView, which fetches the
     * habits again for the new member.
     */
    public void updateSelectedMem() {
		updateView();
    }
    
	/**
	 * Sets the save button's visibility from the current member and, if a member exists, starts a
	 * refresh. With no member the button is hidden and nothing is fetched.
	 */
	public void updateView() {
		if (HealthMonitorActivity.mMemberBean != null) {
			if (HealthMonitorActivity.mMemberBean.isAdmin()) {
					saveBtn.setVisibility(View.VISIBLE);
			} else {
				saveBtn.setVisibility(View.GONE);
			}
			// A refresh is started only when a member exists, because livingHabitSync reads its
			// device id.
			autoRefresh();
		} else {
				saveBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts the refresh 300 ms later instead of running it at once; setRefreshing(true) shows the
	 * indicator and triggers the refresh listener.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
    			mPTRSV.setRefreshing(true);
            }}, 300);
	}
	
	/**
	 * Stops the pull-to-refresh indicator. It is called on both success and failure of
	 * livingHabitSync, and when a pull happens with no member selected.
	 */
	public void onRefreshComplete() {
		mPTRSV.onRefreshComplete();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_living_habits, null);

		mPTRSV = (PullToRefreshScrollView) view.findViewById(R.id.living_habit_ptrsv); 	
		mPTRSV.setVerticalScrollBarEnabled(true);
		// A pull fetches the habits of the current member. With no member the indicator is closed
		// at once so it does not keep spinning.
		mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (HealthMonitorActivity.mMemberBean != null) {
					livingHabitSync();	
				} else {
					onRefreshComplete();
				}
				
			}});
		
		
		Resources rs = getActivity().getResources();
		mExerciseFrequencySp = (Spinner) view.findViewById(R.id.exercise_frequency_sp);
		String[] strArrayEf = rs.getStringArray(R.array.exercise_frequency_items);
		mExerciseFrequencySp.setAdapter(new SpinnerAdapter(getActivity(), strArrayEf));

		mEachExerciseTimeSp = (Spinner) view.findViewById(R.id.each_exercise_time_sp);
		String[] strArrayEet = rs.getStringArray(R.array.each_exercise_time_items);
		mEachExerciseTimeSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayEet));

		mStickExerciseTimeSp = (Spinner) view.findViewById(R.id.stick_exercise_time_sp);
		String[] strArraySet = rs.getStringArray(R.array.stick_exercise_time_items);
		mStickExerciseTimeSp.setAdapter(new SpinnerAdapter(getActivity(), strArraySet));

		mExerciseModeSp = (Spinner) view.findViewById(R.id.exercise_mode_sp);
		String[] strArrayEm = rs.getStringArray(R.array.exercise_mode_items);
		mExerciseModeSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayEm));

		mSmokingStateSp = (Spinner) view.findViewById(R.id.smoking_state_sp);
		String[] strArraySs = rs.getStringArray(R.array.smoking_state_items);
		mSmokingStateSp.setAdapter(new SpinnerAdapter(getActivity(), strArraySs));

		mDailySmokingSp = (Spinner) view.findViewById(R.id.daily_smoking_sp);
		String[] strArrayDs = rs.getStringArray(R.array.daily_smoking_items);
		mDailySmokingSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayDs));

		mSmokingEnterAgeSp = (Spinner) view.findViewById(R.id.smoking_enter_age_sp);
		// The age-range array is loaded once and shared by the four age spinners: smoking start
		// and quit, drinking start and quit.
		String[] strArrayAge = rs.getStringArray(R.array.age_region_items);
		mSmokingEnterAgeSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayAge));

		mQuitSmokingAgeSp = (Spinner) view.findViewById(R.id.quit_smoking_age_sp);
		mQuitSmokingAgeSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayAge));

		mDrinkingFrequencySp = (Spinner) view.findViewById(R.id.drinking_frequency_sp);
		String[] strArrayDf = rs.getStringArray(R.array.drinking_frequency_items);
		mDrinkingFrequencySp.setAdapter(new SpinnerAdapter(getActivity(), strArrayDf));

		mDrinkingClassSp = (Spinner) view.findViewById(R.id.drinking_class_sp);
		String[] strArrayDc = rs.getStringArray(R.array.drinking_class_items);
		mDrinkingClassSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayDc));

		mDailyDrinkingSp = (Spinner) view.findViewById(R.id.daily_drinking_sp);
		String[] strArraydd = rs.getStringArray(R.array.daily_drinking_items);
		mDailyDrinkingSp.setAdapter(new SpinnerAdapter(getActivity(), strArraydd));

		mOrQuitDrinkingSp = (Spinner) view.findViewById(R.id.or_quit_drinking_sp);
		String[] strArrayOqd = rs.getStringArray(R.array.or_quit_drinking_items);
		mOrQuitDrinkingSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayOqd));

		mQuitDrinkingAgeSp = (Spinner) view.findViewById(R.id.quit_drinking_age_sp);
		mQuitDrinkingAgeSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayAge));

		mEnterDrinkingAgeSp = (Spinner) view.findViewById(R.id.enter_drinking_age_sp);
		mEnterDrinkingAgeSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayAge));

		mRecentDrunkYearSp = (Spinner) view.findViewById(R.id.recent_drunk_year_sp);
		String[] strArrayRdy = rs.getStringArray(R.array.recent_drunk_year_items);
		mRecentDrunkYearSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayRdy));

		mEatingHabitsSp = (Spinner) view.findViewById(R.id.eating_habits_sp);
		String[] strArrayEh = rs.getStringArray(R.array.eating_habits_items);
		mEatingHabitsSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayEh));

		// Tapping a meal-time label opens the range picker; the number passed only picks the
		// dialog title (1 breakfast, 2 lunch, 3 dinner).
		breakfasttimeTxt = (TextView)view.findViewById(R.id.breakfasttime_sp);
		breakfasttimeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimerDialog(breakfasttimeTxt, 1);
			}
		});
		// Default shown until a sync returns; handleSyncResponse falls back to these same ranges
		// when the server sends an empty value.
		breakfasttimeTxt.setText("06:00~08:00");

		lunchtimeTxt = (TextView)view.findViewById(R.id.lunchtime_sp);
		lunchtimeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimerDialog(lunchtimeTxt, 2);
			}
		});
		lunchtimeTxt.setText("12:00~14:00");

		dinnertimeTxt = (TextView)view.findViewById(R.id.dinnertime_sp);
		dinnertimeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimerDialog(dinnertimeTxt, 3);
			}
		});
		dinnertimeTxt.setText("18:00~20:00");

		saveBtn = (Button) view.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving needs a member, because the request carries its device id.
				if (HealthMonitorActivity.mMemberBean != null) {
					mdLivingHabit();
				}
			}
		});
		
		// Called last, so that saveBtn and mPTRSV are already assigned when updateView uses them.
		updateView();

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
	 * Sends the whole form as a set request and, on status 0, also stores the three meal times in
	 * preferences. Each spinner goes as the decimal string of its selected position, so the third
	 * item becomes "2"; meal times go as the label text. A JSON or encoding error is printed and
	 * the method returns without sending anything.
	 */
	private void mdLivingHabit() {
		String jsonData = null;
		try {
			JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetDevUserHabitsReq);
			JSONObject object = new JSONObject();
			object.put("did", HealthMonitorActivity.mMemberBean.getDid());
			object.put("exfr", String.valueOf(mExerciseFrequencySp.getSelectedItemPosition()));
			object.put("eachex", String.valueOf(mEachExerciseTimeSp.getSelectedItemPosition()));
			object.put("stickex", String.valueOf(mStickExerciseTimeSp.getSelectedItemPosition()));
			object.put("exmode", String.valueOf(mExerciseModeSp.getSelectedItemPosition()));
			object.put("smokestatus", String.valueOf(mSmokingStateSp.getSelectedItemPosition()));
			object.put("smokeamount", String.valueOf(mDailySmokingSp.getSelectedItemPosition()));
			object.put("smokeage", String.valueOf(mSmokingEnterAgeSp.getSelectedItemPosition()));
			object.put("smokenoage", String.valueOf(mQuitSmokingAgeSp.getSelectedItemPosition()));
			object.put("drinkfr", String.valueOf(mDrinkingFrequencySp.getSelectedItemPosition()));
			object.put("drinktype", String.valueOf(mDrinkingClassSp.getSelectedItemPosition()));
			object.put("drinkday", String.valueOf(mDailyDrinkingSp.getSelectedItemPosition()));
			object.put("drinkno", String.valueOf(mOrQuitDrinkingSp.getSelectedItemPosition()));
			object.put("drinkage", String.valueOf(mEnterDrinkingAgeSp.getSelectedItemPosition()));
			object.put("drinknoage", String.valueOf(mQuitDrinkingAgeSp.getSelectedItemPosition()));
			object.put("drunk", String.valueOf(mRecentDrunkYearSp.getSelectedItemPosition()));
			object.put("foodhabits", String.valueOf(mEatingHabitsSp.getSelectedItemPosition()));
			// Label text is sent as it stands, so it is always whatever showTimerDialog or a sync
			// last wrote there.
			object.put("breakfasttime", breakfasttimeTxt.getText().toString());
			object.put("lunchtime", lunchtimeTxt.getText().toString());
			object.put("dinnertime", dinnertimeTxt.getText().toString());
			// The fields go under "body" inside the base command object returned by getBaseJson.
			json.put("body", object);
			jsonData = json.toString();		
			HealthDayLog.i(TAG, "mdLivingHabit jsonData=" + jsonData);	
		} catch (JSONException e1) {	
			e1.printStackTrace();		
			return;
		}
		StringEntity se = null;
		try {
			// The body is encoded as UTF-8 and posted with content type application/json.
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// new String(byte[]) decodes with the platform default charset.
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					HealthDayLog.i(TAG, "mdLivingHabit=success=" + response);	
					int status = jsonObject.getInt("status");
					// Status 0 is treated as success. Only then are the meal times copied to the
					// preference keys BREAKFAST_TIME, LUNCH_TIME and DINNER_TIME, the same keys
					// handleSyncResponse writes.
					if (status == 0) {	
						Util.setPrefKeyValue("BREAKFAST_TIME", breakfasttimeTxt.getText().toString());
						Util.setPrefKeyValue("LUNCH_TIME", lunchtimeTxt.getText().toString());
						Util.setPrefKeyValue("DINNER_TIME", dinnertimeTxt.getText().toString());
						showToast(R.string.set_success);
					} else {
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
					// Any parse error lands here, including a body that is not JSON or has no
					// "status" key, and shows the parsing-exception toast.
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network or HTTP failure nothing local changes; only an error toast is
				// shown.
				HealthDayLog.i(TAG, "=remindSync=onFailure====");
				showToast(R.string.network_connect_error_txt);		
			}	
		});
	}

	/**
	 * Fetches the saved habits for the current member's device id. mMemberBean must be non-null;
	 * the refresh listener checks this before calling.
	 */
	private void livingHabitSync() { 	
		String jsonData = null;
		try {
			// Same envelope, encoding and content type as mdLivingHabit; only the command constant
			// and the body fields differ.
			JSONObject json = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevUserHabitsReq);
			JSONObject object = new JSONObject();
			object.put("did", HealthMonitorActivity.mMemberBean.getDid());
			json.put("body", object);
			jsonData = json.toString();		
			HealthDayLog.i(TAG, "livingHabitSync jsonData=" + jsonData);	
		} catch (JSONException e1) {	
			HealthDayLog.e(TAG, e1.toString());	
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());	
			return;
		}

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The indicator is closed first, so it stops even when the response cannot be
				// parsed.
				onRefreshComplete();
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					HealthDayLog.i(TAG, "livingHabitSync=success=" + response);	
					int status = jsonObject.getInt("status");
					if (status == 0) {
						// Only the "body" object is passed on; a missing body throws
						// JSONException, which the catch below turns into a toast.
						JSONObject jsonBodyObject = jsonObject.getJSONObject("body");
						handleSyncResponse(jsonBodyObject);
					} else {
						// A non-zero status goes to the inherited handleStatus, and the form is
						// left unchanged.
						handleStatus(status);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=livingHabitSync=onFailure====");
				onRefreshComplete();
				showToast(R.string.network_connect_error_txt);		
			}	
		});
	}
	
	/**
	 * Applies a get-request body to the form. Each field is read as a string and parsed into a
	 * spinner position. Every ID starts at 0, so a null body, a missing key or a non-numeric value
	 * leaves the affected spinners on their first item.
	 */
	public void handleSyncResponse(JSONObject jsonObject) {
		int exfrID = 0;
		int eachexID = 0;
		int stickexID = 0;
		int exmodeID = 0;
		int smokestatusID = 0;
		int smokeamountID = 0;
		int smokeageID = 0;
		int smokenoageID = 0;
		int drinkfrID = 0;
		int drinktypeID = 0;
		int drinkdayID = 0;
		int drinknoID = 0;
		int drinkageID = 0;
		int drinknoageID = 0;
		int drunkID = 0;
		int foodhabitsID = 0;

		String breakfasttime = null;
		String lunchtime = null;
		String dinnertime = null;
	    if (jsonObject != null) {
		    try {
				// All keys are read before any is parsed. If any key is missing, getString throws,
				// so no ID is set and every spinner resets to its first item. The three times also
				// stay null, so they fall back to the defaults, and the preferences are not
				// written.
				String exfr = jsonObject.getString("exfr");
				String eachex = jsonObject.getString("eachex");
				String stickex = jsonObject.getString("stickex");
				String exmode = jsonObject.getString("exmode");
				String smokestatus = jsonObject.getString("smokestatus");
				String smokeamount = jsonObject.getString("smokeamount");
				String smokeage = jsonObject.getString("smokeage");
				String smokenoage = jsonObject.getString("smokenoage");
				String drinkfr = jsonObject.getString("drinkfr");
				String drinktype = jsonObject.getString("drinktype");
				String drinkday = jsonObject.getString("drinkday");
				String drinkno = jsonObject.getString("drinkno");
				String drinkage = jsonObject.getString("drinkage");
				String drinknoage = jsonObject.getString("drinknoage");
				String drunk = jsonObject.getString("drunk");
				String foodhabits = jsonObject.getString("foodhabits");
				breakfasttime = jsonObject.getString("breakfasttime");
				lunchtime = jsonObject.getString("lunchtime");
				dinnertime = jsonObject.getString("dinnertime");
		        // The meal times go to preferences as soon as all keys are present, before the
		        // numbers are parsed, so a later NumberFormatException does not undo this.
		        Util.setPrefKeyValue("BREAKFAST_TIME", breakfasttime);
		        Util.setPrefKeyValue("LUNCH_TIME", lunchtime);
		        Util.setPrefKeyValue("DINNER_TIME", dinnertime);

				// Parsing runs in key order and stops at the first non-numeric value. If
				// "smokestatus" is "x", for example, the four exercise IDs keep their parsed
				// values and all the rest stay 0.
				try {
				    exfrID = Integer.parseInt(exfr);
				    eachexID = Integer.parseInt(eachex);
				    stickexID = Integer.parseInt(stickex);
				    exmodeID = Integer.parseInt(exmode);
				    smokestatusID = Integer.parseInt(smokestatus);
				    smokeamountID = Integer.parseInt(smokeamount);
				    smokeageID = Integer.parseInt(smokeage);
				    smokenoageID = Integer.parseInt(smokenoage);
				    drinkfrID = Integer.parseInt(drinkfr);
				    drinktypeID = Integer.parseInt(drinktype);
				    drinkdayID = Integer.parseInt(drinkday);
				    drinknoID = Integer.parseInt(drinkno);
				    drinkageID = Integer.parseInt(drinkage);
				    drinknoageID = Integer.parseInt(drinknoage);
				    drunkID = Integer.parseInt(drunk);
				    foodhabitsID = Integer.parseInt(foodhabits);
				} catch (NumberFormatException e) {
				    HealthDayLog.e(TAG, "jsonObject " + e.toString());	
				}
		    } catch (JSONException e) {
			     e.printStackTrace();
			     HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());		    	
		    }
	    }

	    // This runs even when the body was null or unreadable, so in that case the form is reset
	    // to the first item of each list.
	    mExerciseFrequencySp.setSelection(exfrID);
	    mEachExerciseTimeSp.setSelection(eachexID);
	    mStickExerciseTimeSp.setSelection(stickexID);
	    mExerciseModeSp.setSelection(exmodeID);
	    mSmokingStateSp.setSelection(smokestatusID);
	    mDailySmokingSp.setSelection(smokeamountID);
	    mSmokingEnterAgeSp.setSelection(smokeageID);
	    mQuitSmokingAgeSp.setSelection(smokenoageID);
	    mDrinkingFrequencySp.setSelection(drinkfrID);
	    mDrinkingClassSp.setSelection(drinktypeID);
	    mDailyDrinkingSp.setSelection(drinkdayID);
	    mOrQuitDrinkingSp.setSelection(drinknoID);
	    mEnterDrinkingAgeSp.setSelection(drinkageID);
	    mQuitDrinkingAgeSp.setSelection(drinknoageID);
	    mRecentDrunkYearSp.setSelection(drunkID);
	    mEatingHabitsSp.setSelection(foodhabitsID);
	    
    	// An empty or missing time falls back to the same default range used in onCreateView,
    	// which keeps the label in the form showTimerDialog parses.
    	if (breakfasttime != null && breakfasttime.length() > 0) {
    		breakfasttimeTxt.setText(breakfasttime);
    	} else {
	    	breakfasttimeTxt.setText("06:00~08:00");
    	}
 	
    	if (lunchtime != null && lunchtime.length() > 0) {
    		lunchtimeTxt.setText(lunchtime);
    	} else {
	    	lunchtimeTxt.setText("12:00~14:00");
    	}

    	if (dinnertime != null && dinnertime.length() > 0) {
    		dinnertimeTxt.setText(dinnertime);
    	} else {
	    	dinnertimeTxt.setText("18:00~20:00");
    	}   	
	}	
	
	/**
	 * Opens a dialog with two 24-hour pickers, preset from the label's current range. On OK it
	 * writes the chosen range back to that label with the earlier time first. Only the label text
	 * changes; nothing is sent until the save button is pressed.
	 */
	private void showTimerDialog(final TextView textView, int type) {
		View timerDetectView = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker) timerDetectView.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker) timerDetectView.findViewById(R.id.time_end_picker);
		
		LinearLayout mLinearLayout = (LinearLayout) timerDetectView.findViewById(R.id.time_interval_layout);
		// The layout's time_interval_layout section is hidden; only the two pickers are used here.
		mLinearLayout.setVisibility(View.GONE);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String str = textView.getText().toString();

		// text has the form "HH:mm~HH:mm"
		startPicker.setCurrentHour(Integer.parseInt(str.substring(0, 2)));
		// Start hour, start minute, end hour and end minute come from characters 0-1, 3-4, 6-7 and
		// 9-10, so "06:00~08:00" presets the pickers to 6:00 and 8:00.
		startPicker.setCurrentMinute(Integer.parseInt(str.substring(3, 5)));
		endPicker.setCurrentHour(Integer.parseInt(str.substring(6, 8)));
		endPicker.setCurrentMinute(Integer.parseInt(str.substring(9, 11)));

		// The type only picks the title; any other value leaves the dialog untitled.
		if (type == 1) {
			builder.setTitle(R.string.breakfasttime);
		} else if (type == 2) {
			builder.setTitle(R.string.lunchtime);
		} else if (type == 3) {
			builder.setTitle(R.string.dinnertime);
		}
		
		builder.setView(timerDetectView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing focus makes a picker accept a value still being typed into one of its
				// fields before the hour and minute are read.
				startPicker.clearFocus();
				endPicker.clearFocus();
				int startHour = startPicker.getCurrentHour();
				int startMin = startPicker.getCurrentMinute();
				int endHour = endPicker.getCurrentHour();
				int endMin = endPicker.getCurrentMinute();
				// Both times are set on today's date, so comparing their instants orders them by
				// hour and minute.
				Calendar calendarA = Calendar.getInstance();
				Calendar calendarB = Calendar.getInstance();
				calendarA.set(Calendar.HOUR_OF_DAY, startHour);
				calendarA.set(Calendar.MINUTE, startMin);
				calendarA.set(Calendar.SECOND, 0);
				calendarB.set(Calendar.HOUR_OF_DAY, endHour);
				calendarB.set(Calendar.MINUTE, endMin);
				calendarB.set(Calendar.SECOND, 0);
				
				// the earlier time always goes first
				String wFormatA;
				String wFormatB;
				// The two times are swapped when the start is later than the end. For example,
				// start 09:30 and end 07:15 give "07:15~09:30", while start 07:15 and end 09:30
				// keep that order.
				if (calendarA.getTimeInMillis() > calendarB.getTimeInMillis()) {
					wFormatA = Util.format24HourTime(getActivity(), calendarB, "HH:mm");
					wFormatB = Util.format24HourTime(getActivity(), calendarA, "HH:mm");
					
				} else {
					wFormatA = Util.format24HourTime(getActivity(), calendarA, "HH:mm");
					wFormatB = Util.format24HourTime(getActivity(), calendarB, "HH:mm");
					
				}
				// The result keeps the "HH:mm~HH:mm" form, so the same label can be reopened and
				// parsed again.
				textView.setText(wFormatA + "~" + wFormatB);
			}
		});
		builder.create().show();
	}
}
