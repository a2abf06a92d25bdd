package unnamed;

import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * 异常根类
 */
public class AoiException extends Exception {

	/**
	 * 状态码
	 */
	StatusCode statusCode = StatusCode._999;

	/**
	 * 构造方法
	 * 
	 * @param status
	 *            状态码
	 */
	public AoiException(StatusCode status) {
		// The status description becomes the message; statusCode defaults to _999 for message-only
		// construction.
		this(status.getDesc());
		statusCode = status;
	}

	/**
	 * 构造方法
	 * 
	 * @param message
	 *            错误信息
	 */
	public AoiException(String message) {
		super(message);
	}

	/**
	 * 获取状态码
	 * 
	 * @return StatusCode 状态码
	 */
	public final StatusCode getStatusCode() {
		return (statusCode);
	}

}
