/*
 * Writes and reads the messages table through SQLHelper and turns rows into Message objects. Each
 * data method calls open itself and close before it returns, so callers need not open first. Rows
 * are read by column position, so MESSAGES_TABLE_COLUMNS and parseMessage must stay in the same
 * order. The delete and list methods swallow exceptions, leaving the list empty or partly filled.
 */
package com.ph.sms.text101;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MessageDBTask {
	private SQLiteDatabase database;
	private SQLHelper dbHelper;
	/**
	 * Order matters: parseMessage reads index 0 as id, 1 as outbound id, 2 as text and 3 as date.
	 */
	private String[] MESSAGES_TABLE_COLUMNS = { SQLHelper.MESSAGE_ID,
			SQLHelper.MESSAGE_OUTBOUND_ID, SQLHelper.MESSAGE_MESSAGE, SQLHelper.MESSAGE_DATE};

	public MessageDBTask(Context context) {
		dbHelper = new SQLHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public Message addMessage(long outbound_id, String msg, String date) {
		open();
		ContentValues values = new ContentValues();
		values.put(SQLHelper.MESSAGE_OUTBOUND_ID, outbound_id);
		values.put(SQLHelper.MESSAGE_MESSAGE, msg);
		values.put(SQLHelper.MESSAGE_DATE, date);
		// The row id returned by insert is used in the query below to read the stored row back, so
		// the returned Message carries its new id.
		long messageId = database.insert(SQLHelper.MESSAGES_TABLE, null, values);
		Cursor cursor = database.query(SQLHelper.MESSAGES_TABLE,
				MESSAGES_TABLE_COLUMNS, SQLHelper.MESSAGE_ID + " = "
						+ messageId, null, null, null, null);
		cursor.moveToFirst();
		Message newMessage = parseMessage(cursor);
		cursor.close();
		close();
		return newMessage;
	}

	public void deleteMessage(Message message) {
		try {
			open();
			long id = message.getId();
			System.out.println("Comment deleted with id: " + id);
			database.delete(SQLHelper.MESSAGES_TABLE, SQLHelper.MESSAGE_ID
					+ " = " + id, null);
		} catch (Exception e) {
		} finally {
			close();
		}
	}
	
	
	public void deleteallMessage() {
		try {
			open();
			database.delete(SQLHelper.MESSAGES_TABLE, null, null);
		} catch (Exception e) {
		} finally {
			close();
		}
	}

	/**
	 * Returns only messages whose outbound id equals mOutbound_id, in the table's default order;
	 * with no matches or on any error the list is empty.
	 */
	public List<Message> getAllMessage(long mOutbound_id) {
		List<Message> mes = new ArrayList<Message>();
		try{
			open();
			Cursor cursor = database.query(SQLHelper.MESSAGES_TABLE,
					MESSAGES_TABLE_COLUMNS, SQLHelper.MESSAGE_OUTBOUND_ID + " = " + mOutbound_id, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Message message = parseMessage(cursor);
				mes.add(message);
				cursor.moveToNext();
			}
			cursor.close();		
		}catch(Exception e){}
		catch(Throwable e){}finally{
			close();
		}
		return mes;
	}

	private Message parseMessage(Cursor cursor) {
		Message message = new Message();
		// The indices follow MESSAGES_TABLE_COLUMNS, not the table's own column order.
		message.setId(cursor.getInt(0));
		message.setOutboundId(cursor.getInt(1));
		message.setMessage(cursor.getString(2));
		message.setDate(cursor.getString(3));
		return message;
	}

}
