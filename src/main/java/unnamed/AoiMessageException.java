package unnamed;

import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * 消息处理过程中产生的异常
 */
public final class AoiMessageException extends AoiException {

	/**
	 * 构造方法
	 * @param msg
	 * 			协议消息
	 * @param status
	 * 			状态码
	 */
	public AoiMessageException(IAoiMessage msg, StatusCode status) {
		// The message object is not kept; only the status is stored.
		super(status);
	}

	/**
	 * 获取异常信息
	 * @return String 异常信息
	 */
	@Override
	public final String getMessage() {
		// Format is "<status value> <description>".
		StringBuilder sb = new StringBuilder( );
		sb.append(this.statusCode.value( ));
		sb.append( " ");
		sb.append(super.getMessage( ));
		return (sb.toString( ));
	}

}
