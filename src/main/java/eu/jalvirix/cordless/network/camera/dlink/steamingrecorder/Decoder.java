package eu.jalvirix.cordless.network.camera.dlink.steamingrecorder;

/**
 * A decoder for a certain type of audio data.
 */
public interface Decoder {

}
