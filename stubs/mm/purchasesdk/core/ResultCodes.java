// Stand-in for the billing SDK's ResultCodes: the result codes the stand-in answers with and their
// reasons. 100 (loaded), 102 (paid) and 104 (bought before) are the codes the app checks.
package mm.purchasesdk.core;

import java.util.HashMap;
import java.util.Map;

public class ResultCodes {
	public static final int INIT_OK = 100;
	public static final int BILLING_OK = 102;
	public static final int BILLING_ORDERED_BEFORE = 104;
	public static final int INIT_NO_NETWORK = 110;
	public static final int BILLING_UNPAID = 401;
	public static final int QUERY_NO_ORDER = 411;
	public static final int QUERY_NO_TRADE = 412;
	public static final int UNSUBSCRIBE_NOT_SUBSCRIBED = 413;

	private static final Map<Integer, String> REASONS = new HashMap<Integer, String>();

	static {
		REASONS.put(INIT_OK, "初始化成功");
		REASONS.put(BILLING_OK, "订购成功");
		REASONS.put(BILLING_ORDERED_BEFORE, "已订购过此商品");
		REASONS.put(INIT_NO_NETWORK, "网络不可用，初始化失败");
		REASONS.put(BILLING_UNPAID, "未付费：计费服务不可用");
		REASONS.put(QUERY_NO_ORDER, "未查到此计费点的订购记录");
		REASONS.put(QUERY_NO_TRADE, "未查到此交易");
		REASONS.put(UNSUBSCRIBE_NOT_SUBSCRIBED, "未订购此业务，无需退订");
	}

	public static String getReason(int code) {
		String reason = REASONS.get(code);
		return reason != null ? reason : "未知结果码 " + code;
	}
}
