package eu.jalvirix.cordless.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.jalvirix.cordless.SandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Util's Wi-Fi channel maps and SSID rules, as the Wi-Fi screens and the analyzer use them. */
@RunWith(SandboxRunner.class)
public class UtilTest {

	@Test
	public void channelsAndFrequenciesMapBothWays() {
		assertEquals(2412f, Util.channelToFrequency(1), 0);
		assertEquals(2484f, Util.channelToFrequency(14), 0);
		assertEquals(5180f, Util.channelToFrequency(36), 0);
		assertEquals(13, Util.frequencyToChannel(2472));
		assertEquals(14, Util.frequencyToChannel(2484));
		assertEquals(140, Util.frequencyToChannel(5700));
		assertEquals(-1, Util.frequencyToChannel(2400));
		// the analyzer's axis: between channels, and the gap from 13 to 14
		assertEquals(1.5f, Util.frequencyToChannelFloat(2414.5f), 0.001);
		assertEquals(13.5f, Util.frequencyToChannelFloat(2478f), 0.001);
		assertEquals(38f, Util.frequencyToChannelFloat(5190f), 0.001);
	}

	@Test
	public void channelTablesGiveBandAndIndex() {
		assertEquals(0, Util.channel24GhzToIndex(1));
		assertEquals(8, Util.channel5GhzToIndex(100));
		assertEquals(-1, Util.channel5GhzToIndex(38));
		assertTrue(Util.is24GhzChannel(6));
		assertFalse(Util.is24GhzChannel(14));
		assertTrue(Util.isFiveGhzChannel(140));
		assertFalse(Util.isFiveGhzChannel(6));
	}

	@Test
	public void ssidNeedsTheOperatorPrefixAndMore() {
		assertTrue(Util.hasSsidPrefix("\"Vodafone-Home\"", 1));
		assertFalse(Util.hasSsidPrefix("Home", 1));
		assertTrue(Util.isExactSsidMatch("Vodafone-", 1));
		assertTrue(Util.isInvalidWifiName("Home", 1));
		assertFalse(Util.isInvalidWifiName("Vodafone-Home", 1));
		// Germany has a second prefix; an edit that lost it gets back the one the last name had
		assertEquals("EasyBox-", Util.findMatchingSsidPrefix("EasyBox-Home", 2));
		assertEquals("Vodafone-", Util.findMatchingSsidPrefix("Home", 2));
	}

	@Test
	public void ssidHoldsAtMost32BytesAndNoControlCharacters() {
		assertTrue(Util.isValidSsid("Home", 3));
		assertFalse(Util.isValidSsid("Home", 1));
		assertFalse(Util.isValidSsid("Ho\u0007me", 3));
		assertFalse(Util.isValidSsid("abcdefghijklmnopqrstuvwxyz12345\u00e9", 3));
		assertEquals("Home", Util.formatSsid("Ho\u0007me", 3));
		assertEquals("abcdefghijklmnopqrstuvwxyz12345", Util.formatSsid("abcdefghijklmnopqrstuvwxyz12345\u00e9", 3));
		assertEquals("Vodafone-Home", Util.formatSsid("Home", 1));
	}
}
