/*
 * Kinds of watched threads; WatchDog.recoverThread picks its recovery step by this type.
 */
package unnamed;

public enum ThreadType
{
	ETimeOutChecker,//0
	EStatusMachineChecker,//1
	EAoeUpMsgSender,//2
	EAoiGwInfoGetter,//3
	EAoiGwPasskeyGetter,//4
	EAoiGwConnection,//5
	EHeartBeater;//6
}
