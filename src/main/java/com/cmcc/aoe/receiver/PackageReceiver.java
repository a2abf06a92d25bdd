/*
 * Keeps the shared table of installed AOE versions in step with app installs and removals, and
 * decides which installed package runs the service. The first entry of
 * AoeVersionDao.getAllVersions() is treated as the package whose service is active. When an
 * install or removal changes who is first and this app is involved, it starts the right service
 * and broadcasts ServiceRestartDone. When this app is first, it tells its own service about other
 * apps being added or uninstalled through a flag extra.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.util.Log;

import java.util.List;

import unnamed.AccountInfo;
import unnamed.AoeUtil;
import unnamed.AoeVersion;
import unnamed.AoeVersionDao;

public class PackageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String tag = "PackageReceiver";
		
		String action = intent.getAction();
		Log.d(tag, "PackageReceiver onReceive" + action);
		
		AoeVersionDao versionDao = null;
		
		if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// The data string has the form "package:<name>", so dropping the prefix leaves the
			// package name; removed packages unknown to the version table are ignored.
			String packageName = intent.getDataString().substring("package:".length());
			versionDao = AoeVersionDao.getInstance(context);
			AoeVersion version = versionDao.getByPkgName(packageName);
			Log.d(tag, "onPackageRemove remove app name is:" + packageName);
			if (version != null){
				Log.d(tag, "onPackageRemove get version from version db"
						+ version.toString());
				
				// An empty table is rebuilt with refreshServices before reading the order again;
				// list.get(0) below relies on the rebuild yielding at least one entry.
				List<AoeVersion> list = versionDao.getAllVersions();
				if (list.size() == 0){
					AoeUtil.refreshServices(context);
					list = versionDao.getAllVersions();
				}
				// The removed package was first in the order: if this app is second it takes over
				// by starting its own service and announcing itself in ServiceRestartDone.
				if (list.get(0).getPkgName().equals(packageName)){
					// 如果删除的是主程序
					AoeVersion nextVersion = null;
					if (list.size() > 1)
						nextVersion = list.get(1);
					
					if (nextVersion != null && context.getPackageName().equals(nextVersion.getPkgName())){
						AoeUtil.startService(context, nextVersion.getPkgName(), nextVersion.getServiceName());
						sendRestartDone(context, nextVersion);
					}
				}else if (context.getPackageName().equals(list.get(0).getPkgName())) {
					AccountInfo account = AoeUtil.getInstance(context)
							.findByPackageName(packageName);

					if (account != null && account.getAppId() != null && !account.getAppId().equals("")) {
						sendFlagToService(context, "uninstallApp", list.get(0),
								version);
						Log.i(tag, "Send uninstall info to server");
					}
				}
				// Cleanup runs for every known removed package whichever branch ran, and only
				// after the list was read, so the order above still included it.
				AoeUtil.getInstance(context).deleteByPackageName(packageName);
				AoeVersionDao.getInstance(context).deleteByPkgName(packageName);
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			String packageName = intent.getDataString().substring("package:".length());
			Log.i(tag, "onPackageAdd package name is: " + packageName);
			Log.i(tag, "package receiver package name is: "
					+ context.getPackageName());
			// A null result means the added package carries no AOE service info, so this app only
			// retries binding, falling back to the package-connect broadcast.
			AoeVersion version = AoeUtil.buildServiceInfo(context, packageName);
			
			if (version == null){
				if (! AoeUtil.tryBind(context))
					context.sendBroadcast(new Intent("com.synolor.aoe.package.connect"));
			}else {
				// An empty table is filled by refreshServices; otherwise the version and an
				// account record are stored only when no version with the same appid exists, so a
				// reinstall adds no duplicate rows.
				if (AoeVersionDao.getInstance(context).getAllVersions().size() == 0){
					AoeUtil.refreshServices(context);
				}else if (AoeVersionDao.getInstance(context).getByAppId(version.getAppid()) == null){
					AoeVersionDao.getInstance(context).insertVersion(version);
					
					AccountInfo account = new AccountInfo(version.getAppid(), version.getPkgName());
					AoeUtil.getInstance(context).insertApp(account);
				}
				
				List<AoeVersion> list = AoeVersionDao.getInstance(context).getAllVersions();
				// If the new package now sorts first and this app was the active one in second
				// place, this app unbinds, stops its own service, then starts the new package's
				// service and announces it.
				if (list.get(0).getPkgName().equals(packageName)){
					if (list.size() > 1){
						AoeVersion firstVersion = list.get(0);
						AoeVersion nextVersion = list.get(1);
						
						Log.d(tag, "firstVersion:" + firstVersion.toString());
						Log.d(tag, "nextVersion:" + nextVersion.toString());
						
						if (nextVersion.getPkgName().equals(context.getPackageName())){
							context.sendBroadcast(new Intent("com.cmcc.aoe.service.ServiceUnbind"));
							String pkg = nextVersion.getPkgName();
							String sname = nextVersion.getServiceName();
							Intent stopIntent = new Intent();
							stopIntent.setClassName(pkg, sname);
							context.stopService(stopIntent);
							Log.showTestInfo("Util", "Stop Service packageName:" + pkg + " serviceName:" + sname);
							
							AoeUtil.startService(context, list.get(0).getPkgName(), list.get(0).getServiceName());
							sendRestartDone(context, firstVersion);
							Log.i(tag, "Next version is:" + nextVersion.getAppid() + " send rebind");
						}
					}
				}else if (context.getPackageName().equals(list.get(0).getPkgName())) {
					AoeVersion newVersion = AoeVersionDao.getInstance(context)
							.getByPkgName(packageName);
					
					if (newVersion != null)
						sendFlagToService(context, "packageAdd", list.get(0),
								newVersion);
				}
			}
		}
	}
	
	/**
	 * Announces which version now runs the service, passing the AoeVersion as the
	 * rebind_aoe_version extra.
	 */
	private static void sendRestartDone(Context context, AoeVersion version){
		Intent intent = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
		intent.putExtra("rebind_aoe_version", version);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Starts the service named by serviceVersion through an explicit class name, passing the other
	 * app's appId, package name and the flag such as uninstallApp or packageAdd.
	 */
	private static void sendFlagToService(Context context, String flagType, AoeVersion serviceVersion, AoeVersion appVersion){
		Intent intent = new Intent();
		intent.setClassName(serviceVersion.getPkgName(), serviceVersion.getServiceName());
		intent.putExtra("appId", appVersion.getAppid());
		intent.putExtra("packageName", appVersion.getPkgName());
		intent.putExtra("flag", flagType);
		context.startService(intent);
	}
}
