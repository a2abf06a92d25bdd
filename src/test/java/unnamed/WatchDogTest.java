package unnamed;

import static org.junit.Assert.assertEquals;

import com.synolor.gegw.aoi.protocol.AoiMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchDogTest {
	@Test
	public void aConnectionThreadThatDiesIsAnIoDisconnectAndTheStageIsRetried() throws Exception {
		PushHarness harness = new PushHarness().start();
		try {
			harness.register("300008000001");
			int regs = harness.gateway.received(AoiMethod.REG).size();
			Thread reader = new Thread(() -> {
				WatchDog.register(Thread.currentThread(), ThreadType.EAoiGwConnection);
				throw new IllegalStateException("reader died");
			});
			reader.start();
			// join makes sure the thread has died before the waits begin.
			reader.join();
			PushHarness.await(() -> AoeManager.stateManager.getState().getSocketError() == SocketError.AOE_SOCK_IO_EXCEPTION);
			PushHarness.await(() -> harness.gateway.received(AoiMethod.REG).size() > regs
					&& AoeManager.stateManager.getState().getEvent() == AoeEvent.AOI_GW_DATA_CONNECTION_OPEN);
			assertEquals(regs + 1, harness.gateway.received(AoiMethod.REG).size());
			assertEquals(AoeEvent.AOI_GW_DATA_CONNECTION_OPEN, AoeManager.stateManager.getState().getEvent());
		} finally {
			harness.stop();
		}
	}
}
