/*
 * Spinner adapter over a list of labels; the selected position is the index in the list.
 */
package com.dortemex.guardiancloud;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class MySpinnerAdapter extends ArrayAdapter<String> {

	public MySpinnerAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
