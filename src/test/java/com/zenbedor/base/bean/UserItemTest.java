/*
 * Checks UserItem's count of days since registration, which is 1 on the day of registration, and
 * that a missing or unparseable regtime gives 0.
 */
package com.zenbedor.base.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserItemTest {
	private static String daysAgo(int days) {
		// The long suffix keeps the millisecond product from overflowing int; daysAgo(2) is now
		// minus 172,800,000 ms.
		long t = System.currentTimeMillis() - days * 24 * 3600 * 1000L;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	@Test
	public void fuDayCountsTheDayOfRegistrationAsDayOne() {
		UserItem user = new UserItem();
		user.regtime = daysAgo(0);
		assertEquals(1, user.getFuDay());
		user.regtime = daysAgo(2);
		assertEquals(3, user.getFuDay());
		assertEquals("3天", user.getFuTime());
	}

	@Test
	public void fuDayIsZeroWhileRegtimeIsUnknown() {
		UserItem user = new UserItem();
		assertEquals(0, user.getFuDay());
		user.regtime = "unknown";
		assertEquals(0, user.getFuDay());
	}
}
