/*
 * Shows the stored location records for mDid in a list, where the user can filter or delete them
 * and open a sync dialog. onCreate wires the action-bar buttons, queries HealthSettings.Locations
 * for mDid and binds that cursor through TaskCursorAdapter; updateQuery later swaps in a new
 * cursor and adapter. The delete and view actions use Android's managed dialogs: onCreateDialog
 * builds each dialog once per id, onPrepareDialog resets it before each show, and userSelectId and
 * viewTypeSelectId carry the picked item to each OK handler. mYear, mMonth and mDay hold the
 * cutoff day that the date picker and the delete-by-date option share.
 */
package com.dortemex.guardiancloud.location;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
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

import com.dortemex.guardiancloud.BaseActivity;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

public class LocationListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "LocationListActivity";
	private Cursor mCursor;
	private LayoutInflater mFactory;
	//------------------------------//
	// for dialog
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Day used as the delete cutoff and as the date picker's starting value; the month is
	 * zero-based, as Calendar and DatePicker use it, and all three start at today in onCreate.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	ListView listView;
	/**
	 * Index chosen in the delete dialog: 0, 1 or 2 selects a branch in its OK handler, and
	 * onPrepareDialog resets it to -1 so that OK with no choice deletes nothing.
	 */
	int userSelectId = 0;
	/**
	 * Index chosen in the view dialog; it is never reset, so OK without a new choice reapplies the
	 * previous one, or 0 on first use.
	 */
	int viewTypeSelectId = 0;
	private static final String ID = "locatin_id";
	private static final String LAT = "locatin_lat";
	private static final String LOC = "locatin_loc";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Action-bar back closes only this screen, menu 1 opens the view filter, menu 2 the delete
		// options and menu 3 showSyncSelectDialog.
		final View view = initActionbar(R.layout.custom_actionbar_list_layout);
		((TextView)view.findViewById(R.id.custom_actionbar_title)).setText(R.string.sport_location_item_txt);
		ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		TextView menu1 = (TextView)view.findViewById(R.id.custom_actionbar_menu_1);
		menu1.setText(R.string.action_view);
		menu1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(VIEW_DIALOG_ID);
			}
			
		});
		TextView menu2 = (TextView)view.findViewById(R.id.custom_actionbar_menu_2);
		menu2.setText(R.string.action_delete);
		menu2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(DELETE_DIALOG_ID);
			}	
		});
		ImageView menu3 = (ImageView)view.findViewById(R.id.custom_actionbar_menu_3);
		menu3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showSyncSelectDialog(LocationListActivity.this, 5);
			}
			
		});
		
		// Kept for inflating list rows and the context-menu header.
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
		
		// The first listing shows every record for mDid regardless of type, the same set as view
		// option 2.
		mCursor = HealthControl.getInstance().getDataByURI("did="+mDid,HealthSettings.Locations.CONTENT_URI);
		
		
		
		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);

		listView.setOnItemClickListener(this);
		// add context menu
		registerForContextMenu(listView);
		// A long press on a row goes to onCreateContextMenu and then to onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);		
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		
		// get current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
	protected void onResume() {
		super.onResume();		
				
	}
	
	@Override 
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id);
		
		// The adapter's item is its cursor moved to pos, so the column reads below return that
		// row.
		Cursor cur = (Cursor)listView.getAdapter().getItem(pos);
		
		double lat = cur.getDouble(cur.getColumnIndex("latitude"));
		double loc = cur.getDouble(cur.getColumnIndex("longitude"));
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back does not just close: backToWhere reopens the map screen for the same
		// device, unlike the action-bar arrow, which only finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Starts BaiduMapActivity with DEV_DID set to mDid and then finishes, so this list is not left
	 * under the map on the back stack.
	 */
	public void backToWhere() {
		Intent intent = new Intent();
		intent.setClass(this, BaiduMapActivity.class);
		intent.putExtra("DEV_DID", mDid);
		startActivity(intent);
		finish();
    }
	
	// ---------------------------------------------------------------------------
	// Delete/menu action
	// ---------------------------------------------------------------------------

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menuInfo.position is the long-pressed row, and the cursor moved there supplies the _id
		// that is passed to the delete.
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean handle = false;

		switch (item.getItemId()) {
			case R.id.list_item_delete:
				Cursor cur = (Cursor)listView.getAdapter().getItem(menuInfo.position);
				int id = cur.getInt(cur.getColumnIndex("_id"));
				HealthControl.getInstance().deleteLocationByID(id);
				handle = true;
				break;
			default:
				handle = super.onContextItemSelected(item);
				break;
		}

		return handle;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);
		// A custom header view replaces the default title, showing the location icon and a fixed
		// label.
		final View headerView = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		final ImageView icon = (ImageView)headerView.findViewById(R.id.header_icon);
		icon.setImageResource(R.drawable.icon_main_location);
		final TextView header = (TextView)headerView.findViewById(R.id.header_time);
		if (header != null) header.setText(R.string.sport_location_item_txt);
		menu.setHeaderView(headerView);
	}
	
	
	private Dialog CreateDelSelectDialog(){
		
		// The order of R.array.locate_delete_item_menu must match the branches below: 0 deletes
		// records whose type is not 1, 1 deletes every record for mDid, 2 deletes by date.
		String[] itemsDelete = getResources().getStringArray(R.array.locate_delete_item_menu);
	    return new AlertDialog.Builder(this)
	            .setIcon(R.drawable.distance_orange)
	            .setTitle(R.string.action_delete)
	            .setSingleChoiceItems(itemsDelete, -1, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {	                 
	                	userSelectId = whichButton;
	                	// Picking the by-date item opens the date picker on top, and the chosen
	                	// day lands in mYear, mMonth and mDay before OK is pressed here.
	                	if(whichButton==2){
	                		showDialog(DATE_DIALOG_ID);
	                	}      
	                }
	            })
	            		
	            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	
	                	if (userSelectId == 0) {
	                		HealthControl.getInstance().deleteData(HealthSettings.Locations.CONTENT_URI,
	    							"type<>1"+" and did="+mDid);
					    } else if(userSelectId == 1) {
					    	HealthControl.getInstance().deleteData(HealthSettings.Locations.CONTENT_URI,
	    							"_id>0"+" and did="+mDid);
					    } else if(userSelectId == 2) {
					    	// The cutoff is the Util.getDate instant plus 86,399,999 ms
					    	// (24*60*60*1000 - 1); if that instant is the chosen day's midnight M,
					    	// rows with datetime below M + 86,399,999 are removed.
					    	Date minDate = Util.getDate(mYear, mMonth, mDay);
					    	
							HealthControl.getInstance().deleteData(HealthSettings.Locations.CONTENT_URI,
									"datetime<"+(minDate.getTime()+24*60*60*1000L-1)+" and did="+mDid);
					    }
	                }
	            })            

	            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    
	                }
	            })
	            .create();
	}
	
	private Dialog CreateViewSelectDialog(){
		
		// The order of R.array.location_view_item_menu maps onto updateQuery: 0 shows records
		// whose type is not 1, 1 shows only type 1 and 2 shows all of them.
		String[] itemsView = getResources().getStringArray(R.array.location_view_item_menu);
	    return new AlertDialog.Builder(this)
	            .setIcon(R.drawable.distance_orange)
	            .setTitle(R.string.action_view)
	            .setSingleChoiceItems(itemsView, -1, new DialogInterface.OnClickListener() {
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
	}
	
	// for location list view
	private void updateQuery(int selectId) {
		// Each branch closes the old cursor before replacing it and then sets a fresh adapter;
		// type 1 rows are the ones the adapter labels GPS. Any other selectId leaves the list as
		// it is.
		if (selectId == 0) {
    		if (mCursor != null) {
    			mCursor.close();
    		}
    		mCursor = HealthControl.getInstance().getDataByURI("did="+mDid+" and type<>1",HealthSettings.Locations.CONTENT_URI);
    		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
	    } else if(selectId == 1) {
	    	if (mCursor != null) {
    			mCursor.close();
    		}
	    	mCursor = HealthControl.getInstance().getDataByURI("did="+mDid+" and type=1",HealthSettings.Locations.CONTENT_URI);
    		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
	    } else if(selectId == 2) {
	    	if (mCursor != null) {
    			mCursor.close();
    		}
	    	mCursor = HealthControl.getInstance().getDataByURI("did="+mDid,HealthSettings.Locations.CONTENT_URI);
    		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
	    }
		
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog calls this once per id, and the dialog is then cached and reused, so state
		// for each showing is reset in onPrepareDialog.
		switch (id) {
			case DELETE_DIALOG_ID:
				dialog = CreateDelSelectDialog();
				break;
			case VIEW_DIALOG_ID:
				dialog = CreateViewSelectDialog();
				break;
			case DATE_DIALOG_ID:
				// The picker starts at the stored day; later showings are re-synced in
				// onPrepareDialog.
				dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				break;
		}
		return dialog;
	}
	
	
	/**
	 * Only stores the picked date; nothing is deleted until OK in the delete dialog.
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
	 * Runs before every showing of a managed dialog, including reused ones.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case DATE_DIALOG_ID:
				((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
				break;
			case DELETE_DIALOG_ID:
				// Clearing both the field and the list's checked item keeps the visible choice and
				// userSelectId in step, so an earlier choice cannot be confirmed by accident.
				userSelectId = -1;			
				((AlertDialog) dialog).getListView().clearChoices();
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases whichever cursor updateQuery last stored in mCursor.
		mCursor.close();
	}	
	

	// ---------------------------------------------------------------------------
	// List items adapter
	// ---------------------------------------------------------------------------

	class TaskCursorAdapter extends CursorAdapter {
		/**
		 * Mode labels from R.array.entries_location_mode_list_preference; bindView uses index 0
		 * for types 2 and 3 and index 1 for type 1.
		 */
		String[] typeArry;
		
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			final Resources res = context.getResources();
			typeArry = res.getStringArray(R.array.entries_location_mode_list_preference);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView mLocationTimeTxt = (TextView)view.findViewById(R.id.location_listview_item_time);
			TextView mLocationTxt    = (TextView)view.findViewById(R.id.location_listview_item_location);
			TextView mPosInfoTxt = (TextView)view.findViewById(R.id.location_listview_item_info);

			// Each row needs the datetime, location, type, latitude and longitude columns;
			// formatDateTime gets a two-space separator.
			final String locateTime   = Util.formatDateTime(context, cursor.getLong(cursor.getColumnIndex("datetime")), "  ");
			mLocationTimeTxt.setText(locateTime);	
			String address = cursor.getString(cursor.getColumnIndex("location"));
			
			
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double loc = cursor.getDouble(cursor.getColumnIndex("longitude"));
			
			// A null or empty address shows a placeholder string instead.
			if(address != null && address.length() > 0)
			mLocationTxt.setText(cursor.getString(cursor.getColumnIndex("location")));
			else
			mLocationTxt.setText(R.string.sport_location_item_get_address);
			
			// Types 2 and 3 share the LBS label, and any other type leaves the info text
			// unchanged. For example, type 1 with lat 22.5 and lon 114.0 shows typeArry[1]
			// followed by " GPS: LAT=22.5, LOC=114.0".
			switch(type) {				
				case 2:				
				case 3:
					mPosInfoTxt.setText(typeArry[0]+" LBS: LAT="+lat+", LOC="+loc);
					break;
				case 1:
					mPosInfoTxt.setText(typeArry[1]+" GPS: LAT="+lat+", LOC="+loc);
					break;
			}
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated against parent but not attached, because the ListView adds the row itself.
			View ret = mFactory.inflate(R.layout.location_listview_item_layout, parent, false);
			return ret;
		}

	}
}
