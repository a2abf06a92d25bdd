package unnamed;

/**
 * One row of the "apps" table: an app registered with the push service and the token (its AOE
 * number) the gateway gave it. The second app id comes with the gateway's answer and is not stored.
 */
public final class AccountInfo {
	private String appId;
	private String packageName;
	private String token;
	/**
	 * Not a column of apps. It is set from the gateway's answer and lost when the row is stored.
	 */
	private String secondAppId;

	public AccountInfo() {
	}

	/**
	 * The token stays null until the gateway assigns one.
	 */
	public AccountInfo(String appId, String packageName) {
		this.appId = appId;
		this.packageName = packageName;
	}

	public AccountInfo(String appId, String packageName, String token) {
		this(appId, packageName);
		this.token = token;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecondAppId() {
		return secondAppId;
	}

	public void setSecondAppId(String secondAppId) {
		this.secondAppId = secondAppId;
	}
}
