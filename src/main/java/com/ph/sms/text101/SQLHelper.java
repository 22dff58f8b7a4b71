/*
 * Creates and opens the app's SQLite database with two tables: outbound recipients (name, mobile)
 * and messages linked to a recipient through message_outbound_id. The table and column names are
 * public constants so other classes can build their queries from them.
 */
package com.ph.sms.text101;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	// database info
	private static final String DATABASE_NAME = "text101_db.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables and so
	 * discards all stored recipients and messages.
	 */
	private static final int DATABASE_VERSION = 1;

	// tables (you can add more below)
	public static final String OUTBOUND_TABLE = "outbound";
	public static final String MESSAGES_TABLE = "message";

	// table columns
	// outbound table columns
	public static final String OUTBOUND_ID = "outbound_id";
	public static final String OUTBOUND_NAME = "outbound_name";
	public static final String OUTBOUND_MOBILE = "outbound_mobile";
	// messages table columns
	public static final String MESSAGE_ID = "message_id";
	/**
	 * Holds the outbound id a message belongs to; it is declared text not null and has no foreign
	 * key constraint.
	 */
	public static final String MESSAGE_OUTBOUND_ID = "message_outbound_id";
	public static final String MESSAGE_MESSAGE = "message_message";
	public static final String MESSAGE_DATE = "message_date";

	// construct tables and its columns
	// outbound table creation statement
	public static final String sql_create_outbound = "CREATE TABLE "
			+ OUTBOUND_TABLE + "(" + OUTBOUND_ID
			+ " integer primary key autoincrement , " + OUTBOUND_NAME
			+ " text not null , " + OUTBOUND_MOBILE + " text not null ); ";
	// messages table creation statement
	public static final String sql_create_message = "CREATE TABLE "
			+ MESSAGES_TABLE + "(" + MESSAGE_ID
			+ " integer primary key autoincrement , "
			+ MESSAGE_OUTBOUND_ID + " text not null , " + MESSAGE_MESSAGE
			+ " text not null , " + MESSAGE_DATE + " DATETIME ); ";

	public SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// create two tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_create_outbound);
		// onUpgrade drops both tables before calling this, since neither CREATE statement uses IF
		// NOT EXISTS.
		db.execSQL(sql_create_message);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// delete table
		db.execSQL("DROP TABLE IF EXISTS " + OUTBOUND_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + MESSAGES_TABLE);

		// recreate table
		onCreate(db);
	}

}
