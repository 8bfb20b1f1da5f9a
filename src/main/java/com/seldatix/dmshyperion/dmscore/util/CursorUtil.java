/*
 * Reads cursor columns by name and returns null for strings, or 0 for numbers, both when the
 * column is absent and when the value is SQL NULL. Callers therefore cannot tell a missing column
 * from a stored NULL.
 */
package com.seldatix.dmshyperion.dmscore.util;

import android.database.Cursor;

/**
 * Doc gia tri theo ten cot; cot khong co tra ve gia tri rong (null / 0).
 */
public class CursorUtil {

	public static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		// Testing the index first keeps isNull from being called with -1.
		return index < 0 || c.isNull(index) ? null : c.getString(index);
	}

	public static int getInt(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
	}

	public static long getLong(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
	}

	public static double getDouble(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 || c.isNull(index) ? 0 : c.getDouble(index);
	}
}
