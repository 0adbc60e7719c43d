/*
 * Builds the little-endian binary frames sent to the camera's talk endpoint: fixed 32-byte control
 * frames that signal keep-alive, packet, start or stop, and audio frames made of a 40-byte header
 * followed by the encoded payload. The factory methods fill an ACSControl or ACSAudioHeader and
 * serialize it through UnsignedByteBuffer. One static sequence counter is shared by control and
 * audio frames. keepAliveBuffer resets it, so it must come first in a session for numbering to
 * restart at zero.
 */
package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

public class AudioPacketFactory {

    /**
     * Eight 32-bit fields are written in the order getAttributeBuffer lists them, which is 8 × 4 =
     * 32 bytes, matching size(). Reordering those puts changes the wire layout.
     */
    public static class ACSControl {

        int signature;
        int length;
        int version;
        int sequence;
        int reserved0;
        int reserved1;
        int type;
        int typeEcho;

        public int size() {
            return 0x20;
        }

        public UnsignedByteBuffer getAttributeBuffer() {
            UnsignedByteBuffer buffer = new UnsignedByteBuffer(size());
            buffer.putUnsignedInt(signature);
            buffer.putUnsignedInt(length);
            buffer.putUnsignedInt(version);
            buffer.putUnsignedInt(sequence);
            buffer.putUnsignedInt(reserved0);
            buffer.putUnsignedInt(reserved1);
            buffer.putUnsignedInt(type);
            buffer.putUnsignedInt(typeEcho);
            return buffer;
        }
    }

    /**
     * Seven ints, four shorts and a trailing int make 7×4 + 4×2 + 4 = 40 bytes, the value size()
     * returns, so the buffer is filled exactly with nothing left over.
     */
    public static class ACSAudioHeader {
        int signature;
        int headerLength;
        int payloadLength;
        int sequence;
        int reserved0;
        int reserved1;
        int reserved2;
        short channels;
        short encoding;
        short sampleRate;
        short bitsPerSample;
        int timestamp;

        public int size() {
            return 0x28;
        }

        public UnsignedByteBuffer getAttributeBuffer() {
            UnsignedByteBuffer buffer = new UnsignedByteBuffer(size());
            buffer.putUnsignedInt(signature);
            buffer.putUnsignedInt(headerLength);
            buffer.putUnsignedInt(payloadLength);
            buffer.putUnsignedInt(sequence);
            buffer.putUnsignedInt(reserved0);
            buffer.putUnsignedInt(reserved1);
            buffer.putUnsignedInt(reserved2);
            buffer.putUnsignedShort(channels);
            buffer.putUnsignedShort(encoding);
            buffer.putUnsignedShort(sampleRate);
            buffer.putUnsignedShort(bitsPerSample);
            buffer.putUnsignedInt(timestamp);
            return buffer;
        }
    }

    /**
     * These are the wire codes written into both type and typeEcho of a control frame. Only the
     * values matter, not the order of the constants.
     */
    public enum ACSSignalType {
        ACSSignalTypeKeepAlive(0x01),
        ACSSignalTypeStart(0x04),
        ACSSignalTypePacket(0x02),
        ACSSignalTypeStop(0x06);


        private final int value;

        ACSSignalType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * This counter is shared by every frame built here and is not synchronized. In the streamer's
     * order, keep-alive gets 0, packet 1, start 2, the audio frames 3, 4 and onward, and stop the
     * next number.
     */
    private static int sequence = 0;
	
	private static ACSControl createControl(ACSSignalType type) {
		ACSControl control = new ACSControl();
		control.signature = 0xF7010000;
		control.length = control.size();
		control.version = 4;
		control.sequence = sequence++;
		control.reserved0 = 0;
		control.reserved1 = 0;
        // The same type code is written twice, once into type and once into typeEcho.
        control.type =  control.typeEcho = type.getValue();
		return control;
	}
	
	private static ACSAudioHeader createAudioHeader(int payloadLength) {
		ACSAudioHeader header = new ACSAudioHeader();
		header.signature = 0xF6010000;
		// headerLength is the header size alone (40), while payloadLength carries the count of
		// bytes that follow it.
		header.headerLength = header.size();
		header.payloadLength = payloadLength;
		header.sequence = sequence++;
		header.reserved0 = 0;
		header.reserved1 = 0;
		header.reserved2 = 0;
		// Every audio header announces one channel, encoding code 1, 16 bits per sample and 8000
		// Hz.
		header.channels = 1;
		header.encoding = 1;
		header.bitsPerSample = 16;
		header.sampleRate = 8000;
        header.timestamp = 0;
		return header;
	}

	public static UnsignedByteBuffer keepAliveBuffer() {
		// Restarting the counter here makes keep-alive, the first frame the streamer sends, the
		// start of a new numbering.
		sequence = 0;
		return createControl(ACSSignalType.ACSSignalTypeKeepAlive).getAttributeBuffer();
	}
	
	public static UnsignedByteBuffer packetBuffer() {
		return createControl(ACSSignalType.ACSSignalTypePacket).getAttributeBuffer();
	}
	
	public static UnsignedByteBuffer startBuffer() {
		return createControl(ACSSignalType.ACSSignalTypeStart).getAttributeBuffer();
	}
	
	public static UnsignedByteBuffer stopBuffer() {
		return createControl(ACSSignalType.ACSSignalTypeStop).getAttributeBuffer();
	}
	
	public static UnsignedByteBuffer buildAudioPacket(UnsignedByteBuffer payload) {
		// payloadLength and the copy both use the payload's capacity, not its position, so a
		// 1024-byte chunk gives 40 + 1024 = 1064 bytes. array() copies the whole backing array, so
		// the payload must be completely filled.
		ACSAudioHeader header = createAudioHeader(payload.getByteBuffer().capacity());
		UnsignedByteBuffer buffer = new UnsignedByteBuffer(
				payload.getByteBuffer().capacity() + header.getAttributeBuffer().getByteBuffer().capacity());
		// Header bytes go first, then the payload. Callers send array(), so the position left at
		// capacity does not matter.
		buffer.getByteBuffer().put(header.getAttributeBuffer().getByteBuffer().array());
		buffer.getByteBuffer().put(payload.getByteBuffer().array());
		return buffer;
	}
}
