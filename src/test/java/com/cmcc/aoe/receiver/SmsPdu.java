package com.cmcc.aoe.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * A GSM SMS-DELIVER PDU carrying 8-bit data for a port, as the radio hands it to Android; and the
 * manifest's data filters of the two SMS receivers, which Robolectric leaves out (it keeps actions only).
 */
final class SmsPdu {
	static Intent dataSms(int port, byte[] data) {
		// The data follow this header unchanged. The port goes in as two bytes, high byte first.
		byte[] head = { 0x00, 0x44, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x04,
				0x52, 0x10, 0x31, 0x21, 0x43, 0x65, 0x00, (byte) (7 + data.length),
				0x06, 0x05, 0x04, (byte) (port >> 8), (byte) port, 0x00, 0x00 };
		byte[] pdu = new byte[head.length + data.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(data, 0, pdu, head.length, data.length);
		Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED",
				Uri.parse("sms://localhost:" + port));
		intent.putExtra("pdus", new Object[] { pdu });
		// Names the PDU as the 3GPP (GSM) format.
		intent.putExtra("format", "3gpp");
		return intent;
	}

	static void registerAsManifest(Context context) {
		IntentFilter wakeup = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		wakeup.addDataScheme("sms");
		// Only port 16860, with priority 1000 so it runs ahead of the data receiver.
		wakeup.addDataAuthority("*", "16860");
		wakeup.setPriority(1000);
		context.registerReceiver(new SMSWakeupReceiver(), wakeup);
		IntentFilter data = new IntentFilter("android.intent.action.DATA_SMS_RECEIVED");
		data.addDataScheme("sms");
		// A null port matches any port, so the data receiver also sees wakeup SMS.
		data.addDataAuthority("*", null);
		context.registerReceiver(new SMSDataReceiver(), data);
	}
}
