/*
 * Edits the family history of the selected member: four rows of eight checkboxes (sent as father,
 * mother, siblings and children) plus a free-text remark. Loading goes through the pull-to-refresh
 * view: updateView schedules autoRefresh, whose setRefreshing fires the refresh listener, which
 * calls doGetHistory, and a successful reply goes to handleSyncResponse to set the boxes and text.
 * Saving goes the other way: the save button, shown only to admin members, has doModifyHistory
 * turn the checked boxes into comma-separated index lists and post them. All of this reads the
 * static HealthMonitorActivity.mMemberBean, and the view fields exist only once onCreateView has
 * run.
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

public class FamilyHistoryFragment extends BaseFragment {
    private static final String TAG = "FamilyHistoryFragment";
    /**
     * Wraps the form; a refresh started on it stays shown until onRefreshComplete is called, so
     * doGetHistory calls that on every path out.
     */
    PullToRefreshScrollView mPTRSV;
    /**
     * Box i in each of these four rows stands for option i; the index, not the label, is what is
     * sent and read back.
     */
    CheckBox[] chkF = new CheckBox[8];
    CheckBox[] chkM = new CheckBox[8];
    CheckBox[] chkB = new CheckBox[8];
    CheckBox[] chkC = new CheckBox[8];

    EditText fhDescEdit;
    /**
     * Hidden unless the selected member is an admin; see updateView.
     */
    Button saveBtn;

    /**
     * Used here only to post the delayed refresh in autoRefresh.
     */
    public final MyHandler mHandler = new MyHandler(getActivity());

    /**
     * Re-applies the admin check and reloads for whichever member
     * HealthMonitorActivity.mMemberBean now holds; it touches saveBtn and mPTRSV, so onCreateView
     * must have run first.
     */
    public void updateSelectedMem() {
        updateView();
    }

    public void updateView() {
        // With no member selected nothing can be loaded or saved, so only the button is hidden and
        // no refresh starts; the boxes keep what they showed before.
        if (HealthMonitorActivity.mMemberBean != null) {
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

    public void autoRefresh() {
        // After 300 ms the handler calls setRefreshing(true), which shows the spinner and makes
        // the view call the listener set in onCreateView, and that listener is what starts
        // doGetHistory.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPTRSV.setRefreshing(true);
            }
        }, 300);
    }

    public void onRefreshComplete() {
        // Must be reached on every path of a refresh the listener started, or the spinner stays on
        // screen.
        mPTRSV.onRefreshComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_family_history, null);
        mPTRSV = (PullToRefreshScrollView) view.findViewById(R.id.family_history_ptrsv);
        mPTRSV.setVerticalScrollBarEnabled(true);
        // A pull, or autoRefresh, loads the history only when a member is selected; otherwise the
        // refresh is ended at once.
        mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (HealthMonitorActivity.mMemberBean != null) {
                    doGetHistory();
                } else {
                    onRefreshComplete();
                }
            }
        });

        // The array index given to each box is the number written into the request and matched in
        // the reply, so changing which id goes to which slot changes what that box records.
        chkF[0] = (CheckBox) view.findViewById(R.id.chk_f1);
        chkF[1] = (CheckBox) view.findViewById(R.id.chk_f2);
        chkF[2] = (CheckBox) view.findViewById(R.id.chk_f3);
        chkF[3] = (CheckBox) view.findViewById(R.id.chk_f4);
        chkF[4] = (CheckBox) view.findViewById(R.id.chk_f5);
        chkF[5] = (CheckBox) view.findViewById(R.id.chk_f6);
        chkF[6] = (CheckBox) view.findViewById(R.id.chk_f7);
        chkF[7] = (CheckBox) view.findViewById(R.id.chk_f8);

        chkM[0] = (CheckBox) view.findViewById(R.id.chk_m1);
        chkM[1] = (CheckBox) view.findViewById(R.id.chk_m2);
        chkM[2] = (CheckBox) view.findViewById(R.id.chk_m3);
        chkM[3] = (CheckBox) view.findViewById(R.id.chk_m4);
        chkM[4] = (CheckBox) view.findViewById(R.id.chk_m5);
        chkM[5] = (CheckBox) view.findViewById(R.id.chk_m6);
        chkM[6] = (CheckBox) view.findViewById(R.id.chk_m7);
        chkM[7] = (CheckBox) view.findViewById(R.id.chk_m8);

        chkB[0] = (CheckBox) view.findViewById(R.id.chk_bs1);
        chkB[1] = (CheckBox) view.findViewById(R.id.chk_bs2);
        chkB[2] = (CheckBox) view.findViewById(R.id.chk_bs3);
        chkB[3] = (CheckBox) view.findViewById(R.id.chk_bs4);
        chkB[4] = (CheckBox) view.findViewById(R.id.chk_bs5);
        chkB[5] = (CheckBox) view.findViewById(R.id.chk_bs6);
        chkB[6] = (CheckBox) view.findViewById(R.id.chk_bs7);
        chkB[7] = (CheckBox) view.findViewById(R.id.chk_bs8);

        chkC[0] = (CheckBox) view.findViewById(R.id.chk_c1);
        chkC[1] = (CheckBox) view.findViewById(R.id.chk_c2);
        chkC[2] = (CheckBox) view.findViewById(R.id.chk_c3);
        chkC[3] = (CheckBox) view.findViewById(R.id.chk_c4);
        chkC[4] = (CheckBox) view.findViewById(R.id.chk_c5);
        chkC[5] = (CheckBox) view.findViewById(R.id.chk_c6);
        chkC[6] = (CheckBox) view.findViewById(R.id.chk_c7);
        chkC[7] = (CheckBox) view.findViewById(R.id.chk_c8);

        fhDescEdit = (EditText) view.findViewById(R.id.family_history_desc_edit);

        saveBtn = (Button) view.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (HealthMonitorActivity.mMemberBean != null) {
                    doModifyHistory();
                }
            }
        });
        // Runs last because it needs saveBtn and mPTRSV assigned; with a member already selected
        // it also starts the first load.
        updateView();

        return view;
    }

    /**
     * Joins the indices of the checked father boxes with commas, e.g. boxes 0, 3 and 6 checked
     * gives "0,3,6", and none checked gives an empty string; getMInfo, getBInfo and getCInfo do
     * the same for their rows.
     */
    private String getFInfo() {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < chkF.length; i++) {
            if (chkF[i].isChecked()) {
                // The comma goes only before the second and later entries, so the list never
                // starts or ends with one.
                if (info.length() > 0) {
                    info.append(",");
                    info.append(i);
                } else {
                    info.append(i);
                }
            }
        }

        return info.length() > 0 ? info.toString() : "";
    }

    private String getMInfo() {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < chkM.length; i++) {
            if (chkM[i].isChecked()) {
                if (info.length() > 0) {
                    info.append(",");
                    info.append(i);
                } else {
                    info.append(i);
                }
            }
        }

        return info.length() > 0 ? info.toString() : "";
    }

    private String getBInfo() {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < chkB.length; i++) {
            if (chkB[i].isChecked()) {
                if (info.length() > 0) {
                    info.append(",");
                    info.append(i);
                } else {
                    info.append(i);
                }
            }
        }

        return info.length() > 0 ? info.toString() : "";
    }

    private String getCInfo() {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < chkC.length; i++) {
            if (chkC[i].isChecked()) {
                if (info.length() > 0) {
                    info.append(",");
                    info.append(i);
                } else {
                    info.append(i);
                }
            }
        }

        return info.length() > 0 ? info.toString() : "";
    }

    // 家族史信息修改
    private void doModifyHistory() {
        String remark = fhDescEdit.getEditableText().toString();
        String jsonData;
        StringEntity se;
        try {
            // The command goes in the base object from getBaseJson and the form goes under "body",
            // tied to the member by its did.
            JSONObject baseJson = HealthDayApplication
                    .getBaseJson(Constants.CMD.kAppUpdateDevFamilyReq);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", HealthMonitorActivity.mMemberBean.getDid());
            jsonObject.put("father", getFInfo());
            jsonObject.put("mother", getMInfo());
            jsonObject.put("siblings", getBInfo());
            jsonObject.put("children", getCInfo());
            jsonObject.put("remark", remark);
            
            baseJson.put("body", jsonObject);
            
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "doModifyHistory jsonData=" + jsonData);
            
        } catch (JSONException e1) {
            // A JSON or encoding error ends the save quietly: nothing is sent and no toast is
            // shown, only a log entry.
            HealthDayLog.e(TAG, e1.toString());
            return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            HealthDayLog.e(TAG, e1.toString());
            return;
        }

        // The reply is reported only by toast; the form is left as the user set it whatever the
        // outcome.
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String response = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(response);
                            HealthDayLog.i(TAG, "doGetMembers=" + response);
                            // Status 0 means saved and any other value shows the failure toast; a
                            // reply that is not JSON or has no status falls into the parsing
                            // toast.
                            int status = jsonObject.getInt("status");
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
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.e(TAG, error.toString());
                        showToast(R.string.network_connect_error_txt);
                    }

                });
    }

    // 家族史信息获取
    private void doGetHistory() {
        String jsonData;
        StringEntity se;
        try {
            JSONObject baseJson = HealthDayApplication
                    .getBaseJson(Constants.CMD.kAppGetDevFamilyInfoReq);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", HealthMonitorActivity.mMemberBean.getDid());
            baseJson.put("body", jsonObject);    
            
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "doGetHistory jsonData=" + jsonData);
        } catch (JSONException e1) {
            HealthDayLog.e(TAG, e1.toString());
            // Ends the spinner on this early exit, since no request will run to end it.
            onRefreshComplete();
            return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            HealthDayLog.e(TAG, e1.toString());
            onRefreshComplete();
            return;
        }

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Ends the spinner before parsing, so a reply that fails to parse still
                        // stops it.
                        onRefreshComplete();
                        try {
                            String response = new String(responseBody);
                            JSONObject jsonObject = new JSONObject(response);
                            HealthDayLog.i(TAG, "doGetHistory=" + response);
                            int status = jsonObject.getInt("status");
                            // A non-zero status leaves the form as it was and shows nothing; with
                            // status 0 the body object is turned back into a string for
                            // handleSyncResponse, and a missing or non-object body ends in the
                            // parsing toast.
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
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        HealthDayLog.e(TAG, error.toString());
                        onRefreshComplete();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * Fills the form from a body string. Fields that are missing, a null response, or a response
     * that is just "[]" all reset their controls to unchecked or empty.
     */
    public void handleSyncResponse(String response) {
        // All start null so any field the reply lacks clears its part of the form.
        String father = null;
        String mother = null;
        String siblings = null;
        String children = null;
        String remark = null;

        // A response that is just "[]" is treated as no data.
        if (response == null || response.trim().equals("[]")) {
            // do nothing
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("father")) {
                    father = jsonObject.getString("father");
                }
                if (jsonObject.has("mother")) {
                    mother = jsonObject.getString("mother");
                }
                if (jsonObject.has("siblings")) {
                    siblings = jsonObject.getString("siblings");
                }
                if (jsonObject.has("children")) {
                    children = jsonObject.getString("children");
                }
                if (jsonObject.has("remark")) {
                    remark = jsonObject.getString("remark");
                }
            } catch (JSONException e) {
                // A parse error leaves every field null, so the whole form is cleared, not half
                // filled.
                e.printStackTrace();
                HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());
            }
        }

        HealthDayLog.i(TAG, "=handleSyncResponse=father==" + father);

        // Each update method rewrites its whole row, so no box keeps a state left from an earlier
        // member.
        updateFView(father);
        updateMView(mother);
        updateBView(siblings);
        updateCView(children);
        updateDescView(remark);
    }

    /**
     * Checks box i when the digit i appears anywhere in the string, e.g. "0,3,6" checks boxes 0, 3
     * and 6 and clears the other five; a null string clears the row. updateMView, updateBView and
     * updateCView do the same for their rows.
     */
    public void updateFView(String father) {
        if (father != null) {
            for (int i = 0; i < chkF.length; i++) {
                // A substring test, not a parse of the list: indices 0 to 7 are single digits as
                // getFInfo writes them, but "12" would check boxes 1 and 2.
                if (father.contains(String.valueOf(i))) {
                    chkF[i].setChecked(true);
                } else {
                    chkF[i].setChecked(false);
                }
            }
        } else {
            for (int i = 0; i < chkF.length; i++) {
                chkF[i].setChecked(false);
            }
        }
    }

    public void updateMView(String mother) {
        if (mother != null) {
            for (int i = 0; i < chkM.length; i++) {
                if (mother.contains(String.valueOf(i))) {
                    chkM[i].setChecked(true);
                } else {
                    chkM[i].setChecked(false);
                }
            }
        } else {
            for (int i = 0; i < chkM.length; i++) {
                chkM[i].setChecked(false);
            }
        }
    }

    public void updateBView(String siblings) {
        if (siblings != null) {
            for (int i = 0; i < chkB.length; i++) {
                if (siblings.contains(String.valueOf(i))) {
                    chkB[i].setChecked(true);
                } else {
                    chkB[i].setChecked(false);
                }
            }
        } else {
            for (int i = 0; i < chkB.length; i++) {
                chkB[i].setChecked(false);
            }
        }
    }

    public void updateCView(String children) {
        if (children != null) {
            for (int i = 0; i < chkC.length; i++) {
                if (children.contains(String.valueOf(i))) {
                    chkC[i].setChecked(true);
                } else {
                    chkC[i].setChecked(false);
                }
            }
        } else {
            for (int i = 0; i < chkC.length; i++) {
                chkC[i].setChecked(false);
            }
        }
    }

    public void updateDescView(String remark) {
        // Null and empty both leave the field blank.
        if (remark != null && remark.length() > 0) {
            fhDescEdit.setText(remark);
        } else {
            fhDescEdit.setText("");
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
}
