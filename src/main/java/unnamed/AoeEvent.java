package unnamed;

/**
 * The numbers in these comments start at 1, while ordinal() starts at 0. Reordering the constants
 * changes their ordinals.
 */
public enum AoeEvent {
	/**
	 * 1.AOE服务启动
	 */
	AOE_SERVICE_RUNNED,
	/**
	 * 2.AOE服务未启动
	 */
	AOE_SERVICE_NOT_RUNNED,
	/**
	 * 3.获取sms认证失败
	 */
	AOI_SMS_AUTH_FAILED,	
	/**
	 * 4.激活成功，SMS唤醒成功
	 */
	AOI_SMS_WAKEUP,	
	/**
	 * 5.AOC注册等待短信唤醒超时
	 */
	AOI_SMS_REG_TIMEOUT,
	/**
	 * 6.AOC正在进行DNS注册
	 */
	AOI_DNS_REGING,
	/**
	 * 7.AOC进行DNS注册成功
	 */
	AOI_DNS_REG_SUCC,
	/**
	 * 8.AOC进行DNS注册失败
	 */
	AOI_DNS_REG_FAILED,
	/**
	 * 9.AOC进行DNS注册超时
	 */
	AOI_DNS_REG_TIMEOUT,
	/**
	 * 10.AOC正在获取passkey
	 */
	AOI_PASSKEY_GETTING,
	/**
	 * 11.AOC获取passkey成功
	 */
	AOI_PASSKEY_GET_SUCC,
	/**
	 * 12.AOC获取passkey失败
	 */
	AOI_PASSKEY_GET_FAILED,
	/**
	 * 13.AOC获取passkey超时
	 */
	AOI_PASSKEY_GET_TIMEOUT,
	/**
	 * 14.AOC正在注册到AOI
	 */
	AOI_GW_REGING,
	/**
	 * 15.AOC通过AOC数据链路注册到AOI
	 */
	AOI_GW_DATA_CONNECTION_OPEN,	//挂载AOC数据链路成功
	/**
	 * 16.AOC注册AOI超时
	 */
	AOI_GW_REG_TIMEOUT,	
	/**
	 * 17.AOE网络可用
	 */
	NETWORK_AVAILABLE,	
	/**
	 * 18.AOE网络不可用
	 */
	NETWORK_NOT_AVAILABLE
}
