/*
 * Static helpers for a push client, plus a singleton that manages an "apps" table of appid,
 * package name and token. Installed packages that export a service for the
 * "com.cmcc.aoe.AOEService.Register" action are found through their meta-data. refreshServices
 * rebuilds the versions table from them, and tryBind or reconnect then start the service of the
 * first row. Pushes, tokens, status replies and error codes go to the Messenger stored for the
 * appid in AoeService.sessionMap. With no Messenger, saveAndNotify stores the message and
 * broadcasts a rebind request to the app's package. DES, base32 and digest helpers support these
 * paths.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.business.BusinessReceiver;
import com.cmcc.aoe.ds.AoiPushSetting;
import com.cmcc.aoe.util.Log;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AoeUtil {
	/**
	 * Set once by getInstance and then kept, so the Context of the first call decides which
	 * AoeDbHelper every later caller shares.
	 */
	public static AoeUtil instance;
	/**
	 * Helper behind the "apps" table. The synchronized instance methods lock on the single
	 * instance, so they never run concurrently.
	 */
	public AoeDbHelper dbHelper;

	public AoeUtil(Context context) {
		dbHelper = AoeDbHelper.getInstance(context);
	}

	/**
	 * Synchronized so two threads on a first call cannot create two instances with different
	 * helpers.
	 */
	public static synchronized AoeUtil getInstance(Context context) {
		if (instance == null)
			instance = new AoeUtil(context);
		return instance;
	}

	/**
	 * Returns true only when a service start was requested. It returns false when a process with
	 * the service's name already runs, or when no package was registered after the refresh.
	 */
	public static boolean tryBind(Context context) {

		if (isServiceRunning(context))
			return false;

		// The table is rebuilt before it is read, so the service started belongs to a package that
		// is installed right now.
		refreshServices(context);
		// reconnect aoi services
		List<AoeVersion> versions = AoeVersionDao.getInstance(context).getAllVersions();
		if (versions.size() > 0) {
			AoeUtil.startService(context, versions.get(0).getPkgName(), versions.get(0).getServiceName());
			return true;
		}
		return false;
	}

	public static void reconnect(Context context) {
		if (isServiceRunning(context))
			return;

		// Unlike tryBind, this marks the boot-complete setting with 1 before refreshing, and
		// reports nothing back.
		AoiPushSetting.updateBootComplete(1, context);

		refreshServices(context);
		// reconnect aoi services
		List<AoeVersion> versions = AoeVersionDao.getInstance(context).getAllVersions();
		if (versions.size() > 0) {
			AoeUtil.startService(context, versions.get(0).getPkgName(), versions.get(0).getServiceName());
		}
	}

	public static boolean isNetworkConnected(Context context) {
		boolean isConnectSuc = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.showTestInfo("NetworkUtil", "NETWORK STATUS FALSE");
			return isConnectSuc;
		}
		// Any network in the CONNECTED state counts, whether or not it is the active one.
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if (null == infos) {
			return isConnectSuc;
		}
		for (int i = 0; i < infos.length; ++i) {
			if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
				isConnectSuc = true;
				Log.showTestInfo("NetworkUtil", "NETWORK STATUS TRUE");
				break;
			}
		}
		return isConnectSuc;
	}

	public static void dispatchPush(Context context, String appid, int pushtype, String propertys,
			String token, byte[] postData, String msgId, String taskid) throws RemoteException {
		// A Messenger appears here only while the app is bound. Without one, the push is stored
		// and the app is woken instead of receiving it now.
		Messenger msger = (Messenger) AoeService.sessionMap.get(appid);
		if (null == msger) {
			saveAndNotify(context, appid, token, postData, propertys, String.valueOf(pushtype),
					msgId, taskid);
			return;
		}
		String notifydata = "";
		if (null != postData) {
			try {
				// The payload is handed over as UTF-8 text. A null payload becomes the empty
				// string.
				notifydata = new String(postData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			notifydata = "";
		}
		Bundle bundle = new Bundle();
		bundle.putString("appid", appid);
		bundle.putInt("errorCode", 200);
		bundle.putString("notifyData", notifydata);
		bundle.putInt("PushType", pushtype);
		bundle.putString("PushProperty", propertys);
		bundle.putString("msgId", msgId);
		bundle.putString("taskId", taskid);
		// Message code 5 carries push data. errorCode is always 200 on this path.
		Message m2 = Message.obtain(null, 5, 0, 0);
		m2.setData(bundle);
		msger.send(m2);
	}

	/**
	 * Returns the package of the first registered service whose appid meta-data matches appId, or
	 * null when none matches.
	 */
	public static String findPackageByAppId(Context context, String appId) {
		String pkg = null;
		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent("com.cmcc.aoe.AOEService.Register");
		List<ResolveInfo> infos = pm.queryIntentServices(intent,
				PackageManager.GET_META_DATA);

		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i) == null || infos.get(i).serviceInfo == null
					|| infos.get(i).serviceInfo.applicationInfo == null
					|| infos.get(i).serviceInfo.applicationInfo.metaData == null) {
				continue;
			}
			Bundle b = infos.get(i).serviceInfo.applicationInfo.metaData;
			String app_id = b.getString("appid_with_aoe");
			// The appid is the text between the first "(" and the last character. For example
			// "abc(123)" gives "123". A missing value becomes "", which matches no non-empty
			// appId.
			app_id = app_id == null ? "" : app_id.substring(app_id.indexOf("(") + 1, app_id.length() - 1);

			String packageName = infos.get(i).serviceInfo.applicationInfo.packageName;

			if (appId.equals(app_id)) {
				pkg = packageName;
				break;
			}
		}

		return pkg;
	}

	/**
	 * Returns null on any failure, such as a key shorter than the 8 bytes DESKeySpec needs. PKCS5
	 * padding grows the output to the next multiple of 8: 5 bytes become 8, and 8 bytes become 16.
	 */
	public static byte[] desEncrypt(byte[] plainText, byte[] keyBytes) {
		try {
			// Step 0. get a random
			SecureRandom sr = new SecureRandom();
			// Step 1. use a index key from byte array
			DESKeySpec dks = new DESKeySpec(keyBytes);
			// Step 2. use key factory
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			// Step 3. cipher DES/ECB/PKCS5PIAdding for init.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			// Step 4. do encrypt
			return cipher.doFinal(plainText);
		} catch (Exception e) {
			System.err.println("DESAlgorithmEncryptError");
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isDigits(String ver) {
		return ver.matches("\\d+");
	}

	/**
	 * Accepts exactly 14 digits, a dot, then 3 digits, such as "12345678901234.567". Any other
	 * length or a missing dot at index 14 returns false before the digit checks run.
	 */
	public static boolean isValidVersionCode(String ver) {
		if (ver == null || ver.length() != 18 || ver.charAt(14) != '.')
			return false;

		return isDigits(ver.substring(0, 14)) && isDigits(ver.substring(15));
	}

	/**
	 * Unlike desEncrypt, this throws on any failure, including a bad key or ciphertext whose
	 * padding does not check out.
	 */
	public static byte[] desDecrypt(byte[] cypherText, byte[] keyBytes) throws Exception {
		// Step 0. get a random
		SecureRandom sr = new SecureRandom();
		// Step 1. use a index key from byte array
		DESKeySpec dks = new DESKeySpec(keyBytes);
		// Step 2. use key factory
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		// Step 3. cipher DES/ECB/PKCS5PIAdding for init
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		// Step 4. do decrypt
		return cipher.doFinal(cypherText);
	}

	public static String currentTimeStamp() {
		// The current epoch milliseconds plus 10,000, so the stamp lies ten seconds ahead, as a
		// decimal string.
		return String.valueOf(System.currentTimeMillis() + 10 * 1000);
	}

	/**
	 * Returns the active network's extra info. It returns "wifi" when there is no active network
	 * or when that network gives no extra info.
	 */
	public static String getApnExtraInfo(final Context context) {
		ConnectivityManager conman = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conman.getActiveNetworkInfo();
		String extraInfo = "wifi";
		if (activeNetInfo == null)
			return extraInfo;
		extraInfo = activeNetInfo.getExtraInfo();
		if (extraInfo == null)
			return "wifi";

		return extraInfo;
	}

	/**
	 * ("a","b","c") gives "a|b|c". One argument gives itself, and no arguments give "".
	 */
	public static String joinWithPipe(String... s) {
		String result = "";
		for (int i = 0; i < s.length; i++) {
			result += s[i];
			if (i + 1 < s.length)
				result += "|";
		}

		return result;
	}

	/**
	 * Expects entries like "(k, v)" joined by ';'. The first character of each key and the last
	 * character of each value are cut, so "(a, 1);(b, 2)" yields {{"a","1"},{"b","2"}}.
	 */
	public static String[][] parsePairs(String annkey_ptvals) {
		if (null == annkey_ptvals) {
			return null;
		}
		String[] tmp = annkey_ptvals.split(";");
		String[][] ptvalue = new String[tmp.length][2];
		for (int i = 0; i < tmp.length; i++) {
			// Every entry needs a comma and at least one character on each side, or the split
			// index or substring throws.
			ptvalue[i][0] = tmp[i].split(",")[0].trim().substring(1);
			ptvalue[i][1] = tmp[i].split(",")[1].trim().substring(0,
					tmp[i].split(",")[1].trim().length() - 1);
		}
		return ptvalue;
	}

	public static void startJob(Context context, String appId) {
		// A new ConnectTask is started on each call, and the method returns without waiting for
		// it.
		new ConnectTask(context, appId).start();
	}

	/**
	 * Builds the version record for one package, or returns null when the package has no appid
	 * meta-data. It also returns null on any exception, such as an unknown package, missing
	 * meta-data or no matching service.
	 */
	public static AoeVersion buildServiceInfo(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);

			String app_id = applicationInfo.metaData.getString("appid_with_aoe");

			if (app_id == null)
				return null;

			Intent intent = new Intent("com.cmcc.aoe.AOEService.Register");
			intent.setPackage(packageName);
			ResolveInfo info = pm.resolveService(intent, PackageManager.GET_META_DATA);

			// parse service name and service version
			String appId = app_id.substring(app_id.indexOf("(") + 1, app_id.length() - 1);

			Object v = null;
			try {
				v = info.serviceInfo.metaData.get("service_version");
			} catch (Exception e) {
			}

			// Version precedence is the Version field loaded from the package's code, then the
			// service's "service_version" meta-data, then "1.0.0". refreshServices uses the same
			// order.
			String version = getServiceVersion(context, info.serviceInfo);
			if (version == null) {
				if (v != null) {
					version = v + "";
				} else {
					version = "1.0.0";
				}
			}

			String service = info.serviceInfo.name;
			// addTime is the APK file's modification time in milliseconds, kept as a string.
			String modifiedTime = getLastModified(applicationInfo) + "";
			AoeVersion result = new AoeVersion();
			result.setAppid(appId);
			result.setVersion(version);
			result.setPkgName(packageName);
			result.setServiceName(service);
			result.setAddTime(modifiedTime);
			return result;
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Every row of "versions" is deleted first, then one row is inserted per registered service
	 * that has application meta-data. The table therefore mirrors the installed packages after
	 * each call.
	 */
	public static void refreshServices(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("com.cmcc.aoe.AOEService.Register");
		List<ResolveInfo> infos = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
		// makes sure AoeVersionDao.dbHelper is set up
		AoeVersionDao.getInstance(context);
		SQLiteDatabase db = AoeVersionDao.dbHelper.getReadableDatabase();
		db.delete("versions", null, null);

		// parse service name and service version
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i) == null || infos.get(i).serviceInfo == null
					|| infos.get(i).serviceInfo.applicationInfo == null
					|| infos.get(i).serviceInfo.applicationInfo.metaData == null) {
				continue;
			}
			Bundle b = infos.get(i).serviceInfo.applicationInfo.metaData;
			String app_id = b.getString("appid_with_aoe");
			// Services without appid meta-data are still stored, with an empty appid.
			app_id = app_id == null ? "" : app_id.substring(app_id.indexOf("(") + 1, app_id.length() - 1);

			String packageName = infos.get(i).serviceInfo.applicationInfo.packageName;
			// Stays 0 when the package can no longer be looked up.
			long modifiedTime = 0;
			try {
				ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
				modifiedTime = getLastModified(applicationInfo);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String servie_name = infos.get(i).serviceInfo.name;

			Object v = null;
			try {
				v = infos.get(i).serviceInfo.metaData.get("service_version");
			} catch (Exception e) {
			}
			String version = getServiceVersion(context, infos.get(i).serviceInfo);
			if (version == null) {
				if (v != null) {
					version = v + "";
				} else {
					version = "1.0.0";
				}
			}
			AoeVersionDao.getInstance(context).insertVersion(
					new AoeVersion(version, packageName, app_id, modifiedTime + "", servie_name));
		}
	}

	/**
	 * Returns null whenever the version cannot be read this way. Callers then fall back to
	 * meta-data.
	 */
	public static String getServiceVersion(Context context, ServiceInfo serviceinfo) {
		try {
			// Only code signed as this app is loaded; another app's version comes from its meta-data.
			if (context.getPackageManager().checkSignatures(context.getPackageName(),
					serviceinfo.packageName) != PackageManager.SIGNATURE_MATCH)
				return null;
			String dexPath = serviceinfo.applicationInfo.sourceDir;
			String dexOutputDir = context.getApplicationInfo().dataDir;
			String libPath = serviceinfo.applicationInfo.nativeLibraryDir;

			// The other package's APK is opened as a class path, with the loader of the
			// ServiceInfo class as parent.
			PathClassLoader aoeClassLoader = new PathClassLoader(dexPath, dexOutputDir,
					serviceinfo.getClass().getClassLoader());

			Class appClass = aoeClassLoader.loadClass("com.cmcc.aoe.AoeVer");
			Log.showTestInfo("Util", "loadClass ok");
			// Needs a public no-argument constructor. The Version field is read from that instance
			// and turned into a string.
			Object obj = appClass.newInstance();

			Field name = appClass.getDeclaredField("Version");
			name.setAccessible(true);
			return name.get(obj) + "";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public synchronized long insertApp(AccountInfo u) {
		ContentValues values = new ContentValues();
		values.put("appid", u.getAppId());
		values.put("pkg_name", u.getPackageName());
		values.put("token", u.getToken());
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		return sqldb.insert("apps", null, values);
	}

	public synchronized void deleteAllApps() {
		String[] values = {};
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		// An empty where clause removes every row of "apps".
		sqldb.delete("apps", "", values);
	}

	public synchronized int deleteByPackageName(String packageName) {
		String condition = "pkg_name=?";
		String[] values = { packageName };
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		// Returns the number of rows removed. The database is closed afterwards, so the next
		// helper call has to open it again.
		int result = sqldb.delete("apps", condition, values);
		sqldb.close();
		return result;
	}

	/**
	 * The row is matched by appid, and all three columns are rewritten from the object. With no
	 * matching row, nothing changes.
	 */
	public synchronized void updateApp(AccountInfo u) {
		String condition = "appid=?";
		String[] values = { u.getAppId() };
		SQLiteDatabase sqldb = dbHelper.getWritableDatabase();
		ContentValues update_values = new ContentValues();
		update_values.put("appid", u.getAppId());
		update_values.put("pkg_name", u.getPackageName());
		update_values.put("token", u.getToken());
		sqldb.update("apps", update_values, condition, values);
	}

	/**
	 * Returns the first row with this appid, or null. Cursor indexes 1 to 3 follow the order of
	 * the column array.
	 */
	public synchronized AccountInfo findByAppId(String appId) {
		String[] coloum = new String[] { "_id", "appid", "pkg_name", "token" };
		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
		Cursor cursor = sqldb.query("apps", coloum, "appid=?", new String[] { appId }, null, null,
				null);
		AccountInfo app = null;
		if (cursor.moveToFirst()) {// 判断是否有下一个
			app = new AccountInfo();
			app.setAppId(cursor.getString(1));
			app.setPackageName(cursor.getString(2));
			app.setToken(cursor.getString(3));
		}
		cursor.close();
		return app;
	}

	/**
	 * Same lookup as findByAppId, keyed on pkg_name instead.
	 */
	public synchronized AccountInfo findByPackageName(String pkg_name) {
		String[] coloum = new String[] { "_id", "appid", "pkg_name", "token" };
		SQLiteDatabase sqldb = dbHelper.getReadableDatabase();
		Cursor cursor = sqldb.query("apps", coloum, "pkg_name=?", new String[] { pkg_name }, null, null,
				null);
		AccountInfo app = null;
		if (cursor.moveToFirst()) {// 判断是否有下一个
			app = new AccountInfo();
			app.setAppId(cursor.getString(1));
			app.setPackageName(cursor.getString(2));
			app.setToken(cursor.getString(3));
		}
		cursor.close();
		return app;
	}

	/**
	 * Base32-decodes the text and reads the bytes as UTF-8. Null passes through as null.
	 */
	public static String decodeString(String str) throws UnsupportedEncodingException {
		if (str == null) {
			return null;
		} else {
			return new String(base32Decode(str), "utf-8");
		}
	}

	/**
	 * True only when the active network's extra info equals "cmwap", ignoring case. Any exception
	 * counts as false.
	 */
	public static boolean isCmwap(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo == null) {
				return false;
			}
			String extra = networkInfo.getExtraInfo();
			if (extra == null) {
				return false;
			}
			if (extra.equalsIgnoreCase("cmwap")) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * Returns 0 when the record fits the 2048-byte total cache limit and 2 when it does not or
	 * anything throws. For example, total 2040 plus an 11-byte record gives 2051, which is over
	 * the limit, so the result is 2.
	 */
	public static int saveToCache(String appId, String aoenumber, String tm) {
		int errorcode = 2;
		try {

			if (!FileCache.exists(FileCache.rootPath))
				FileCache.createRoot();

			// check the total size
			long totalSize = FileCache.getTotalSize();

			// build the record
			String data = appId + "," + aoenumber + "," + tm;
			// Only this shorter form is measured when the app's file is new.
			String data2 = "," + tm;

			String appPath = FileCache.getAppPath(appId);
			if (FileCache.exists(appPath)) {
				// the app's cache file exists
				int len = data.getBytes().length;
				if (totalSize + len > 2 * 1024) {
					// For an existing file the record is appended whether or not the limit is
					// passed. Only the returned code differs.
					FileCache.appendRecord(appId, aoenumber, tm);
					errorcode = 2;
				} else {
					FileCache.appendRecord(appId, aoenumber, tm);
					errorcode = 0;
				}
			} else {

				// A new file is created even when its first record is then not written.
				FileCache.createFile(appPath);

				int len = data2.getBytes().length;
				if (totalSize + len > 2 * 1024) {
					errorcode = 2;

				} else {
					FileCache.writeRecord(appId, aoenumber, tm);
					errorcode = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorcode;

	}

	/**
	 * Keeps a report log the gateway refused in the report file.
	 */
	public static void saveLog(Context context, String log) {
		try {
			// Opened in append mode, so each log is added after earlier ones in the platform's
			// default charset.
			FileOutputStream out = new FileOutputStream(BusinessReceiver.reportFilePath, true);
			out.write(log.getBytes());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveAndNotify(final Context context, final String appId, String token, byte[] postData,
			String propertys, String pushType, String msgId, String taskid) {
		AoiDataMsg msg = new AoiDataMsg();
		msg.setAppid(appId);
		msg.setCont(postData);
		// The token is stored through setType.
		msg.setType(token);
		msg.setPushProperty(propertys);
		msg.setMsgid(msgId);
		msg.setTaskid(taskid);
		msg.setPushType(pushType);
		msg.setPushProperty(propertys);

		AoiDataMsgDao.getInstance(context).insertMsg(msg);
		// The wake-up goes out only when the appid has a version row and the version table also
		// yields a latest version.
		AoeVersion first = AoeVersionDao.getInstance(context).getByAppId(appId);
		if (first != null) {
			if (AoeVersionDao.getInstance(context).getLatestVersion() != null) {
				Log.d("ProcessorUtil", "wakeup send rebind>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				Intent wakeup = new Intent("com.aoe.action.WAKEUP_APP_REBIND");
				// Limiting the broadcast to the owning package keeps other apps from receiving it.
				wakeup.setPackage(first.getPkgName());
				context.sendBroadcast(wakeup);
			} else {
				Log.d("ProcessorUtil", "wakeup send rebind>>>>>>>>>>>>>>>>>>>>>>>>>>>>> first is null");
			}
		}
	}

	/**
	 * Message code 2 carries aoeNumber under the "token" key. Offline, aoeNumber's bytes become
	 * the stored content and the token goes into the type field.
	 */
	public static void sendToken(Context context, String appId, String token, String aoeNumber, String taskId)
			throws RemoteException {
		Messenger msger = (Messenger) AoeService.sessionMap.get(appId);
		if (null == msger) {
			// aoeNumber must be non-null, since its bytes are taken here.
			saveAndNotify(context, appId, token, aoeNumber.getBytes(), null, null, null, taskId);
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("appid", appId);
		bundle.putInt("errorCode", 200);
		bundle.putString("token", aoeNumber);
		bundle.putString("taskId", taskId);
		Message m2 = Message.obtain(null, 2, 0, 0);
		m2.setData(bundle);
		msger.send(m2);
	}

	public static void handleStatus(Context context, String appId, String status, byte[] postData, String errorcode)
			throws RemoteException {
		int errCode = 0;
		// The first character of the code is dropped and the rest parsed, so "E401" gives 401.
		// Null or one-character codes give 0, and a non-numeric rest throws NumberFormatException.
		if (errorcode != null && errorcode.length() > 1) {
			errCode = Integer.valueOf(errorcode.substring(1, errorcode.length()));
		}

		Messenger msger = (Messenger) AoeService.sessionMap.get(appId);
		// The status is upper-cased, so matching ignores case. It must not be null. Offline, this
		// upper-cased status is stored in place of a token.
		String s = status.toUpperCase();
		if (null == msger) {
			saveAndNotify(context, appId, s, postData, null, null, null, null);
			return;
		}

		// Only POSTSUCC and POSTFAILD reach the app, both as message code 8 with the parsed code
		// and the payload. Every other status is only logged.
		if ("POSTSUCC".equals(s)) {
			Log.showTestInfo("ProcessorUtil", "POST appid " + appId);
			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);
			bundle.putInt("errorCode", errCode);
			bundle.putByteArray("postData", postData);
			Message m2 = Message.obtain(null, 8, 0, 0);
			m2.setData(bundle);
			msger.send(m2);
			Log.showTestInfo("ProcessorUtil", "POST SUCCEED 200");
			return;
		}

		if ("POSTFAILD".equals(s)) {
			Bundle bundle = new Bundle();
			bundle.putString("appid", appId);
			bundle.putInt("errorCode", errCode);
			bundle.putByteArray("postData", postData);
			Message m2 = Message.obtain(null, 8, 0, 0);
			m2.setData(bundle);
			msger.send(m2);
			Log.showTestInfo("ProcessorUtil", "POST FAILED 400");
			return;
		}

		if ("PSTASUCC".equals(s)) {
			Log.showTestInfo("ProcessorUtil", "PSTA SUCCEED 210");
			return;
		}

		if ("PSTAFAILD".equals(s)) {
			Log.showTestInfo("ProcessorUtil", "PSTA FAILED 410");
			return;
		}

		if ("MSG_UP_FULL".equals(s)) {
			Log.showTestInfo("ProcessorUtil", "MSG UP FULL 500");
			return;
		}

		if ("NO_NETWORK".equals(s)) {
			Log.showTestInfo("ProcessorUtil", "NO NETWORK 100");
			return;
		}

		if ("NETWORK_INVAILIDATE".equals(s)) {
			Log.showTestInfo("ProcessorUtil", "NETWORK CONN UNAVAILABLE 110");
			return;
		}
	}

	/**
	 * Message code 25. Nothing is stored when the app is not bound, so the code is dropped.
	 */
	public static void sendErrorCode(String appId, int errorCode) throws RemoteException {
		Messenger msger = (Messenger) AoeService.sessionMap.get(appId);
		if (null == msger) {
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putString("appid", appId);
		bundle.putInt("errorCode", errorCode);
		Message m2 = Message.obtain(null, 25, 0, 0);
		m2.setData(bundle);
		msger.send(m2);
	}

	/**
	 * A LID: the MD5 of the seed as hex; null without a seed.
	 */
	public static String generateLid(String seed) {
		return seed == null ? null : digestHex(seed.getBytes(), "MD5");
	}

	/**
	 * How long a stage sleeps after its retries are used up: five minutes.
	 */
	public static long getWakeInterval(Context context) {
		// Equals 300,000 ms. The context plays no part in the value.
		return DateUtils.MINUTE_IN_MILLIS * 5;
	}

	/**
	 * 64 hex characters, computed over the string's bytes in the platform's default charset.
	 */
	public static String hashSha256(String input) {
		return digestHex(input.getBytes(), "SHA-256");
	}

	/**
	 * The raw 16-byte digest, or null when MD5 is unavailable.
	 */
	public static byte[] md5(byte[] input) {
		MessageDigest md;
		byte[] digested = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(input);
			digested = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digested;

	}

	/**
	 * Each character gives 5 bits: a to z and A to Z give 0 to 25, and 2 to 7 give 26 to 31. Any
	 * other character, including '=' padding, throws. "ME" gives 12 then 4, so store is 388; 388
	 * >>> 2 is 97, one byte 'a'.
	 */
	public static byte[] base32Decode(String str) throws UnsupportedEncodingException {
		int size = str.length();
		// Five bits per character rounded down, which is exactly the number of whole bytes the
		// loop emits.
		byte[] bytes = new byte[size * 5 / 8];

		int bits = 0;
		int store = 0;
		int offset = 0;

		for (int i = 0; i != size; ++i) {
			char ch = str.charAt(i);

			store <<= 5;

			if ('a' <= ch && 'z' >= ch) {
				store |= ch - 'a';
			} else if ('2' <= ch && '7' >= ch) {
				store |= ch - '2' + 26;
			} else if ('A' <= ch && 'Z' >= ch) {
				store |= ch - 'A';
			} else {
				throw new UnsupportedEncodingException();
			}

			bits += 5;

			if (bits >= 8) {
				bits -= 8;
				// Only the 8 bits just above the pending ones are taken, so older bits shifted out
				// of the int do not matter.
				bytes[offset++] = (byte) (store >>> bits);
			}
		}

		// Leftover bits must all be zero. In the "ME" example 388 & 3 is 0, so it passes.
		if ((store & ((1 << bits) - 1)) != 0) {
			throw new UnsupportedEncodingException();
		}

		return bytes;
	}

	/**
	 * Null or empty algorithm names mean MD5. Each byte becomes two lowercase hex digits, so 0x0A
	 * gives "0a". An unknown algorithm gives null.
	 */
	public static String digestHex(byte[] data, String hashFunc) {
		MessageDigest md;
		String ret = "";
		try {
			if (hashFunc == null || hashFunc.equals(""))
				hashFunc = "MD5";
			md = MessageDigest.getInstance(hashFunc);
			md.update(data);
			byte[] bs = md.digest();
			String temp_str;
			for (int i = 0; i < bs.length; i++) {
				temp_str = Integer.toHexString(bs[i] & 0xFF);
				if (temp_str.length() == 1) {
					ret = ret + "0";
				}
				ret = ret + temp_str;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Returns 0 when no version row exists for the appid, -1 when the package lookup throws, and
	 * otherwise the package's icon resource id.
	 */
	public static int getAppIcon(Context context, String appId) {
		int icon = 0;
		AoeVersion appv = AoeVersionDao.getInstance(context).getByAppId(appId);
		if (appv != null) {
			PackageManager pm = context.getPackageManager();
			String pkg = appv.getPkgName();
			try {
				// GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled while their
				// data was kept.
				ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
				icon = applicationInfo.icon;
			} catch (Exception e) {
				e.printStackTrace();
				icon = -1;
			}
		}

		return icon;
	}

	/**
	 * False for a null, empty or shorter-than-15 id, for ids outside the three prefixes, for one
	 * manufacturer name and for devices whose name starts with "hwp6". Otherwise it is true unless
	 * the stored send-failure flag is 1.
	 */
	public static boolean isSimValid(String imsi, Context context) {
		boolean isSimValid;
		if ((imsi != null) && (imsi.length() != 0)) {
			if (imsi.length() >= 15) {
				if (!imsi.startsWith("46000") && !imsi.startsWith("46002") && !imsi.startsWith("46007")) {
					// subscriber ids of other operators are not accepted
					isSimValid = false;
				} else if ("Xiaomi".equals(Build.MANUFACTURER)) {
					isSimValid = false;
				} else {
					if (Build.DEVICE.startsWith("hwp6")) {
						Log.showTestInfo("SimUtil", "Device:hwp6");
						return false;
					}
					int msgFailed = AoiPushSetting.readSendMessageFailed(context);

					isSimValid = msgFailed != 1;
				}
			} else {
				isSimValid = false;
			}
		} else {
			isSimValid = false;
		}
		return isSimValid;
	}

	/**
	 * Returns "" when the telephony service or the subscriber id is missing.
	 */
	public static String getSubscriberId(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String subid = "";
		if (manager != null) {
			if (manager.getSubscriberId() != null) {
				subid = manager.getSubscriberId();
				if (subid == null) {
					subid = "";
				}
			} else {
				subid = "";
			}
		}
		return subid;
	}

	/**
	 * Reads this app's own appid meta-data and keeps the part inside the parentheses. It returns
	 * null when the meta-data or key is missing, since the thrown exception is caught.
	 */
	public static String getAoeAppId(Context context) {
		String aoeAppId = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			aoeAppId = appInfo.metaData.getString("appid_with_aoe");
			aoeAppId = aoeAppId.substring(aoeAppId.indexOf("(") + 1, aoeAppId.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aoeAppId;
	}

	/**
	 * Raw meta-data value of this app, or null when absent. The two callback getters below work
	 * the same way.
	 */
	public static String getAoeNetworkState(Context context) {
		String networkState = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			networkState = appInfo.metaData.getString("aoe_network_state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkState;
	}

	public static String getAoiCallback(Context context) {
		String aoiCallback = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			aoiCallback = appInfo.metaData.getString("aoicallback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aoiCallback;
	}

	public static String getAoiSecondCallback(Context context) {
		String aoiSecCallback = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			aoiSecCallback = appInfo.metaData.getString("aoi_second_callback");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return aoiSecCallback;
	}

	/**
	 * 判断 AoiService是否正在运行中
	 * 
	 * @param ctx
	 */
	public static boolean isServiceRunning(Context ctx) {
		// Compares process names exactly against the service process name.
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> aoiProcessList = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo ai : aoiProcessList) {
			if (ai.processName.equals("com.cmcc.aoe.AOEService")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动 AoiService
	 * 
	 */
	public static void startService(Context ctx, String packageName, String serviceName) {
		// An explicit component, so only that package's service can receive the intent.
		Intent intent = new Intent();
		intent.setClassName(packageName, serviceName);
		Log.w("Util", "startService packageName=" + packageName + " serviceName=" + serviceName);
		ctx.startService(intent);
	}

	/**
	 * Epoch milliseconds of the APK file, or 0 when the file cannot be read.
	 */
	public static long getLastModified(ApplicationInfo applicationInfo) {
		String sourceDir = applicationInfo.sourceDir;
		return new File(sourceDir).lastModified();
	}

	/**
	 * Returns the primary appid of the first registered package whose second appid, taken from
	 * inside the parentheses, equals appId. It returns null when nothing matches or that package
	 * has no primary appid.
	 */
	public static String findAppIdBySecondId(String appId, Context context) {

		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent("com.cmcc.aoe.AOEService.Register");

		List<ResolveInfo> infos = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);

		for (int i = 0; i < infos.size(); i++) {
			Bundle b = infos.get(i).serviceInfo.applicationInfo.metaData;
			if (b == null)
				continue;
			String second_app_id = b.getString("appid_with_aoe_second");

			if (second_app_id != null && appId.equals(second_app_id.substring(second_app_id.indexOf("(") + 1, second_app_id.length() - 1))) {
				String appid = b.getString("appid_with_aoe");
				if (appid != null)
					appid = appid.substring(appid.indexOf("(") + 1, appid.length() - 1);

				return appid;
			}
		}

		return null;
	}

	/**
	 * Joins the second appids, taken from inside their parentheses, with a trailing comma, such as
	 * "111,222,". It returns "" when none exist.
	 */
	public static String getSecondAppIds(Context context) {

		PackageManager pm = context.getPackageManager();

		Intent intent = new Intent("com.cmcc.aoe.AOEService.Register");

		List<ResolveInfo> infos = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);

		String back = "";
		for (int i = 0; i < infos.size(); i++) {
			Bundle b = infos.get(i).serviceInfo.applicationInfo.metaData;
			if (b == null)
				continue;
			String second_app_id = b.getString("appid_with_aoe_second");
			String appid = b.getString("appid_with_aoe");

			// The raw meta-data strings are compared before the parentheses are stripped, so only
			// an exact duplicate of the primary value is skipped.
			if (second_app_id != null && !second_app_id.equals(appid))
				back += second_app_id.substring(second_app_id.indexOf("(") + 1, second_app_id.length() - 1) + ",";
		}

		return back;
	}
}
