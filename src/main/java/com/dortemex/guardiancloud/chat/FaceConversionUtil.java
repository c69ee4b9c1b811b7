package com.dortemex.guardiancloud.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dortemex.guardiancloud.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns face codes in chat text ("[emoji_N]", the name of a drawable emoji_N) into their images.
 */
public class FaceConversionUtil {

	private static final Pattern FACE = Pattern.compile("\\[emoji_\\d+\\]");

	private static FaceConversionUtil instance;

	/** Face code to drawable id. */
	private final Map<String, Integer> faces = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null)
			instance = new FaceConversionUtil();
		return instance;
	}

	/** Collects the emoji drawables of the app; run once before the chat shows text. */
	public synchronized void getFileText(Context context) {
		if (!faces.isEmpty())
			return;
		for (Field f : R.drawable.class.getFields()) {
			if (f.getName().startsWith("emoji_")) {
				try {
					faces.put("[" + f.getName() + "]", f.getInt(null));
				} catch (IllegalAccessException e) {
					// public static final ints: not reached
				}
			}
		}
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		getFileText(context);
		Matcher m = FACE.matcher(spannable);
		while (m.find()) {
			Integer resId = faces.get(m.group());
			if (resId != null)
				spannable.setSpan(new ImageSpan(context, resId), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
