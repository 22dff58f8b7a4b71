/*
 * Stores contacts, each a name and a mobile number, in the outbound table through SQLHelper and
 * maps rows to Outbound objects by column position in parseOutbound. getAllOutbound returns
 * records newest first, ordered by descending id. getOutboundbyNumber finds at most one record
 * whose stored mobile ends with the same last seven characters as the given one. The delete and
 * list methods swallow errors and return whatever was gathered, often an empty list.
 */
package com.ph.sms.text101;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method opens the database and closes the helper before returning, like
 * MessageDBTask; getOutboundCursor leaves the cursor and the helper to its caller to close.
 */
public class OutboundDBTask {
	private SQLiteDatabase database;
	private SQLHelper dbHelper;
	/**
	 * Order matters: parseOutbound reads index 0 as id, 1 as name and 2 as mobile.
	 */
	private String[] OUTBOUND_TABLE_COLUMNS = { SQLHelper.OUTBOUND_ID,
			SQLHelper.OUTBOUND_NAME, SQLHelper.OUTBOUND_MOBILE };

	public OutboundDBTask(Context context) {
		dbHelper = new SQLHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Outbound addOutbound(String name, String mobile) {
		open();
		ContentValues values = new ContentValues();
		values.put(SQLHelper.OUTBOUND_NAME, name);
		values.put(SQLHelper.OUTBOUND_MOBILE, mobile);
		// The id returned by insert is used to query the row back, so the returned Outbound
		// includes its assigned id.
		long outboundId = database.insert(SQLHelper.OUTBOUND_TABLE, null,
				values);
		Cursor cursor = database.query(SQLHelper.OUTBOUND_TABLE,
				OUTBOUND_TABLE_COLUMNS, SQLHelper.OUTBOUND_ID + " = " + outboundId,
				null, null, null, null);
		cursor.moveToFirst();
		Outbound newOutbound = parseOutbound(cursor);
		cursor.close();
		close();
		return newOutbound;
	}

	/**
	 * Expects outboundId to match a stored row, since the first cursor row is read without
	 * checking that one exists.
	 */
	public Outbound GetNumber(long outboundId) {
		open();
		Cursor cursor = database.query(SQLHelper.OUTBOUND_TABLE,
				OUTBOUND_TABLE_COLUMNS, SQLHelper.OUTBOUND_ID + " = " + outboundId,
				null, null, null, null);
		cursor.moveToFirst();
		Outbound oRecord = parseOutbound(cursor);
		cursor.close();
		close();
		return oRecord;
	}

	public void deleteOutbound(Outbound outbound) {
		try {
			open();
			long id = outbound.getId();
			System.out.println("Comment deleted with id: " + id);
			database.delete(SQLHelper.OUTBOUND_TABLE, SQLHelper.OUTBOUND_ID + " = "
					+ id, null);
		} catch (Exception e) {
		} finally {
			close();
		}
	}

	public void deleteallOutbound() {
		try {
			open();
			database.delete(SQLHelper.OUTBOUND_TABLE, null, null);
		} catch (Exception e) {
		} finally {
			close();
		}
	}

	public List<Outbound> getAllOutbound() {
		List<Outbound> out = new ArrayList<Outbound>();
		try {
			open();
			Cursor cursor = database.query(SQLHelper.OUTBOUND_TABLE,
					OUTBOUND_TABLE_COLUMNS, null, null, null, null, SQLHelper.OUTBOUND_ID + " DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Outbound outbound = parseOutbound(cursor);
				out.add(outbound);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		} catch (Throwable e) {
		} finally {
			close();
		}
		return out;
	}

	public List<Outbound> getOutboundbyNumber(Outbound o) {
		List<Outbound> out = new ArrayList<Outbound>();
		
		try {
			open();
			String mNumber = o.getMobile();
			// match on the last 7 digits of the number
			mNumber = mNumber.substring(mNumber.length() - 7);
			// Example: "+639171234567" becomes "1234567" and the pattern "%1234567", so local and
			// international forms of one number match. The final "1" caps the result at one row. A
			// mobile shorter than seven characters makes substring throw, which the catch below
			// reports, and an empty list is returned.
			Cursor cursor = database.query(SQLHelper.OUTBOUND_TABLE,
					OUTBOUND_TABLE_COLUMNS, SQLHelper.OUTBOUND_MOBILE + " like ?", new String[] { "%" + mNumber }, null,
					null, null, "1");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Outbound outbound = parseOutbound(cursor);
				out.add(outbound);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			System.out.println("error " + ex.toString());
		} catch (Throwable e) {
		} finally {
			close();
		}
		return out;
	}
	
	public Cursor getOutboundCursor() {
		open();
		Cursor cursor = database.query(SQLHelper.OUTBOUND_TABLE,
				OUTBOUND_TABLE_COLUMNS, null, null,
				null, null, null);
		
		return cursor;
	}

	private Outbound parseOutbound(Cursor cursor) {
		Outbound outbound = new Outbound();
		outbound.setId(cursor.getInt(0));
		outbound.setName(cursor.getString(1));
		outbound.setMobile(cursor.getString(2));
		return outbound;
	}

}
