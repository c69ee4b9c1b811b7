// Stand-in for the QR-code scanner screen (zxing CaptureActivity): there is no camera here, so it is a plain
// screen that scans nothing; back closes it with RESULT_CANCELED.
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("扫描二维码");
		setContentView(tv);
		setResult(RESULT_CANCELED);
	}
}
