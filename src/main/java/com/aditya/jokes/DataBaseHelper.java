package com.aditya.jokes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The one jokes database of the app. It is made the first time from the schema and the sample
 * jokes in assets/jokes.sql. Each openDataBase() takes one reference to the shared connection and
 * each close() releases one, so one caller's close() does not close it under another.
 */
public class DataBaseHelper {

	private static final String DB_NAME = "jokes.db";
	private static final String DB_SCRIPT = "jokes.sql";

	static DataBaseHelper instance;

	private final Context myContext;
	public SQLiteDatabase myDataBase;

	private DataBaseHelper(Context context) {
		myContext = context.getApplicationContext();
	}

	public static synchronized DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}

	private File databaseFile() {
		return myContext.getDatabasePath(DB_NAME);
	}

	public synchronized void createDataBase() throws IOException {
		File file = databaseFile();
		if (file.exists()) {
			return;
		}
		file.getParentFile().mkdirs();

		InputStream in = myContext.getAssets().open(DB_SCRIPT);
		ByteArrayOutputStream script = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) > 0) {
			script.write(buffer, 0, length);
		}
		in.close();

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.beginTransaction();
			// one statement a line, each ending with ";"
			for (String statement : script.toString("UTF-8").split(";\n")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	public synchronized void openDataBase() {
		if (myDataBase != null && myDataBase.isOpen()) {
			myDataBase.acquireReference();
		} else {
			myDataBase = SQLiteDatabase.openDatabase(databaseFile().getPath(), null,
					SQLiteDatabase.OPEN_READWRITE);
		}
	}

	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
	}
}
