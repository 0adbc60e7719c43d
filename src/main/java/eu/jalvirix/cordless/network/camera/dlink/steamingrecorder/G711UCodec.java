package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

/*
 * A Pulse Code Modulation (PCM) encoder according to ITU-T Recommendation G.711.
 */

public class G711UCodec implements Decoder, Encoder {

	/**
	 * Relatively small tables for encoding and decoding.
	 */
	private static byte[] encodeTable = new byte[8192];
	private static short[] decodeTable = new short[256];

	/*
	 * Init the tables above.
	 */
	static {
		int seg;
		int step;
		int pos;
		int i, j, k;

		// Eight segments with step sizes doubling from 1 to 128, sixteen codes each. Every
		// positive index j gets a mirrored negative entry at 8191 - j.
		for (seg = 0, step = 1; step <= 128; step <<= 1, seg += 16) {
			pos = (step << 4) - 16;
			for (i = 0; i < 16; i++) {
				k = i + seg ^ 0x7f;

				byte my_byte = (byte) k;
				byte neg_my_byte = (byte) (k + 128);

				int max = pos + step;
				for (j = pos; j < max; j++, pos++) {
					encodeTable[j] = my_byte;

					encodeTable[8191 - j] = neg_my_byte;
				}
			}
		}

		// Magnitudes 4080-4095 lie past the last segment: they clip to the loudest code of their sign.
		for (j = 4080; j < 4096; j++) encodeTable[8191 - j] = (byte) 128;

		// Negative entries are stored as 65536 - value, which the short cast wraps to -value.
		for (i = 0, k = 0; i <= 7; i++) {
			for (j = 0; j < 16; j++, k++) {
				int my_pos = (((j + 16) << i) - 16) << 3;
				decodeTable[k ^ 0x7f] = (short) my_pos;
				decodeTable[(k ^ 0x7f) + 128] = (short) (65536 - my_pos);

			}
		}
	}

	/* -------------------------------------------------------------------- */
	/**
	 * Encodes audio data using G.711 u-Law.
	 * 
	 * @param lin_data
	 *            - #linear_len audio frames
	 * @param linear_len
	 *            - length of lin_data
	 * @param encoded_buf
	 *            - resulting encoded data
	 * @param ofs
	 *            - offset in encoded_buf where the data is put
	 * @return - length of the encoded data put into encoded_buf
	 * 
	 *         This function is simple, we just look up the index in encodeTable
	 *         and set the 8th bit accordingly. encodeTable has two halves for
	 *         pos and neg values.
	 */
	@Override
	public int encode(short[] lin_data, int linear_len, byte[] encoded_buf,
			int ofs) {
		int i;

		// G.711 u-Law encodes values by their absolute difference to
		// zero.
		// Byte 7 (8th) of the encoded sample is the sign bit, it is set for
		// neg
		// values.
		//
		// For this to work the PCM value is divided (with sign!) by 8,
		// then looked up in the table. Entry 0 is for +0, entry 8191 for -1.
		for (i = 0; i < linear_len; i++) {
			// Shifting by 3 with sign and masking to 13 bits maps -1 to 8191 and 8 to index 1.
			// encoded_buf needs linear_len bytes of room from ofs.
			encoded_buf[ofs++] = encodeTable[(lin_data[i] >> 3) & 0x1fff];

		}

		return linear_len;
	}

}
