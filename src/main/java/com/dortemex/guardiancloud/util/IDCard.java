/*
 * Checks an 18-character national ID number: 17 digits, a real birth date at positions 7-14,
 * and the last character equal to the check digit (weighted sum mod 11).
 */
package com.dortemex.guardiancloud.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IDCard {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	public static boolean IDCardValidate(String id) {
		if (id == null || !id.matches("\\d{17}[\\dX]")) {
			return false;
		}
		String birth = id.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			if (format.parse(birth).after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
	}
}
