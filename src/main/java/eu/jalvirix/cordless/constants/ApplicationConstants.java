package eu.jalvirix.cordless.constants;

/**
 * Application-wide constants.
 */
public class ApplicationConstants {

	/**
	 * Passphrase name handed to Util.deriveAesKey for the encrypted asset file.dat. The real
	 * passphrase is not part of this source; the asset is not decoded here.
	 */
	public static final String CONFIG_FILE_KEY = "CONFIG_FILE_KEY";
}
