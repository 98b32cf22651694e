package com.talraren.openvimar;

/**
 * CRC-16/CCITT (polynomial 0x1021, start value 0) of the discovery frames, sent big-endian after
 * the payload.
 */
class CRC16 {

	private static final int POLYNOMIAL = 0x1021;

	private static int crc(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			// Each byte enters the top of the 16-bit register and is processed from its highest
			// bit.
			crc ^= (data[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				// Bit 15 is tested before the shift; the bits pushed above 16 are removed by the
				// mask after each byte.
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ POLYNOMIAL : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	/**
	 * Returns the payload followed by its two CRC bytes, high byte first.
	 */
	static byte[] addCRC16(byte[] payload) {
		byte[] frame = new byte[payload.length + 2];
		System.arraycopy(payload, 0, frame, 0, payload.length);
		int crc = crc(payload, payload.length);
		frame[payload.length] = (byte) (crc >>> 8);
		frame[payload.length + 1] = (byte) crc;
		return frame;
	}

	/**
	 * True when the last two bytes hold the CRC of the bytes before them.
	 */
	static boolean checkCRC16(byte[] frame) {
		// A frame shorter than two bytes has no CRC to compare.
		if (frame == null || frame.length < 2) {
			return false;
		}
		int crc = crc(frame, frame.length - 2);
		return (frame[frame.length - 2] & 0xFF) == (crc >>> 8) && (frame[frame.length - 1] & 0xFF) == (crc & 0xFF);
	}
}
