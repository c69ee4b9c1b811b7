/*
 * Shows the letters a-z of a text field as A-Z (the text itself is unchanged); with false it
 * shows the text as typed.
 */
package com.dortemex.guardiancloud.util;

import android.text.method.ReplacementTransformationMethod;

public class AllCapTransformationMethod extends ReplacementTransformationMethod {

	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final boolean mAllCaps;

	public AllCapTransformationMethod(boolean allCaps) {
		mAllCaps = allCaps;
	}

	@Override
	protected char[] getOriginal() {
		return mAllCaps ? LOWER : new char[0];
	}

	@Override
	protected char[] getReplacement() {
		return mAllCaps ? UPPER : new char[0];
	}
}
