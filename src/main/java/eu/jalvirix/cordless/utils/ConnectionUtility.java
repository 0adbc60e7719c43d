package eu.jalvirix.cordless.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Uses ProcessBuilder to execute the Linux ip command.
 *
 */
public class ConnectionUtility {

	public static byte[] randomBytes(int numberOfBytes) {
		Random ran = new Random();
	    byte[] data = new byte[numberOfBytes];
	    ran.nextBytes(data);
	    return data;
	}
	
	//return TXBytes
	public static long[] getTxBytes() throws IOException {
		// Both values stay 0 when the output has no "wlan" interface.
		long[] out = new long[2];
		
		String result = readIpLinkStats();
		
		// Only the text after the first "wlan" is used, so the first such interface is read.
		String[] firstSplit = result.split("wlan");
		if (firstSplit.length > 1) {
			// Get adapter stats			
			String stats = firstSplit[1];
			
			String[] secondSplit = stats.split("collsns");
			
			// Now get stats and use regex to split
			String valStats = secondSplit.length > 1 ? secondSplit[1] : "";
			
			// take the first two numbers following "collsns"
			int numberOfFetches = 2;
			// Splitting on single spaces leaves empty tokens between runs of spaces; those are
			// skipped.
			for (String number : valStats.split(" ")) {
				if (number.length() > 0) {
					if (number.matches("\\d+")) {
						if (--numberOfFetches == 1) {
							out[0] = Long.parseLong(number); // Needed because it
																// can be VERY
																// high.
						} else {
							out[1] = Long.parseLong(number); // Needed because it
																// can be VERY
																// high.
						}
					}
				}

				if (numberOfFetches == 0) {
					break;
				}
			}
		}		

		return out;
	}
	
	public static String readIpLinkStats() throws IOException {
		// Runs "ip -s link" with stderr merged into stdout and returns every output line joined
		// with newlines.
		ProcessBuilder pb = new ProcessBuilder().command("/system/bin/ip", "-s", "link").redirectErrorStream(true);
		
		Process process = pb.start();

		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		StringBuilder sb = new StringBuilder();

		try {
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				sb.append(line).append("\n");
			}
		} finally {
			br.close();
			process.destroy();
		}

		return sb.toString();
	}
	
}
