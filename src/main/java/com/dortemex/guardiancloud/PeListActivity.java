/*
 * Lists the step-count records stored for the current mDid, each with its date and count, and lets
 * the user delete them. onCreate runs a single query and binds it to the ListView through
 * TaskCursorAdapter; there is no view filter, so the first action-bar slot is hidden. Deletion
 * goes through HealthControl either from the action-bar dialog, which clears all rows or all rows
 * up to a picked date, or from a row's long-press menu, which clears that row's whole calendar
 * day. Dialogs are created once via showDialog and reset in onPrepareDialog.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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

public class PeListActivity extends BaseActivity {
    private static final String TAG = "PeListActivity";
    private Cursor mCursor;
    private LayoutInflater mFactory;
    /**
     * Index picked in the delete dialog; reset to -1 whenever that dialog opens, so OK without a
     * pick deletes nothing.
     */
    int userSelectId = 0;
    ListView listView;
    
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Date for the delete-up-to-a-day option with a zero-based month; set to today in onCreate and
	 * replaced by the date picker.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        case R.id.list_item_delete:
        	Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
        	// Deletes the whole local day containing the long-pressed record, not just that row: a
        	// record at 14:30 gives a range from 00:00 that day to 00:00 the next day.
        	long datetime = cur.getLong(cur.getColumnIndex("datetime"));
        	Calendar cal = Calendar.getInstance();
    		cal.setTimeInMillis(datetime);
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE, 0);
    		cal.set(Calendar.SECOND, 0);
    		cal.set(Calendar.MILLISECOND, 0);
    		long dateTimeStart = cal.getTimeInMillis();
    		// Calendar.add handles month and year rollover and days that are not 24 hours long,
    		// which adding 86,400,000 ms would not.
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    		long dateTimeEnd= cal.getTimeInMillis();
        	HealthControl.getInstance().deleteStepByDateTime(dateTimeStart, dateTimeEnd, mDid);
        	return true;
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        
		// Custom header with the pedometer icon; header_time is null-checked so a layout without
		// it still gets the icon.
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		ImageView mDataImg = (ImageView) v.findViewById(R.id.header_icon);
		mDataImg.setImageResource(R.drawable.icon_title_pedometer);
		TextView mTimeText = null;
		mTimeText = (TextView) v.findViewById(R.id.header_time);
		if (mTimeText != null)
			mTimeText.setText(R.string.sport_step_count_item_txt);
		
		menu.setHeaderView(v);
    }
    
	/**
	 * Choices from R.array.data_delete_item_menu are matched by index: 0 removes every step row of
	 * mDid, 1 removes rows up to the end of a picked day.
	 */
	private Dialog CreateDelSelectDialog() {
		String[] deleteArray = this.getResources().getStringArray(R.array.data_delete_item_menu);
		Dialog dialog = new AlertDialog.Builder(PeListActivity.this)
		.setIcon(R.drawable.icon_title_pedometer)
		.setTitle(R.string.action_delete)
		.setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				userSelectId = whichButton;
				// The picker opens at once so the date is stored before OK is pressed.
				if (whichButton == 1) {
					showDialog(DATE_DIALOG_ID);
				}
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (userSelectId == 0) {
					HealthControl.getInstance().deleteData(HealthSettings.StepCount.CONTENT_URI, 
							"_id>0 and did=" + mDid);
				} else if (userSelectId == 1) {
					// The limit is the picked date's time from Util.getDate plus 86,399,999 ms, so
					// a record at 23:59 on a day starting at that time is still removed.
					long dateTimeStart = Util.getDate(mYear, mMonth, mDay).getTime();
					HealthControl.getInstance().deleteData(HealthSettings.StepCount.CONTENT_URI, 
							"datetime<" + (dateTimeStart + (60 * 60 * 24 * 1000 - 1)) + " and did=" + mDid);
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
		return dialog;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
        case DELETE_DIALOG_ID:
        	dialog = CreateDelSelectDialog();
        	break;
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, mDateSetListener,
                        mYear, mMonth, mDay);
    	}
    	return dialog;
    }
    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DELETE_DIALOG_ID:
        	userSelectId = -1;
        	((AlertDialog) dialog).getListView().clearChoices();
        	return;
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            return;
        default:
        	return;
        }
    }
    
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
            	mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        };
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.healthday_list_layout);
        
		View view  = initActionbar(R.layout.custom_actionbar_list_layout);
		
        TextView mTitleView = (TextView) view.findViewById(R.id.custom_actionbar_title);
        mTitleView.setText(R.string.sport_step_count_item_txt);
        
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	PeListActivity.this.finish();
		    }
		});
		
		TextView menu1 = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
		// With no view filter for steps, the first menu slot is removed from the layout.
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
		    	// Calls the inherited showSyncSelectDialog with argument 7.
		    	showSyncSelectDialog(PeListActivity.this, 7);
		    }
		});
		
        // Must be set before the adapter, which inflates its rows through it.
        mFactory = LayoutInflater.from(this);
        // Rows with a daystep of zero or more for this mDid; the id is quoted as a string literal
        // here, unlike the heart-rate queries.
        mCursor = HealthControl.getInstance().getStepDataByURI("daystep>=0 and did='" + mDid + "'");
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setAdapter(new TaskCursorAdapter(this, mCursor));

	    // After registration, long-pressing a row calls onCreateContextMenu and then
	    // onContextItemSelected.
	    registerForContextMenu(listView);
	    
	    // The delete-by-date picker starts at today.
	    final Calendar c = Calendar.getInstance();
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
		// Closes the only cursor this activity opens.
		mCursor.close();
	}
	
	/**
	 * Binds step rows to data_listview_item_layout; newView inflates a row once and bindView
	 * refills it as rows are recycled.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		String mDataItem;
		
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mDataItem = context.getResources().getString(R.string.sport_step_date_txt);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int dataValue = cursor.getInt(cursor.getColumnIndex("stepcount"));
            long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
            ImageView mDataImg = (ImageView) view.findViewById(R.id.health_data_item_img);
            mDataImg.setImageResource(R.drawable.icon_title_pedometer);
            TextView mDataTimeTxt = (TextView) view.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);
            TextView mTipTextView = (TextView) view.findViewById(R.id.health_data_item_tip);
            // The tip slot is not used; INVISIBLE keeps its space in the row.
            mTipTextView.setVisibility(View.INVISIBLE);
            // Util.formatDate shows the date alone, without the time of day.
            String dataTime = Util.formatDate(context, datetime);
            mDataTimeTxt.setText(dataTime);
            // The count is formatted into mDataItem with no special values, so 0 shows as a count
            // of 0.
            mDataTxt.setText(String.format(mDataItem, dataValue));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Attach is false because ListView adds the row itself; parent still supplies the
            // layout params.
            final View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
            return ret;
		}

	}
}
