/*
 * Shows the blood-pressure readings stored for the current device (mDid), reading systolic,
 * diastolic and pulse straight from named cursor columns. onCreate opens one cursor filtered by
 * did and binds it through TaskCursorAdapter. A long press deletes one row, and the action bar's
 * delete button opens a managed dialog that deletes either all of the device's rows or those up to
 * the end of a chosen day. The delete and date-picker dialogs share mYear, mMonth and mDay, which
 * start at today. Rows have no tap action, and no network request is made here.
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

import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

public class BloodpListActivity extends BaseActivity {
    private static final String TAG = "BloodpListActivity";

    /**
     * Dialog ids for showDialog; onCreateDialog builds a dialog for each, and onPrepareDialog
     * resets the delete and date dialogs before every showing.
     */
    static final int DELETE_DIALOG_ID = 0;
    static final int VIEW_DIALOG_ID = 1;
    static final int DATE_DIALOG_ID = 2;

    /**
     * Chosen delete option; reset to -1 before each showing, so OK without a choice deletes
     * nothing.
     */
    int userSelectId = 0;
    int viewTypeSelectId = 0;

    ListView listView;
    private LayoutInflater mFactory;
    /**
     * Cursor over this device's pressure rows, backing the adapter and closed in onDestroy.
     */
    private Cursor mCursor;

    /**
     * Date for the bulk delete in Calendar form, with months 0 to 11; today until the picker sets
     * another.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Deletes the long-pressed row by the integer in column 0; getItem first moves the adapter's
     * cursor to the pressed position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        boolean ret;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.list_item_delete) {
            Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
            HealthControl.getInstance().deleteBloodpById(cur.getInt(0));
            ret = true;
        } else {
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    /**
     * Same menu as the glucose list, with the pressure icon and title in a custom header; the null
     * check lets the header lack its text view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.context_menu, menu);

        View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
        ImageView img = (ImageView) v.findViewById(R.id.header_icon);
        img.setImageResource(R.drawable.icon_title_bloodp);

        TextView textView = (TextView) v.findViewById(R.id.header_time);
        if (textView != null) {
            textView.setText(R.string.health_bloodp_item_txt);
        }
        menu.setHeaderView(v);
    }

    /**
     * Built once and reused by showDialog. Choice 0 deletes every row for this device (_id>0 and
     * did). Choice 1 opens the date picker at once; OK then deletes rows whose datetime is before
     * Util.getDate's time for the picked day plus 86,399,999 ms. AlertDialog buttons dismiss the
     * dialog themselves, so the handlers do not.
     */
    private Dialog CreateDelSelectDialog() {
        String[] deleteArray = getResources()
                .getStringArray(R.array.data_delete_item_menu);

        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon_title_bloodp)
                .setTitle(R.string.action_delete)
                .setSingleChoiceItems(deleteArray, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                userSelectId = whichButton;

                                // The picker only stores the date; the delete waits for OK in this
                                // dialog.
                                if (whichButton == 1) {
                                    showDialog(DATE_DIALOG_ID);
                                }
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (userSelectId == 0) {
                                    HealthControl.getInstance().deleteData(HealthSettings.Bloodp.CONTENT_URI, "_id>0 and did="
                                            + mDid);

                                } else if (userSelectId == 1) {
                                    Util.getDate(mYear, mMonth, mDay);

                                    // delete everything up to the end of the selected day
                                    HealthControl.getInstance().deleteData(HealthSettings.Bloodp.CONTENT_URI, "datetime<"
                                            + (Util.getDate(mYear, mMonth, mDay).getTime() + 3600 * 24 * 1000 - 1)
                                            + " and did=" + mDid);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
    }

    private Dialog CreateViewSelectDialog() {
        String[] viewArray = getResources().getStringArray(R.array.data_view_item_menu);

        return new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon_title_sleep)
                .setTitle(R.string.action_view)
                .setSingleChoiceItems(viewArray, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                viewTypeSelectId = whichButton;
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                updateQuery(viewTypeSelectId);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
    }

    private void updateQuery(int viewType) {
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
            case VIEW_DIALOG_ID:
                dialog = CreateViewSelectDialog();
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
     * Reused dialogs keep their state, so before every showing this clears the delete selection
     * and moves the picker to the stored date.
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
     * Only records the date; the bulk delete reads it when OK is pressed.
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
     * BaseActivity's sync dialog), then binds the list to the device's rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = initActionbar(R.layout.custom_actionbar_list_layout);

        TextView title = (TextView) view.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.health_bloodp_item_txt);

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
                showSyncSelectDialog(BloodpListActivity.this, 2);
            }
        });

        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);

        // This did filter matches the one used by every delete, so only this device's readings are
        // shown or removed.
        String strSelect = "did=" + mDid;
        mCursor = HealthControl.getInstance().getDataByURI(strSelect, HealthSettings.Bloodp.CONTENT_URI);

        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setAdapter(new TaskCursorAdapter(this, mCursor));
        // Needed for long presses to open the menu from onCreateContextMenu.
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

        // Releases the cursor the adapter reads from.
        mCursor.close();
    }

    /**
     * Draws one reading per row: newView inflates the shared row layout and bindView fills it from
     * the cursor's current row.
     */
    class TaskCursorAdapter extends CursorAdapter {
        String mDataItem;

        public TaskCursorAdapter(Context context, Cursor c) {
            // The two-argument constructor turns on auto-requery.
            super(context, c);
            Resources r = context.getResources();
            // Format string for the value text; it receives systolic, diastolic and pulse in that
            // order.
            mDataItem = r.getString(R.string.health_bloodp_date_txt);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Columns are looked up by name on every bind, so the query must return hr, sbp, dbp
            // and datetime; getColumnIndex gives -1 for a missing column.
            int pulse = cursor.getInt(cursor.getColumnIndex("hr"));
            int systolic = cursor.getInt(cursor.getColumnIndex("sbp"));
            int diastolic = cursor.getInt(cursor.getColumnIndex("dbp"));

            long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

            ImageView itemImg = (ImageView) view.findViewById(R.id.health_data_item_img);
            itemImg.setImageResource(R.drawable.icon_title_bloodp);

            TextView mDataTimeTxt = (TextView) view.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);
            TextView mDataTipTxt = (TextView) view.findViewById(R.id.health_data_item_tip);
            // Pressure rows have no type tip; INVISIBLE hides it but keeps its space in the row
            // layout.
            mDataTipTxt.setVisibility(View.INVISIBLE);

            String dataTime = Util.formatDateTime(context, datetime, "  ");
            mDataTimeTxt.setText(dataTime);

            // For a row with sbp 120, dbp 80 and hr 72, the format receives 120, 80 and 72 in that
            // order.
            mDataTxt.setText(String.format(mDataItem, systolic, diastolic, pulse));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Not attached to the parent; the ListView adds the row itself.
            View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
            return ret;
        }
    }
}
