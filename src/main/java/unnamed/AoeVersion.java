/*
 * Carries one row of the versions table: a version string, package name, app id, add time and
 * service name. AoeVersionDao fills it from query results or reads it to build an insert. No field
 * is checked, so any of them may be null, and toString prints them in a fixed order for logging.
 */
package unnamed;

import android.provider.BaseColumns;

import java.io.Serializable;

/**
 * 更新的相关版本信息类
 */
public final class AoeVersion implements BaseColumns,
		Serializable {

	/**
	 * A fixed serial id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1l;
	private String version;
	private String pkgName;
	private String appid;
	private String addTime;
	private String serviceName;

	public final String getServiceName() {
		return serviceName;
	}

	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getPkgName() {
		return pkgName;
	}

	public final void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public final String getAppid() {
		return appid;
	}

	public final void setAppid(String appid) {
		this.appid = appid;
	}

	public final String getAddTime() {
		return addTime;
	}

	public final void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public AoeVersion() {
	}

	/**
	 * Argument order is version, package name, app id, add time, service name, which differs from
	 * the order toString prints.
	 */
	public AoeVersion(String version, String pkgName, String appid,
			String addTime, String serviceName) {
		this.version = version;
		this.pkgName = pkgName;
		this.appid = appid;
		this.addTime = addTime;
		this.serviceName = serviceName;
	}

	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AoeVersion [version=");
		builder.append(this.version);
		builder.append(", pkgName=");
		builder.append(this.pkgName);
		builder.append(",appid=");
		builder.append(this.appid);
		builder.append(",serviceName=");
		builder.append(this.serviceName);
		builder.append(",addtime=");
		builder.append(this.addTime);
		builder.append("]");

		return builder.toString();
	}

}
