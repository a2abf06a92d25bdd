package unnamed;

import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * 处理协议单状态码产生的异常
 */
public final class AoiStatusException extends AoiException {

	/**
	 * 构造方法
	 * @param code 状态码
	 */
	public AoiStatusException(StatusCode code) {
		// Message is the status code's description.
		super(code);
	}
	
}
