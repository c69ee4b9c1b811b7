/*
 * Shows the weight records stored under HealthSettings.BodyWth.CONTENT_URI for the inherited mDid,
 * one list row per record, and lets the user delete them. onCreate queries a cursor filtered by
 * did and hands it to TaskCursorAdapter for rendering. onDestroy closes that cursor. Single rows
 * are deleted from the long-press menu. Bulk deletes come from a managed dialog, where
 * userSelectId and mYear/mMonth/mDay carry the choice and date between the delete dialog, the date
 * picker and the OK handler.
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

import java.text.DecimalFormat;
import java.util.Calendar;

public class WthListActivity extends BaseActivity {

	/**
	 * Weight rows for this device. The cursor backs the adapter and stays open until onDestroy
	 * closes it.
	 */
	private Cursor mCursor;
	ListView listView;
	/**
	 * Option chosen in the delete dialog: -1 after onPrepareDialog resets it, 0 for all of this
	 * device's data, 1 for data up to a picked date. With any other value OK deletes nothing.
	 */
	int userSelectId = 0;
	int viewTypeSelectId = 0;
	
	/**
	 * Set in onCreate before the adapter is attached, because newView inflates every row through
	 * it.
	 */
	private LayoutInflater mFactory;
	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Date shared by the date picker and the date-based delete. onCreate starts it at today and
	 * mDateSetListener overwrites it. The month is zero-based like Calendar.MONTH and DatePicker,
	 * so March is stored as 2.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Renders each cursor row: the weight column as a one-decimal number inside a format string,
	 * and the datetime column as a formatted date and time.
	 */
	class TaskCursorAdapter extends CursorAdapter {

		String mDataItem ;
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			
			// Resource format string that receives the formatted weight as its argument.
			mDataItem = context.getResources().getString(R.string.health_weight_date_txt);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Column indices are looked up by name on every bind, so the query must return columns
			// named weight and datetime.
			double dataValue = cursor.getDouble(cursor.getColumnIndex("weight"));
			long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));
			
			ImageView mDataImg = (ImageView) view.findViewById(R.id.health_data_item_img);
			mDataImg.setImageResource(R.drawable.img_weight);
			
			TextView mDataTimeTxt = (TextView) view.findViewById(R.id.health_data_item_date);
			TextView mDataTxt = (TextView) view.findViewById(R.id.health_data_item_data);
			TextView mTipTxt = (TextView) view.findViewById(R.id.health_data_item_tip);
			// INVISIBLE rather than GONE, so the tip still keeps its space in the row layout.
			mTipTxt.setVisibility(View.INVISIBLE);
			String dataTime = Util.formatDateTime(context, datetime, "  ");
			mDataTimeTxt.setText(dataTime);
			
			// "0.0" formatting with DecimalFormat rounds half-even to the nearest tenth.
			mDataTxt.setText(String.format(mDataItem, (new DecimalFormat("0.0")).format(dataValue)));
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Only inflates the row; bindView fills in all content. Passing false leaves attaching
			// the row to the list.
			return mFactory.inflate(R.layout.data_listview_item_layout, parent, false);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info identifies the long-pressed row, and its position indexes the adapter's
		// cursor.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.list_item_delete: {
			Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
			// The first column of the clicked row is passed as the id to delete.
			HealthControl.getInstance().deleteById(HealthSettings.BodyWth.CONTENT_URI, cur.getInt(0));
			break;
		}
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		this.getMenuInflater().inflate(R.menu.context_menu, menu);
		// Replaces the default menu title with the weight icon and label. The label is set only if
		// the header layout has a header_time view.
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		((ImageView) v.findViewById(R.id.header_icon)).setImageResource(R.drawable.img_weight);
		TextView textView = ((TextView) v.findViewById(R.id.header_time));
		if (textView != null)
			textView.setText(R.string.health_weight_item_txt);
		menu.setHeaderView(v);
	}
	
	/**
	 * Built once, because managed dialogs are reused. onPrepareDialog clears the previous choice
	 * before each showing.
	 */
	private Dialog CreateDelSelectDialog(){
		String[] deleteArray = this.getResources().getStringArray(R.array.data_delete_item_menu);
				
		return new AlertDialog.Builder(this)
            .setIcon(R.drawable.img_weight)
            .setTitle(R.string.action_delete)
            .setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                	/*       user select */
                	userSelectId = whichButton;
                	// Picking the date option opens the picker at once over this dialog, so the
                	// date is set before OK is pressed.
                	if (whichButton == 1){/* pick the date */
                		showDialog(DATE_DIALOG_ID);
                	}
                }
            })
        
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // Acts on the stored choice, not on the button index, so OK with nothing selected
                // (userSelectId -1) deletes nothing.
                public void onClick(DialogInterface dialog, int whichButton) {
                	/*       user select */
                	if (userSelectId == 0){
                		/* Delete all data of this device */
                		HealthControl.getInstance().deleteData(HealthSettings.BodyWth.CONTENT_URI, "_id>0 and did="+mDid);

                	}else if (userSelectId == 1){
                		/* Delete data up to the end of the selected date */
                		Util.getDate(mYear, mMonth, mDay);
                		// The cutoff adds one day in milliseconds (86,400,000) minus 1 to the time
                		// from Util.getDate. If that returns T, every row of this device with
                		// datetime below T + 86,399,999 is removed.
                		HealthControl.getInstance().deleteData(HealthSettings.BodyWth.CONTENT_URI, "datetime<"+(Util.getDate(mYear, mMonth, mDay).getTime()+86400000L -1) +" and did="+mDid);
                	}
                   
                }
            })
		
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    /* User clicked Cancel */
                	
                }
            })
        .create();		
	}
	
	/**
	 * Only stores the picked date. Nothing is deleted until OK is pressed in the delete dialog.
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
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only the delete and date ids build a dialog; any other id yields null.
		switch (id){
		case DELETE_DIALOG_ID:
			dialog = this.CreateDelSelectDialog();			
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id){
		case DELETE_DIALOG_ID:
			// Reset together with the list's checked state, so a reopened dialog shows no
			// selection and cannot apply a stale choice.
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
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view =initActionbar(R.layout.custom_actionbar_list_layout);
        TextView title_txt = (TextView) view.findViewById(R.id.custom_actionbar_title);
        title_txt.setText(R.string.health_weight_item_txt);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();	
			}      	        	
        });

        TextView menu1 = (TextView) view.findViewById(R.id.custom_actionbar_menu_1);
        menu1.setText(R.string.action_view);
        menu1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(VIEW_DIALOG_ID);
			}      	        	
        });
        // The view action is wired but hidden, so only delete and sync are reachable from the
        // action bar.
        menu1.setVisibility(View.GONE);
        TextView menu2 = (TextView) view.findViewById(R.id.custom_actionbar_menu_2);
        menu2.setText(R.string.action_delete);
        menu2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DELETE_DIALOG_ID);
			}      	        	
        });
        ImageView menu3 = (ImageView) view.findViewById(R.id.custom_actionbar_menu_3);
        menu3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 8: weight sync action
				showSyncSelectDialog(WthListActivity.this, 8);
			}      	        	
        });


        mFactory = LayoutInflater.from(this);

		setContentView(R.layout.healthday_list_layout);

		// Filters by the inherited mDid. The cursor stays open for as long as the adapter uses it.
		mCursor = HealthControl.getInstance().getDataByURI("did="+ mDid, HealthSettings.BodyWth.CONTENT_URI);

		listView = (ListView) this.findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		registerForContextMenu(listView);
		/* Set the date by current date*/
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
       // Closes the cursor opened in onCreate.
       mCursor.close();
    }
}
