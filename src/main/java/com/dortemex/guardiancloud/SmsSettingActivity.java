/*
 * Settings screen built from the sms_setting_layout preference XML; the action bar's up arrow
 * closes it.
 */
package com.dortemex.guardiancloud;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

public class SmsSettingActivity extends PreferenceActivity {

    private static final String LOG_TAG = "SmsSettingActivity";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        // Only the home (up) item is handled here: it finishes the activity and reports true, and
        // every other item goes to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            processed = true;
            break;
        default:
            break;
        }
        if (processed) {
            return processed;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreate(), Create setting activity UI");
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sms_setting_layout);
        // getActionBar can return null, for example under a theme with no action bar, so the up
        // arrow and the blue background are set only when a bar exists.
        if (null != getActionBar()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_blue));
        }
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(LOG_TAG, "onStart(), SettingActivity starts!");
        super.onStart();
    }
}
