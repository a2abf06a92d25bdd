package com.cmcc.aoe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.aoe.sdk.AoiCallback;
import com.cmcc.aoe.sdk.AoiSDK;

import unnamed.AoeUtil;

/**
 * Started by an app's RebindReceiver when the push service keeps messages for it: binds the app's
 * AoiSDK again with the app id and the callback class named in its manifest.
 */
public class BindAoeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The class name comes from the manifest. Any failure to load, cast or create it is
            // only logged, and no bind happens.
            AoiCallback callback = (AoiCallback) Class.forName(AoeUtil.getAoiCallback(this)).newInstance();
            callback.setContext(this);
            new AoiSDK().init(this, AoeUtil.getAoeAppId(this), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The system does not restart this service if it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
