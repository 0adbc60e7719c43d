package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

/**
 * An encoder for a certain type of audio data. Passed the non encoded 16bit
 * data.
 */
public interface Encoder {

	/* -------------------------------------------------------------------- */
	/**
	 * Encodes audio data.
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
	 */
	int encode(short[] lin_data, int linear_len, byte[] encoded_buf, int ofs);

}
