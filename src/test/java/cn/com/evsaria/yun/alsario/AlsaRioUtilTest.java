package cn.com.evsaria.yun.alsario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which hotspots the WiFi screen lists, and how it reads the SDK's answers. */
public class AlsaRioUtilTest {

	@Test
	public void hotspotNamesMatchByPrefixInAnyCase() {
		assertTrue(AlsaRioUtil.isAlsaRio("alsario"));
		assertTrue(AlsaRioUtil.isAlsaRio("AlsaRio-U"));
		assertTrue(AlsaRioUtil.isAlsaRio("@i-柳州"));
		assertTrue(AlsaRioUtil.isAlsaRio("@I-柳州-2"));
		assertFalse(AlsaRioUtil.isAlsaRio("my-alsario"));
		assertFalse(AlsaRioUtil.isAlsaRio("CMCC"));
	}
}
