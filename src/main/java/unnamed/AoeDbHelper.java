/*
 * Keeps one shared SQLiteOpenHelper for the file aoe.db at schema version 1, and creates the four
 * tables when the file is first made.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The push client's one database: apps, versions, aoi_msg and tasks.
 */
public final class AoeDbHelper extends SQLiteOpenHelper {
	private static AoeDbHelper instance;

	private AoeDbHelper(Context context) {
		super(context, "aoe.db", null, 1);
	}

	public static synchronized AoeDbHelper getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the singleton from pinning whatever Activity
			// or Service was passed in.
			instance = new AoeDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, pkg_name TEXT, token TEXT)");
		db.execSQL("CREATE TABLE versions (_id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT, pkg_name TEXT,"
				+ " appid TEXT, service_name TEXT, add_time TEXT)");
		db.execSQL("CREATE TABLE aoi_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, appid TEXT, type TEXT, cont BLOB,"
				+ " msgid TEXT, taskid TEXT, msg_seq TEXT, push_type TEXT, push_property TEXT)");
		db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, appid TEXT, seq TEXT,"
				+ " timestamp TEXT, content BLOB)");
	}

	/**
	 * With the version fixed at 1 this is not reached; an existing database keeps its tables as
	 * they were created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
