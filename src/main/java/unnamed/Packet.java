package unnamed;

/**
 * One task of the push client: a registration, post, report or timeout marker. Stored in the
 * "tasks" table by RegStore and queued by AoeService.dispatchMessage.
 */
public final class Packet {
	private String type;
	private String appId;
	private byte[] content;
	private String seq;
	private String priority;
	private String timeStamp;
	private String packageName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public byte[] getContent() {
		// Returns the stored array itself, so changes to it change the packet.
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setContent(String content) {
		// Encoded with the platform's default charset; null stays null.
		this.content = content == null ? null : content.getBytes();
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	/**
	 * Priority and package name are not written to the "tasks" table by RegStore.insert.
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * The time the task was stored, or the time it is due, in milliseconds as text.
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
