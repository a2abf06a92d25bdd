/*
 * Links an AoiSDK instance to the bound remote service. On connection it stores a Messenger for
 * the service on the SDK and sends two messages carrying the app id, the second also carrying the
 * package name. Both carry the SDK's reply Messenger so that the service can answer. On
 * disconnection the stored Messenger is cleared.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.sdk.AoiSDK;

/**
 * AOI  SDK服务的通道
 * 
 */
public final class AoiServiceConnection
  implements ServiceConnection
{
  private AoiSDK sdk;

  public AoiServiceConnection(AoiSDK sdk)
  {
    this.sdk = sdk;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    AoiSDK.setServiceMessenger(this.sdk, new Messenger(service));
    try
    {
      Message bindMessage = Message.obtain(null, 1, 0, 0);
      Bundle bindData = new Bundle();
      bindData.putString("appid", AoiSDK.getAppId(this.sdk));
      bindMessage.replyTo = AoiSDK.getReplyMessenger(this.sdk);
      bindMessage.setData(bindData);
      // The second message is sent only if this send does not throw, because both sends share one
      // try block.
      AoiSDK.getServiceMessenger(this.sdk).send(bindMessage);
      Bundle registerData = new Bundle();
      registerData.putString("appid", AoiSDK.getAppId(this.sdk));
      registerData.putString("package", AoiSDK.getContext(this.sdk).getPackageName());
      Message registerMessage = Message.obtain(null, 30, 0, 0);
      registerMessage.replyTo = AoiSDK.getReplyMessenger(this.sdk);
      registerMessage.setData(registerData);
      AoiSDK.getServiceMessenger(this.sdk).send(registerMessage);
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    AoiSDK.setServiceMessenger(this.sdk, null);
  }
}
