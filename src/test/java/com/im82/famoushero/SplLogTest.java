/*
 * Checks that each SplLog level writes under the SplLog tag with the matching Android priority,
 * and that info writes each of its arguments as a separate entry.
 */
package com.im82.famoushero;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplLogTest {
	@Test
	public void eachLevelLogsEveryMessageUnderTheSplLogTag() {
		SplLog.debug("d");
		SplLog.info("i1", "i2");
		SplLog.warn("w");
		SplLog.error("e");

		List<String> seen = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SplLog")) {
			seen.add(item.type + ":" + item.msg.trim());
		}
		// The list is compared in logging order, so the levels must also log in the order they are
		// called.
		assertEquals(List.of(Log.DEBUG + ":d", Log.INFO + ":i1", Log.INFO + ":i2", Log.WARN + ":w", Log.ERROR + ":e"), seen);
	}
}
