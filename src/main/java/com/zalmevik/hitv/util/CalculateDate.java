package com.zalmevik.hitv.util;

import java.util.Calendar;
import java.util.Date;

public class CalculateDate {
	public static Date today() {
		return new Date();
	}

	/** Whole calendar months from the later to the earlier date, whatever their order. */
	public static int getMonthDiff(Date a, Date b) {
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		from.setTime(a.before(b) ? a : b);
		to.setTime(a.before(b) ? b : a);
		int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		if (to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		return months;
	}
}
