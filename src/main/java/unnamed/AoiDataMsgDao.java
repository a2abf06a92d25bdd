/*
 * Stores received AoiDataMsg records in the aoi_msg table through the shared AoeDbHelper. Callers
 * can read them back by app id and delete them by row id, by app id plus the reg type, or all at
 * once. Only one instance exists per process, and every public method is synchronized on it, so an
 * insert's count check, clearing and insert run with no other call of this DAO in between.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.aoe.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * aoi_msg这个数据库表的数据库访问对象
 */
public final class AoiDataMsgDao {

	/**
	 * 数据库的帮助类
	 */
	private AoeDbHelper dbHelper;

	/**
	 * 本类的实例
	 */
	private static AoiDataMsgDao instance;

	/**
	 * 本类的构造方法
	 * 
	 * @param cx
	 *            上下文环境
	 */
	private AoiDataMsgDao(Context cx) {
		this.dbHelper = AoeDbHelper.getInstance(cx);
	}

	/**
	 * 其他类需要获取AoiDataMsgDao的实例时调用此方法
	 * 
	 * @param cx
	 *            上下文环境
	 * @return 本类的实例
	 */
	public static synchronized AoiDataMsgDao getInstance(Context cx) {
		// Created on the first call; later calls do not use their Context.
		if (instance == null) {
			instance = new AoiDataMsgDao(cx);
		}

		return instance;
	}

	/**
	 * 在数据库中插入相应的信息,表中记录已满时先清空表
	 * 
	 * @param msg
	 *            AoiDataMsg
	 * @return long
	 */
	public final synchronized long insertMsg(AoiDataMsg msg) {
		
		// At 3000 or more rows the whole table is emptied before the insert. With 2999 rows an
		// insert makes 3000, and the next insert clears them all and leaves a single row. The
		// helpers called here are synchronized on the same instance, which works because Java
		// locks are reentrant.
		if(isTableFull()){
			Log.showTestInfo("AoiDataMsgDao info-->", "Table AoiDataMsg has more 3000 records.");
			deleteAll();
		}

		ContentValues values = new ContentValues();
		values.put("appid", msg.getAppid());
		values.put("type", msg.getType());
		values.put("cont", msg.getCont());
		values.put("msgid", msg.getMsgid());
		values.put("taskid", msg.getTaskid());
		values.put("msg_seq", msg.getMsgSeq());
		values.put("push_type", msg.getPushType());
		values.put("push_property", msg.getPushProperty());

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		return db.insert("aoi_msg", null,
				values);
	}

	/**
	 * 通过应用的appid在数据库中取出某个app的上行消息
	 * 
	 * @param appid
	 *            应用的appid
	 * @return List
	 */
	public final synchronized List getByAppId(String appid) {
		String[] columns = { "_id", "appid", 
				"type", "cont", "msgid", "taskid",
				"msg_seq", "push_type", "push_property",
				 };
		String where = "appid=?";
		String[] args = { appid };

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No order is given, so rows come back in whatever order SQLite returns; columns are found
		// by name, not by position.
		Cursor cursor = db.query("aoi_msg", columns, where, args, null, null, null);
		List msgs = new ArrayList();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AoiDataMsg msg = new AoiDataMsg();
			msg.setRowId(cursor.getString(cursor
					.getColumnIndex("_id")));
			msg.setAppid(cursor.getString(cursor
					.getColumnIndex("appid")));
			msg.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			msg.setCont(cursor.getBlob(cursor
							.getColumnIndex("cont")));
			msg.setMsgid(cursor.getString(cursor
					.getColumnIndex("msgid")));
			msg.setTaskid(cursor.getString(cursor
					.getColumnIndex("taskid")));
			msg.setMsgSeq(cursor.getString(cursor.getColumnIndex("msg_seq")));
			msg.setPushType(cursor.getString(cursor.getColumnIndex("push_type")));
			msg.setPushProperty(cursor.getString(cursor.getColumnIndex("push_property")));
			msgs.add(msg);
		}
		cursor.close();

		return msgs;
	}

	/**
	 * 删除某个指定id的记录
	 * 
	 * @param id
	 *            数据库中的id
	 * @return 删除的记录数
	 */
	public final synchronized int deleteById(String id) {
		String whereClause = "_id=?";
		String[] whereArgs = { id };

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Returns the number of rows removed, or 0 when no row has this id.
		return db.delete("aoi_msg", whereClause,
				whereArgs);
	}

	/**
	 * 根据应用的appid和消息类型删除消息
	 * 
	 * @param appid
	 *            应用的appid
	 * @return int
	 */
	public final synchronized int deleteByAppIdAndType(String appid) {
		String whereClause = "appid=?" + " and "
				+ "type=?";
		// the kept token ("reg") rows, handed over again by the caller
		String[] whereArgs = { appid, "reg" };

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		return db.delete("aoi_msg", whereClause,
				whereArgs);
	}

	/**
	 * 删除所有的消息记录
	 * 
	 * @return void
	 */
	public final synchronized void deleteAll() {
		String whereClause = "";
		String[] whereArgs = {};

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.delete("aoi_msg", whereClause,whereArgs);
	}
	
	/**
	 *Aoi_msg表的记录是否已满
	 * @return boolean
	 */
	private synchronized boolean isTableFull(){
		return countRecords() >= 3000L;
	}
	
	/**
	 * 统计aoi_msg表记录的数量
	 * @return long
	 */
	private synchronized long countRecords(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table.
		Cursor cursor = db.rawQuery("select count(*) from aoi_msg", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}
	
	
}
