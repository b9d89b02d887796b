/*
 * Checks that formatBitrate counts elapsed milliseconds as parts of a second: 1048576 bytes give
 * 16.0 over 500 ms, 4.0 over 2000 ms, and 2.6666667 over 3000 ms.
 */
package com.pelmerex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetworkUtilsTest {

    @Test
    public void theBitrateCountsPartsOfASecond() {
        assertEquals("16.0 Mbit-sec", NetworkUtils.formatBitrate(500, 1048576));
        assertEquals("4.0 Mbit-sec", NetworkUtils.formatBitrate(2000, 1048576));
        assertEquals("2.6666667 Mbit-sec", NetworkUtils.formatBitrate(3000, 1048576));
    }
}
