/*
 * Sends data SMS built by the PDU helper through the SMS data receiver and checks the
 * notification, the cached report records and what a tap opens. A message for this app id with
 * enough fields posts a notification and caches a 07 record with the message id. Sending its
 * content intent opens the URL field and adds an 08 record. Messages for another app id, or with
 * fewer than five fields, leave both the notifications and the cache empty.
 */
package com.cmcc.aoe.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.FileCache;

@RunWith(RobolectricTestRunner.class)
public class SMSDataReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@org.junit.Before
	public void registerAsManifest() {
		SmsPdu.registerAsManifest(app);
	}

	private NotificationManager sms(String text) {
		// Sent as an ordered broadcast, as the platform delivers SMS, and the main looper is then
		// idled so the receiver has run before the notification manager is read.
		app.sendOrderedBroadcast(SmsPdu.dataSms(16000, text.getBytes()), null);
		shadowOf(Looper.getMainLooper()).idle();
		return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
	}

	@Test
	public void smsForThisAppNotifiesAndItsTapOpensTheUrl() throws Exception {
		NotificationManager nm = sms("300008000001|m1|Title|Text|3|http://example.org/x");
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Title", shadowOf(n).getContentTitle().toString());
		assertTrue(FileCache.readLog().matches("300008000001,,07\\|\\d{14}\\|m1"));

		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://example.org/x", opened.getDataString());
		assertTrue(FileCache.readLog().matches("300008000001,,07\\|\\d{14}\\|m1,08\\|\\d{14}\\|m1"));
	}

	@Test
	public void smsForAnotherAppOrWithFewerThanFiveFieldsDoesNothing() {
		sms("300008000002|m1|Title|Text|1");
		NotificationManager nm = sms("300008000001|m1|Title|Text");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals("", FileCache.readLog());
	}

	@Test
	public void anSmsInTwoPartsIsReadWholeAndItsTapOpensThisAppWithAfternoonHours() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The current UTC hour, from milliseconds since the epoch: 3,600,000 ms per hour, modulo
		// 24.
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		// Picks a zone whose local hour is 15. With UTC hour 10, (15 - 10 + 33) % 24 - 9 = 5, so
		// GMT+05 gives 15; with UTC hour 0 the offset is -9, giving 15 on the day before. The
		// offset always stays between -9 and +14.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - utcHour + 33) % 24 - 9)));
		try {
			Intent sms = SmsPdu.dataSms(16000, "300008000001|m2|Ti".getBytes());
			Object[] second = (Object[]) SmsPdu.dataSms(16000, "tle|Text|1".getBytes()).getSerializableExtra("pdus");
			// Puts the first part's PDU and the second part's PDU into one intent, so the receiver
			// has to join both to read the whole message.
			sms.putExtra("pdus", new Object[] { ((Object[]) sms.getSerializableExtra("pdus"))[0], second[0] });
			app.sendOrderedBroadcast(sms, null);
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
					.getAllNotifications().get(0);
			assertEquals("Title", shadowOf(n).getContentTitle().toString());
			String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
			assertTrue(FileCache.readLog(), FileCache.readLog().matches(".*07\\|" + hour + "\\d{4}\\|m2"));

			n.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("com.bririnix.runmm.PayActivity",
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
