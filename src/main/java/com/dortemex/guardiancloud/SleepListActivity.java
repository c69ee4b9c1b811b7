/*
 * Lists the sleep records stored for the current mDid under HealthSettings.Sleep. The user can
 * open a chart for a record, delete one record from a context menu, or bulk-delete through an
 * action bar button. onCreate runs initView, which builds the action bar and sets the content
 * layout, and then initData, which queries the cursor, wires the list view and seeds the picker
 * date from today. Managed dialogs are built once in onCreateDialog and reset in onPrepareDialog
 * each time they are shown. The date set in the picker is kept in mYear, mMonth and mDay, and the
 * delete dialog's OK handler reads it from there.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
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

import com.dortemex.guardiancloud.bean.DataSl;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

public class SleepListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    static final int DELETE_DIALOG_ID = 0;
    static final int VIEW_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID = 2;

    private Cursor mCursor;
    private LayoutInflater mFactory;
    ListView listView;


    /**
     * Date chosen in the date picker, with the month zero-based as Calendar and DatePicker use it;
     * initData sets it to today.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Index of the option picked in the delete dialog: 0 deletes every record for mDid, 1 deletes
     * up to the picked date, and -1 (set before each showing) deletes nothing.
     */
    int userSelectId = 0;
    int viewTypeSelectId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run first because it calls setContentView, and initData looks up the list
        // view in that layout.
        initView();
        initData();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean processed = false;
        if (item.getItemId() == R.id.list_item_delete) {
            // The adapter item at the clicked position is the cursor moved to that row, and column
            // 0 is taken as the record id to delete.
            Cursor cur = (Cursor) listView.getAdapter().getItem(menuInfo.position);
            HealthControl.getInstance().deleteSleepById(cur.getInt(0));
            processed = true;
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.context_menu, menu);
        // The header is inflated with mFactory, which initView sets. It shows the sleep icon and
        // title above the items from context_menu.
        View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
        ((ImageView) v.findViewById(R.id.header_icon)).setImageResource(R.drawable.icon_title_sleep);
        TextView textView = (TextView) v.findViewById(R.id.header_time);
        if (textView != null) {
            textView.setText(R.string.health_sleep_item_txt);
        }
        menu.setHeaderView(v);

    }


    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {

        // The row is wrapped in DataSl only to test its sleep data. The chart screen gets just the
        // row id under "ID", and a row with null or empty sleep data opens nothing.
        Cursor cur = (Cursor) listView.getAdapter().getItem(pos);
        DataSl mDataSl = new DataSl(cur);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", id);
        Intent intent = new Intent();
        if (mDataSl.getSleepData() != null && mDataSl.getSleepData().length() > 0) {
            intent.setClass(this, HealthSleepNewChart.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private Dialog CreateDelSelectDialog() {
        String[] deleteArray = getResources().getStringArray(R.array.data_delete_item_menu);
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon_title_sleep).setTitle(R.string.action_delete)
                .setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        userSelectId = whichButton;

                        // Picking the second option opens the date picker at once, so the cut-off
                        // date can be set before OK is pressed.
                        if (1 == whichButton) {
                            showDialog(DATE_DIALOG_ID);
                        }
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (0 == userSelectId) {

                            // The "_id>0" term matches every row, so only the did filter limits
                            // this delete.
                            HealthControl.getInstance().deleteData(HealthSettings.Sleep.CONTENT_URI,
                                    "_id>0" + " and " + "did=" + mDid);
                        } else if (1 == userSelectId) {
                            Date date = Util.getDate(mYear, mMonth, mDay);
                            // Adding 24*60*60*1000-1 = 86,399,999 ms to the picked date moves the
                            // bound to the last millisecond of that day when getDate returns its
                            // start, so records from the picked day are deleted as well.
                            HealthControl.getInstance().deleteData(HealthSettings.Sleep.CONTENT_URI,
                                    "datetime<" + (date.getTime() + 24 * 60 * 60 * 1000 - 1)
                                            + " and " + "did=" + mDid);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }

    private Dialog CreateViewSelectDialog() {
        String[] viewArray = getResources().getStringArray(R.array.data_view_item_menu);
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon_title_sleep).setTitle(R.string.action_view)
                .setSingleChoiceItems(viewArray, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The choice is only stored here; it is acted on when OK is pressed.
                        viewTypeSelectId = whichButton;
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        updateQuery(viewTypeSelectId);
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }

    private void updateQuery(int flag) {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DELETE_DIALOG_ID:
                dialog = CreateDelSelectDialog();
                break;
            case VIEW_DIALOG_ID:
                dialog = CreateViewSelectDialog();
                break;

            case DATE_DIALOG_ID:

                // The picker opens at the stored date, which is today until the user sets another.
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;

    }

    // the callback received when the user "sets" the date in the
    // dialog

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {

            case VIEW_DIALOG_ID:

                break;

            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;

            case DELETE_DIALOG_ID:
                // Resetting to -1 and clearing the checked item makes each showing start with
                // nothing chosen, so pressing OK without a choice matches neither delete branch.
                userSelectId = -1;
                ((AlertDialog) dialog).getListView().clearChoices();
                break;

        }
    }

    private void initData() {
        // The cursor holds only rows whose did equals mDid, and it stays open for the adapter
        // until onDestroy.
        mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid,
                HealthSettings.Sleep.CONTENT_URI);
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(new TaskCursorAdapter(this, mCursor));
        registerForContextMenu(listView);
        // Today's date seeds both the picker and the cut-off used by the delete dialog.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void initView() {
        View actionBarView = initActionbar(R.layout.custom_actionbar_list_layout);
        TextView title = (TextView) actionBarView.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.health_sleep_item_txt);

        ImageView btnBack = (ImageView) actionBarView.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView menuView1 = (TextView) actionBarView.findViewById(R.id.custom_actionbar_menu_1);
        menuView1.setVisibility(View.GONE);
        final TextView menuView2 = (TextView) actionBarView.findViewById(R.id.custom_actionbar_menu_2);
        menuView2.setText(R.string.action_delete);
        menuView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(DELETE_DIALOG_ID);
            }
        });
        final ImageView menuView3 = (ImageView) actionBarView.findViewById(R.id.custom_actionbar_menu_3);
        menuView3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSyncSelectDialog(SleepListActivity.this, 6);
            }
        });
        mFactory = LayoutInflater.from(this);
        // The layout is set here, after initActionbar, and initData's findViewById calls depend on
        // it.
        setContentView(R.layout.healthday_list_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the cursor opened in initData once the list is being torn down.
        mCursor.close();
    }

    /**
     * Binds each sleep row to a list item. Each item shows an icon, the start date and time
     * followed by the duration spelled out, and the quiet value as the quality text, plus a tip
     * that is visible only when maxhr is 0.
     */
    class TaskCursorAdapter extends CursorAdapter {
        Calendar cal;
        final int millisUnit = 1000;
        final int timeUnit = 60;
        final int dayOfHoursUnit = 24;
        String mDataItem;

        public TaskCursorAdapter(Context context, Cursor c) {

            super(context, c);
            mDataItem = context.getResources().getString(R.string.sleep_quality_uint);
            cal = Calendar.getInstance();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final int sleepValue = cursor.getInt(cursor.getColumnIndex("quiet"));
            final long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
            final int maxHr = cursor.getInt(cursor.getColumnIndex("maxhr"));
            final long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            // duration is in milliseconds. hours holds the whole hours and min the minutes past
            // the hour; days holds the whole days, and refmin holds the hours past the last whole
            // day. Example: 95,400,000 ms gives hours 26, min 30, days 1 and refmin 2.
            final long hours = duration / (60 * 60 * 1000);
            final long min = duration / (60 * 1000) % 60;
            final long days = hours / dayOfHoursUnit;
            final long refmin = hours % dayOfHoursUnit;
            Log.i("MIN", "======min=days=" + days + ", ==hours=" + refmin + ", ==minutes==" + min);

            // Each part is empty when its count is zero, uses the singular string when it is 1,
            // and uses the plural string with the count otherwise. The example above reads as one
            // day, 2 hours and 30 minutes.
            final String daystr = (0 == days) ? "" : (1 == days) ? context.getString(R.string.day) : context.getString(
                    R.string.days, Long.toString(days));
            final String minstr = (0 == min) ? "" : (1 == min) ? context.getString(R.string.minute) : context.getString(
                    R.string.minutes, Long.toString(min));
            final String hoursstr = (0 == refmin) ? "" : (1 == refmin) ? context.getString(R.string.hour) : context
                    .getString(R.string.hours, Long.toString(refmin));

            final ImageView img = (ImageView) view.findViewById(R.id.health_data_item_img);
            img.setImageResource(R.drawable.icon_title_sleep);
            final TextView mDataTimeTxt = ((TextView) view.findViewById(R.id.health_data_item_date));
            final TextView mDataTxt = ((TextView) view.findViewById(R.id.health_data_item_data));
            final TextView mDataTipTxt = ((TextView) view.findViewById(R.id.health_data_item_tip));
            mDataTipTxt.setVisibility((0 == maxHr) ? View.VISIBLE : View.GONE);
            final String dataTime = Util.formatDateTime(context, datetime, "  ");
            mDataTimeTxt.setText(dataTime + "  " + daystr + hoursstr + minstr);
            // mDataItem is a format string taken from resources and filled with the quiet column
            // value.
            mDataTxt.setText(String.format(mDataItem, sleepValue));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflating with the parent and false gives the item the list's layout params without
            // adding it to the list; bindView fills it in.
            View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);

            return ret;
        }

    }
}
