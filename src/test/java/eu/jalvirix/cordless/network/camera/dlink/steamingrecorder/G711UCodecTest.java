package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import android.app.Application;

import eu.jalvirix.cordless.SandboxRunner;

/** Push-to-talk sends the microphone's PCM to the camera as G.711 u-law. */
@RunWith(SandboxRunner.class)
@Config(application = Application.class)
public class G711UCodecTest {

	@Test
	public void encodesOneByteASampleWithTheSignInTheTopBit() {
		short[] pcm = { 0, -1, 1000, -1001, 32767, -32768 };
		byte[] out = new byte[pcm.length + 2];
		assertEquals(pcm.length, new G711UCodec().encode(pcm, pcm.length, out, 2));
		assertEquals(0, out[0]);
		for (int i = 0; i < pcm.length; i += 2) {
			// a sample and its mirror (-x - 1) differ only in the sign bit
			assertEquals(0x80, (out[2 + i] ^ out[3 + i]) & 0xff);
			assertEquals(0, out[2 + i] & 0x80);
		}
		// louder samples take lower codes
		assertEquals(true, (out[4] & 0x7f) < (out[2] & 0x7f));
	}

	@Test
	public void dividesBy8WithTheSignBeforeTheLookUp() {
		short[] pcm = { 32767, -32768, 8000, -8001 };
		byte[] out = new byte[pcm.length];
		new G711UCodec().encode(pcm, pcm.length, out, 0);
		assertEquals(0x00, out[0] & 0xff);
		assertEquals(0x80, out[1] & 0xff);
		assertEquals(32, out[2]);
		assertEquals(32 | 0x80, out[3] & 0xff);
	}
}
