package com.pelbera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The client's texts with arguments, such as a setup's name in an error dialog.
 */
class TextUtilTest {

	@Test
	void argumentHoldingItsOwnPlaceholderIsInsertedOnce() {
		// no bundle is set, so the key is the text
		String str = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> TextUtil.get("Could not save %1%: %2%", "Offer %1%", "disk full"));
		assertEquals("Could not save Offer %1%: disk full", str);
	}
}
