/*
 * Settings screen, built from a preference XML, for heart-rate and temperature alarm ranges,
 * location mode and alarm sound, plus a read-only app version. Ranges and the sound URI are kept
 * through Util's preference helpers under fixed keys, and the summaries are refreshed in onResume
 * and after each edit. Both kinds of range share one two-seek-bar dialog: the click handler sets
 * upperStr and lowerStr first, then showRangeDialog formats its labels with them. Temperatures are
 * stored as integer tenths of a degree and shown with one decimal. The sound comes from the system
 * ringtone picker, whose result comes back through onActivityResult.
 */
package com.dortemex.guardiancloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingPreferenceActivity extends PreferenceActivity {

	private static final String TAG = "SettingPreferenceActivity";
	ListPreference	locationModePrefenence;

	Preference		mUserManagerPre;
	Preference		mHrPreference;
	Preference		mTePreference;
	Preference		mWarnPreference;
	/**
	 * Format strings that take the lower bound first, then the upper bound.
	 */
	String			mHrRangeSummary;
	String			mTeRangeSummary;
	/**
	 * Label formats for the open range dialog, overwritten by each click handler before
	 * showRangeDialog runs.
	 */
	String			upperStr;
	String			lowerStr;
	/**
	 * Scratch values shared by both summary methods; each call overwrites them.
	 */
	int				upper, lower;

	/**
	 * Matched in onActivityResult to recognise the ringtone picker's result.
	 */
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;

	/** ID value for Heart Rate rangs dialogue. */
	private static final int DIALOG_ID_HR = 1;

	/** ID value for Temperature rangs dialogue. */
	private static final int DIALOG_ID_TE = 2;

	/**
	 * Ringtone URI string last read or picked; null once the user clears the sound.
	 */
	private String mRingtoneUri = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the home arrow, which closes the screen; any other item goes to the
		// superclass.
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(), Create setting activity UI");

		super.onCreate(savedInstanceState);
		// The XML must be loaded before any findPreference call, or those lookups return null.
		addPreferencesFromResource(R.xml.setting_layout);

		// The action bar can be absent depending on the theme, so it is checked before use.
		if (null != getActionBar()) {
			/* 应用程序图标变为可点击，并在图标上添加向左箭头 */
			getActionBar().setDisplayHomeAsUpEnabled(true);

			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_blue));
		}

		mUserManagerPre = (Preference) findPreference("switch_user_id_preference");

		mHrPreference = findPreference("heartbeat_range_preference");
		Preference.OnPreferenceClickListener onHrPrefClickListener = new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Set before the dialog is shown because its seek-bar listeners format labels with
				// these fields.
				upperStr = getString(R.string.heart_rate_range_upper);
				lowerStr = getString(R.string.heart_rate_range_lower);

				showRangeDialog(DIALOG_ID_HR);

				return true;
			}
		};
		mHrPreference.setOnPreferenceClickListener(onHrPrefClickListener);

		mTePreference = findPreference("temperature_range_preference");
		Preference.OnPreferenceClickListener onTePrefClickListener = new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				upperStr = getString(R.string.temperature_range_upper);
				lowerStr = getString(R.string.temperature_range_lower);

				showRangeDialog(DIALOG_ID_TE);

				return true;
			}
		};
		mTePreference.setOnPreferenceClickListener(onTePrefClickListener);

		mHrRangeSummary = this.getString(R.string.heartbeat_range_preference_summary);
		mTeRangeSummary = this.getString(R.string.temperature_range_preference_summary);

		locationModePrefenence = (ListPreference) findPreference("location_mode_preference");
		/* setting the value for setting location mode */
		Preference.OnPreferenceChangeListener onLocationModeChangeListener = new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// The entry value is parsed and written back as a string, so getEntry returns the
				// newly chosen label when the summary is set.
				int newValueInt = Integer.valueOf((String) newValue);
				locationModePrefenence.setValue(Integer.toString(newValueInt));
				locationModePrefenence.setSummary(locationModePrefenence.getEntry());

				return true;
			}
		};
		locationModePrefenence.setOnPreferenceChangeListener(onLocationModeChangeListener);

		mWarnPreference = findPreference("warnning_sound_preference");
		Preference.OnPreferenceClickListener onWarnPrefClickListener = new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				doPickRingtone();

				return true;
			}
		};
		mWarnPreference.setOnPreferenceClickListener(onWarnPrefClickListener);
		
		Preference currentVersionPreference = (Preference) findPreference("current_version_preference");
		currentVersionPreference.setSummary(getCurrentVersion());
	}

	/**
	 * 启动闹铃RingtonePickerDialog,
	 */
	private void doPickRingtone() {

		// Let the user pick a new ringtone from the list.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

		// The picker shows no default entry but does offer silent, and it lists notification
		// sounds.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);

		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_dialog_title));

		// Allow user to pick 'Silent'
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);

		// When nothing is stored, the system's default notification sound is used as the fallback;
		// a stored empty string passes no existing URI, so the picker opens with nothing
		// preselected.
		Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		mRingtoneUri = Util.getPrefKeyValue("warnning_sound_preference", (defaultUri == null) ? "" : defaultUri.toString());
		if ((mRingtoneUri != null) && (mRingtoneUri.length() > 0)) {

			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingtoneUri));
		}

		Log.i("tom", "====mRingtoneUri==" + mRingtoneUri);
		startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}

	/**
	 * 处理RingtonePickerDialog的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("tom", "====resultCode==" + resultCode);
		// A cancelled picker returns here and leaves the stored sound unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {

		case REQUEST_CODE_PICK_RINGTONE:
			Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			handleRingtonePicked(pickedUri);
			break;

		default:
			break;
		}
	}

	/**
	 * Handle the result of Ringtone select.
	 * 
	 * @param pickedUri
	 */
	private void handleRingtonePicked(Uri pickedUri) {

		// Null means the user picked silent; both silent and a default URI are stored as an empty
		// string, which updateWarnSoundSummary shows as an empty summary.
		if ((pickedUri == null) || RingtoneManager.isDefault(pickedUri)) {

			mRingtoneUri = null;
			Util.setPrefKeyValue("warnning_sound_preference", "");
			mWarnPreference.setSummary("");
		}
		else {

			mRingtoneUri = pickedUri.toString();

			Log.i("tom", "==h==mRingtoneUri==" + mRingtoneUri);

			Util.setPrefKeyValue("warnning_sound_preference", mRingtoneUri);
			// Any other pick is stored as its URI string, and the summary shows that ringtone's
			// title.
			mWarnPreference.setSummary(RingtoneManager.getRingtone(this, pickedUri).getTitle(this));

		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing here makes changes made elsewhere visible whenever the screen returns to the
		// foreground.
		updateHrRangeSummary();
		updateTeRangeSummary();
		locationModePrefenence.setSummary(locationModePrefenence.getEntry());

		updateWarnSoundSummary();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart(), SettingActivity starts!");

		super.onStart();
	}

	/**
	 * 设置报警闹铃的名称,如果闹铃为空,则不显示名称 否则显示闹铃名字
	 */
	private void updateWarnSoundSummary() {
		String strTitle = null;
		Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		// Reads the stored URI with the same fallback as doPickRingtone, so both show the same
		// sound.
		String uriStr = Util.getPrefKeyValue("warnning_sound_preference", (defaultUri == null) ? "" : defaultUri.toString());
		if ((uriStr == null) || uriStr.isEmpty()) {

			mWarnPreference.setSummary("");
		}
		else {
			strTitle = RingtoneManager.getRingtone(this, Uri.parse(uriStr)).getTitle(this);

			mWarnPreference.setSummary(strTitle);
		}
	}

	private void updateHrRangeSummary() {
		// Defaults are 200 and 50, and the smaller value is always shown first: stored upper 60
		// and lower 120 give a summary reading 60 to 120.
		upper = Util.getPrefKeyValue("heartbeat_upper", 200);
		lower = Util.getPrefKeyValue("heartbeat_lower", 50);
		if (upper > lower) {

			mHrPreference.setSummary(String.format(mHrRangeSummary, lower, upper));
		}
		else {

			mHrPreference.setSummary(String.format(mHrRangeSummary, upper, lower));
		}
	}

	private void updateTeRangeSummary() {
		// Default temperature from 30.0 to 38.0
		upper = Util.getPrefKeyValue("temperature_upper", 380);
		lower = Util.getPrefKeyValue("temperature_lower", 300);
		if (upper > lower) {

			// Stored tenths are divided by 10 with one decimal: the defaults 300 and 380 show as
			// 30.0 and 38.0.
			mTePreference.setSummary(String.format(mTeRangeSummary, String.format("%.1f", (float) lower / 10), String.format("%.1f", (float) upper / 10)));
		}
		else {

			mTePreference.setSummary(String.format(mTeRangeSummary, String.format("%.1f", (float) upper / 10), String.format("%.1f", (float) lower / 10)));
		}
	}

	/**
	 * Builds one range dialog for either id. The listeners are installed before the progress is
	 * set, so moving a bar off its starting 0 already updates the labels; OK saves both bars,
	 * swapped when upper is below lower, and refreshes the summary.
	 */
	private void showRangeDialog(final int id) {
		View rangeView = View.inflate(this, R.layout.set_range_layout, null);
		final TextView upperTxt = (TextView) rangeView.findViewById(R.id.upper_limit_txt);
		final TextView lowerTxt = (TextView) rangeView.findViewById(R.id.lower_limit_txt);
		final SeekBar upperSb = (SeekBar) rangeView.findViewById(R.id.upper_limit_sb);
		final SeekBar lowerSb = (SeekBar) rangeView.findViewById(R.id.lower_limit_sb);

		upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Heart rate shows the raw progress; temperature shows progress over 10, so 365
				// reads as 36.5.
				if (id == DIALOG_ID_HR) {

					upperTxt.setText(String.format(upperStr, progress));
				}
				else {

					upperTxt.setText(String.format(upperStr, String.format("%.1f", (float) progress / 10)));
				}
			}
		});

		lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if (id == DIALOG_ID_HR) {

					lowerTxt.setText(String.format(lowerStr, progress));
				}
				else {

					lowerTxt.setText(String.format(lowerStr, String.format("%.1f", (float) progress / 10)));
				}
			}
		});

		if (id == DIALOG_ID_HR) {

			// Each max is set before the progress because setProgress clamps to the current max,
			// and a SeekBar's default max of 100 would cut the stored 200 down.
			upperSb.setMax(200);
			lowerSb.setMax(200);
			int upper = Util.getPrefKeyValue("heartbeat_upper", 200);
			int lower = Util.getPrefKeyValue("heartbeat_lower", 50);

			upperSb.setProgress(upper);
			lowerSb.setProgress(lower);
		}
		else {

			// Temperature bars span 0 to 400 tenths, that is 0.0 to 40.0.
			upperSb.setMax(400);
			lowerSb.setMax(400);
			int upper = Util.getPrefKeyValue("temperature_upper", 380);
			int lower = Util.getPrefKeyValue("temperature_lower", 300);

			upperSb.setProgress(upper);
			lowerSb.setProgress(lower);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == DIALOG_ID_HR) {
			builder.setTitle(R.string.heartbeat_range_preference_title);
		}
		else {
			builder.setTitle(R.string.temperature_range_preference_title);
		}

		builder.setView(rangeView);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// Bounds are stored in order: with upper at 60 and lower at 90, upper is saved as
				// 90 and lower as 60.
				if (upperSb.getProgress() >= lowerSb.getProgress()) {

					if (id == DIALOG_ID_HR) {
						Util.setPrefKeyValue("heartbeat_upper", upperSb.getProgress());
						Util.setPrefKeyValue("heartbeat_lower", lowerSb.getProgress());
						updateHrRangeSummary();
					}
					else {
						Util.setPrefKeyValue("temperature_upper",
								upperSb.getProgress());
						Util.setPrefKeyValue(
								"temperature_lower",
								lowerSb.getProgress());
						updateTeRangeSummary();
					}
				}
				else {

					if (id == DIALOG_ID_HR) {
						Util.setPrefKeyValue("heartbeat_upper", lowerSb.getProgress());
						Util.setPrefKeyValue("heartbeat_lower", upperSb.getProgress());
						updateHrRangeSummary();
					}
					else {
						Util.setPrefKeyValue("temperature_upper",
								lowerSb.getProgress());
						Util.setPrefKeyValue(
								"temperature_lower",
								upperSb.getProgress());
						updateTeRangeSummary();
					}
				}
			}
		});

		builder.create().show();
	}

	/**
	 * 取得当前程序版本名和版本号
	 * 
	 * @return 版本名 (版本号)
	 */
	private String getCurrentVersion() {
		// Returns the version name followed by the version code in parentheses; if the package
		// lookup fails it returns an empty name with code 0, as " (0)".
		String versionName = "";
		int versionCode = 0;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
			versionCode = 0;
			e.printStackTrace();
		}
		return versionName + " (" + versionCode + ")";
	}
}
