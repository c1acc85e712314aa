/*
 * Reads a named column of the cursor's current row as a string, falling back to "" when the cursor
 * is null, the column is absent or the read throws.
 */
package com.quavitec.exportmessages.common;

import android.database.Cursor;

import java.util.Date;

public class CursorUtils
{
	public static String getValueAsString(Cursor c, String columnName)
	{
		String value = "";

		if (c != null)
		{
			try
			{
				int columnIndex = c.getColumnIndex(columnName);
				if (columnIndex >= 0)
					value = c.getString(columnIndex);
			}
			catch (Exception ex)
			{
				// Ignore
			}
		}
		return value;
	}

	public static Date getValueAsDate(Cursor c, String columnName)
	{
		// An empty or non-numeric value throws NumberFormatException to the caller; "1500" becomes
		// 1.5 seconds after the epoch.
		long dateMillis = Long.parseLong(CursorUtils.getValueAsString(c, columnName));
		return new Date(dateMillis);
	}
}
