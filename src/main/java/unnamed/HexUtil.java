package unnamed;

/**
 *HexUtil  16进制转换工具类
 */

public final class HexUtil {
	/**
	 * ASCII codes for '0'-'9' then 'A'-'F', so output is uppercase.
	 */
	private static final char HEX_DIGITS[] = { 48, 49, 50, 51, 52, 53, 54, 55,
		56, 57, 65, 66, 67, 68, 69, 70 };

	/**
	 * 16进制转换
	 * @param n
	 * 			输入数字
	 * @return String 16进制格式的字符串
	 */
	public static String toHex(int n) {
		// Always 8 digits with leading zeros, e.g. 255 gives "000000FF"; negatives give two's
		// complement since >>= keeps the sign.
		char arr[] = new char[8];
		for (int i = arr.length; i > 0; i--) {
			arr[i - 1] = HEX_DIGITS[n & 0xf];
			n >>= 4;
		}
		return new String(arr);
	}
	/**
	 * 16进制字符串转成整数
	 * @param s
	 * 			16进制格式的字符串
	 * @return 转换后的整数
	 */
	public static int parseSeq(String s) {
		//消息序号最长只有8个字节,所以只合并8个字节以下的数据
		int result = 0;
		// Eight hex digits fill all 32 bits; more would shift the first digits out.
		if(s.length()>8){
			throw new IllegalArgumentException("MSEQ length is greater than 8");
		}

			//消息序号是由16进制字符组成的
		for (byte i : s.getBytes( )) {
			result <<= 4;
			// Bytes below 64 are digits, taking the low four bits; letters map by low three bits
			// plus 9, so 'A' or 'a' gives 10, 'F' or 'f' gives 15.
			if (i < 64) {
				result |= (i & 15);
			} else {
				//如果出现除“0-9a-f”外的其它字母，两字节合并后的结果则有偏差
				result |= ((i & 7) + 9);
			}
		}
		return result;
	}

}
