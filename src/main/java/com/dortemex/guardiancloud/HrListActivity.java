/*
 * Lists the heart-rate readings stored for the current mDid and lets the user filter or delete
 * them. onCreate builds the action bar, runs the first query and binds the resulting cursor to the
 * ListView through TaskCursorAdapter. The view dialog swaps that cursor through updateQuery, while
 * the delete dialog and the long-press context menu remove rows through HealthControl. The dialogs
 * are managed with showDialog, so onCreateDialog builds each one once and onPrepareDialog resets
 * its state every time it is shown. mCursor is the single cursor the list shows, and every
 * replacement closes the previous one first.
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

import com.dortemex.guardiancloud.bean.WSettings;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;

public class HrListActivity extends BaseActivity{
	private static final String TAG = "HrListActivity";
	private Cursor mCursor;
	private LayoutInflater mFactory;
	ListView listView;
	/**
	 * Index picked in the delete dialog; onPrepareDialog sets it to -1 each time that dialog
	 * opens, so pressing OK without picking matches no branch and deletes nothing.
	 */
	int userSelectId = 0;
	/**
	 * Index picked in the view dialog; it is never reset, so OK without a new pick reuses the last
	 * choice, or 0 (readings above the upper limit) the first time.
	 */
	int viewTypeSelectId = 0;
	
	/**
	 * Ids handed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Date for the delete-up-to-a-day option, in Calendar terms with a zero-based month; onCreate
	 * sets it to today and the date picker overwrites it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        case R.id.list_item_delete:
        	// The adapter item is the cursor moved to the long-pressed row, and column 0 of that
        	// row is the id handed to deleteHeartbeatById.
        	Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
        	int docId = cur.getInt(0);
        	HealthControl.getInstance().deleteHeartbeatById(docId);
        	return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        
		// Builds a custom header with the heart icon and label; header_time is null-checked so a
		// layout without it still gets the icon.
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		ImageView mDataImg = (ImageView) v.findViewById(R.id.header_icon);
		mDataImg.setImageResource(R.drawable.img_heart_rate_h);
		TextView mTimeText = null;
		mTimeText = (TextView) v.findViewById(R.id.header_time);
		if (mTimeText != null)
			mTimeText.setText(R.string.health_heart_rate_item_txt);
		
		menu.setHeaderView(v);
    }
	
	/**
	 * Deletion choices come from R.array.hr_delete_item_menu and are matched by index: 0 removes
	 * zero-value readings, 1 removes every row of the device, 2 removes rows up to the end of a
	 * picked day. Every filter is limited to mDid.
	 */
	private Dialog CreateDelSelectDialog() {
		String[] deleteArray = this.getResources().getStringArray(R.array.hr_delete_item_menu);
		Dialog dialog = new AlertDialog.Builder(HrListActivity.this)
		.setIcon(R.drawable.img_heart_rate_h)
		.setTitle(R.string.action_delete)
		.setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				userSelectId = whichButton;
				// Picking the third entry opens the date picker at once, on top of this dialog, so
				// the date is stored before OK is pressed.
				if (whichButton == 2) {
					showDialog(DATE_DIALOG_ID);
				}
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (userSelectId == 0) {
					HealthControl.getInstance().deleteData(HealthSettings.Heartbeat.CONTENT_URI, 
							"hrvalue=0 and did=" + mDid);
				} else if (userSelectId == 1) {
					HealthControl.getInstance().deleteData(HealthSettings.Heartbeat.CONTENT_URI, 
							"_id>0 and did=" + mDid);
				} else if (userSelectId == 2) {
					// The limit is the time Util.getDate gives for the picked date plus 86,399,999
					// ms (one day minus 1 ms); if that time is midnight, readings up to
					// 23:59:59.999 of that day are removed. The product 86,400,000 still fits in
					// an int.
					long dateTimeStart = Util.getDate(mYear, mMonth, mDay).getTime();
					HealthControl.getInstance().deleteData(HealthSettings.Heartbeat.CONTENT_URI, 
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
	
	/**
	 * Filters from R.array.data_view_item_menu map by index onto updateQuery types; only OK
	 * applies the pick.
	 */
	private Dialog CreateViewSelectDialog() {
		String[] viewArray = this.getResources().getStringArray(R.array.data_view_item_menu);
		Dialog dialog = new AlertDialog.Builder(HrListActivity.this)
		.setIcon(R.drawable.img_heart_rate_h)
		.setTitle(R.string.action_view)
		.setSingleChoiceItems(viewArray, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				viewTypeSelectId = whichButton;
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				updateQuery(viewTypeSelectId);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
		return dialog;
	}
	
	/**
	 * Replaces mCursor with a new query for mDid and rebinds the list: type 0 keeps readings above
	 * the upper limit, 1 those below the lower limit, 2 all readings. Any other type leaves the
	 * current cursor and adapter in place.
	 */
	private void updateQuery(int type) {
		if (type == 0) {
			if (mCursor != null)
				mCursor.close();
			
			//get hr up
			int hrUp = Util.getPrefKeyValue("heartbeat_upper", 200);
			// A WSettings row for this device overrides the preference value (200 if unset); only
			// the first row is read, and the settings cursor is closed either way.
			Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			if (curWs != null) {
				// Move to the first line
				if (curWs.moveToFirst()) {
					WSettings mWSettings = new WSettings(curWs);
					hrUp = mWSettings.getHrUp();
				}
				curWs.close();
			}
			
			// Strict greater-than: with a limit of 200, a reading of exactly 200 is not listed.
			mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid + 
					" and hrvalue>" + hrUp, HealthSettings.Heartbeat.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		} else if (type == 1) {
			if (mCursor != null)
				mCursor.close();
			
			//get hr low
			int hrLow = Util.getPrefKeyValue("heartbeat_lower", 50);
			// Same lookup as type 0 but for the lower limit, defaulting to 50; the stored 0 and 1
			// values shown as not wearing or not detected also fall below any limit above 1 and
			// are listed.
			Cursor curWs = HealthControl.getInstance().queryWSettingsByDevId(mDid);
			if (curWs != null) {
				// Move to the first line
				if (curWs.moveToFirst()) {
					WSettings mWSettings = new WSettings(curWs);
					hrLow = mWSettings.getHrLow();
				}
				curWs.close();
			}
			
			mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid + 
					" and hrvalue<" + hrLow, HealthSettings.Heartbeat.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		} else if (type == 2) {
			if (mCursor != null)
				mCursor.close();
			// Same filter as the initial query in onCreate, restoring the full list.
			mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Heartbeat.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		}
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
        	ListView delList = ((AlertDialog) dialog).getListView();
        	delList.clearChoices();
        	delList.requestLayout();
        	return;
        case DATE_DIALOG_ID:
            ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            return;
        default:
        	return;
        }
    }
	
    /**
     * Only stores the picked date; the deletion happens later, when OK is pressed in the delete
     * dialog. Cancelling the picker keeps the previous date.
     */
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
		
		View view  = initActionbar(R.layout.custom_actionbar_list_layout);
		
        TextView mTitleView = (TextView) view.findViewById(R.id.custom_actionbar_title);
        mTitleView.setText(R.string.health_heart_rate_txt);
        
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	HrListActivity.this.finish();
		    }
		});
		
		TextView menu1 = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
		menu1.setText(R.string.action_view);
		menu1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	showDialog(VIEW_DIALOG_ID);
		    }
		});
		
		TextView menu2 = (TextView) view.findViewById(R.id.custom_actionbar_menu_2);
		menu2.setText(R.string.action_delete);
		menu2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	showDialog(DELETE_DIALOG_ID);
		    }
		});
		
		// The third slot calls the inherited showSyncSelectDialog with argument 4.
		ImageView menu3 = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
		menu3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	showSyncSelectDialog(HrListActivity.this, 4);
		    }
		});
		
		
		
		// Must be set before the adapter is created, since newView and the context-menu header
		// both inflate through it.
		mFactory = LayoutInflater.from(this);
		
		setContentView(R.layout.healthday_list_layout);
		
	    // Initial list: every heartbeat row of mDid, the same filter as updateQuery type 2.
	    mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Heartbeat.CONTENT_URI);
	    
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
		// Closes whichever cursor updateQuery installed last.
		mCursor.close();
	}
	
	/**
	 * Binds heartbeat rows to data_listview_item_layout; newView inflates a row once and bindView
	 * refills it as the list recycles rows.
	 */
	class TaskCursorAdapter extends CursorAdapter {
        String mHrUnit;
        String mDataItem;
		
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			// Format strings are read once here; bindView nests them, formatting the value into
			// mHrUnit and that result into mDataItem.
			mHrUnit = context.getResources().getString(R.string.health_heartrate_include_uint_txt);
			mDataItem = context.getResources().getString(R.string.health_heartrate_date_txt);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int heartrate = cursor.getInt(cursor.getColumnIndex("hrvalue"));
            long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
            ImageView mDataImg = (ImageView) view.findViewById(R.id.health_data_item_img);
            mDataImg.setImageResource(R.drawable.img_heart_rate_h);
            TextView mDataTimeTxt = (TextView) view.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);
            TextView mTipTextView = (TextView) view.findViewById(R.id.health_data_item_tip);
            // The tip slot of the item layout is not used here; INVISIBLE still keeps its space.
            mTipTextView.setVisibility(View.INVISIBLE);
            String dataTime = Util.formatDateTime(context, datetime, "  ");
            mDataTimeTxt.setText(dataTime);
            // Values above 1 are real readings, for example 72 is formatted into mHrUnit and then
            // into mDataItem; 1 is shown as not detected and 0 or below as not being worn.
            if (heartrate > 1) {
            	mDataTxt.setText(String.format(mDataItem, String.format(mHrUnit, heartrate)));
            } else if (heartrate == 1) {
            	mDataTxt.setText(R.string.watch_not_detected);
            } else {
            	mDataTxt.setText(R.string.watch_not_wearing);
            }
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Attach is false because ListView adds the row itself; passing parent still applies
            // the layout's params.
            final View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
            return ret;
		}
		
	}

}
