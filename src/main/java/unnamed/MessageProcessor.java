package unnamed;

import com.synolor.gegw.aoi.protocol.IAoiMessage;

/**
 * 收到GeGW回复的消息之后的处理方法
 *
 */
public interface MessageProcessor {
	
	/**
	 * 对于接收到的消息调用processXXXX方法进行处理
	 * 
	 * @param msg
	 */
	public abstract IAoiMessage process(IAoiMessage msg);
}
