package com.syvitra.ble;

/**
 * Conversions between packet bytes and the strings the parser reads bit fields from.
 */
public class ToolKit {

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Eight binary digits a byte, most significant first.
	 */
	public static String bytes2BinaryStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(Integer.toBinaryString((b & 0xFF) | 0x100).substring(1));
		}
		return sb.toString();
	}

	public static int binaryStr2Integer(String binary) {
		return Integer.parseInt(binary, 2);
	}

	/**
	 * Day flags to a bit mask: bit i is set when days[i] is 1.
	 */
	public static byte dataToByte(int[] days) {
		int mask = 0;
		for (int i = 0; i < days.length; i++) {
			if (days[i] == 1) {
				mask |= 1 << i;
			}
		}
		return (byte) mask;
	}
}
