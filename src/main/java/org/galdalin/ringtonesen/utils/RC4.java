package org.galdalin.ringtonesen.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class RC4 {

	/**
	 * RC4 algorithm for encrypt. encrypt a string to a base64String
	 * 
	 * @param value
	 * @param key
	 * @return
	 */
	public static String encry_RC4_string(String value, String key) {
		Charset.forName("UTF-8").encode(value);
		if (value == null || key == null) {
			return null;
		}
		return toBase64String(encry_RC4_byte(value, key));
	}

	/**
	 * RC4 algorithm for encrypt. encrypt a string to bytes data
	 * 
	 * @param data
	 * @param key
	 * @return
	 */
	public static byte[] encry_RC4_byte(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		return RC4Base(data.getBytes(), key);
	}

	/**
	 * decrypt a base64String with key use RC4 algorithm
	 * 
	 * @param data
	 *            base64String
	 * @param key
	 * @return
	 */
	public static String decry_RC4(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		return new String(RC4Base(base64String2Bytes(data), key));
	}

	/**
	 * decrypt bytes data with key use RC4 algorithm
	 * 
	 * @param data
	 *            bytes data
	 * @param key
	 * @return base64String
	 */
	public static String decry_RC4(byte[] data, String key) {
		if (data == null || key == null) {
			return null;
		}
		return toBase64String(RC4Base(data, key));
	}

	/**
	 * 16進字串-->byte[]
	 * 
	 * @param strIn
	 * @return
	 */
	private static byte[] HexString2Bytes(String strIn) {
		// 兩個字符表示一個字節，所以字節數組長度是字符串長度除以2
		int len = strIn.length() / 2;
		byte[] arrOut = new byte[len];
		byte[] arrB = strIn.getBytes();

		for (int i = 0; i < len; i++) {
			int j = i * 2;
			arrOut[i] = uniteBytes(arrB[j], arrB[j + 1]);
		}
		return arrOut;
	}

	/**
	 * combine two hex digit characters into one byte
	 * 
	 * @param src0
	 * @param src1
	 * @return
	 */
	private static byte uniteBytes(byte src0, byte src1) {
		char high = (char) (Byte.decode("0x" + new String(new byte[] { src0 })).byteValue() << 4);
		char low = (char) Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		return (byte) (high ^ low);
	}

	/**
	 * 字元str-->16进制字串
	 * 
	 * @param str
	 * @return
	 */
	private static String toHexString(String str) {
		String bytes = str;
		String hexstr = "";
		// 將字節數組中每個字節拆解成2位16進制整數
		for (int i = 0; i < bytes.length(); i++) {
			// 转为int然后toHexString出来的就是string类型的16进制串了
			String hex = Integer.toHexString(bytes.charAt(i) & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexstr += hex;
		}

		return hexstr;
	}

	/**
	 * byte[] -> string 得到base64
	 * 
	 * @param binaryData
	 * @return
	 */
	private static String toBase64String(byte[] binaryData) {
		String encodedstr = new String(Base64.encode(binaryData,
				Base64.DEFAULT));
		return encodedstr;
	}

	/**
	 * string -> byte[] 得到base64->bytes data
	 * 
	 * @param base64String
	 *            Base64String
	 * @return
	 */
	private static byte[] base64String2Bytes(String base64String) {
		byte[] Base64Data = Base64.decode(base64String, Base64.DEFAULT);
		return Base64Data;
	}

	private static byte[] RC4Base(byte[] input, String mKkey) {
		int x = 0;
		int y = 0;
		byte[] key = initKey(mKkey);
		int xorIndex;
		byte[] result = new byte[input.length];

		for (int i = 0; i < input.length; i++) {
			x = (x + 1) & 0xff;
			y = ((key[x] & 0xff) + y) & 0xff;
			byte tmp = key[x];
			key[x] = key[y];
			key[y] = tmp;
			xorIndex = ((key[x] & 0xff) + (key[y] & 0xff)) & 0xff;
			result[i] = (byte) (input[i] ^ key[xorIndex]);
		}
		return result;
	}

	private static byte[] initKey(String aKey) {
		byte[] b_key = aKey.getBytes();
		byte state[] = new byte[256];

		for (int i = 0; i < 256; i++) {
			state[i] = (byte) i;
		}
		int index1 = 0;
		int index2 = 0;
		if (b_key == null || b_key.length == 0) {
			return null;
		}
		for (int i = 0; i < 256; i++) {
			index2 = ((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
			byte tmp = state[i];
			state[i] = state[index2];
			state[index2] = tmp;
			index1 = (index1 + 1) % b_key.length;
		}
		return state;

	}

	private static String asString(byte[] bytes) {
		StringBuffer buffer = new StringBuffer(bytes.length);
		for (byte value : bytes) {
			buffer.append((char) value);
		}
		return buffer.toString();
	}

}
