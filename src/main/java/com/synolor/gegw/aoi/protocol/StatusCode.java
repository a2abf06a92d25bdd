/*
 * Enumerates protocol status codes, each pairing a numeric code with the description that RSP
 * writes into its status line. Several constants share one number, among them 406, 407, 408, 409,
 * 410, 412 and 418, so the number alone does not identify a constant. fromValue maps a number back
 * to a constant by scanning values() in declaration order, so the order of the declarations
 * decides which constant it returns.
 */
package com.synolor.gegw.aoi.protocol;

public enum StatusCode {
	_100(100, "Continue"),
	_101(101, "Switching Protocols"),
	_190(190, "AOPHeaderFormatError"),
	_191(191, "AOPMustValueIsNull"),
	_192(192, "AOPPropertyValueIllegal"),
	_193(193, "AOPTypeError"),
	_194(194, "SpIPAdressIllegal"),
	_195(195, "EncryptKeyError"),
	_201(201, "Created"),
	_202(202, "Accepted"),
	_203(203, "Non-Authoritative Information"),
	_204(204, "No Content"),
	_205(205, "Reset Content"),
	_206(206, "Partial Content"),
	_300(300, "Multiple Choices"),
	_301(301, "Moved Permanently"),
	_302(302, "Found"),
	_303(303, "See Other"),
	_304(304, "Not Modified"),
	_305(305, "Use Proxy"),
	_307(307, "Temporary Redirect"),
	_399(399, "UnsupportedMethod"),
	_400(400, "Bad Request"),
	_408(408, "Request Time-out UserNotBindApp/UserSetAppStop/UserSetAppNotAccept"),
	_409(409, "Conflict UserNotExist/TokenError/IMSIError"),
	_410(410, "AppSp Time-out"),
	_411(411, "Length Required"),
	_412(412, "IllegalTimestamp"),
	/**
	 * Declared before _418, so fromValue(418) returns this IOException constant and not the
	 * routing-failure one with the same number.
	 */
	_418_1(418, "IOException"),
	/**
	 * No other constant uses 200, so placing it among the 4xx entries does not change what
	 * fromValue returns.
	 */
	_200(200, "OK"),
	_401(401, "AOPHeaderFormatError"),
	_402(402, "AOPMessageLengthError"),
	_403(403, "AOPVersionError"),
	_404(404, "AOPMSEQ Repeat"),
	_405(405, "AOPKeywordError"),
	_406(406, "AuthenticationFailed"),
	/**
	 * Shares 406 with _406 and _406_2; fromValue(406) always yields _406, which is declared first,
	 * so fromValue never returns this constant.
	 */
	_406_1(406, "Invalidation Id OR Invalidation Imsi"),
	_407(407, "TimeNotSynchronized"),
	_408_1(408, "UserReg AppFormat Error"),
	_409_1(409, "UserReg AppListSeparator Error"),
	_410_1(410, "UserReg UAInfoValue Error"),
	_406_2(406, "Message Param Format Error"),
	_407_2(407, "Message Content-Length excess limit"),
	_407_3(407, "invalidation Time Format "),
	_407_4(407, "User AppClient NotFind"),
	_408_2(408, "Authorized failed"),
	_408_4(408, "InValid batch Noti Number or Token"),
	_408_5(408, "An unknown exception"),
	_409_2(409, "Invalidation Ip Adress"),
	_409_4(409, "Router failed"),
	_409_5(409, "App Respone Time-out"),
	_410_2(410, "Respone Time-out"),

	/**
	 * fromValue(412) returns _412, declared earlier, and never this constant.
	 */
	_412_1(412, "MobileInSmsSendCircle"),
	_413(413, "IllegalAOIID"),
	_414(414, "NotFoundPhoneNumber"),
	_415(415, "IllegalParameterFormat"),
	_416(416, "TheMessageIsTooLong"),
	_417(417, "IllegalIMSI"),
	_418(418, "RoutingFailure,NotFoundTheCorrespondingTerminal"),
	_419(419, "TerminalResponseTimeout"),
	_420(420, "TheAppDoesNotBelongToTheSP"),
	_421(421, "RoutingFailure,NotFoundTheCorrespondingAPP"),
	_422(422, "SpResponseTimeout"),
	_423(423, "TerminalIsOffline"),
	_424(424, "TerminalDoesNotSupportTheAPP"),
	_425(425, "ImsiDoesNotExist"),
	_426(426, "TerminalIsUnreachable"),
	_427(427, "RoutingFailure,SPIsOffline"),
	_428(428, "RoutingFailure,NotFoundTheCorrespondingSP"),
	_429(429, "TerminalIsNotRegistered"),
	_430(430, "IllegalPhoneNumber"),
	_431(431, "IllegalToken"),
	_432(432, "SPIsNotRegistered"),
	_433(433, "AOGIsNotRegistered"),
	_434(434, "TooManyUsers"),
	_435(435, "WaitingForDefine"),
	_436(436, "WaitingForDefine"),

	_500(500, "Internal Server Error"),
	_501(501, "Not Implemented"),
	_502(502, "Bad Gateway"),
	_503(503, "Service Unavailable"),
	_504(504, "Gateway Time-out"),
	_505(505, "HTTP Version not supported"),
	_601(601, "ProviderConnIsGreatThanMax"),
	_602(602, "SyncMessageTimeout"),
	_603(603, "SyncMessageRSPErrorCode"),
	_604(604, "ProviderNotOnline"),
	_605(605, "ContentIllegal"),
	_606(606, "ToDailyMaxMessage"),
	_607(607, "SPIsStop"),
	_608(608, "SpNotExist"),
	_609(609, "NoEffectiveMessage"),
	_610(610, "BatchNumberTooMuch"),
	_611(611, "GroupNotExist"),
	_612(612, "TimingValueError"),
	_613(613, "LidPasswordNotExist"),
	_614(614, "BatchSendParamIllegal"),
	_999(999, "unknown error");
	private int code;
	private String desc;

	private StatusCode(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * Get status code by int value; the first constant with that value wins
	 */
	public static StatusCode fromValue(int v) {
		// values() gives the constants in declaration order, so the loop stops at the earliest
		// match; a number that matches no constant, such as 250, throws IllegalArgumentException
		// with the message "250".
		for (StatusCode code : StatusCode.values()) {
			if (code.code == v) {
				return code;
			}
		}
		throw new IllegalArgumentException(Integer.toString(v));
	}

	public final String getDesc() {
		return desc;
	}

	/**
	 * Get status code int value
	 */
	public final int value() {
		return code;
	}
}
