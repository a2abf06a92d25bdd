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

  public AoiServiceConnection(AoiSDK paramAoiSDK)
  {
    this.sdk = paramAoiSDK;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    AoiSDK.setServiceMessenger(this.sdk, new Messenger(paramIBinder));
    try
    {
      Message localMessage2 = Message.obtain(null, 1, 0, 0);
      Bundle localBundle1 = new Bundle();
      localBundle1.putString("appid", AoiSDK.getAppId(this.sdk));
      localMessage2.replyTo = AoiSDK.getReplyMessenger(this.sdk);
      localMessage2.setData(localBundle1);
      AoiSDK.getServiceMessenger(this.sdk).send(localMessage2);
      Bundle localBundle2 = new Bundle();
      localBundle2.putString("appid", AoiSDK.getAppId(this.sdk));
      localBundle2.putString("package", AoiSDK.getContext(this.sdk).getPackageName());
      Message localMessage1 = Message.obtain(null, 30, 0, 0);
      localMessage1.replyTo = AoiSDK.getReplyMessenger(this.sdk);
      localMessage1.setData(localBundle2);
      AoiSDK.getServiceMessenger(this.sdk).send(localMessage1);
    }
    catch (RemoteException localRemoteException)
    {
      localRemoteException.printStackTrace();
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    AoiSDK.setServiceMessenger(this.sdk, null);
  }
}
