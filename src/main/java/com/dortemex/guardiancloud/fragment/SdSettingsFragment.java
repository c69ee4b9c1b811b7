/*
 * Shows up to four speed-dial numbers from a WSettings object as a summary, and opens a dialog
 * prefilled with them. Settings arrive through the constructor or updateWSetting. Each of these,
 * and every onResume, leads to updateSdSummary, which rebuilds the summary text from the current
 * object. Tapping the speed-dial row opens the dialog only once settings are present, and the
 * dialog's OK handler reads the four entered strings.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.bean.WSettings;

public class SdSettingsFragment extends BaseFragment{

    private static final String TAG = "DataFragment"; 
    private TextView speedDialTv;
    WSettings mWSettings = null;
    private RelativeLayout speedDialLayout;
    
    public SdSettingsFragment(){
    }
    public SdSettingsFragment(WSettings settings){
        mWSettings = settings;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.sd_settings_layout, null);
		speedDialLayout = (RelativeLayout)view.findViewById(R.id.speed_dial_layout);
		speedDialLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Taps made before any settings arrive do nothing.
                if(mWSettings!=null){
                  showEmergencyDialog(mWSettings);
                }
            }});
		
		speedDialTv = (TextView)view.findViewById(R.id.speed_dial_summary);

		mHandler = new MyHandler(getActivity());
		return view;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");

		super.onDestroy();
	}
	
	Cursor cursorWs;
	/**
	 * Replaces the held settings and refreshes the summary right away, instead of waiting for the
	 * next onResume.
	 */
	public void updateWSetting(WSettings wSettings){
	    mWSettings = wSettings;
        updateSdSummary();
	}
    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        updateSdSummary();
    }
    
    /**
     * Each non-empty number becomes "prefix:number", with entries separated by newlines. For
     * example, with number2 "123", number4 "456" and the others empty, the result is the
     * two-prefix line, a newline, then the four-prefix line. If all four are null or empty, the
     * not_set string is shown instead.
     */
    private void updateSdSummary(){
        // getString needs an attached fragment and throws IllegalStateException otherwise, so the
        // whole rebuild is skipped when the fragment is detached or no settings exist.
        if(isAdded() && mWSettings != null){
            String number1 = mWSettings.getSdNum1();
            String number2 = mWSettings.getSdNum2();
            String number3 = mWSettings.getSdNum3();
            String number4 = mWSettings.getSdNum4();
            
            String pfxNumberOne = getString(R.string.number_one);
            String pfxNumberTwo = getString(R.string.number_two);
            String pfxNumberThree = getString(R.string.number_three);
            String pfxNumberFour = getString(R.string.number_four);

            StringBuilder sb = new StringBuilder();
            if(number1 != null && number1.length() > 0){
                sb.append(pfxNumberOne).append(":").append(number1);
            }
            if(number2 != null && number2.length() > 0){
                // A newline is added only when an earlier entry was written, so the text never
                // starts with a blank line whichever numbers are missing.
                if(sb.length() > 0){
                    sb.append("\n");
                }
                sb.append(pfxNumberTwo).append(":").append(number2);
            }
            if(number3 != null && number3.length() > 0){
                if(sb.length() > 0){
                    sb.append("\n");
                }
                sb.append(pfxNumberThree).append(":").append(number3);
            }
            if(number4 != null && number4.length() > 0){
                if(sb.length() > 0){
                    sb.append("\n");
                }
                sb.append(pfxNumberFour).append(":").append(number4);
            }
            if(sb.length() > 0){
                speedDialTv.setText(sb.toString());
            }else{
                speedDialTv.setText(R.string.not_set);
            }
        }
    }

    /**
     * Builds the dialog from a freshly inflated layout each time, filling the four fields from the
     * given settings before showing it.
     */
    private void showEmergencyDialog(WSettings wSettings) {
        View speedDialView = View.inflate(getActivity(), R.layout.set_speed_dial_layout, null);
        final EditText phoneOneEdit = (EditText)speedDialView.findViewById(R.id.phone_one_edit);
        final EditText phoneTwoEdit = (EditText)speedDialView.findViewById(R.id.phone_two_edit);
        final EditText phoneThreeEdit = (EditText)speedDialView.findViewById(R.id.phone_three_edit);
        final EditText phoneFourEdit = (EditText)speedDialView.findViewById(R.id.phone_four_edit);

        phoneOneEdit.setText(wSettings.getSdNum1());
        phoneTwoEdit.setText(wSettings.getSdNum2());
        phoneThreeEdit.setText(wSettings.getSdNum3());
        phoneFourEdit.setText(wSettings.getSdNum4());
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.speed_dial);
        builder.setView(speedDialView);
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The edit fields are captured as finals, so their text can still be read after
                // the dialog has been dismissed.
                String phoneOne = phoneOneEdit.getText().toString();
                String phoneTwo = phoneTwoEdit.getText().toString();
                String phoneThree = phoneThreeEdit.getText().toString();
                String phoneFour = phoneFourEdit.getText().toString();
                
            }
        });
        builder.create().show();
    }
}
