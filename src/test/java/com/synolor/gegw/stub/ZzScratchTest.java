package com.synolor.gegw.stub;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.RSP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PushHarness;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchTest {
	@Test
	public void noti() throws Exception {
		final PushHarness h = new PushHarness().start();
		final PushHarness.Callback cb = h.register("300008000001");
		System.out.println("CALLS " + cb.calls);
		String id = h.gateway.pushNoti("300008000001", "hello noti".getBytes(), 0, null);
		PushHarness.await(() -> cb.calls.size() > 1 || !h.gateway.received(AoiMethod.RSP).isEmpty() && cb.calls.size() > 1);
		System.out.println("CALLS " + cb.calls + " RSPs " + h.gateway.received(AoiMethod.RSP).size());
		for (Object m : h.gateway.received(AoiMethod.RSP)) System.out.println("RSP " + ((RSP) m).getFromMethod() + " " + ((RSP) m).getMSEQ());
		System.out.println("REGS " + h.gateway.received(AoiMethod.REG).size() + " ACT " + h.gateway.received(AoiMethod.ACT).size() + " POST " + h.gateway.received(AoiMethod.POST).size() + " LOG " + h.gateway.received(AoiMethod.LOG).size());
		h.stop();
	}
}
