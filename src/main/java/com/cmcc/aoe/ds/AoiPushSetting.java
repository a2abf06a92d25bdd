/*
 * Reads and writes the push client's settings in two stores: the app-private SharedPreferences
 * file named by AOE_SETTING_FILE_KEY, and the device-wide Settings.System table, which other apps
 * can read too. Each setting has a read/update pair on one key; absent ints read as 0 and absent
 * strings as null. Gateway address, ports, IMSI, DNS and version keys live in Settings.System,
 * while device token, passkey, processor name and heartbeat live in preferences. delete and
 * delAOIGwInfo reset groups of these keys, and delete also clears stored apps and data messages.
 */
package com.cmcc.aoe.ds;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import unnamed.AoeUtil;
import unnamed.AoeVersion;
import unnamed.AoiDataMsgDao;
import unnamed.GatewayInfo;

/**
 * Every method except the passkey pair is static synchronized, so those calls serialize on the
 * class lock; the passkey methods don't take it.
 */
public class AoiPushSetting {
	public final static String AOE_SETTING_FILE_KEY = "aoe_setting";

	public static synchronized void updateAoiInit(int value, Context context) {
		// commit writes the change synchronously before returning; its boolean result is not
		// checked.
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("AOI_INIT", value);
		editor.commit();
	}

	public static synchronized int readAoiInit(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return sp.getInt("AOI_INIT", 0);
	}

	public static synchronized void updateLaunchApp(int value, Context context) {
		Settings.System.putInt(context.getContentResolver(), "aoi_launch_app", value);
	}

	public static synchronized int readLaunchApp(Context context) {
		return Settings.System.getInt(context.getContentResolver(), "aoi_launch_app", 0);
	}

	public static synchronized void updateCMCCIsSleep(int value, Context context) {
		Settings.System.putInt(context.getContentResolver(), "aoi_cmcc_is_sleep", value);
	}

	public static synchronized int readCMCCIsSleep(Context context) {
		return Settings.System.getInt(context.getContentResolver(), "aoi_cmcc_is_sleep", 0);
	}

	public static synchronized void updateSMSSendTime(int value, Context context) {
		Settings.System.putInt(context.getContentResolver(), "aoi_sms_send_time", value);
	}

	public static synchronized int readSMSSendTime(Context context) {
		// Returns 0 when the key is unset or holds a non-integer, which includes the null that
		// delete writes here.
		return Settings.System.getInt(context.getContentResolver(), "aoi_sms_send_time", 0);
	}

	public static synchronized void updateSMSSendTimeTotal(int value, Context context) {
		Settings.System.putInt(context.getContentResolver(), "aoi_sms_send_time_total", value);
	}
	
	public static synchronized void updateBootComplete(int value, Context context){
		Settings.System.putInt(context.getContentResolver(), "device_is_bootComplete", value);
	}
	public static synchronized int readBootComplete(Context context){
		return Settings.System.getInt(context.getContentResolver(), "device_is_bootComplete", 0);
	}
	
	public static synchronized int readSMSSendTimeTotal(Context context) {
		return Settings.System.getInt(context.getContentResolver(), "aoi_sms_send_time_total", 0);
	}

	public static synchronized void updateDnsIp(String ip, Context context) {
		Settings.System.putString(context.getContentResolver(), "aoi_dns_ip", ip);
	}

	public static synchronized String readDnsIp(Context context) {
		return Settings.System.getString(context.getContentResolver(), "aoi_dns_ip");
	}

	public static synchronized void updateDnsPort(String port, Context context) {
		Settings.System.putString(context.getContentResolver(), "aoi_dns_port", port);
	}

	public static synchronized String readDnsPort(Context context) {
		return Settings.System.getString(context.getContentResolver(), "aoi_dns_port");
	}

	public static synchronized void updateDnsSMS(String number, Context context) {
		Settings.System.putString(context.getContentResolver(), "aoi_message_number", number);
	}

	public static synchronized String readDnsSMS(Context context) {
		return Settings.System.getString(context.getContentResolver(), "aoi_message_number");
	}

	public static synchronized GatewayInfo readAoiGwInfo(Context context) {
		ContentResolver cr = context.getContentResolver();
		String address = Settings.System.getString(cr, "AoiAddress");
		String port = Settings.System.getString(cr, "AoiPort");
		String sslPort = Settings.System.getString(cr, "AoiSslPort");
		// Shares the Device_Imsi key with readImsi and updateImsi, so each sees the IMSI the other
		// side wrote.
		String imsi = Settings.System.getString(cr, "Device_Imsi");

		// Keys never written or cleared by delete come back as null fields; the returned object
		// itself is never null.
		return new GatewayInfo(address, port, sslPort, imsi);
	}

	public static synchronized void updateAoiGwInfo(GatewayInfo gwInfo, Context context) {
		ContentResolver cr = context.getContentResolver();
		Settings.System.putString(cr, "AoiAddress", gwInfo.ip);
		Settings.System.putString(cr, "AoiPort", gwInfo.port);
		Settings.System.putString(cr, "AoiSslPort", gwInfo.sslPort);
		Settings.System.putString(cr, "Device_Imsi", gwInfo.imsi);
	}

	public static synchronized String readDeviceToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		// Preference key device_token is distinct from the Settings.System key Device_Token used
		// by readLid and updateLid.
		return sp.getString("device_token", null);
	}

	public static synchronized void updateDeviceToken(String deviceToken, Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("device_token", deviceToken);
		editor.commit();
	}

	public static synchronized String readImsi(Context context) {
		return Settings.System.getString(context.getContentResolver(), "Device_Imsi");
	}

	public static synchronized void updateImsi(Context context, String imsi) {
		Settings.System.putString(context.getContentResolver(), "Device_Imsi", imsi);
	}

	public static synchronized String readProcessorClassName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return sp.getString("processor_name", null);
	}

	public static synchronized void updateProcessorClassName(String processorClassName, Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("processor_name", processorClassName);
		editor.commit();
	}

	/**
	 * Returns 0 when no interval has been stored.
	 */
	public static synchronized int readHeartBeatTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return sp.getInt("heartbeat_internal", 0);
	}

	public static synchronized void updateHeartBeatTime(int time, Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("heartbeat_internal", time);
		editor.commit();
	}

	/**
	 * Returns null when unset or after delete has removed it.
	 */
	public static synchronized String readNeedReconnectFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return sp.getString("need_reconnection_flag", null);
	}

	public static synchronized void updateNeedReconnectFlag(String flag, Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("need_reconnection_flag", flag);
		editor.commit();
	}

	public static synchronized String readNoCardImei(Context context) {
		// A null context yields null instead of a lookup.
		return context != null ? Settings.System.getString(context.getContentResolver(), "synolor_imei") : null;
	}

	public static synchronized void updateNoCardImei(String imei, Context context) {
		// A null imei or context is ignored, so this method cannot clear the stored value.
		if (imei != null && context != null) {
			Settings.System.putString(context.getContentResolver(), "synolor_imei", imei);
		}
	}

	public static synchronized String readLid(Context context) {
		// Reads the Settings.System key Device_Token; a null context gives null.
		return context != null ? Settings.System.getString(context.getContentResolver(), "Device_Token")
				: null;
	}

	public static synchronized void updateLid(String lid, Context context) {
		// A null lid or context writes nothing.
		if (lid != null && context != null) {
			Settings.System.putString(context.getContentResolver(), "Device_Token", lid);
		}
	}

	public static synchronized String readAOPVersion(Context context) {
		return Settings.System.getString(context.getContentResolver(), "AOPVersion");
	}

	public static synchronized void updateAOPVersion(String aopVersion, Context context) {
		Settings.System.putString(context.getContentResolver(), "AOPVersion", aopVersion);
	}

	public static String readAoiGwPasskey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return sp.getString("aoi_server_password", null);
	}

	public static void updateAoiGwPasskey(Context context, String passkey) {
		// A null passkey is skipped, so only delete and delAOIGwInfo remove the stored one.
		if (passkey != null) {
			SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
			sp.edit().putString("aoi_server_password", passkey).commit();
		}
	}

	/**
	 * Writes null to the three DNS keys, after which the string reads return null. delete does not
	 * call this, so DNS entries outlive a full reset.
	 */
	public static synchronized void deleteDNS(Context context) {
		Settings.System.putString(context.getContentResolver(), "aoi_dns_ip", null);
		Settings.System.putString(context.getContentResolver(), "aoi_dns_port", null);
		Settings.System.putString(context.getContentResolver(), "aoi_message_number", null);
	}

	/**
	 * Resets the client. The send-failure flag goes to 0, gateway keys, passkey, device token and
	 * reconnect flag are cleared, SMS counters are nulled, sleep is set to 0, and all apps and
	 * stored data messages are deleted. AOI_INIT, launch app, boot complete, DNS, processor name,
	 * heartbeat, IMEI, Device_Token, AOPVersion and highest-version keys are left as they are.
	 */
	public static synchronized void delete(Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Uses its own editor and commits before the removals queued on the editor above are
		// committed.
		updateSendMessageFailed(0, context);

		Settings.System.putString(context.getContentResolver(), "AoiAddress", null);
		Settings.System.putString(context.getContentResolver(), "AoiPort", null);
		Settings.System.putString(context.getContentResolver(), "AoiSslPort", null);
		Settings.System.putString(context.getContentResolver(), "Device_Imsi", null);
		editor.remove("aoi_server_password");
		editor.remove("device_token");
		editor.remove("need_reconnection_flag");
		editor.commit();

		// Writing null makes readSMSSendTime and readSMSSendTimeTotal fall back to 0.
		Settings.System.putString(context.getContentResolver(), "aoi_sms_send_time", null);
		Settings.System.putString(context.getContentResolver(), "aoi_sms_send_time_total", null);
		Settings.System.putInt(context.getContentResolver(), "aoi_cmcc_is_sleep", 0);

		// The store-level deletes run after the key resets, so if they throw, the keys are already
		// cleared.
		AoeUtil util = AoeUtil.getInstance(context);
		util.deleteAllApps();

		AoiDataMsgDao dao = AoiDataMsgDao.getInstance(context);
		dao.deleteAll();
	}

	/**
	 * Clears only the four gateway keys and the passkey, keeping tokens, flags and stored data,
	 * unlike delete.
	 */
	public static synchronized void delAOIGwInfo(Context context) {
		Settings.System.putString(context.getContentResolver(), "AoiAddress", null);
		Settings.System.putString(context.getContentResolver(), "AoiPort", null);
		Settings.System.putString(context.getContentResolver(), "AoiSslPort", null);
		Settings.System.putString(context.getContentResolver(), "Device_Imsi", null);
		context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE).edit()
				.remove("aoi_server_password").commit();
	}
	
	/**
	 * Copies the three fields of the given version into Settings.System; the argument is
	 * dereferenced, so it must not be null.
	 */
	public static synchronized void updateHightestVersionInfo(AoeVersion aoeVersion, Context context){
		Settings.System.putString(context.getContentResolver(), "HIGHTEST_VERSIONS_APPID_KEY", aoeVersion.getAppid());
		Settings.System.putString(context.getContentResolver(), "HIGHTEST_VERSIONS_KEY", aoeVersion.getVersion());
		Settings.System.putString(context.getContentResolver(), "HIGHTEST_PACKAGE_KEY", aoeVersion.getPkgName());
	}
	
	/**
	 * Always returns a new AoeVersion; fields whose keys were never written are null.
	 */
	public static synchronized AoeVersion readHightestVersionInfo(Context context){
		AoeVersion aoeVersion = new AoeVersion();
		aoeVersion.setAppid(Settings.System.getString(context.getContentResolver(), "HIGHTEST_VERSIONS_APPID_KEY"));
		aoeVersion.setVersion(Settings.System.getString(context.getContentResolver(), "HIGHTEST_VERSIONS_KEY"));
		aoeVersion.setPkgName(Settings.System.getString(context.getContentResolver(), "HIGHTEST_PACKAGE_KEY"));
		return aoeVersion;
	}
	
	/**
	 * Returns 0 when unset; delete also sets it back to 0.
	 */
	public static synchronized int readSendMessageFailed(Context context){
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		return sp.getInt("send_message_failed_flag", 0);
	}
	
	public static synchronized void updateSendMessageFailed(int sendMessageFailed, Context context) {
		SharedPreferences sp = context.getSharedPreferences(AOE_SETTING_FILE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("send_message_failed_flag", sendMessageFailed);
		editor.commit();
	}

}
