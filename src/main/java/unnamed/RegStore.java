/*
 * Keeps pending tasks as rows of the "tasks" table, through one shared RegStore over AoeDbHelper's
 * database. getInstance opens the helper before it creates the instance. Every public method is
 * synchronized on that instance, so writes and reads from different threads run one at a time.
 * Reads turn each row back into a Packet, ordered by _id.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务表 "tasks" 的数据库访问对象: the registration, passkey and heartbeat tasks that still wait
 * for their answer, one row a task.
 */
public final class RegStore {
	public static AoeDbHelper dbHelper;
	private static RegStore instance;

	/**
	 * Replaces dbHelper on every call; getInstance calls it only when it creates the instance.
	 */
	public static synchronized void open(Context context) {
		dbHelper = AoeDbHelper.getInstance(context);
	}

	public static synchronized RegStore getInstance(Context context) {
		if (instance == null) {
			open(context);
			instance = new RegStore();
		}
		return instance;
	}

	/**
	 * Only these five fields are stored: priority and packageName are lost. Returns the new row
	 * id, or -1 when SQLiteDatabase.insert fails.
	 */
	public synchronized long insert(Packet packet) {
		ContentValues values = new ContentValues();
		values.put("type", packet.getType());
		values.put("appid", packet.getAppId());
		values.put("seq", packet.getSeq());
		values.put("timestamp", packet.getTimeStamp());
		values.put("content", packet.getContent());
		return dbHelper.getWritableDatabase().insert("tasks", null, values);
	}

	public synchronized int deleteByType(String type) {
		return dbHelper.getWritableDatabase().delete("tasks", "type=?", new String[] { type });
	}

	/**
	 * Gives the matching row with the lowest _id, or null when no row has that type.
	 */
	public synchronized Packet findByType(String type) {
		List list = query("type=?", new String[] { type });
		return list.isEmpty() ? null : (Packet) list.get(0);
	}

	public synchronized List getAll() {
		return query(null, null);
	}

	private List query(String where, String[] args) {
		List list = new ArrayList();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Columns are read back by position, so this array's order must match the indexes 0 to 4
		// below.
		Cursor cursor = db.query("tasks", new String[] { "type", "appid", "seq", "timestamp", "content" },
				where, args, null, null, "_id");
		while (cursor.moveToNext()) {
			Packet packet = new Packet();
			packet.setType(cursor.getString(0));
			packet.setAppId(cursor.getString(1));
			packet.setSeq(cursor.getString(2));
			packet.setTimeStamp(cursor.getString(3));
			packet.setContent(cursor.getBlob(4));
			list.add(packet);
		}
		cursor.close();
		return list;
	}
}
