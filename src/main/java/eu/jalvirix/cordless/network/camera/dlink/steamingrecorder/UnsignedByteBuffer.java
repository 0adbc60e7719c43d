/*
 * Wraps a fixed-size heap ByteBuffer that is filled in order. The put methods reverse byte order
 * so values are stored little-endian, and the get methods mask results to unsigned ranges.
 */
package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

import java.nio.ByteBuffer;

public class UnsignedByteBuffer {
	private ByteBuffer buffer;
	
	UnsignedByteBuffer(int length) {
		buffer = ByteBuffer.allocate(length);
	}

	public ByteBuffer getByteBuffer() {
		return buffer;
	}
	
	public void putByte(byte b) {
		buffer.put(b);
	}
	
	public int getUnsignedShort() {
		return (int) buffer.getShort() & 0xFFFF;
	}
	
	public void putUnsignedShort(int value) {
		buffer.putShort(Short.reverseBytes((short) (value & 0xFFFF)));
	}

	public long getUnsignedInt() {
		return buffer.getInt() & 0xFFFFFFFFL;
	}
	
	public void putUnsignedInt(long value) {
		// For example, 0x20 is stored as the bytes 20 00 00 00.
		buffer.putInt(Integer.reverseBytes((int) (value & 0xFFFFFFFFL)));
	}

}
