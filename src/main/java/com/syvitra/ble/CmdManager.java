package com.syvitra.ble;

/**
 * Frames the packets of the watch link. A packet is an 8-byte header (0: 0xAB; 1: flags, 0x10
 * marks an ACK; 2-3: payload length; 4-5: CRC16 of the payload; 6-7: sequence number) and a
 * payload (cmd, version 0, key, value length in two bytes, value).
 */
public class CmdManager {

	/**
	 * Sequence number of the next packet; the parser takes serialNum - 1 as the last one sent.
	 */
	public static int serialNum = 0;

	public static byte[] GetCmdBytes(byte cmd, byte key, byte[] value) {
		int payload = 5 + value.length;
		byte[] packet = new byte[8 + payload];
		packet[0] = (byte) 0xAB;
		packet[2] = (byte) (payload >> 8);
		packet[3] = (byte) payload;
		packet[6] = (byte) (serialNum >> 8);
		packet[7] = (byte) serialNum;
		serialNum = (serialNum + 1) & 0xFFFF;
		packet[8] = cmd;
		packet[10] = key;
		packet[11] = (byte) (value.length >> 8);
		packet[12] = (byte) value.length;
		System.arraycopy(value, 0, packet, 13, value.length);
		return cmdCRC(packet);
	}

	/**
	 * Fills bytes 4-5 with the CRC16 (CCITT) of everything after the header and returns the packet.
	 */
	public static byte[] cmdCRC(byte[] packet) {
		int crc = 0xFFFF;
		for (int i = 8; i < packet.length; i++) {
			crc ^= (packet[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		packet[4] = (byte) (crc >> 8);
		packet[5] = (byte) crc;
		return packet;
	}

	/**
	 * The ACK the other side returns for a packet: the header with the ACK flag and its sequence
	 * number.
	 */
	public static byte[] getSendACK(byte[] packet) {
		byte[] ack = new byte[8];
		ack[0] = (byte) 0xAB;
		ack[1] = 0x10;
		ack[6] = packet[6];
		ack[7] = packet[7];
		return ack;
	}
}
