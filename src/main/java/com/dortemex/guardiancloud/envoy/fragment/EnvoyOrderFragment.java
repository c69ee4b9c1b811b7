/*
 * Shows the signed-in user's envoy service orders in a pull-to-refresh list, with one status
 * filter per radio tab, and lets the user cancel, rate, confirm or renew an order. A tab change or
 * resume clears the shared order list and starts a refresh. The refresh listener posts a paged
 * request whose filter comes from the checked tab and whose time window comes from the first or
 * last loaded order. Replies are parsed into EnvoyOrder objects and merged into the list that
 * TaskAdapter also holds. Row buttons pass their order through the view tag to dialogs, which post
 * single-order requests and then patch the same list. MyHandler runs the progress dialog and a
 * debounced reload of the member map that rows use for avatar and name.
 */
package com.dortemex.guardiancloud.envoy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HttpUtil;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.envoy.BuyEnvoyActivity;
import com.dortemex.guardiancloud.envoy.EnvoyModel;
import com.dortemex.guardiancloud.envoy.EnvoyOrder;
import com.dortemex.guardiancloud.envoy.MyEnvoyActivity;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform Fragment that is also the list's item-click listener; all network callbacks and
 * handler messages below touch its fields, so they assume the views from onCreateView exist.
 */
public class EnvoyOrderFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    private static final String TAG = "EnvoyOrderFragment";

    /**
     * These three codes and MSG_MEMBER_UPDATE share MyHandler's message space, so their values
     * must stay distinct.
     */
    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DIS_PROGRESS_DIALOG = 2;
    public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;
    /**
     * Sent as "type" in the rating request and checked again in updateMarkResult, so both sides
     * must use this same value.
     */
    private static final int TYPE_ORDER = 1;
    /**
     * Debounce code for member-table changes; the observer removes and re-posts it so that a burst
     * of changes reloads the map once.
     */
    private static final int MSG_MEMBER_UPDATE = 4;

    LayoutInflater mFactory;
    PullToRefreshListView mPullToRefreshListView;
    TaskAdapter mTaskAdapter;
    /**
     * Backing list of the adapter: TaskAdapter keeps this same reference, so every add, remove or
     * clear here is what the rows show after notifyDataSetChanged.
     */
    List<EnvoyOrder> envoyOrderList;
    /**
     * Filled only through the three-argument successSyncOrderList, which rebuilds envoyOrderList
     * from this list followed by envoyOrderListStatus4.
     */
    List<EnvoyOrder> envoyOrderListStatus2;
    List<EnvoyOrder> envoyOrderListStatus4;

    String accountId;
    /**
     * Handle of the latest list request, kept so a tab change, item click or onDestroy can cancel
     * it; the cancel, rate, renew and finish requests are not stored here.
     */
    RequestHandle mRequestHandle;
    private RadioGroup radioGroup;
    public MyHandler mHandler;

    /**
     * Members keyed by IMEI, read by getView to find each order's avatar and name; rebuilt as a
     * whole by updateBitMember.
     */
    public HashMap<String, MemberBean> bitMemberMap = new HashMap<String, MemberBean>(
            10);

    /**
     * Goes through the handler rather than touching the dialog directly, so it may be called from
     * any thread and the dismissal runs on the handler's thread.
     */
    public void dismissDialog() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
    }

    /**
     * Checks getActivity because network callbacks can arrive after the fragment has detached; in
     * that case the toast is silently skipped.
     */
    public void showToast(int resId) {
        Context mContext = getActivity();
        if (mContext != null)
            Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String strToast) {
        Context mContext = getActivity();
        if (mContext != null)
            Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the map from scratch: it clears first, so members removed from the table disappear
     * too. A null cursor leaves the map empty.
     */
    public void updateBitMember() {
        bitMemberMap.clear();
        // The cursor is closed only after the loop finishes, so an exception inside the MemberBean
        // constructor would leave it open.
        Cursor cur = HealthControl.getInstance().getMembers();
        if (cur != null) {
            while (cur.moveToNext()) {
                MemberBean mb = new MemberBean(cur);
                // If two member rows have the same IMEI, the later row overwrites the earlier one.
                bitMemberMap.put(mb.getImei(), mb);
            }
            cur.close();
        }
    }

    /**
     * The Handler is built while the fragment object is being created, so onChange runs on that
     * thread's looper.
     */
    private final ContentObserver mMemberObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            // Debounce: three changes within 200 ms cancel each other's pending message and cause
            // one reload, 500 ms after the last change. mHandler must already exist, which holds
            // because registration happens in onCreateView after mHandler is created.
            mHandler.removeMessages(MSG_MEMBER_UPDATE);
            mHandler.sendEmptyMessageDelayed(MSG_MEMBER_UPDATE, 500);
        }
    };

    /**
     * Registers with descendant notification set to true, so changes to any URI under the members
     * URI also trigger a reload.
     */
    public void registObserver() {
        getActivity()
                .getContentResolver()
                .registerContentObserver(HealthSettings.Members.CONTENT_URI,
                        true, mMemberObserver);
    }

    /**
     * Must pair with registObserver; the resolver keeps the observer, and the fragment with it,
     * until this runs.
     */
    public void unRegistObserver() {
        getActivity().getContentResolver().unregisterContentObserver(
                mMemberObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        HealthDayLog.i(TAG, "=onCreateView()====");
        // Inflated with a null parent, so layout params on the root of this layout are not applied
        // against the container.
        View view = inflater.inflate(R.layout.envoy_order_list_layout, null);
        // Read once per view creation and used as "username" by the two status requests; it stays
        // null when the preference is missing.
        accountId = Util.getPrefKeyValue("userid",
                (String) null);

        mFactory = LayoutInflater.from(getActivity());
        // The handler holds the activity weakly, and the dialog it creates uses that activity as
        // its context.
        mHandler = new MyHandler(getActivity());
        envoyOrderList = new ArrayList<EnvoyOrder>();
        envoyOrderListStatus2 = new ArrayList<EnvoyOrder>();
        envoyOrderListStatus4 = new ArrayList<EnvoyOrder>();
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.health_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnItemClickListener(this);
        // The adapter wraps envoyOrderList itself, not a copy, which is why code elsewhere mutates
        // the list and then only notifies.
        mTaskAdapter = new TaskAdapter(envoyOrderList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);
        // BOTH enables the pull-down listener (newer orders before the first one) and the pull-up
        // listener (older orders before the last one).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setPullLabel("下拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开获取数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载数据");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开获取数据");
        // Both callbacks reach the same request method. With an empty list the direction does not
        // matter: the request body and the append order are the same either way.
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        envoyOrderSyncRequest(true);
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        envoyOrderSyncRequest(false);
                    }
                });

        // Each of the four tabs runs the same reset: cancel any list request still in flight, stop
        // the spinner, empty the list, then autoRefresh. The tab's filter is read later, when the
        // request is built.
        radioGroup = (RadioGroup) view.findViewById(R.id.order_status_rg_tab);
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        // Cancelling first matters: a reply for the old tab that arrived after the
                        // clear would otherwise be merged into the new tab's list.
                        if (checkedId == R.id.radiobtn_tab_1) {
                            if (mRequestHandle != null)
                                mRequestHandle.cancel(true);
                            onRefreshComplete();
                            envoyOrderList.clear();
                            autoRefresh();
                        } else if (checkedId == R.id.radiobtn_tab_2) {
                            if (mRequestHandle != null)
                                mRequestHandle.cancel(true);
                            onRefreshComplete();
                            envoyOrderList.clear();
                            autoRefresh();
                        } else if (checkedId == R.id.radiobtn_tab_3) {
                            if (mRequestHandle != null)
                                mRequestHandle.cancel(true);
                            onRefreshComplete();
                            envoyOrderList.clear();
                            autoRefresh();
                        } else if (checkedId == R.id.radiobtn_tab_4) {
                            if (mRequestHandle != null)
                                mRequestHandle.cancel(true);
                            onRefreshComplete();
                            envoyOrderList.clear();
                            autoRefresh();
                        }
                    }
                });

        // The map is loaded before the first tab is checked below, so rows drawn by the first
        // refresh can already find their members. Checking tab 1 after the listener is attached
        // sends it through the same reset-and-refresh path whenever that changes the selection.
        updateBitMember();
        registObserver();

        ((RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_1))
                .setChecked(true);
        return view;
    }

    /**
     * Notifies first so the cleared list shows as empty at once. The 100 ms delay lets the list
     * finish layout before setRefreshing shows the header; the library then calls the refresh
     * listener, which issues the request.
     */
    public void autoRefresh() {
        mTaskAdapter.notifyDataSetChanged();
        // The runnable goes through mHandler, so removeCallbacksAndMessages in onDestroy also
        // drops it if the fragment dies within those 100 ms.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 100);// 100ms
    }

    /**
     * Stops the header or footer spinner. It is called on success, failure and tab change, so the
     * list never stays stuck in the refreshing state after a list request ends.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG,"onCreate ======>");
    }

    /**
     * Teardown order: drop every queued message and runnable (the debounce, the delayed refresh,
     * dialog messages), close any open dialog, cancel the list request, then unregister. This runs
     * before detach, so getActivity still returns the host.
     */
    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();

        // Without this, a pending MSG_MEMBER_UPDATE or a delayed setRefreshing could run against a
        // destroyed fragment.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseDialog();
        }

        // Only the list request is cancelled; cancel, rate, renew and finish requests can still
        // call back later, which is why those callbacks guard with showToast's null check or
        // isAdded.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
        // Needed because the resolver would otherwise keep the observer and this fragment alive.
        unRegistObserver();
    }

    /**
     * Every return to the screen reloads from scratch, so orders changed on another screen, such
     * as one bought through the renew flow, show up without a manual pull.
     */
    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Clearing before autoRefresh makes listCount zero, so the request asks for the first page
        // of the last year instead of paging from stale rows.
        envoyOrderList.clear();
        autoRefresh();
    }

    /**
     * Tapping a row also stops any list request in flight and its spinner.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
        HealthDayLog.i(TAG, "=onItemClick====");
        if (mRequestHandle != null)
            mRequestHandle.cancel(true);
        onRefreshComplete();

        // The id is the adapter position, because TaskAdapter.getItemId returns position
        // unchanged.
        EnvoyOrder order = envoyOrderList.get((int) id);
    }

    /**
     * Builds and posts one page request for the checked tab. A pull-down asks for orders after the
     * first loaded one and a pull-up for orders before the last, and the reply goes to
     * successSyncOrderList along with the list size taken at request time.
     */
    public synchronized void envoyOrderSyncRequest(final boolean down) {
        String jsonData = "";
        // Captured before the post and passed to the callback, so the merge uses the size at
        // request time even if the list changes while the request is out.
        final int listCount = envoyOrderList.size();
        // If no tab is checked this is -1 and none of the branches below adds a "status" field.
        int checkId = radioGroup.getCheckedRadioButtonId();
        try {
            JSONObject baseObject = HealthDayApplication
                    .getBaseJson(136);

            JSONObject jsonObject = new JSONObject();

            // Tab filters as sent: tab 1 "1,5", tab 2 "0", tab 3 "2,4,6,7", tab 4 "3". These match
            // the groups getView labels alike: 1 and 5 as taken; 2 and 4 as cancelled.
            if (checkId == R.id.radiobtn_tab_1) {
                jsonObject.put("status", "1,5");
            } else if (checkId == R.id.radiobtn_tab_2) {
                jsonObject.put("status", "0");
            } else if (checkId == R.id.radiobtn_tab_3) {
                jsonObject.put("status", "2,4,6,7");
            } else if (checkId == R.id.radiobtn_tab_4) {
                jsonObject.put("status", "3");
            }

            // Three windows: pull-down with rows uses the first row's savedate as st, with et
            // empty and d 1; pull-up with rows uses the last row's savedate as et and one calendar
            // year earlier as st; no rows gives st one year before now and et empty.
            if (listCount > 0) {
                if (down) {
                    // Reads index 0, so this branch relies on the list being newest first, which
                    // successSyncOrderList keeps by putting pulled-down items at the front.
                    jsonObject.put("st", envoyOrderList.get(0).getSavedate());
                    jsonObject.put("et", "");
                    jsonObject.put("c", 0);
                    jsonObject.put("d", 1);
                } else {
                    // The last row is the oldest loaded order, so its savedate bounds the next
                    // older page.
                    EnvoyOrder envoyOrder = envoyOrderList.get(listCount - 1);
                    jsonObject.put("et", envoyOrder.getSavedate());
                    Calendar cal = Calendar.getInstance();
                    // savedate is in seconds; the long literal makes the product long, and the
                    // year is subtracted on a calendar. A savedate S therefore gives st = S -
                    // 31,536,000 across a non-leap year and S - 31,622,400 across a leap day.
                    cal.setTimeInMillis(envoyOrder.getSavedate() * 1000L);
                    cal.add(Calendar.YEAR, -1);
                    jsonObject.put("st", cal.getTimeInMillis() / 1000);
                    jsonObject.put("c", 0);
                    jsonObject.put("d", 0);
                }
            } else {
                // Fresh start: the window ends now and starts one calendar year back, sent in
                // seconds, so a first load never returns orders older than a year.
                Calendar cal = Calendar.getInstance();
                jsonObject.put("et", "");
                cal.add(Calendar.YEAR, -1);
                long start = cal.getTimeInMillis();
                jsonObject.put("st", start / 1000);
                jsonObject.put("et", "");
                jsonObject.put("c", 0);
                jsonObject.put("d", 0);
            }
            // "e" and "s" are the same for every request, whatever the direction or tab.
            jsonObject.put("e", 10);
            jsonObject.put("s", 0);

            baseObject.put("body", jsonObject);
            jsonData = baseObject.toString();

            HealthDayLog.i(TAG, "==envoyOrderSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // The handle is stored so the next tab change or onDestroy can cancel this exact request.
        mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
                se, "application/json", new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // The spinner stops before parsing, so bad JSON or a non-zero status still
                        // ends the refreshing state.
                        onRefreshComplete();

                        // An empty body is ignored: no merge and no notify, so the rows stay as
                        // they were.
                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                                // Only status 0 is accepted; any other status leaves the list
                                // untouched.
                                if (status == 0) {
                                    JSONObject body = jsonObject.getJSONObject("body");
                                    // A missing or null "list" means no new rows. Notifying still
                                    // redraws the list, which matters after a tab change emptied
                                    // it.
                                    if (body.has("list")&&!body.isNull("list")) {
                                        JSONArray data = body.getJSONArray("list");
                                        // Passes the captured listCount and direction so the merge
                                        // places rows the same way the window was chosen.
                                        successSyncOrderList(data,listCount,down);
                                    }else {
                                        mTaskAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, e1.toString());
                            }
                        }
                    }

                    // Failures are only logged and the spinner stopped; already loaded rows stay,
                    // so the user can simply pull again.
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        onRefreshComplete();
                    }
                });
    }

    /**
     * Parses the array with fastjson into EnvoyOrder objects and merges them. A pull-down onto a
     * non-empty list puts each item at index 0; every other case appends.
     */
    public void successSyncOrderList(JSONArray jsonArray,int listCount,boolean down) {
        if (jsonArray != null) {
            try {
                // The org.json array is turned back into text so fastjson can bind it to typed
                // objects; a parse or binding error is caught below and nothing is added.
                List<EnvoyOrder> tmpEnvoyOrderList = JSON.parseObject(
                        jsonArray.toString(),
                        new TypeReference<List<EnvoyOrder>>() {
                        });
                // Items are added one by one, so an exception part way through keeps the items
                // added before it.
                for (int i = 0; i < tmpEnvoyOrderList.size(); i++) {
                    HealthDayLog.i(TAG, "successSyncOrderList=" + tmpEnvoyOrderList.get(i).toString());
                    // Inserting each item at index 0 reverses the batch: replies A then B on top
                    // of list X give B, A, X.
                    if (down){
                        if (listCount>0){
                            envoyOrderList.add(0,tmpEnvoyOrderList.get(i));
                        }else {
                            envoyOrderList.add(tmpEnvoyOrderList.get(i));
                        }
                    }else {
                        envoyOrderList.add(tmpEnvoyOrderList.get(i));
                    }
                }
            } catch (Exception e) {
                HealthDayLog.e(TAG, e.toString());
            }
        }
        // Runs whether the array was null, parsed or failed, so the list redraws in every case.
        mTaskAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the status-2 list when statusPara is 2 and the status-4 list for any other value,
     * then rebuilds envoyOrderList as the status-2 orders followed by the status-4 orders.
     */
    public void successSyncOrderList(JSONArray jsonArray, String nowdate,
            int statusPara) {
        // Any value other than 2 falls to the else, so status 4 and, for example, 0 both clear the
        // status-4 list.
        if (statusPara == 2) {
            envoyOrderListStatus2.clear();
        } else {
            envoyOrderListStatus4.clear();
        }

        // The shared list is rebuilt, not appended to, so any rows loaded by the paged request are
        // replaced by the two status lists.
        envoyOrderList.clear();
        for (int i = 0; i < envoyOrderListStatus2.size(); i++) {
            envoyOrderList.add(envoyOrderListStatus2.get(i));
        }
        for (int i = 0; i < envoyOrderListStatus4.size(); i++) {
            envoyOrderList.add(envoyOrderListStatus4.get(i));
        }

        mTaskAdapter.notifyDataSetChanged();
    }

    /**
     * Posts username and status to a fixed endpoint. A reply with status string "1" is merged as
     * status 2 and then chains a request for status 4.
     */
    private void envoyOrderSyncRequest2(final int status) {
        String jsonData = "";
        StringEntity se = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", accountId);
            jsonObject.put("status", status);

            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==envoyOrderSyncRequest=jsonData=>"
                    + jsonData);

            se = new StringEntity(jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==envoyOrderSyncRequest==post======>");

        // The handle is overwritten again by the chained request, so a later cancel reaches only
        // whichever of the two is current.
        mRequestHandle = HttpUtil.post(
                getActivity(),
                "http://203.0.113.10/apk/v1.11/envoyorderliststatus.php",
                se, "application/json", new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {

                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // This endpoint reports success as the string "1", unlike the
                                // base-JSON endpoints, which use integer 0.
                                if ("1".equals(status)) {
                                    JSONArray data = jsonObject
                                            .getJSONArray("data");
                                    String nowdate = jsonObject
                                            .getString("nowdate");
                                    // The merge runs before the chained call, so status-2 rows
                                    // show while status 4 is still loading.
                                    successSyncOrderList(data, nowdate, 2);

                                    // The spinner is left running on this path because the chained
                                    // request stops it when it finishes.
                                    envoyOrderSyncRequest4(4);
                                } else {
                                    // Non-success ends the chain here, so the spinner must be
                                    // stopped now.
                                    onRefreshComplete();
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                                onRefreshComplete();
                            }
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        onRefreshComplete();
                    }
                });
    }

    /**
     * Second link of the chain: posts username with the given status to the main server and stops
     * the spinner on every outcome, including failure to build the body.
     */
    private void envoyOrderSyncRequest4(final int status4) {
        String jsonData = "";
        StringEntity se = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", accountId);
            jsonObject.put("status", status4);

            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==envoyOrderSyncRequest4=jsonData=>"
                    + jsonData);

            se = new StringEntity(jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            onRefreshComplete();
            return;
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            onRefreshComplete();
            return;
        }
        HealthDayLog.i(TAG, "==envoyOrderSyncRequest==post======>");

        // Overwrites mRequestHandle, so cancelling on a tab change reaches this request rather
        // than the first one.
        mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
                se, "application/json", new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // Called before the body is inspected, so an empty or malformed reply
                        // still ends the refreshing state.
                        onRefreshComplete();
                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            }
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        onRefreshComplete();
                    }
                });
    }

    /**
     * Confirming closes the dialog and then sends the cancel request; the negative button only
     * closes it.
     */
    public void showCancleOrderDia(final EnvoyOrder envoyOrder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.order_cancelled);
        builder.setMessage(R.string.sure_to_cancel_order);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        envoyOrderCancel(envoyOrder);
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

    /**
     * Same two-button pattern as the cancel dialog; only the positive button calls finishOrder.
     */
    public void showOrderFinishDialog(final EnvoyOrder envoyOrder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("确认服务完成吗？");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finishOrder(envoyOrder);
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

    /**
     * Posts envoy id and order id in a base JSON, shows the progress dialog while it is out, and
     * removes the order from the list when the server replies with status 0.
     */
    public synchronized void envoyOrderCancel(final EnvoyOrder envoyOrder) {
        String jsonData = "";
        StringEntity se = null;
        try {
            JSONObject baseJson = HealthDayApplication
                    .getBaseJson(40);
            JSONObject jsonObject = new JSONObject();
            // The ids come from the order object carried in the row's tag, so they match the row
            // the user tapped.
            jsonObject.put("envoyuid", envoyOrder.getEnvoyuid());
            jsonObject.put("orderid", envoyOrder.getOrderid());
            baseJson.put("body", jsonObject);

            jsonData = baseJson.toString();
            HealthDayLog
                    .i(TAG, "==envoyOrderCancel=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==envoyOrderCancel==post======>");
        // Sent through the handler before the post, so the dialog is queued ahead of any reply
        // message.
        mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
                se, "application/json", new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // Dismissed before parsing, so an empty or unparsable body cannot leave
                        // the dialog stuck open.
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        if (responseBody.length > 0) {

                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");

                                if (status == 0) {
                                    // The order is the instance the row was bound to, taken from
                                    // this list by getView.
                                    envoyOrderList.remove(envoyOrder);
                                    mTaskAdapter.notifyDataSetChanged();
                                    showToast(R.string.delete_success);
                                } else {
                                    showToast(R.string.delete_fail);
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            }
                        }
                    }

                    // A failed request is reported with the same fail toast as a rejected one,
                    // after the dialog is dismissed.
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        showToast(R.string.delete_fail);
                    }
                });
    }

    /**
     * The dialog view comes from mFactory, created in onCreateView, so this can run only after the
     * view exists.
     */
    public void showOrderMarkDialog(final EnvoyOrder envoyOrder) {
        View view = mFactory.inflate(R.layout.mark_score, null, false);
        ((TextView) view.findViewById(R.id.title)).setVisibility(View.GONE);
        final RatingBar rb = (RatingBar) view.findViewById(R.id.ratingbar);
        final EditText content_edit = (EditText) view
                .findViewById(R.id.content_edit);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.comment);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        String content = content_edit.getText().toString();
                        // The cast applies before the multiplication, so the rating is truncated
                        // to whole stars first: 3.5 stars gives 3 * 20 = 60, and 5 stars gives
                        // 100.
                        int markScore = (int) rb.getRating() * 20;
                        markComment(TYPE_ORDER, envoyOrder, markScore, content);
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

    /**
     * Posts a rating for one order. On status 0 updateMarkResult patches the matching row in place
     * instead of reloading the list.
     */
    public synchronized void markComment(final int type,
            final EnvoyOrder envoyOrder, final int score, final String content) {
        String jsonData = "";
        StringEntity se = null;
        try {
            JSONObject baseJson = HealthDayApplication
                    .getBaseJson(Constants.CMD.kAppMarkScoreReq);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("objectid", envoyOrder.getOrderid());
            jsonObject.put("envoyuid", envoyOrder.getEnvoyuid());
            // The order id is sent twice, as "objectid" and as "orderid"; "markdesc" is always
            // empty and "comment" always 0.
            jsonObject.put("did", envoyOrder.getDid());
            jsonObject.put("score", score);
            jsonObject.put("markdesc", "");
            jsonObject.put("content", content);
            jsonObject.put("orderid", envoyOrder.getOrderid());
            jsonObject.put("comment", 0);
            baseJson.put("body", jsonObject);

            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "==markComment=jsonData=>"
                    + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        try {
            // UTF-8 is passed explicitly so non-Latin comment text keeps its characters; the
            // one-argument constructor used by the list request uses the library's default
            // charset.
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        // The progress dialog stays up until either callback sends the dismiss message.
        mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
                se, "application/json", new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");

                                if (status == 0) {
                                    // Uses the values the user submitted, not values read back
                                    // from the reply.
                                    updateMarkResult(type, envoyOrder.getOrderid(), score, content);
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            }
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                    }
                });
    }

    /**
     * Sets score and iscomment to 1 on the first order whose orderid equals objectid, then
     * redraws. Nothing happens for any other type or when no row matches; objectid must not be
     * null.
     */
    public void updateMarkResult(int type, String objectid, int score, String content) {
        if (type == TYPE_ORDER) {
            for (int i = 0; i < envoyOrderList.size(); i++) {
                EnvoyOrder envoyOrder = envoyOrderList.get(i);
                // objectid is the receiver of equals, so an order with a null orderid simply
                // doesn't match.
                if (objectid.equals(envoyOrder.getOrderid())) {
                    envoyOrder.setScore(score);
                    envoyOrder.setIscomment(1);
                    // Removing and re-adding at the same index leaves the order where it was; the
                    // changed fields are already on the object.
                    envoyOrderList.remove(i);
                    envoyOrderList.add(i, envoyOrder);
                    mTaskAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Renew flow: asks for the envoy's details by uid, builds an EnvoyModel from the reply body,
     * and opens the buy screen for it.
     */
    public synchronized void envoyInfoRequire(final EnvoyOrder envoyOrder) {
        String jsonData = "";
        StringEntity se = null;
        try {
            JSONObject baseJson = HealthDayApplication
                    .getBaseJson(75);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", envoyOrder.getEnvoyuid());
            baseJson.put("body", jsonObject);

            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "==envoyInfoRequire=jsonData=>"
                    + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==envoyInfoRequire==post======>");
        mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER,
                se, "application/json", new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int status = jsonObject.getInt("status");

                                if (status == 0) {
                                    JSONObject data = jsonObject
                                            .getJSONObject("body");
                                    EnvoyModel envoyModel = JSON.parseObject(data.toString(), EnvoyModel.class);
                                    // The reply body does not supply the id and IMEI used here;
                                    // they come from the order the user chose, so the buy screen
                                    // targets the same envoy and device.
                                    envoyModel.setId(envoyOrder.getEnvoyuid());
                                    envoyModel.setImei(envoyOrder.getImei());
                                    HealthDayLog.i(TAG, "==onSuccess==envoyModel==" + envoyModel);
                                    // a reply that comes after the user left this screen opens nothing
                                    if (isAdded())
                                        showEnvoyBuyPage(envoyModel);
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                            }
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                    }
                });
    }

    /**
     * Clears the static list and map on MyEnvoyActivity, then reads a fixed set of keys with
     * getString; a missing key throws JSONException, which is caught and logged.
     */
    public void successSyncEnvoyList(JSONObject jsonObject, EnvoyOrder envoyOrder) {
        if (jsonObject != null) {
            // The static collections are cleared before any parsing, so they stay empty even if
            // the parse below fails.
            MyEnvoyActivity.envoyModelList.clear();
            MyEnvoyActivity.envoyModelMap.clear();
            try {
                // Every key is required: getString throws on the first absent one, and the
                // remaining reads are skipped.
                String id = jsonObject.getString("id");
                String username = jsonObject.getString("envoyid");
                String account = jsonObject.getString("account");
                String fullname = jsonObject.getString("fullname");
                String photo = jsonObject.getString("photo");
                String sex = jsonObject.getString("sex");
                String birthdate = jsonObject.getString("birthdate");
                String idnumber = jsonObject.getString("idnumber");
                String province = jsonObject.getString("province");
                String city = jsonObject.getString("city");
                String area = jsonObject.getString("area");
                String community = jsonObject.getString("community");
                String nation = jsonObject.getString("nation");
                String origo = jsonObject.getString("origo");
                String education = jsonObject.getString("education");
                String interest = jsonObject.getString("interest");
                String phone = jsonObject.getString("phone");
                String unit = jsonObject.getString("unit");
                String contact = jsonObject.getString("contact");
                String address = jsonObject.getString("fulladdress");
                String lat = jsonObject.getString("lat");
                String lng = jsonObject.getString("lng");
                String specialty = jsonObject.getString("specialty");
                String offering = jsonObject.getString("offering");
                String time = jsonObject.getString("time");
                String oldnum = jsonObject.getString("oldnum");
                String tocooperate = jsonObject.getString("tocooperate");
                String other = jsonObject.getString("other");
                String savedate = jsonObject.getString("savedate");
                String score = jsonObject.getString("score");
                String num = jsonObject.getString("num");

                // The numeric fields are parsed only for validation; a bad value throws
                // NumberFormatException, which the catch-all below also catches.
                Integer.parseInt(sex);
                Double.parseDouble(lat);
                Double.parseDouble(lng);
                Integer.parseInt(score);
                Integer.parseInt(num);
            } catch (Exception e1) {
                // The catch takes Exception, so both JSON and number-format errors end here with
                // only a log line.
                HealthDayLog.e(TAG, "===successSyncTrainList error===" + e1.toString());
            }
        }
    }

    /**
     * Confirms a finished service with only the order id in the body (no base JSON), and shows no
     * progress dialog.
     */
    private void finishOrder(final EnvoyOrder envoyOrder) {
        String jsonData = "";
        StringEntity se = null;
        try {
            // Reads the orderid field directly rather than through the getter that the other
            // requests use.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderid", envoyOrder.orderid);

            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==finishOrder=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==finishOrder==post======>");
        // Success is the string "1" here, as with the other fixed endpoint, not integer 0 as with
        // the main server.
        HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1.11/envoyorderok.php",
                se, "application/json",
                new AsyncHttpResponseHandler() {
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        if (responseBody.length > 0) {

                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");

                                // On success the row is dropped locally, so a completed order
                                // leaves the current tab without a reload.
                                if ("1".equals(status)) {
                                    showToast("已确认完成");

                                    envoyOrderList.remove(envoyOrder);
                                    mTaskAdapter.notifyDataSetChanged();
                                } else {
                                    showToast("确认失败，请重试");
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                                showToast("确认失败，请重试");
                            }
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        HealthDayLog
                                .i(TAG, "==onFailure====" + error.toString());
                        showToast("确认失败，请重试");
                    }
                });
    }

    /**
     * Row binding for the shared order list. Each row's buttons carry their order in the view tag,
     * and two shared listeners route taps to the fragment's dialogs and requests.
     */
    class TaskAdapter extends BaseAdapter {

        /**
         * Same reference as the fragment's list, set in the constructor, so there is only one list
         * to keep in sync.
         */
        List<EnvoyOrder> envoyOrderList;
        String orderReminderStr;
        String costRMBStr;
        String serviceTimeStartStr;
        String orderCreateTimeStr;
        String orderStatus;

        MyOnClickListener myOnClickListener;
        ReOrderOnClickListener mReOrderOnClickListener;

        /**
         * The getString calls need the fragment attached; this holds because the adapter is built
         * in onCreateView.
         */
        public TaskAdapter(List<EnvoyOrder> envoyOrderList) {
            this.envoyOrderList = envoyOrderList;
            // Labels are fetched once here and reused by every getView call.
            orderStatus = getString(R.string.order_status) + ": ";
            orderCreateTimeStr = getString(R.string.order_create_time);
            serviceTimeStartStr = getString(R.string.service_time_start_end);
            orderReminderStr = getString(R.string.order_expiration_reminder);
            costRMBStr = getString(R.string.cost_rmb);
            // One listener instance serves all rows; the order comes from the clicked view's tag,
            // so no per-row listener is needed.
            myOnClickListener = new MyOnClickListener();
            mReOrderOnClickListener = new ReOrderOnClickListener();
        }

        public int getCount() {
            return envoyOrderList.size();
        }

        public Object getItem(int position) {
            return envoyOrderList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh view on every call and ignores convertView. Any view left untouched
         * below therefore keeps its layout default and not values from another row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // Passing the parent with attachToRoot false applies the list's layout params without
            // adding the row to the parent.
            view = mFactory.inflate(R.layout.envoy_order_listview_item, parent,
                    false);
            EnvoyOrder envoyOrder = envoyOrderList.get(position);
            TextView order_number = (TextView) view
                    .findViewById(R.id.order_number);
            TextView order_status = (TextView) view
                    .findViewById(R.id.order_status);
            TextView order_title = (TextView) view
                    .findViewById(R.id.order_title);
            TextView order_cost = (TextView) view.findViewById(R.id.order_cost);
            TextView order_datetime = (TextView) view
                    .findViewById(R.id.order_datetime);
            TextView order_servicetime = (TextView) view
                    .findViewById(R.id.order_servicetime);
            ImageView order_img = (ImageView) view.findViewById(R.id.order_img);
            TextView mb_name = (TextView) view.findViewById(R.id.mb_name);
            TextView order_view = (TextView) view.findViewById(R.id.order_view);
            TextView order_renew = (TextView) view.findViewById(R.id.order_renew);
            TextView order_reminder = (TextView) view
                    .findViewById(R.id.order_reminder);
            // With no member for this IMEI, the avatar and name keep their layout defaults.
            MemberBean mb = bitMemberMap.get(envoyOrder.getImei());
            if (mb != null) {
                ImageUtil.getInstance().loadImage(getActivity(), mb.getHead(),
                        order_img);
                mb_name.setText(mb.getFullname());
            }

            // The tag is set on every row, including rows where the button is hidden, because the
            // click listener reads the order from it.
            order_view.setTag(envoyOrder);
            order_view.setOnClickListener(myOnClickListener);

            // Status 3 rows show a comment action only while canComment allows it.
            if (envoyOrder.getStatus() == 3) {
                if (envoyOrder.canComment()) {
                    order_view.setVisibility(View.VISIBLE);
                    order_view.setText(R.string.comment);
                } else {
                    order_view.setVisibility(View.GONE);
                }
            } else if (envoyOrder.getStatus() == 0){
                order_view.setVisibility(View.VISIBLE);
                order_view.setText(R.string.cancel);
            }else if (envoyOrder.getStatus() == 1&&1==envoyOrder.getOrdertype()) {
                order_view.setVisibility(View.VISIBLE);
                order_view.setText("确认完成");
            }else {
                order_view.setVisibility(View.GONE);
            }

            // Renew shows only for basic orders (ordertype 0) whose status is 1 or 3; every other
            // row hides it.
            if (envoyOrder.getStatus() == 3 || envoyOrder.getStatus() == 1) {
                if (envoyOrder.getOrdertype() == 0) {
                    order_renew.setVisibility(View.VISIBLE);
                } else {
                    order_renew.setVisibility(View.GONE);
                }
            } else {
                order_renew.setVisibility(View.GONE);
            }

            // The listener and tag are set even when the button is hidden; a hidden view receives
            // no clicks, so this has no visible effect.
            order_renew.setOnClickListener(mReOrderOnClickListener);
            order_renew.setTag(envoyOrder);

            // Basic orders show the basic-service title and an expiry reminder when taken; other
            // orders show the subject with a prefix and a second color.
            if (envoyOrder.getOrdertype() == 0) {
                order_title.setText(R.string.basic_service);
                order_title
                        .setTextColor(getResources().getColor(R.color.actionbar_color));
                if (envoyOrder.getStatus() == 1) {
                    // Computed only for taken basic orders, so expiring reminders never appear on
                    // other statuses or on derived orders.
                    int reminderDays = envoyOrder.reminderDay();
                    // Any value up to 15 shows the reminder, including 0 and negative values,
                    // which are formatted into the same message.
                    if (reminderDays <= 15) {
                        order_reminder.setVisibility(View.VISIBLE);
                        order_reminder.setText(String.format(orderReminderStr,
                                reminderDays));
                    } else {
                        order_reminder.setVisibility(View.GONE);
                    }
                } else {
                    order_reminder.setVisibility(View.GONE);
                }
            } else {
                order_title.setText(getString(R.string.derive_service)
                        + ": " + envoyOrder.getSubject());
                order_title
                        .setTextColor(getResources().getColor(R.color.holo_light_green));
            }
            // The order number is read from the field directly and joined to the label with no
            // separator.
            order_number.setText(getString(R.string.order_num)
                    + envoyOrder.orderid);

            order_cost.setText(String.format(costRMBStr, envoyOrder.getPrice()));
            // Seconds are turned into milliseconds in long arithmetic; with int arithmetic any
            // value above 2,147,483 seconds would overflow.
            order_datetime.setText(Util.formatDateTime(
                    envoyOrder.getSavedate() * 1000L, "yyyy-MM-dd HH:mm"));
            // This later setText replaces the title set above: basic orders get the same text
            // again, while other orders end up with the bare subject and keep the color set
            // earlier.
            if (envoyOrder.getOrdertype() == 0) {
                order_title.setText(R.string.basic_service);
                order_servicetime.setText(String.format(serviceTimeStartStr,
                        Util.formatDateTime(envoyOrder.getStartdate() * 1000L,
                                "yyyy-MM-dd"), Util.formatDateTime(
                                envoyOrder.getEnddate() * 1000L, "yyyy-MM-dd")));
            } else {
                order_title.setText(envoyOrder.getSubject());
                order_servicetime.setText(String.format(serviceTimeStartStr,
                        Util.formatDateTime(envoyOrder.getStartdate() * 1000L,
                                "yyyy-MM-dd HH:mm"), Util.formatDateTime(
                                envoyOrder.getEnddate() * 1000L, "yyyy-MM-dd HH:mm")));
            }

            // Status 0 is untaken, 1 and 5 taken, 3 completed, 2 and 4 cancelled, 6 terminated, 7
            // unpaid; any other value keeps the layout's default text.
            if (envoyOrder.status == 0) {
                order_status.setText(getString(R.string.un_take_order));
            } else if (envoyOrder.status == 1 || envoyOrder.status == 5) {
                order_status.setText(getString(R.string.taken_order));
            } else if (envoyOrder.status == 3) {
                order_status.setText(getString(R.string.completed_order));
            } else if (envoyOrder.status == 4 || envoyOrder.status == 2) {
                order_status.setText(getString(R.string.order_cancelled));
            }else if (envoyOrder.status == 6) {
                order_status.setText(getString(R.string.order_terminated));
            }else if (envoyOrder.status == 7) {
                order_status.setText(getString(R.string.order_unpay));
            }

            return view;
        }

        /**
         * The renew button is visible only for basic orders with status 1 or 3, so only those
         * orders reach the envoy lookup.
         */
        class ReOrderOnClickListener implements View.OnClickListener {
            public void onClick(View v) {
                EnvoyOrder envoyOrder = (EnvoyOrder) v.getTag();
                envoyInfoRequire(envoyOrder);
            }
        }

        /**
         * The action button dispatches on status. 0 opens cancel, 3 opens rating, and status 1
         * with ordertype 1 opens confirm-finish.
         */
        class MyOnClickListener implements View.OnClickListener {
            /**
             * Any other status, or status 1 with an ordertype other than 1, does nothing here;
             * getView hides the button for all of those cases except status 3 orders that
             * canComment rejects.
             */
            public void onClick(View v) {
                EnvoyOrder envoyOrder = (EnvoyOrder) v.getTag();
                if (envoyOrder.getStatus() == 0)
                    showCancleOrderDia(envoyOrder);
                else if (envoyOrder.getStatus() == 3)
                    showOrderMarkDialog(envoyOrder);
                else if (envoyOrder.getStatus() == 1&&1==envoyOrder.getOrdertype()) {
                    showOrderFinishDialog(envoyOrder);
                }
            }
        }
    }

    /**
     * Runs dialog show, update and dismiss and the member-map reload on the thread that created
     * it. The activity is held weakly, so a collected activity turns every message into a no-op.
     */
    public class MyHandler extends Handler {
        /**
         * A weak reference, so messages still queued after the activity is gone do not keep it in
         * memory.
         */
        private final WeakReference<Activity> mActivity;
        /**
         * At most one dialog exists at a time; it is created when needed and set back to null on
         * dismiss or release.
         */
        ProgressDialog dialog = null;

        public MyHandler(Activity activity) {
            HealthDayLog.i(TAG, "MyHandler===>" + activity);
            mActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Used by onDestroy; cancel rather than dismiss, and nulling it means a later show message
         * would build a new dialog.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        /**
         * Reads dialog text from the "MSG_CONTENT" key of the message's data bundle for the update
         * message; the other messages carry no data.
         */
        public void handleMessage(Message msg) {
            HealthDayLog.i(TAG, "handleMessage===>" + msg.what);
            // Also skips MSG_MEMBER_UPDATE, so the member map is not reloaded once the activity
            // has been collected.
            if (mActivity.get() == null) {
                return;
            }

            String msgContent = "";
            switch (msg.what) {
            // Reuses an existing dialog, so two show messages in a row display one dialog, not
            // two.
            case SHOW_PROGRESS_DIALOG:
                if (dialog == null) {
                    dialog = new ProgressDialog(mActivity.get());
                    dialog.setCancelable(true);
                    dialog.setIndeterminate(false);
                    dialog.setMessage("请稍候...");
                }
                dialog.show();
                break;
            // Removing queued show messages first means a show that was sent but not yet handled
            // cannot reopen the dialog after this dismissal.
            case DIS_PROGRESS_DIALOG:
                // For example, a reply that arrives before the show message is processed leaves no
                // dialog open.
                removeMessages(SHOW_PROGRESS_DIALOG);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            // Creates the dialog with the given text when none exists, otherwise only replaces the
            // text; either way it is shown.
            case UPDATE_PROGRESS_DIALOG_MSG:
                if (dialog == null) {
                    msgContent = msg.getData().getString("MSG_CONTENT");
                    dialog = new ProgressDialog(mActivity.get());
                    dialog.setCancelable(true);
                    dialog.setIndeterminate(false);
                    dialog.setMessage(msgContent);
                } else {
                    msgContent = msg.getData().getString("MSG_CONTENT");
                    dialog.setMessage(msgContent);
                }
                dialog.show();
                break;
            // The debounced reload requested by the member observer; it runs on this handler's
            // thread, the same thread that reads the map in getView.
            case MSG_MEMBER_UPDATE:
                updateBitMember();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Needs an attached fragment for getActivity and startActivity; the only caller in this
     * document checks isAdded first.
     */
    public void showEnvoyBuyPage(EnvoyModel em) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), BuyEnvoyActivity.class);
        Bundle bundle = new Bundle();
        // The model travels as a Serializable extra under the key "EnvoyModel", which the started
        // activity must use to read it back.
        bundle.putSerializable("EnvoyModel", em);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
