/*
 * Builds request signatures as MD5 hex digests. The map overloads sort parameters by key through
 * MapKeyComparator, join the kept entries as key=value pairs separated by &, and hash the result
 * with sign(String), which gives uppercase hex over UTF-8 bytes. sign(content, key, charset)
 * instead appends a key to the content and hashes it through md5Hex, which gives lowercase hex via
 * encodeHex. For the same text, the two paths therefore differ in letter case and possibly in
 * encoding.
 */
package com.caltevan.shuttle.util.sign;

import com.caltevan.shuttle.util.JsonUtil;
import com.caltevan.shuttle.util.MapKeyComparator;
import com.caltevan.shuttle.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

public class MD5 {

	/**
	 * 生成签名
	 */
	public static String sign(Map<String, String> parameters) {
		String md5Str = "";
		Map<String, String> params = sortMapByKey(parameters);
		Set<Entry<String, String>> set = params.entrySet();
		// Entries whose values TextUtil.isEmptyString reports as empty are left out entirely, key
		// included, and each kept pair gets a leading &. Example: a=1, b=2 and an empty c give
		// "&a=1&b=2", and the substring below drops the first & to give "a=1&b=2".
		for (Entry<String, String> entry : set) {
			if (!TextUtil.isEmptyString(entry.getValue()))
				md5Str += "&" + entry.getKey() + "=" + entry.getValue();
		}
		if (!TextUtil.isEmptyString(md5Str))
			md5Str = md5Str.substring(1, md5Str.length());
		return sign(md5Str);
	}

	/**
	 * 生成签名
	 */
	public static String sign(String md5Str) {
		byte[] secretBytes = null;
		try {
			// MD5 always yields 16 bytes, so the hex string below is 32 characters long.
			secretBytes = MessageDigest.getInstance("MD5").digest(md5Str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		StringBuilder hexString = new StringBuilder(secretBytes.length * 2);
		for (byte b : secretBytes) {
			// Integer.toHexString drops leading zeros, so bytes below 0x10 need a pad. A byte of
			// 0x0A gives "a", which is padded to "0a" and uppercased to "0A".
			if ((b & 0xFF) < 0x10) { // b & 0xFF 将有符号byte转化为无符号integer
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(b & 0xFF));
		}
		return hexString.toString().toUpperCase();
	}

	/**
	 * 生成签名
	 *
	 */
	public static String sign(String content, String key, String input_charset) {
		// The key is concatenated directly after the content, with no separator, before encoding.
		content = content + key;
		byte[] data = getContentBytes(content, input_charset);
		return md5Hex(data);
	}

	/**
	 * 生成签名。
	 */
	public static String md5Hex(final byte[] data) {
		// Returns lowercase hex, unlike sign(String), which uppercases its result.
		return encodeHexString(getDigest("MD5").digest(data));
	}

	/**
	 * 获取摘要器 MessageDigest
	 *
	 * @param algorithm
	 *            摘要算法
	 * @return 返回实现指定摘要算法的 MessageDigest 对象
	 * @throws IllegalArgumentException
	 *             无效的摘要算法时，抛出该异常
	 */
	public static MessageDigest getDigest(final String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (final NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Used to build output as Hex
	 */
	private static final char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	/**
	 * Converts an array of bytes into a String representing the hexadecimal
	 * values of each byte in order. The returned String will be double the
	 * length of the passed array, as it takes two characters to represent any
	 * given byte.
	 *
	 * @param data
	 *            a byte[] to convert to Hex characters
	 *
	 * @return A String containing lowercase hexadecimal characters
	 */
	public static String encodeHexString(final byte[] data) {
		return new String(encodeHex(data, DIGITS_LOWER));
	}

	protected static char[] encodeHex(final byte[] data, final char[] toDigits) {
		final int l = data.length;
		// Each byte becomes two characters, so the output is twice the input length.
		final char[] out = new char[l << 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			// The upper nibble comes first. For the byte 0xA5, 0xF0 & it is 0xA0, and shifting
			// right by 4 gives 10, which maps to 'a'. Then 0x0F & it gives 5, which maps to '5',
			// so the pair is "a5". Masking before the shift matters because the byte is signed:
			// without the mask, the sign-extended int would give an index far outside the 16-entry
			// table.
			out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = toDigits[0x0F & data[i]];
		}
		return out;
	}

	private static byte[] getContentBytes(String content, String charset) {
		// With no charset given, the bytes come from the platform default encoding.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}
	}


	/**
	 * 按Map的key值排序
     */
	private static Map<String, String> sortMapByKey(Map<String, String> oriMap) {
		if (oriMap == null) {
			return null;
		}
		// The TreeMap fixes iteration order by the comparator, and the copy leaves the caller's
		// map unchanged. Keys the comparator treats as equal collapse into one entry, and the
		// later value wins.
		Map<String, String> sortedMap = new TreeMap<String, String>(new MapKeyComparator());
		sortedMap.putAll(oriMap);
		return sortedMap;
	}


	/**
	 * map value值为 Object 的排序
     */
	private static Map<String, Object> sortObjectMapByKey(Map<String, Object> parameters) {
		if (parameters == null) {
			return null;
		}
		Map<String, Object> sortMap = new TreeMap<String, Object>(new MapKeyComparator());
		sortMap.putAll(parameters);
		return sortMap;
	}

	public static String signObject(Map<String, Object> parameters) {
		String md5Str = "";
		Map<String, Object> params = sortObjectMapByKey(parameters);
		Set<Entry<String, Object>> set = params.entrySet();
		for (Entry<String, Object> entry : set) {
			// A List value is written as the string JsonUtil.parseToString produces for it.
			if(entry.getValue() instanceof List){
				if(entry.getValue() == null && ((List) entry.getValue()).size() <= 0)
					continue;
				String listStr = JsonUtil.parseToString(entry.getValue());
				md5Str += "&" + entry.getKey() + "=" + listStr;
			}else if(entry.getValue() instanceof String) {
				// Strings follow the same empty-skipping rule as sign(Map). Any other non-null
				// value is appended through its toString. A null value matches no branch and is
				// left out.
				if (!TextUtil.isEmptyString((String) entry.getValue()))
					md5Str += "&" + entry.getKey() + "=" + entry.getValue();
			}else if(entry.getValue() != null)
				md5Str += "&" + entry.getKey() + "=" + entry.getValue();
		}
		// Drops the leading & as in sign(Map), then hashes to uppercase hex.
		if (!TextUtil.isEmptyString(md5Str))
			md5Str = md5Str.substring(1, md5Str.length());
		return sign(md5Str);
	}
}
