/*
 * Holds one received message as it is stored in the aoi_msg table: the target app id, a type, raw
 * content bytes, message and task ids, a sequence number, and the push type and property. It also
 * carries the database row id once the message is read back. AoiDataMsgDao stores every field
 * except rowId, and when reading by app id it fills them all. setCont and getCont pass the array
 * reference, so later changes to that array show in the message.
 */
package unnamed;

import android.provider.BaseColumns;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 最原始的数据,接收到下来之后写入数据库
 */
public final class AoiDataMsg implements BaseColumns,
		Serializable {

	private static final long serialVersionUID = -6347451095011333779L;
	/**
	 * 数据库行id
	 */
	private String rowId;
	/**
	 * 应用的appid
	 */
	private String appid;
	/**
	 * 消息的类型
	 */
	private String type;
	/**
	 * 消息的内容
	 */
	private byte[] cont;
	/**
	 * AOI的消息id
	 */
	private String msgid;

	/**
	 * 任务的id
	 */
	private String taskid;
	/**
	 * 消息传递过程中AOE平台的序号
	 */
	private String msgSeq;

	/**
	 * 推送的类型:透传,通知,网页加载
	 */
	private String pushType;

	/**
	 * 通知或者透传的属性
	 */
	private String pushProperty;

	public final String getPushType() {
		return pushType;
	}

	public final void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public final String getPushProperty() {
		return pushProperty;
	}

	public final void setPushProperty(String pushProperty) {
		this.pushProperty = pushProperty;
	}

	public final String getRowId() {
		return rowId;
	}

	/**
	 * Filled only when a message is read back from the table, since insertMsg does not store it.
	 */
	public final void setRowId(String rowId) {
		this.rowId = rowId;
	}


	public final String getAppid() {
		return appid;
	}


	public final void setAppid(String appid) {
		this.appid = appid;
	}


	public final String getType() {
		return type;
	}


	public final void setType(String type) {
		this.type = type;
	}


	public final byte[] getCont() {
		return cont;
	}


	public final void setCont(byte[] cont) {
		this.cont = cont;
	}


	public final String getMsgid() {
		return msgid;
	}


	public final void setMsgid(String msgid) {
		this.msgid = msgid;
	}


	public final String getMsgSeq() {
		return msgSeq;
	}


	public final void setMsgSeq(String msgSeq) {
		this.msgSeq = msgSeq;
	}

	/**
	 * cont is printed one byte at a time through Arrays.toString, so large contents give a long
	 * string; rowId, pushType and pushProperty are left out.
	 */
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AoiDataMsg [appid=");
		builder.append(this.appid);
		builder.append(", type=");
		builder.append(this.type);
		builder.append(", cont=");
		builder.append(Arrays.toString(this.cont));
		builder.append(", msgid=");
		builder.append(this.msgid);
		builder.append(", taskid=");
		builder.append(this.taskid);
		builder.append(", msg_seq=");
		builder.append(this.msgSeq);		
		builder.append("]");

		return builder.toString();
	}
	
	/**
	 * 取得任务id
	 * @return String
	 */
	public final String getTaskid() {
		return taskid;
	}

	/**
	 * 设置任务id
	 * @param taskId 任务id
	 * @return void
	 */
	public final void setTaskid(String taskId) {
		this.taskid = taskId;
	}
}
