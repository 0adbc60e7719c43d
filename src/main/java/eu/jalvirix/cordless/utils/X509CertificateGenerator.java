/*
 * Keeps one client certificate per install. getCertificate returns the Base64 text from the
 * private file when it holds anything non-blank; otherwise it builds a new certificate with
 * generate, writes it and returns it. resetCertificate deletes the file, so the next
 * getCertificate call regenerates. Both public methods are synchronized on the class, so a
 * read-or-create cannot interleave with a delete or with a second creation. generate builds the
 * to-be-signed structure with Bouncy Castle, signs its DER bytes through java.security.Signature,
 * and wraps the three parts into the final certificate sequence.
 */
package eu.jalvirix.cordless.utils;

import android.content.Context;
import android.util.Base64;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Date;

/**
 * The client certificate the app sends to the station when pairing (cwmp:SetClientCertificate):
 * a self-signed X.509 certificate for a new RSA key, kept Base64-encoded in the app's private file
 * appcertificate.txt, which is what VoxClient.readCertificate reads afterwards. Unpairing resets
 * it, and the next pairing creates a new one.
 */
public class X509CertificateGenerator {

	private static final String TAG = "X509CertificateGenerator";
	private static final String CERTIFICATE_FILE = "appcertificate.txt";
	/**
	 * 20 × 365 × 86,400,000 = 630,720,000,000 ms, ignoring leap days; the L suffix keeps the
	 * product in long arithmetic, since it would overflow an int.
	 */
	private static final long VALIDITY_MS = 20L * 365 * 24 * 60 * 60 * 1000;

	/**
	 * The stored certificate, or a new one that is stored first. Base64 of the DER encoding, on
	 * one line.
	 */
	public static synchronized String getCertificate(Context context) throws GeneralSecurityException, IOException {
		File file = context.getFileStreamPath(CERTIFICATE_FILE);
		if (file.exists() && file.length() > 0) {
			String stored = new String(readAll(file), Charset.forName("UTF-8")).trim();
			// A zero-length or whitespace-only file counts as absent, and a fresh certificate
			// replaces it.
			if (!stored.isEmpty()) {
				return stored;
			}
		}
		// NO_WRAP keeps the Base64 output on one line, which is the form later reads return after
		// trim.
		String certificate = Base64.encodeToString(generate(Util.getLocalHostName(context)), Base64.NO_WRAP);
		FileOutputStream out = context.openFileOutput(CERTIFICATE_FILE, Context.MODE_PRIVATE);
		try {
			out.write(certificate.getBytes(Charset.forName("UTF-8")));
		} finally {
			out.close();
		}
		SahLog.debug(TAG, "new client certificate stored");
		return certificate;
	}

	/** Drops the stored certificate. */
	public static synchronized void resetCertificate(Context context) {
		File file = context.getFileStreamPath(CERTIFICATE_FILE);
		// A missing file is not an error. A failed delete is only logged, so the next
		// getCertificate call still returns the old certificate.
		if (file.exists() && !file.delete()) {
			SahLog.warn(TAG, "resetCertificate: the certificate file could not be deleted");
		}
	}

	/** A self-signed certificate (SHA256withRSA, 2048-bit key) for the common name, DER-encoded. */
	private static byte[] generate(String commonName) throws GeneralSecurityException, IOException {
		KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
		keyGenerator.initialize(2048, new SecureRandom());
		KeyPair keyPair = keyGenerator.generateKeyPair();

		X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, commonName).build();
		// The same identifier is placed inside the signed structure and outside it, since X.509
		// requires the two fields to match.
		AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		long now = System.currentTimeMillis();

		V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
		// new BigInteger(64, ...) is already in 0..2^64−1, so abs() leaves it unchanged; adding
		// one gives a serial in 1..2^64, never zero. For example, a draw of 0 becomes serial 1.
		tbsGenerator.setSerialNumber(new ASN1Integer(new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE)));
		tbsGenerator.setSignature(signatureAlgorithm);
		tbsGenerator.setIssuer(name);
		tbsGenerator.setSubject(name);
		// The start date is one day in the past, so a peer whose clock runs up to a day behind
		// still accepts the certificate.
		tbsGenerator.setStartDate(new Time(new Date(now - 24L * 60 * 60 * 1000)));
		tbsGenerator.setEndDate(new Time(new Date(now + VALIDITY_MS)));
		tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
		TBSCertificate tbs = tbsGenerator.generateTBSCertificate();

		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keyPair.getPrivate());
		// The signature covers exactly the DER bytes of tbs, which is the same element embedded in
		// the certificate below.
		signature.update(tbs.getEncoded(ASN1Encoding.DER));

		ASN1EncodableVector certificate = new ASN1EncodableVector();
		certificate.add(tbs);
		certificate.add(signatureAlgorithm);
		certificate.add(new DERBitString(signature.sign()));
		// The result is the X.509 Certificate SEQUENCE of tbsCertificate, signatureAlgorithm and
		// signatureValue, in that order.
		byte[] der = new DERSequence(certificate).getEncoded(ASN1Encoding.DER);

		// parsing it back checks that the encoding is a well-formed certificate
		CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		return der;
	}

	private static byte[] readAll(File file) throws IOException {
		java.io.FileInputStream in = new java.io.FileInputStream(file);
		try {
			// The buffer is sized from the length read at this point; later changes to the file
			// are not picked up.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				// If the stream ends early, the unfilled tail stays as zero bytes, and trim in
				// getCertificate strips those characters.
				if (n < 0) {
					break;
				}
				read += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
