/*
 * Shows the stored blood-oxygen records for the current device id mDid in a list and lets the user
 * delete them. onCreate queries HealthControl once for this device's rows and hands the cursor to
 * TaskCursorAdapter, which renders each row's spo2 and datetime columns. Deletion works two ways:
 * a long-press context menu removes one row, and the action-bar delete button opens a
 * single-choice dialog that removes either all rows or those up to a date picked in a nested date
 * dialog. The fields mYear, mMonth and mDay are shared by the date picker and the delete dialog,
 * and the cursor stays open until onDestroy closes it.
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
import java.util.Date;

public class Spo2ListActivity extends BaseActivity {
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
	 * onCreateDialog here builds dialogs only for DELETE_DIALOG_ID and DATE_DIALOG_ID.
	 */
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	
	ListView listView;
	private Cursor mCursor;
	/**
	 * Index of the option picked in the delete dialog: 0 deletes all of this device's rows, and 1
	 * deletes those up to the chosen date. onPrepareDialog resets it to -1, so pressing OK without
	 * a pick deletes nothing.
	 */
	int userSelectId = 0;
	int viewTypeSelectId = 0;
	/**
	 * Date last chosen in the date picker, as Calendar fields with a zero-based month. onCreate
	 * seeds it with today, and the delete dialog's OK reads it to build its cutoff.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Used by both the context-menu header and the adapter's newView, so it must be set before
	 * either runs.
	 */
	private LayoutInflater mFactory;
	
	/**
	 * The adapter item at the menu's position is the cursor moved to the long-pressed row, and
	 * that row's first column is passed as the id to delete. Any other menu item falls through to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		if(item.getItemId() ==  R.id.list_item_delete)
		{
			Cursor cur = (Cursor)listView.getAdapter().getItem(info.position);
			HealthControl.getInstance().deleteById(HealthSettings.Oxygen.CONTENT_URI, cur.getInt(0));
		}else
		{			
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}
	
	/**
	 * Inflates the shared context menu and gives it a custom header of icon and label. The null
	 * check lets a header layout without header_time still work.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		((ImageView) v.findViewById(R.id.header_icon)).setImageResource(R.drawable.img_blood_o);
		TextView textView = (TextView) v.findViewById(R.id.header_time);
		if(textView != null) textView.setText(R.string.health_oxygen_item_txt);
		menu.setHeaderView(v);
	}
	
	/**
	 * Only records the picked date. Nothing is deleted until OK is pressed in the delete dialog,
	 * which reads these fields.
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
	
	/**
	 * Choosing the second option immediately opens the date dialog on top, so the cutoff is picked
	 * before OK is pressed. On OK, option 0 deletes every row with _id>0 for this device, and
	 * option 1 deletes rows whose datetime falls below the end of the chosen day.
	 */
	private Dialog CreateDelSelectDialog() {
		String[] deleteArray = getResources().getStringArray(R.array.data_delete_item_menu);
		return new AlertDialog.Builder(this)
        .setIcon(R.drawable.img_blood_o)
        .setTitle(R.string.action_delete)
        .setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			userSelectId = whichButton;
    			// The second option deletes everything up to a chosen date
    			if (whichButton == 1) {
    				showDialog(DATE_DIALOG_ID);
    			}
    		}
    	})
    	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
    			if (userSelectId == 0) {
    				HealthControl.getInstance().deleteData(HealthSettings.Oxygen.CONTENT_URI, "_id>0 and did=" + mDid);
    			} else if (userSelectId == 1) {
    				Date nDate = Util.getDate(mYear, mMonth, mDay);
    				// Adds 86,400,000 − 1 ms, one day less a millisecond, to the time from
    				// Util.getDate. If that time is midnight of the 5th, rows stamped up to
    				// 23:59:59.999 on the 5th are deleted and rows from the 6th on are kept.
    				HealthControl.getInstance().deleteData(HealthSettings.Oxygen.CONTENT_URI, "datetime<" + (nDate.getTime() + 86400000L - 1) + " and did=" + mDid);
    			}
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create();
	}
	
	/**
	 * Android calls this only the first time showDialog is used for an id and then reuses that
	 * dialog. Anything that must be reset on each show therefore lives in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DELETE_DIALOG_ID:
			dialog = CreateDelSelectDialog();
		break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		break;
		}
		return dialog;
	}
	
	/**
	 * Runs before every show of a reused dialog. It clears the delete dialog's earlier radio
	 * choice together with userSelectId, and it moves the date picker to the stored date so it
	 * reopens on the last pick.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case DELETE_DIALOG_ID:
			userSelectId = -1;
			((AlertDialog) dialog).getListView().clearChoices();
		break;
		case DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
		break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthday_list_layout);
		
		View view = initActionbar(R.layout.custom_actionbar_list_layout);
		
		TextView titleView = (TextView) view.findViewById(R.id.custom_actionbar_title);
		titleView.setText(R.string.health_oxygen_item_txt);
		
		ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView menu1 = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
		menu1.setText(R.string.action_view);
		
		menu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(VIEW_DIALOG_ID);
			}
		});
		// The view button is wired up but hidden, so only delete and sync show in the action bar.
		menu1.setVisibility(View.GONE);
		
		TextView menu2 = (TextView) view.findViewById(R.id.custom_actionbar_menu_2);
		menu2.setText(R.string.action_delete);
		
		menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog(DELETE_DIALOG_ID);
			}
		});

		ImageView menu3 = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
		menu3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSyncSelectDialog(Spo2ListActivity.this, 9);
			}
		});
				
		// Assigned before the adapter is attached below, because newView inflates rows with it.
		mFactory = LayoutInflater.from(this);
				
		// This cursor backs the list for the activity's whole life and is closed in onDestroy.
		mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid, HealthSettings.Oxygen.CONTENT_URI);
		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
				
		registerForContextMenu(listView);
		// Seeds the date fields with today so the first date dialog opens on the current date.
		Calendar c = Calendar.getInstance();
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
		mCursor.close();
	}
		
	/**
	 * newView inflates an empty row layout, and bindView fills it from the cursor's current row,
	 * so recycled rows are simply rebound.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		String mDataItem;
		
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			
			mDataItem = context.getResources().getString(R.string.health_oxygen_date_txt);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The value is read as an int and passed as text with a percent sign, so 97 fills the
			// format string as "97%".
			int dataValue = cursor.getInt(cursor.getColumnIndex("spo2"));
			long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
			
			ImageView dataIcon = (ImageView) view.findViewById(R.id.health_data_item_img);
			dataIcon.setImageResource(R.drawable.img_blood_o);
			
			TextView mDataTimeTxt = (TextView) view.findViewById(R.id.health_data_item_date);
			TextView mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);
			
			TextView tipView = (TextView) view.findViewById(R.id.health_data_item_tip);
			// INVISIBLE rather than GONE keeps the tip's space, so every row keeps the same
			// layout.
			tipView.setVisibility(View.INVISIBLE);
			
			String dataTime = Util.formatDateTime(context, datetime, "  ");
			mDataTimeTxt.setText(dataTime);
			
			mDataTxt.setText(String.format(mDataItem, dataValue + "%"));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
			return ret;
		}
	}
}
