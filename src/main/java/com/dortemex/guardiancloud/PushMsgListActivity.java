/*
 * Shows the pushed messages for one member picked in an action-bar spinner, and lets the user
 * answer one kind of message by posting a reply to the app server. onCreate reads the device id
 * from the intent, loads the member cursor, finds the matching row and installs the spinner.
 * Selecting a spinner row drives updateListView, which replaces the message cursor and list
 * adapter. Rows that get buttons carry the raw pushed JSON as a view tag, and doAgreeBind builds
 * the request from it. A reply with status 0 reloads the list for whichever member the spinner
 * then shows, and onDestroy closes both cursors.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.PushMsg;
import com.dortemex.guardiancloud.config.Constants;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "PushMsgListActivity";
	ListView listView;	
	private LayoutInflater mFactory;
	TaskCursorAdapter cursorAdapter;
	private Cursor mCursor;
	private Cursor mCursorMem;
	Spinner selectSpinner;
	/**
	 * Device id from the "DEV_DID" intent extra; 0 when the extra is absent.
	 */
	int selectDid = 0;
    /**
     * Row of mCursorMem whose did equals selectDid, or -1 when none matches.
     */
    int mSelectPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		selectDid = getIntent().getIntExtra("DEV_DID",0);
		
        // The member cursor is loaded before the title bar and list are built because
        // getSelectPosition scans it, and the spinner later reads rows from this same cursor.
        mCursorMem = HealthControl.getInstance().getMembers();
        mSelectPosition = getSelectPosition(mCursorMem, selectDid);

		/* Title */
		View actionbar = initActionbar(R.layout.custom_actionbar_select_layout);
		TextView tvTitle=(TextView) actionbar.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText("消息处理");

		ImageView btnBack = (ImageView) actionbar.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        selectSpinner = (Spinner)actionbar.findViewById(R.id.select_sp);
	
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);

		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		registerForContextMenu(listView);

		
        selectSpinner.setAdapter(new CursorSpinnerAdapter(this,mCursorMem));
        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is the member cursor moved to the chosen row, so MemberBean
				// reads that member's fields.
				Cursor currentSpinner = (Cursor) parent.getAdapter().getItem(
						position);
				MemberBean memberBean = new MemberBean(currentSpinner);
				updateListView(memberBean.getDid());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
        // Only a matching row changes the selection; otherwise the spinner keeps the row it starts
        // on.
        if (mSelectPosition>=0) {
            selectSpinner.setSelection(mSelectPosition);
        }
	}
	
	 /**
	  * Walks the cursor forward from its current position and compares each row's did. On a match
	  * it rewinds the cursor to the first row and returns the 0-based position; for example, dids
	  * 5, 9 and 12 with selectDid 9 return 1. A null cursor or no match returns -1, and then the
	  * cursor is left past its last row.
	  */
	 public int getSelectPosition(Cursor cursor, int selectDid) {
	        if (cursor != null) {
	            while (cursor.moveToNext()) {
	                MemberBean tmpMem = new MemberBean(cursor);
	                if (tmpMem.getDid()==selectDid) {
	                    int idx = cursor.getPosition();
	                    cursor.moveToFirst();
	                    return idx;
	                }
	            }
	        }
	        return -1;
	    }
	 
	public void updateListView(int did){
		
		// The previous message cursor is closed first so each member switch leaves only one
		// message cursor open; a new adapter is built each time instead of swapping cursors.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor =  HealthControl.getInstance().getPushMsgs(did); 
		cursorAdapter = new TaskCursorAdapter (this,  mCursor  );
		listView.setAdapter(cursorAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		HealthDayLog.d(TAG, "onResume()");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCursor != null) {
			mCursor.close();
		}
		if (mCursorMem != null) {
			mCursorMem.close();
		}
		

	}

	/**
	 * Renders one pushed message per row: newView inflates the layout and bindView fills it from
	 * the cursor's current row.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		HealthControl hc;
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			hc =  HealthControl.getInstance();
		}

		

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_item_layout);		
			TextView  mTitleTxt = (TextView) view.findViewById(R.id.title);	
			TextView  mBodyTxt  = (TextView) view.findViewById(R.id.body);	
			TextView  mDateTimeTxt = (TextView) view.findViewById(R.id.datetime);	
			
			LinearLayout btnLayout = (LinearLayout)view.findViewById(R.id.ll_btn_layout);
			TextView  mSetTxt = (TextView) view.findViewById(R.id.device_set);	
			TextView  mDelTxt = (TextView) view.findViewById(R.id.device_delete);
			
			PushMsg  pushMsg  =  new PushMsg( cursor);

	     	mTitleTxt.setText(pushMsg.getTitle());
	     	mBodyTxt.setText(pushMsg.getBody());
	     	// Shows the arrival time in a fixed pattern such as "2014-01-22 13:09:40".
	     	mDateTimeTxt.setText(Util.formatDateTime(pushMsg.getComeTime(), "yyyy-MM-dd HH:mm:ss"));
	     	
	      
	     	// Bind requests get confirm / cancel buttons
	     	if(pushMsg.getSubcmd() == 45){
	     		btnLayout.setVisibility(View.VISIBLE);
	     			     		
	     		// Both button views keep the message's raw body string, which doAgreeBind later
	     		// parses as JSON.
	     		mSetTxt.setTag(pushMsg.getComeBody());
	     		mSetTxt.setOnClickListener(new SetOnClickListener());
	     		mSetTxt.setText("确认");
	     		
	     		mDelTxt.setTag(pushMsg.getComeBody());
	     		mDelTxt.setOnClickListener(new DelOnClickListener());
	     		mDelTxt.setText("取消");
	     		
	     	}else{
	     		// Row views are reused, so the button bar must be hidden explicitly or a recycled
	     		// row could keep buttons from an earlier message.
	     		btnLayout.setVisibility(View.GONE);
	     	}
		}

	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.pushmsg_item_layout, parent, false);
			return ret;
		}
	}
	
	/**
	 * Confirm sends status 0 at once, without a dialog.
	 */
	class SetOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String  tag = (String)v.getTag();
			
			doAgreeBind(0,  tag);
		}
	}
	
	/**
	 * Asks before cancelling: OK sends status -1, and the negative button only closes the dialog.
	 */
	public  void showDelDeviceDialog(final  String  tag ) {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.user_image_h)
		.setMessage("取消绑定")
		.setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				doAgreeBind(-1,  tag );  //删除
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		}).create().show();
	}
	
	class DelOnClickListener  implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String  tag = (String)v.getTag();
			
			showDelDeviceDialog(  tag );
		
		}
	}
	
	/**
	 * Builds a request whose body carries only the did and userid taken from the pushed
	 * message's "body", with the given status, and posts it. A tag that is not JSON or lacks those
	 * fields logs and sends nothing.
	 */
	private void  doAgreeBind( int   status,   String    tag ){ 
        
		HealthDayLog.i(TAG,"==tag==="+tag);
		
	    /* create json */
		    String jsonData = "";
			try {
				
	 			// The command's base JSON is taken as a template, and its status is replaced by
	 			// the caller's value.
	 			JSONObject  jsonObject = HealthDayApplication.getBaseJson(Constants.CMD.kAppHandleBondAdminResp);	 
	 			
				jsonObject.remove("status");		 
				jsonObject.put("status", status);
				
	 			
				JSONObject  tagObject    =      new     JSONObject(tag);
				
				
				
				//{"cmd":171,"seq":1,"time":"1390500580","subcmd":45,"body":{"did":337,"userid":2},"Pushed":0}"
				JSONObject  body    = tagObject.getJSONObject("body" );
				
	 		       // getInt throws JSONException when a field is missing or not numeric, which
	 		       // ends the method below with nothing sent.
	 		       int   did = body.getInt("did");
	 			   int   userid = body.getInt("userid");
				   
	 		    JSONObject  ret = new JSONObject();
	 		    ret.put("did", did);
	 		    ret.put("userid", userid);
				

						   
				jsonObject.put("body", ret);
	    		
				jsonData = jsonObject.toString();
	    	
				HealthDayLog.i(TAG,"doAgreeBind jsonData="+jsonData);  
			} catch (JSONException e1) {
				HealthDayLog.e(TAG, e1.toString());
				return;
			}
	    StringEntity se;
		try {
			// The request body is encoded as UTF-8 and posted with a JSON content type.
			se = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			HealthDayLog.e(TAG, e1.toString());
			return;
		}
		// The post is asynchronous, so doAgreeBind returns before either callback runs.
		HttpUtil.post(this, Util.URI_APP_SERVER, se,"application/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
				/* parse response json */	
				try {
					String newStr = new String(responseBody);					
					JSONObject  jsonObject    =      new     JSONObject ( newStr);			
					
					HealthDayLog.i(TAG,"doAgreeBind=onSuccess="+newStr);
					
					// Status 0 counts as done and reloads the list for the selected member; any
					// other value is reported to the user.
					int retStatus = jsonObject.getInt("status");
					if (retStatus == 0) {
						// The reload uses the member selected when the reply arrives, which may
						// differ from the one selected at the click.
						Cursor member = (Cursor) selectSpinner.getSelectedItem();
						if (member != null) {
							updateListView(new MemberBean(member).getDid());
						}
					} else {
						showToast("操作失败");
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(getString(R.string.data_parsing_exception));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				// Network or HTTP failures only log and notify the user; the list is left
				// unchanged.
				showToast(getString(R.string.network_connect_error_txt));
			}
		});	
	
    }	

	/**
	 * Fills the spinner with member names; bindView casts the whole row view to TextView, so the
	 * inflated layout's root must be a TextView.
	 */
	class CursorSpinnerAdapter extends CursorAdapter {
		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent,false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			MemberBean memberBean = new MemberBean(cursor);
			TextView mTextView = (TextView) view;
			mTextView.setText(memberBean.getName());
		}
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		
	}

}
