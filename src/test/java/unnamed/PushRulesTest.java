package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;

import com.cmcc.aoe.sdk.AoiSDK;

import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.ClientNumberType;
import com.synolor.gegw.aoi.protocol.NOTI;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push rules that can break on their own. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pushPropertyMissingARequiredKeyShowsNoNotification() throws Exception {
		// This property has no "logo" key, while every property that does produce a notification
		// elsewhere carries one.
		NotiTypes.showNotification(context, 0, PushHarness.base32("{\"title\":\"T\",\"text\":\"no logo\","
				+ "\"isRing\":false,\"isVibrate\":false}"), "1", null, "300008000001");

		assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}

	@Test
	public void notiWithoutDstAppidIsAnsweredWith191() {
		NOTI noti = new NOTI();
		noti.setMSEQ(3);
		noti.setMsgId("3");
		noti.setDst(new ClientNumber(ClientNumberType.LID, "lid"));
		noti.setContent("lost".getBytes());

		// The NOTI has a LID destination but no dstAppid. The answer must carry status _191 and
		// echo the request's MSEQ of 3.
		RSP rsp = (RSP) new LongIpPushMessageProcessor(new GatewayConnection(new ClientConfig(), context)).process(noti);

		assertEquals(StatusCode._191, rsp.getStatusCode());
		assertEquals(3, rsp.getMSEQ());
	}

	@Test
	public void queueTakesAtMostTwentyMessages() {
		PendingMessageQueue queue = new PendingMessageQueue();
		for (int i = 0; i < 20; i++) {
			assertFalse(queue.isFull());
			// isFull is false before each of the first 20 offers, and each of those offers returns
			// true.
			assertTrue(queue.offer(new QueuedMessage()));
		}

		assertTrue(queue.isFull());
		// The 21st offer is refused, and the size stays at 20.
		assertFalse(queue.offer(new QueuedMessage()));
		assertEquals(20, queue.size());
	}

	@Test
	public void keptMessagesAreClearedWhenTheTableHolds3000Rows() {
		AoiDataMsgDao dao = AoiDataMsgDao.getInstance(context);
		SQLiteDatabase db = AoeDbHelper.getInstance(context).getWritableDatabase();
		// The first 2999 rows go in within one transaction, so the single insert after it brings
		// the table to exactly 3000 rows.
		db.beginTransaction();
		for (int i = 0; i < 2999; i++) {
			dao.insertMsg(msg("300008000001"));
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		dao.insertMsg(msg("300008000001"));
		assertEquals(3000, dao.getByAppId("300008000001").size());
		// With 3000 rows in the table, inserting a row for another app id clears the first app's
		// rows and keeps only the new one, so the counts go from 3000 to 0 and 1.
		dao.insertMsg(msg("300008000002"));
		assertEquals(0, dao.getByAppId("300008000001").size());
		assertEquals(1, dao.getByAppId("300008000002").size());
	}

	private static AoiDataMsg msg(String appId) {
		AoiDataMsg msg = new AoiDataMsg();
		msg.setAppid(appId);
		msg.setType("notiResp");
		msg.setCont("body".getBytes());
		return msg;
	}

	@Test
	public void initAndNotifyDataOfAnotherTaskIdReachTheSecondCallback() {
		// Puts PushHarness.Callback's class name under the "aoi_second_callback" meta-data key.
		// getTaskCallback then returns a Callback of that class, which the cast below relies on.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString("aoi_second_callback", PushHarness.Callback.class.getName());
		AoiSDK sdk = new AoiSDK();
		sdk.init(context, "300008000001", new PushHarness.Callback());
		SdkMessageHandler handler = new SdkMessageHandler(sdk, (byte) 0);

		// A what of 2 with errorCode 200 becomes "init 0 AB12", and with errorCode 500 becomes
		// result -1 with a null token. A what of 5 with the silent push type becomes "notify 0
		// hello". Every message carries taskId "task-7", and the entries are read from the task
		// callback, not from the callback passed to init.
		handler.handleMessage(message(2, 200, "token", "AB12"));
		handler.handleMessage(message(2, 500, "token", null));
		Message noti = message(5, 200, "notifyData", "hello");
		noti.getData().putInt("PushType", NotiTypes.PUSH_TYPE_SILENT);
		handler.handleMessage(noti);

		assertEquals("[init 0 AB12, init -1 null, notify 0 hello]",
				((PushHarness.Callback) AoiSDK.getTaskCallback(sdk)).calls.toString());
	}

	/**
	 * Each message's data bundle holds errorCode, one string under the given key and the fixed
	 * taskId.
	 */
	private static Message message(int what, int errorCode, String key, String value) {
		Message message = Message.obtain(null, what);
		message.getData().putInt("errorCode", errorCode);
		message.getData().putString(key, value);
		message.getData().putString("taskId", "task-7");
		return message;
	}

	@Test
	public void socketStateHistoryKeepsEachState() {
		AoeStateManager manager = new AoeStateManager();
		manager.setSockState(SocketState.AOE_SOCK_CONNETING);
		manager.setSockState(SocketState.AOE_SOCK_CONNECTED);

		// stateHistory keeps one entry per setSockState call, in call order.
		assertEquals(SocketState.AOE_SOCK_CONNETING, ((AoeState) manager.stateHistory.get(0)).getSocketState());
		assertEquals(SocketState.AOE_SOCK_CONNECTED, ((AoeState) manager.stateHistory.get(1)).getSocketState());
	}
}
