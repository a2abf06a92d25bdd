/*
 * Reads and writes the versions table through one shared AoeDbHelper and maps each row to an
 * AoeVersion. getInstance must be called first, because its constructor fills the static dbHelper
 * that every other method uses. Each query reads the same six columns and copies columns 1 to 5 by
 * position, so the column arrays and the getString indexes must change together. Only
 * getAllVersions re-sorts rows numerically; the single-row lookups keep SQLite's text ordering of
 * version.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cmcc.aoe.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 操作版本信息的DAO类
 */
public final class AoeVersionDao {
	/**
	 * 数据库的帮助类
	 */
	public static AoeDbHelper dbHelper;

	/**
	 * 本类实例
	 */
	private static AoeVersionDao instance;

	/**
	 * 取得本类实例,数据库被其他线程锁定时等待
	 * 
	 * @param cont
	 *            上下文环境
	 * @return AoeVersionDao 方法,在需要实例化AoeVersionDao时调用
	 */
	public static synchronized AoeVersionDao getInstance(Context cont) {

		// Created on the first call only, and later calls ignore their Context; creating it also
		// sets the static dbHelper that the wait loop below needs.
		if (instance == null) {
			instance = new AoeVersionDao(cont);
		}
		// Polls every 10 ms while another thread holds the database lock; an interrupt is logged
		// and polling resumes.
		while (dbHelper.getReadableDatabase().isDbLockedByOtherThreads()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.showTestInfo("AoeVersionDao", "InterruptedException e--> " + e.toString());
			}
		}

		return instance;
	}

	/**
	 * 本类的构造方法
	 * 
	 * @param cx
	 *            上下文环境
	 */
	private AoeVersionDao(Context cx) {
		dbHelper = AoeDbHelper.getInstance(cx);
	}

	/**
	 * 插入一条版本的数据库记录
	 * 
	 * @param version
	 *            AoeVersion
	 * @return long方法,返回插入的数据在数据库中的id.设为long类型是与SQLiteDatabase的insert方法的返回值的类型保持一致.
	 */
	public final synchronized long insertVersion(AoeVersion version) {
		ContentValues values = new ContentValues();
		values.put("version", version.getVersion());
		values.put("pkg_name", version.getPkgName());
		values.put("appid", version.getAppid());
		values.put("service_name", version.getServiceName());
		values.put("add_time", version.getAddTime());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		return db.insert("versions", null, values);
	}

	/**
	 * 取出数据库中的所有版本记录
	 * 
	 * @return List ,将所有的记录取出,封装成AoeVersion的List方法
	 */
	public final synchronized List getAllVersions() {
		String[] columns = { "_id", "version",
				"pkg_name", "appid",
				"service_name", "add_time" };

		// Rows with equal versions put the earliest add_time first; the stable sort below then
		// ranks the versions part by part as numbers.
		String orderBy = "version desc ,add_time asc";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("versions", columns,
				null, null, null, null, orderBy);

		List versions = new ArrayList();

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop runs
		// zero times and an empty list is returned.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AoeVersion version = new AoeVersion();
			version.setVersion(cursor.getString(1));
			version.setPkgName(cursor.getString(2));
			version.setAppid(cursor.getString(3));
			version.setServiceName(cursor.getString(4));
			version.setAddTime(cursor.getString(5));
			versions.add(version);
		}

		cursor.close();
		// Example: text order puts 1.0.9 before 1.0.10 because '9' sorts after '1', and
		// NEWEST_FIRST then moves 1.0.10 ahead; every row needs a non-null version, since the
		// comparator splits it.
		Collections.sort(versions, NEWEST_FIRST);

		return versions;
	}

	/**
	 * Newest version first, comparing the dotted parts as numbers, so 1.0.10 ranks above 1.0.9; a
	 * part that is not a number counts as 0.
	 */
	private static final Comparator<AoeVersion> NEWEST_FIRST = new Comparator<AoeVersion>() {
		// Runs to the longer part list, and a missing part reads as 0, so 1.0 ties 1.0.0. It
		// compares b's part with a's part to get descending order: for 1.0.10 against 1.0.9 the
		// third step compares 9 with 10, returns negative and places 1.0.10 first.
		public int compare(AoeVersion a, AoeVersion b) {
			String[] x = a.getVersion().split("\\."), y = b.getVersion().split("\\.");
			for (int i = 0; i < x.length || i < y.length; i++) {
				int order = Long.compare(part(y, i), part(x, i));
				if (order != 0)
					return order;
			}
			return 0;
		}
	};

	private static long part(String[] parts, int i) {
		// Only 1 to 18 digits are parsed, so the value always fits in a long; a part such as 2a,
		// or one with 19 digits, becomes 0.
		return i < parts.length && parts[i].matches("\\d{1,18}") ? Long.parseLong(parts[i]) : 0;
	}

	/**
	 * 根据包名取出版本切在记录,如果有多条同包名的记录取出最新版本的记录
	 * 
	 * @param pkgName
	 *            包名
	 * @return AoeVersion方法
	 */
	public final synchronized AoeVersion getByPkgName(String pkgName) {
		String[] columns = { "_id", "version",
				"pkg_name", "appid",
				"service_name", "add_time" };

		String where = "pkg_name=?";
		String[] whereArgs = { pkgName };
		// Rows compare by version as text, so 1.0.9 ranks ahead of 1.0.10; appid breaks ties, only
		// the first row is kept, and null is returned when nothing matches.
		String orderBy = "version desc  ,appid asc";

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("versions", columns,
				where, whereArgs, null, null, orderBy);

		AoeVersion version = null;

		if (cursor.moveToFirst()) {
			version = new AoeVersion();
			version.setVersion(cursor.getString(1));
			version.setPkgName(cursor.getString(2));
			version.setAppid(cursor.getString(3));
			version.setServiceName(cursor.getString(4));
			version.setAddTime(cursor.getString(5));

		}

		cursor.close();

		return version;
	}

	/**
	 * 通过包名删除版本在数据库中的记录
	 * 
	 * @param pkgName
	 *            包名
	 * @return void方法
	 */
	public final synchronized void deleteByPkgName(String pkgName) {
		String whereClause = "pkg_name=?";
		String[] whereArgs = { pkgName };

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		db.delete("versions", whereClause, whereArgs);
	}

	/**
	 * 通过appid取出数据库中的对应的版本记录,如果有多个,取出最新版本的记录
	 * 
	 * @param appid
	 *            appid
	 * @return AoeVersion方法
	 */
	public final synchronized AoeVersion getByAppId(String appid) {
		String[] columns = { "_id", "version",
				"pkg_name", "appid",
				"service_name", "add_time" };

		String where = "appid=?";
		String[] whereArgs = { appid };
		// Uses the same text ordering, with the earliest add_time winning ties; returns null when
		// the app id has no row.
		String orderBy = "version desc  ,add_time asc";

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query("versions", columns,
				where, whereArgs, null, null, orderBy);

		AoeVersion version = null;

		if (cursor.moveToFirst()) {
			version = new AoeVersion();
			version.setVersion(cursor.getString(1));
			version.setPkgName(cursor.getString(2));
			version.setAppid(cursor.getString(3));
			version.setServiceName(cursor.getString(4));
			version.setAddTime(cursor.getString(5));

		}

		cursor.close();

		return version;
	}

	/**
	 * 取出最新的版本
	 * 
	 * @return AoeVersion方法
	 */
	public final synchronized AoeVersion getLatestVersion() {
		String[] columns = { "_id", "version",
				"pkg_name", "appid",
				"service_name", "add_time" };

		String orderBy = "version desc ,add_time asc";

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.query("versions", columns,
				null, null, null, null, orderBy);

		List versions = new ArrayList();

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			AoeVersion version = new AoeVersion();
			version.setVersion(cursor.getString(1));
			version.setPkgName(cursor.getString(2));
			version.setAppid(cursor.getString(3));
			version.setServiceName(cursor.getString(4));
			version.setAddTime(cursor.getString(5));
			versions.add(version);
		}

		cursor.close();

		// This list is not re-sorted, so the result is the first row in SQL text order, or null
		// when the table is empty.
		return versions.size() > 0 ? (AoeVersion) versions.get(0)
				: null;
	}
}
