/*
 * Shows and edits a member's personal medical history as four groups (allergy, exposure,
 * operation, disease), each a set of checkboxes plus a free-text field. Pulling to refresh, or the
 * automatic refresh started by updateView, posts a JSON request for the selected member's record,
 * and handleSyncResponse decodes each returned string back into the widgets. The save button,
 * shown only to an admin member, encodes the widgets the same way and posts them back. Both
 * directions use one string format per group: the indexes of checked boxes joined by commas, then
 * "||" and the free text if any.
 */
package com.dortemex.guardiancloud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalHistoryFragment extends BaseFragment {
	
	private final static String TAG = "PersonalHistoryFragment";

	/**
	 * Used only by autoRefresh to post the delayed start of a refresh.
	 */
	public final MyHandler mHandler = new MyHandler(getActivity());
	
	PullToRefreshScrollView mPTRSV;
	
	/**
	 * The array index of each box is the code sent to the server, so the order set in onCreateView
	 * (allergy_ck1 at 0 through allergy_ck4 at 3) must match the server's meaning.
	 */
	CheckBox[] allergyCK = new CheckBox[4];
	EditText allergyEdit;
	
	CheckBox[] exposureCK = new CheckBox[4];
	EditText exposureEdit;
	
	/**
	 * The single operation box is encoded as index 0, the same way as the first box of the other
	 * groups.
	 */
	CheckBox operationCK1;
	EditText operationEdit;
	
	/**
	 * Eight boxes give codes 0 to 7, all single digits, which the decoding in updateDView depends
	 * on because it looks for each digit in the string.
	 */
	CheckBox[] diseaseCK= new CheckBox[8];
	EditText diseaseEdit;
	
	Button saveBtn;
	
	/**
	 * Encodes the allergy group. For example, boxes 0 and 2 checked with text "dust" give
	 * "0,2||dust"; only text gives "||dust"; nothing gives "".
	 */
	private String getAllergyInfo() {
		StringBuilder sb = new StringBuilder();
		for (int i= 0; i<allergyCK.length; ++i) {
			if (allergyCK[i].isChecked()) {
				// A comma goes before every index except the first, so the list has no leading or
				// trailing separator.
				if (sb.length()>0) {
					sb.append(",");
					sb.append(i);
				} else {
					sb.append(i);
				}
			}
		}
		String desc = allergyEdit.getEditableText().toString();
		// The "||" marker is added whenever there is text, even with no box checked, so the
		// decoder can always tell codes from text.
		if (desc!=null && desc.length()>0) {
			sb.append("||");
			sb.append(desc);
		}
		return (sb.length()>0) ? sb.toString(): "";
	}

	/**
	 * Encodes the exposure group in the same "indexes||text" format as getAllergyInfo.
	 */
	private String getExposureInfo() {
		StringBuilder sb = new StringBuilder();
		for (int i= 0; i<exposureCK.length; ++i) {
			if (exposureCK[i].isChecked()) {
				if (sb.length()>0) {
					sb.append(",");
					sb.append(i);
				} else {
					sb.append(i);
				}
			}
		}
		String desc = exposureEdit.getEditableText().toString();
		if (desc!=null && desc.length()>0) {
			sb.append("||");
			sb.append(desc);
		} 
		return (sb.length()>0) ? sb.toString(): "";
	}
	
	/**
	 * Encodes the disease group in the same format, with indexes 0 to 7.
	 */
	private String getDiseaseInfo() {
		StringBuilder sb = new StringBuilder();
		for (int i= 0; i<diseaseCK.length; ++i) {
			if (diseaseCK[i].isChecked()) {
				if (sb.length()>0) {
					sb.append(",");
					sb.append(i);
				} else {
					sb.append(i);
				}
			}
		}
		
		String desc = diseaseEdit.getEditableText().toString();
		if (desc!=null && desc.length()>0) {
			sb.append("||");
			sb.append(desc);
		} 
		return (sb.length()>0) ? sb.toString(): "";
	}
	
	/**
	 * Encodes the operation group as "0", "0||text", "||text" or "", depending on the box and the
	 * text.
	 */
	private String getOperationInfo() {
		StringBuilder sb = new StringBuilder();
		if (operationCK1.isChecked()) {
			sb.append(0);
		}
		
		String desc = operationEdit.getEditableText().toString();
		if (desc!=null && desc.length()>0) {
			sb.append("||");
			sb.append(desc);
		} 
		return (sb.length()>0) ? sb.toString(): "";
	}
	
	
	/**
	 * Re-applies the admin check and reloads the form when a different member is selected.
	 */
	public void updateSelectedMem() {
		updateView();
	}
	
	/**
	 * Needs saveBtn and mPTRSV to be set, so it is only valid after onCreateView has found the
	 * views. With no selected member the button is hidden and nothing is loaded, which leaves the
	 * form showing whatever it held before.
	 */
	public void updateView() {
		if (HealthMonitorActivity.mMemberBean!=null) {
			if (HealthMonitorActivity.mMemberBean.isAdmin()) {
				saveBtn.setVisibility(View.VISIBLE);
			} else {
				saveBtn.setVisibility(View.GONE);
			}
			autoRefresh();
		} else {
			saveBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * After 300 ms, puts the scroll view into its refreshing state so the user sees loading; the
	 * refresh listener set in onCreateView then does the fetch.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mPTRSV.setRefreshing(true);
			}
		}, 300);
	}
	
	public void onRefreshComplete() {
		mPTRSV.onRefreshComplete();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personal_history, null);

		mPTRSV = (PullToRefreshScrollView)rootView.findViewById(R.id.personal_history_ptrsv);
		mPTRSV.setVerticalScrollBarEnabled(true);
		// Both branches lead to onRefreshComplete, either at once or from the network callbacks,
		// so the spinner never stays on.
		mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// When no member is selected there is nothing to load, so the refresh is ended
				// here.
				if (HealthMonitorActivity.mMemberBean!=null) {
					doGetHistory();
				} else {
					onRefreshComplete();
				}
			}
		});
		
		// These assignments fix the index-to-code mapping used by both the encoders and the
		// update*View decoders.
		allergyCK[0] = (CheckBox)rootView.findViewById(R.id.allergy_ck1);
		allergyCK[1] = (CheckBox)rootView.findViewById(R.id.allergy_ck2);
		allergyCK[2] = (CheckBox)rootView.findViewById(R.id.allergy_ck3);
		allergyCK[3] = (CheckBox)rootView.findViewById(R.id.allergy_ck4);
		allergyEdit = (EditText)rootView.findViewById(R.id.allergy_edit);
		
		exposureCK[0] = (CheckBox)rootView.findViewById(R.id.exposure_ck1);
		exposureCK[1] = (CheckBox)rootView.findViewById(R.id.exposure_ck2);
		exposureCK[2] = (CheckBox)rootView.findViewById(R.id.exposure_ck3);
		exposureCK[3] = (CheckBox)rootView.findViewById(R.id.exposure_ck4);
		exposureEdit = (EditText)rootView.findViewById(R.id.exposure_edit);
		
		operationCK1 = (CheckBox)rootView.findViewById(R.id.operation_ck1);
		operationEdit = (EditText)rootView.findViewById(R.id.operation_edit);
		
		diseaseCK[0] = (CheckBox)rootView.findViewById(R.id.disease_ck1);
		diseaseCK[1] = (CheckBox)rootView.findViewById(R.id.disease_ck2);
		diseaseCK[2] = (CheckBox)rootView.findViewById(R.id.disease_ck3);
		diseaseCK[3] = (CheckBox)rootView.findViewById(R.id.disease_ck4);
		diseaseCK[4] = (CheckBox)rootView.findViewById(R.id.disease_ck5);
		diseaseCK[5] = (CheckBox)rootView.findViewById(R.id.disease_ck6);
		diseaseCK[6] = (CheckBox)rootView.findViewById(R.id.disease_ck7);
		diseaseCK[7] = (CheckBox)rootView.findViewById(R.id.disease_ck8);
		diseaseEdit = (EditText)rootView.findViewById(R.id.disease_edit);
		
		saveBtn = (Button)rootView.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards the dereference of mMemberBean inside doModifyHistory; a click with no
				// member selected does nothing.
				if (HealthMonitorActivity.mMemberBean!=null) {
					doModifyHistory();
				}
			}
		});
		
		// Called last so every view field it touches is already assigned.
		updateView();
		return rootView;
	}
	
	/**
	 * Builds a set-history request for the selected member from the four encoded group strings and
	 * posts it as UTF-8 JSON. A JSON or encoding error is logged and the request is dropped
	 * without telling the user.
	 */
	private void doModifyHistory() {
		String jsonData = "";
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppSetDevHealthHistoryReq);
			JSONObject jBody = new JSONObject();
			jBody.put("did", HealthMonitorActivity.mMemberBean.getDid());
			jBody.put("allergy", this.getAllergyInfo());
			jBody.put("exposure", this.getExposureInfo());
			jBody.put("operation", this.getOperationInfo());
			jBody.put("disease", this.getDiseaseInfo());
			jsonObject.put("body", jBody);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doModifyHistory jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		StringEntity se;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					HealthDayLog.i(TAG, "doGetMembers=" + response);
					int status = jsonObject.getInt("status");
					// A status of 0 means the save succeeded; the form is not reloaded either way,
					// so it keeps the user's edits.
					if (status == 0) {
						showToast(R.string.set_success);
					} else {
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(R.string.network_connect_error_txt);
			}
			
		});
	}
	
	
	/**
	 * Posts a get-history request for the selected member. Every path ends the pull-to-refresh
	 * state exactly once: the two early returns here, or one of the response callbacks.
	 */
	private void doGetHistory() {
		String jsonData = "";
		try {
			JSONObject jsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppGetDevHisInfoReq);
			JSONObject jBody = new JSONObject();
			jBody.put("did", HealthMonitorActivity.mMemberBean.getDid());
			jsonObject.put("body", jBody);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doGetHistory jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			onRefreshComplete();
			return;
		}
		
		StringEntity se;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			onRefreshComplete();
			return;
		}
		
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
				
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Ends the refresh before parsing, so a malformed response still stops the
				// spinner.
				onRefreshComplete();
				try {
					String response = new String(responseBody);
					JSONObject jsonObject = new JSONObject(response);
					HealthDayLog.i(TAG, "doGetMembers=" + response);
					int status = jsonObject.getInt("status");
					// A non-zero status leaves the form as it was, without a message.
					if (status == 0) {
						JSONObject jsonBodyObject = jsonObject.getJSONObject("body");	
						handleSyncResponse(jsonBodyObject.toString());
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				onRefreshComplete();
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	/**
	 * Reads the four group strings from the response body and pushes each to its decoder. Any
	 * group that is missing, or not yet read when a parse error occurs, stays null, which clears
	 * that group's widgets.
	 */
	public void handleSyncResponse(String str) {
		String allergy = null;
		String exposure = null;
		String operation = null;
		String disease = null;
		// A body without the text "allergy" anywhere is not parsed at all, so all four groups are
		// cleared.
		if (str!=null && str.contains("allergy")) {
			try {
				JSONObject jsonObject = new JSONObject(str);
  				if (jsonObject.has("allergy")) {
  					allergy = jsonObject.getString("allergy");
  				}
  				if (jsonObject.has("exposure")) {
  					exposure = jsonObject.getString("exposure");
  				}
  				if (jsonObject.has("operation")) {
  					operation = jsonObject.getString("operation");
  				}
  				if (jsonObject.has("disease")) {
  					disease = jsonObject.getString("disease");
  				}
			} catch (JSONException e) {
  				e.printStackTrace();
  				HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());
  			}
		}
		// Each group is updated whether or not parsing succeeded, so stale values from an earlier
		// member never survive a reload.
		updateAView(allergy);
		updateEView(exposure);
		updateOView(operation);
		updateDView(disease);
	}
	
	/**
	 * Decodes one allergy string into the widgets. For "0,2||dust", the text becomes "dust", boxes
	 * 0 and 2 are checked and 1 and 3 are cleared; null clears everything.
	 */
	public void updateAView(String allergy) {
		if (allergy==null) {
			for (int i=0; i<allergyCK.length; ++i) {
				allergyCK[i].setChecked(false);
			}
			allergyEdit.setText("");
		} else {
			// Only the first "||" splits codes from text, so free text that itself contains "||"
			// comes back intact.
			int index = allergy.indexOf("||");
			String subStr = allergy;
				if (index>=0) {
					allergyEdit.setText(allergy.substring(index+2));
					subStr = allergy.substring(0,index);
				} else {
					allergyEdit.setText("");
				}
				for (int i=0; i<allergyCK.length; ++i) {
					// Tests for each index digit anywhere in the code part rather than splitting
					// on commas; this works because every index is a single digit.
					if (subStr.contains(String.valueOf(i))) {
						allergyCK[i].setChecked(true);
					} else {
						allergyCK[i].setChecked(false);
					}
				}
		}
	}
	
	
	public void updateEView(String exposure) {
		if (exposure==null) {
			for (int i=0; i<exposureCK.length; ++i) {
				exposureCK[i].setChecked(false);
			}
			exposureEdit.setText("");
		} else {
			int index = exposure.indexOf("||");
			String subStr = exposure;
				if (index>=0) {
					exposureEdit.setText(exposure.substring(index+2));
					subStr = exposure.substring(0,index);
				} else {
					exposureEdit.setText("");
				}
				for (int i=0; i<exposureCK.length; ++i) {
					if (subStr.contains(String.valueOf(i))) {
						exposureCK[i].setChecked(true);
					} else {
						exposureCK[i].setChecked(false);
					}
				}
		}
	}
	
	
	/**
	 * Decodes the operation string: the box is checked when the code part contains "0", and the
	 * text after the first "||" fills the field.
	 */
	public void updateOView(String operation) {
		if (operation==null) {
			operationCK1.setChecked(false);
			operationEdit.setText("");
		} else {
			int index = operation.indexOf("||");
			String subStr = operation;
				if (index>=0) {
					operationEdit.setText(operation.substring(index+2));
					subStr = operation.substring(0,index);
				} else {
					operationEdit.setText("");
				}
				if (subStr.contains("0")) {
					operationCK1.setChecked(true);
				} else {
					operationCK1.setChecked(false);
				}
		}
	}
	
	/**
	 * Decodes the disease string the same way as updateAView, over the eight indexes 0 to 7.
	 */
	public void updateDView(String disease) {
		if (disease==null) {
			for (int i=0; i<diseaseCK.length; ++i) {
				diseaseCK[i].setChecked(false);
			}
			diseaseEdit.setText("");
		} else {
			int index = disease.indexOf("||");
			String subStr = disease;
				if (index>=0) {
					diseaseEdit.setText(disease.substring(index+2));
					subStr = disease.substring(0,index);
				} else {
					diseaseEdit.setText("");
				}
				for (int i=0; i<diseaseCK.length; ++i) {
					if (subStr.contains(String.valueOf(i))) {
						diseaseCK[i].setChecked(true);
					} else {
						diseaseCK[i].setChecked(false);
					}
				}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG,"-->onDestroy");
		super.onDestroy();
	}
}
