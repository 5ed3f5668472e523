package com.torriria.savorphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torriria.savorphone.util.FormatUtils;
import com.torriria.savorphone.util.StringUtils;
import com.torriria.savorphone.util.TimeUtils;

import org.junit.Test;

/** Rules that the jobs rest on, with branches no job's test reaches. */
public class RulesTest {

    @Test
    public void timeFormatsForListRowsAndThePlayersClock() {
        assertEquals("00:00", TimeUtils.format1("0"));
        assertEquals("02:05", TimeUtils.format1("125"));
        assertEquals("62:05", TimeUtils.format1("3725"));
        assertEquals("00:00:59", TimeUtils.format2("59"));
        assertEquals("01:02:05", TimeUtils.format2("3725"));
        assertEquals("26:00:00", TimeUtils.format2("93600"));
    }

    @Test
    public void nthMatchFallsBackToTheLastMatchOrMinusOne() {
        assertEquals(7, StringUtils.findIndexOfChar("127.0.0.5", "\\.", 5));
        assertEquals(-1, StringUtils.findIndexOfChar("box", "\\.", 1));
    }

    @Test
    public void ipv4CheckTakesOnlyFourDottedNumbersUpTo255() {
        assertTrue(FormatUtils.isIpv4("127.0.0.5"));
        assertTrue(FormatUtils.isIpv4("255.249.199.10"));
        for (String bad : new String[] {null, "", "256.1.1.1", "1.2.3", "1.2.3.4.5", "01.2.3.4", "a.b.c.d",
                "1.2.3.4 ", "192.168.1.20&7&301"}) {
            assertFalse(bad, FormatUtils.isIpv4(bad));
        }
    }
}
