/*
 * Checks that the whole version joins its parts with a stamp in parentheses, and that the dotted
 * version name writes 02 and 04 as 2 and 4.
 */
package com.tencent.mtt.miniqb.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MiniQbInfoUtilsTest {
    @Test
    public void versionsJoinTheirPartsAndTheNameDropsALeadingZero() {
        assertEquals("02042031(20200820130105)", MiniQbInfoUtils.getWholeMiniQbVersion());
        assertEquals("2.4.2031", MiniQbInfoUtils.getWholeMiniQbVersionName());
    }
}
