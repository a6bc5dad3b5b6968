/*
 * Formats the date range of résumé entries. Education and job items each keep a start and end year
 * and month, and both hand them to one shared formatter, so the two lists show dates the same way.
 */
package com.bellatro.client.android.network;

/**
 * Entries of a profile's résumé, as the profile screen lists them.
 */
public final class ResumeInfo {

	/** "2010.03-2012.07"; an end year of 0 is still going on. */
	static String timeText(int startYear, int startMonth, int endYear, int endMonth) {
		// A month of 0 or less drops the month part: year 2010 with month 3 gives "2010.03", and
		// with month 0 gives "2010".
		String start = startMonth > 0 ? String.format("%d.%02d", startYear, startMonth) : String.valueOf(startYear);
		if (endYear <= 0) {
			return start + "-至今";
		}
		return start + "-" + (endMonth > 0 ? String.format("%d.%02d", endYear, endMonth) : String.valueOf(endYear));
	}

	public static final class EducationItem {
		public int id;
		public String schoolName;
		public String degree;
		public int startYear, startMonth, endYear, endMonth;

		public String getTimeText() {
			return timeText(startYear, startMonth, endYear, endMonth);
		}
	}

	public static final class JobItem {
		public int id;
		public String companyName;
		public String title;
		public String industry;
		public int startYear, startMonth, endYear, endMonth;

		public String getTimeText() {
			return timeText(startYear, startMonth, endYear, endMonth);
		}
	}
}
