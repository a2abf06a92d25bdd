package unnamed;

import android.content.Context;

import com.cmcc.aoe.ds.AoiPushSetting;
import com.synolor.gegw.aoi.protocol.PASS;
import com.synolor.gegw.aoi.protocol.factory.BaseFactory;

/**
 * TLS connection to the gateway's SSL port that asks for this device's passkey; the answer is
 * handled by PasskeyMessageProcessor.
 */
public final class PasskeyRegister extends AoiConnectionBase {
	private TimeoutChecker passkeyTimeoutChecker;

	public PasskeyRegister(ClientConfig aoeCallback, Context context) {
		super(aoeCallback, context);
		this.messageHandler = new PasskeyMessageProcessor(this);
	}

	public final boolean requestPasskey(String host, int port) {
		return startConnect(host, port, true);
	}

	@Override
	protected final void prepareConnect() {
		WatchDog.register(Thread.currentThread(), ThreadType.EAoiGwPasskeyGetter);
	}

	/**
	 * Sends PASS with the stored LID. The "passkeyreg" task stays stored until the answer removes
	 * it; otherwise its TimeoutChecker raises AOI_PASSKEY_GET_TIMEOUT.
	 */
	@Override
	protected final void register() {
		Packet packet = new Packet();
		packet.setType("passkeyreg");
		packet.setTimeStamp(AoeUtil.currentTimeStamp());
		// Deleting first keeps at most one "passkeyreg" row, so the answer's removal by type
		// clears it.
		RegStore.getInstance(this.context).deleteByType("passkeyreg");
		RegStore.getInstance(this.context).insert(packet);
		PASS pass = new PASS("LID=" + AoiPushSetting.readLid(this.context), BaseFactory.getM_SEQ());
		try {
			// A failed send is only printed; the checker below still starts, so it ends as a
			// timeout.
			send(pass, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Interrupts the checker of an earlier request so that only one waits per connection.
		if (this.passkeyTimeoutChecker != null) {
			this.passkeyTimeoutChecker.interrupt();
		}
		this.passkeyTimeoutChecker = new TimeoutChecker(this.context);
		this.passkeyTimeoutChecker.setTask(packet);
		this.passkeyTimeoutChecker.start();
	}

	@Override
	protected final void onDisconnected() {
	}
}
