/*
 * Shows the blood-glucose readings stored for the current device (mDid) in a list, and lets the
 * user delete readings and set each reading's measurement type. onCreate opens one cursor filtered
 * by did and hands it to TaskCursorAdapter, which wraps each row in a DataBg to draw it. Deletes
 * go through HealthControl: a single row from the long-press menu, or a bulk delete from a managed
 * dialog. The bulk delete removes either all rows or all rows up to a chosen day, and it gets that
 * day from the date picker through the shared mYear, mMonth and mDay fields. Tapping a row opens
 * the type dialog; updateBgType posts the choice to the server and writes it to the local row only
 * after the server reports status 0.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortemex.guardiancloud.bean.DataBg;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BgListActivity extends BaseActivity {
    private static final String TAG = "BgListActivity";

    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on the same values, so a
     * new dialog needs a case in both.
     */
    static final int DELETE_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 2;

    /**
     * Index of the chosen delete option; onPrepareDialog sets it to -1 before every showing, so
     * pressing OK with nothing chosen deletes nothing.
     */
    int userSelectId = 0;
    /**
     * Index picked in the type dialog, -1 while nothing is picked; showTypeSelectDialog resets it
     * each time it opens.
     */
    int typeSelectId = -1;
    int viewTypeSelectId = 0;

    ListView listView;
    private LayoutInflater mFactory;
    /**
     * Cursor over this device's glucose rows; it backs the list adapter and is closed in
     * onDestroy.
     */
    private Cursor mCursor;

    /**
     * Day used by the bulk delete, in Calendar's form where months run 0 to 11; set to today in
     * onCreate and replaced by each date the picker confirms.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Handle of the latest type-update request, kept so onDestroy can cancel it; each new request
     * overwrites it.
     */
    RequestHandle mRequestHandle = null;

    /**
     * Deletes the long-pressed row by the integer in the cursor's first column; the adapter
     * position comes from the menu info supplied because the list is registered for context menus.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        boolean ret;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.list_item_delete) {
            // getItem moves the adapter's cursor to the pressed position, so column 0 is read from
            // that row.
            Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);

            HealthControl.getInstance().deleteBloodGlucoseById(cur.getInt(0));
            ret = true;
        } else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    /**
     * Builds the long-press menu from context_menu and gives it a custom header with the glucose
     * icon and title; the null check lets the header layout lack the text view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.context_menu, menu);

        View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
        ImageView img = (ImageView) v.findViewById(R.id.header_icon);
        img.setImageResource(R.drawable.icon_main_bloodg);

        TextView textView = (TextView) v.findViewById(R.id.header_time);
        if (textView != null) {
            textView.setText(R.string.health_bloodg_item_txt);
        }
        menu.setHeaderView(v);
    }

    /**
     * Built once and kept by Android for later showDialog calls, which is why onPrepareDialog
     * resets its state. Choice 1 opens the date picker at once; the date it stores is read only
     * when OK is pressed here.
     */
    private Dialog CreateDelSelectDialog() {
        String[] deleteArray = getResources().getStringArray(R.array.data_delete_item_menu);

        return new AlertDialog.Builder(this).setIcon(R.drawable.icon_main_bloodg).setTitle(R.string.action_delete)
                .setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        userSelectId = whichButton;

                        if (whichButton == 1) {
                            showDialog(DATE_DIALOG_ID);
                        }
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Option 0 matches every row of this device, since _id>0; option 1 bounds
                        // datetime by the time Util.getDate gives for the picked day plus
                        // 86,399,999 ms (3600 * 24 * 1000 - 1, small enough for int arithmetic
                        // before it is added to the long); any other value, including -1, deletes
                        // nothing.
                        if (userSelectId == 0) {
                            HealthControl.getInstance().deleteData(HealthSettings.BloodGlucose.CONTENT_URI,
                                    "_id>0 and did=" + mDid);

                        } else if (userSelectId == 1) {
                            Util.getDate(mYear, mMonth, mDay);

                            // delete everything up to the end of the selected day
                            HealthControl.getInstance().deleteData(HealthSettings.BloodGlucose.CONTENT_URI,
                                    "datetime<"
                                            + (Util.getDate(mYear, mMonth, mDay).getTime() + 3600 * 24 * 1000 - 1) + " and did="
                                            + mDid);
                        }

                        dialog.dismiss();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Opens a new type dialog for one reading. The three choices map to remark codes 1, 2 and 3,
     * the codes bindView shows; OK with no choice sends nothing, and a null record shows a toast
     * instead.
     */
    private void showTypeSelectDialog(final DataBg dataBg) {
        typeSelectId = -1;
        String[] typeArray = {
                getString(R.string.fasting_blood_glucose), getString(R.string.postprandial_blood_sugar),
                getString(R.string.glucose_2_hours)
        };

        new AlertDialog.Builder(this).setIcon(R.drawable.icon_main_bloodg).setTitle(R.string.blood_glucose_type_recognition)
                .setSingleChoiceItems(typeArray, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        typeSelectId = whichButton;
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (dataBg == null) {
                            showToast(R.string.old_data_del_update_confirm);

                        } else {
                            // The remark code is the choice index plus one: index 1, postprandial,
                            // sends 2.
                            if (typeSelectId == 0) {
                                updateBgType(dataBg, 1);

                            } else if (typeSelectId == 1) {
                                updateBgType(dataBg, 2);

                            } else if (typeSelectId == 2) {
                                updateBgType(dataBg, 3);
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
    }

    /**
     * Called by showDialog only the first time an id is shown; unknown ids give null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DELETE_DIALOG_ID:
                dialog = CreateDelSelectDialog();
                break;
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Runs before every showing, including the first, because managed dialogs are reused: without
     * it the delete dialog would keep its last selection and the picker its old date.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DELETE_DIALOG_ID:
                userSelectId = -1;
                ((AlertDialog) dialog).getListView().clearChoices();
                break;
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the picked date; nothing is deleted until OK is pressed in the delete dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {

            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };

    /**
     * Wires the action bar (back finishes, the second button opens the delete dialog, the third
     * opens BaseActivity's sync dialog), then binds the list to this device's rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = initActionbar(R.layout.custom_actionbar_list_layout);

        TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.health_bloodg_item_txt);

        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView menu1 = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
        menu1.setVisibility(View.GONE);
        TextView menu2 = (TextView) view.findViewById(R.id.custom_actionbar_menu_2);
        menu2.setText(R.string.action_delete);

        menu2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DELETE_DIALOG_ID);
            }
        });

        ImageView menu3 = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
        menu3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSyncSelectDialog(BgListActivity.this, 3);
            }
        });

        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);

        // Only rows whose did equals this activity's mDid are listed; every delete below carries
        // the same filter.
        String strSelect = "did=" + mDid;
        mCursor = HealthControl.getInstance().getDataByURI(strSelect, HealthSettings.BloodGlucose.CONTENT_URI);

        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setAdapter(new TaskCursorAdapter(this, mCursor));
        // A tap wraps the tapped row in a DataBg and asks for its type.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Cursor cur = (Cursor) listView.getAdapter().getItem(position);
                DataBg dataBg = new DataBg(cur);

                showTypeSelectDialog(dataBg);
            }
        });
        // Needed for long presses to open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        /* get the current date */
        final Calendar c = Calendar.getInstance();
        // Bulk-delete date starts at today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCursor != null) {
            mCursor.close();
        }

        // Cancelling with true lets the library interrupt the request if it is still running.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
    }

    /**
     * Draws one glucose reading per row: newView inflates the row layout and bindView fills it
     * from the row the cursor is on.
     */
    class TaskCursorAdapter extends CursorAdapter {
        String mDataItem;

        public TaskCursorAdapter(Context context, Cursor c) {
            // The two-argument CursorAdapter constructor turns on auto-requery.
            super(context, c);
            Resources r = context.getResources();
            // Format string for the value text; bindView passes the one-decimal value as its only
            // argument.
            mDataItem = r.getString(R.string.health_blood_glucose_uint_txt);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // DataBg takes its fields from the cursor's current row.
            DataBg bloodg = new DataBg(cursor);

            ImageView itemImg = (ImageView) view.findViewById(R.id.health_data_item_img);
            itemImg.setImageResource(R.drawable.icon_main_bloodg);

            TextView mDataTimeTxt = (TextView) view.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);
            TextView mDataTipTxt = (TextView) view.findViewById(R.id.health_data_item_tip);

            String dataTime = Util.formatDateTime(context, bloodg.datetime, "  ");
            mDataTimeTxt.setText(dataTime);

            DecimalFormat df = new DecimalFormat("0.0");
            // The "0.0" format rounds to one decimal. DecimalFormat uses HALF_EVEN by default, so
            // for example 5.44 is shown as 5.4.
            mDataTxt.setText(String.format(mDataItem, df.format(bloodg.getGluvalue())));

            // Type code 0 is shown as unconfirmed, and codes 1 to 3 as the three types offered by
            // showTypeSelectDialog.
            if (bloodg.type == 0) {
                mDataTipTxt.setText(R.string.help_tip_view_unconfirmed);

            } else if (bloodg.type == 1) {
                mDataTipTxt.setText(R.string.fasting_blood_glucose);

            } else if (bloodg.type == 2) {
                mDataTipTxt.setText(R.string.postprandial_blood_sugar);

            } else if (bloodg.type == 3) {
                mDataTipTxt.setText(R.string.glucose_2_hours);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated with the parent but not attached, so the ListView adds the row itself and
            // the parent's layout params apply.
            View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
            return ret;
        }
    }

    /**
     * Sends a reading's new type to the server and updates the local row only on success. The body
     * carries did, the record's id from getId and the code as remark, while the local update finds
     * the row by get_id, a separate field. A JSON or encoding error logs and returns without
     * sending.
     */
    private void updateBgType(final DataBg dataBg, final int type) {
        String jsonData;
        try {
            // The update fields go under "body".
            JSONObject base = HealthDayApplication.getBaseJson(Constants.CMD.kAppAddChangeGluRemark);

            JSONObject body = new JSONObject();

            body.put("did", dataBg.getDid());
            body.put("id", dataBg.getId());
            body.put("remark", type);

            base.put("body", body);

            jsonData = base.toString();
            HealthDayLog.i(TAG, "=updateBgType=jsonData=" + jsonData);

        } catch (JSONException ex) {
            HealthDayLog.e(TAG, ex.toString());

            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // Posts the JSON as application/json to Util.URI_APP_SERVER; the callbacks run later, so
        // the handle is kept for onDestroy.
        mRequestHandle = HttpUtil.post(BgListActivity.this, Util.URI_APP_SERVER, se, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // An empty response body is ignored with no toast.
                        if (responseBody.length > 0) {
                            String response = new String(responseBody);
                            HealthDayLog.i(TAG, "=updateBgType=onSuccess====" + response);

                            try {
                                JSONObject jsonResult = new JSONObject(response);
                                // status 0 means success and any other value shows the failure
                                // toast; a missing status or invalid JSON lands in the catch and
                                // shows the parsing toast.
                                int result = jsonResult.getInt("status");
                                if (result == 0) { // success
                                    showToast(R.string.modify_success);

                                    // Updating only after the server confirms means a failed
                                    // request leaves the stored type unchanged.
                                    HealthControl.getInstance().updateBloodGTypeById(dataBg.get_id(), type);

                                } else {
                                    showToast(R.string.modify_fail);
                                }

                            } catch (Exception e) {
                                showToast(R.string.data_parsing_exception);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG, "=requestHr=onFailure====");

                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }
}
