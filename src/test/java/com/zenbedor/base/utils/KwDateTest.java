/*
 * Checks KwDate's text form and its arithmetic. The second argument of sub and the first of
 * increase and decrease give the unit in seconds.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KwDateTest {
    @Test
    public void dateTimeStringRoundTrips() {
        KwDate now = new KwDate();
        String s = now.toDateTimeString();
        KwDate back = new KwDate(s);
        assertEquals(s, back.toDateTimeString());
        assertEquals(0, now.sub(back, 1)); // only the milliseconds are lost
    }

    @Test
    public void increaseAndSubAgree() {
        KwDate a = new KwDate("2024-02-27 23:30:00");
        KwDate b = new KwDate(a.toDateTimeString()).increase(86400, 3);
        // The same span is 3 in day units and 259,200 in second units.
        assertEquals(3, b.sub(a, 86400));
        assertEquals(3 * 86400, b.sub(a, 1));
        // The three-day step crosses the leap day and moves into the next month.
        assertEquals("2024-03-01 23:30:00", b.toDateTimeString());
        assertTrue(b.today().compareTo(a.today()) > 0);
        assertEquals(a.getTime(), b.decrease(60, 3 * 24 * 60).getTime());
    }
}
