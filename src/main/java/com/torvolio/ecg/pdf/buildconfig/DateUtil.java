/*
 * Converts between dates, epoch milliseconds and strings in fixed patterns held as shared static
 * formatters, and does calendar arithmetic on java.util.Calendar instances in the default time
 * zone and locale. The Date-returning parse helpers print the failure and return null, and
 * parseDateTimeMillis, dayStringToMillis and parseDayMillis turn that null into -1. Month numbers
 * passed in are 1-based except in addDaysToYmd, while month numbers returned are 1-based. Many
 * helpers read the current clock, so their results depend on when they are called.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

	private static final String TAG = DateUtil.class.getSimpleName();
	/**
	 * 24 × 60 × 60 × 1000; arithmetic that uses it treats every day as exactly this long, so those
	 * results ignore daylight-saving shifts.
	 */
	public static final long MILLIS_PER_DAY = 86400000L;
	/**
	 * 格式yyyy-MM-dd HH:mm:ss ，最高精度：秒
	 */
	public static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 日期格式yyyy-MM-dd HH:mm 最高精度：分钟。
	 */
	public static final SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	// 日期格式yyyy/MM/dd HH:mm，最高精度：分钟。
	public static final SimpleDateFormat slashMinuteFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm");
	/**
	 * 日期格式yyyy-MM-dd，最高精度：日
	 */
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	/**
	 * Used by parseCompactDay, e.g. "20240305" parses to midnight of 5 March 2024.
	 */
	public static final SimpleDateFormat compactDayFormat = new SimpleDateFormat(
			"yyyyMMdd");

	/**
	 * 日期格式yyyy/MM/dd，最高精度：日。
	 */
	public static final SimpleDateFormat slashDayFormat = new SimpleDateFormat(
			"yyyy/MM/dd");

	/**
	 * Dot-separated day form, e.g. 2024.03.05.
	 */
	public static final SimpleDateFormat dotDayFormat = new SimpleDateFormat(
			"yyyy.MM.dd");
	/**
	 * 日期格式MM-dd，最高精度：日
	 */
	public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat(
			"MM-dd");
	/**
	 * 日期格式MM/dd，最高精度：日
	 */
	public static final SimpleDateFormat slashMonthDayFormat = new SimpleDateFormat(
			"MM/dd");
	/**
	 * 24-hour clock, so 2:05 pm prints as "14:05"; getDateParts and formatTime rely on it.
	 */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm");

	/**
	 * 日期格式yyyy年MM月dd日，最高精度：日
	 */
	public static final SimpleDateFormat chineseDayFormat = new SimpleDateFormat(
			"yyyy年MM月dd日");
	public static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat(
			"MM月dd日");
	/**
	 * Locale.CHINESE makes the a marker print in Chinese, and hh gives a 12-hour clock from 01 to
	 * 12; the other formatters use the default locale.
	 */
	public static final SimpleDateFormat chineseAmPmTimeFormat = new SimpleDateFormat(
			"a hh:mm", Locale.CHINESE);

	// 用来指定来取时间的字符串（小时，分钟）
	public static final SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
	public static final SimpleDateFormat minuteOnlyFormat = new SimpleDateFormat(
			"mm");

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, since Calendar numbers Sunday 1 through Saturday 7.
	 */
	public static String[] weekdayNamesSundayFirst = { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };
	/**
	 * Monday sits at index 0 and Sunday at index 6.
	 */
	public static String[] weekdayNamesMondayFirst = { "周一", "周二", "周三", "周四",
			"周五", "周六", "周日" };

	public static String formatMonthDay(long millis) {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(millis);
		Date date = instance.getTime();
		// Calendar only turns the millis into a Date here; 5 March prints as "03/05".
		return slashMonthDayFormat.format(date);
	}

	public static Date endOfMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The time is pinned to 12:00:00 and the day jumps to the last day of the date's own month
		// and year, e.g. 10 Feb 2024 gives 29 Feb 2024 12:00:00; milliseconds are kept.
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	public static Date endOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// With Monday as the first day, setting DAY_OF_WEEK to Sunday lands on the Sunday that
		// closes this date's week, e.g. Wednesday 6 March 2024 becomes Sunday 10 March at
		// 12:59:59.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		return calendar.getTime();
	}

	public static long getYearMillis(int year) {
		Calendar instance = Calendar.getInstance();
		// Only the year changes; month, day and time stay those of now, and a 29 February rolls
		// into 1 March when the target year is not leap.
		instance.set(Calendar.YEAR, year);
		return instance.getTime().getTime();
	}

	public static int getMonthAfter(int monthsToIncrement) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, monthsToIncrement);
		// Calendar.MONTH is 0-based, hence the +1; e.g. in November adding 3 yields 2 for
		// February.
		int month = calendar.get(Calendar.MONTH);
		return month + 1;
	}

	public static int getDaysInMonth(int year, int month) {
		// Any month above 12 becomes January of the next year and any below 1 becomes December of
		// the previous one, so (2024, 13) and (2024, 0) both yield 31.
		if (month > 12) {
			month = 1;
			year = year + 1;
		} else if (month < 1) {
			month = 12;
			year = year - 1;
		}
		int[] arr = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int day = 0;
		// Gregorian leap rule: 2024 and 2000 are leap years, 1900 is not.
		if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
			arr[1] = 29; // 闰年2月29天
		}
		try {
			day = arr[month - 1];
		} catch (Exception e) {
			e.getStackTrace();
		}
		return day;
	}

	/**
	 * 得到months个月前的时间
	 */
	public static Date minusMonths(Date currentDate, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		// Calendar.add clamps to the target month's last day, so 31 March 2024 minus 1 month is 29
		// February 2024.
		calendar.add(Calendar.MONTH, -months);
		return calendar.getTime();
	}

	public static Date addDays(Date origin, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(origin);
		// Adding to DAY_OF_YEAR carries into the next or previous year, e.g. 30 December plus 5
		// days is 4 January.
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar.getTime();
	}

	public static String formatAddDays(Date origin, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(origin);
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return fullDateTimeFormat.format(calendar.getTime());
	}

	public static String formatAddMonths(Date today, int monthToAdd) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		// The same clamping applies: 31 January 2024 plus one month formats as 2024-02-29 with the
		// original time.
		calendar.add(Calendar.MONTH, monthToAdd);
		return fullDateTimeFormat.format(calendar.getTime());
	}

	public static String formatAddWeeks(Date today, int weekToAdd) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		// Each week is 7 days and the time of day is kept.
		cal.add(Calendar.WEEK_OF_YEAR, weekToAdd);
		return fullDateTimeFormat.format(cal.getTime());
	}

	public static String[] getDateParts(long dateMillis) {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(dateMillis);
		String[] parts = new String[3];
		parts[0] = slashMonthDayFormat.format(instance.getTime());
		// Only a leading zero of the month is dropped: "03/05" becomes "3/05".
		if (parts[0].startsWith("0"))
			parts[0] = parts[0].substring(1);
		parts[1] = timeFormat.format(instance.getTime());
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7, so subtracting 1 indexes the Sunday-first
		// table.
		parts[2] = weekdayNamesSundayFirst[instance.get(Calendar.DAY_OF_WEEK) - 1]; // 星期
		return parts;
	}

	/**
	 * 获取当前日期往前，后推若干个月后的"星期几"
	 */
	public static int getWeekdayAfterMonths(int monthsToIncrease) {
		Calendar instance = Calendar.getInstance();
		// Returns Calendar's numbering, Sunday 1 to Saturday 7, for today's day of month that many
		// months away, clamped to that month's end.
		instance.add(Calendar.MONTH, monthsToIncrease);
		return instance.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * @return index of the weekday of the month's first day: Tuesday to
	 *         Saturday give 1 to 5, Sunday gives 6 and Monday gives 7
	 */
	public static int getFirstWeekdayIndex(int year, int month) {
		Calendar instance = Calendar.getInstance();
		// month is 1-based here because firstDayOfMonth builds a yyyy-MM-01 string; e.g. (2024, 3)
		// is Friday 1 March, DAY_OF_WEEK 6, giving 4.
		Date date = firstDayOfMonth(year, month);
		instance.setTime(date);
		int day = instance.get(Calendar.DAY_OF_WEEK);
		if (day == 1)
			return 6;
		if (day == 2)
			return 7;
		int index = instance.get(Calendar.DAY_OF_WEEK) - 2;
		return index < 0 ? 0 : index;
	}

	public static int[] addDaysToYmd(int year, int month, int day, int days) {
		int[] result = new int[3];
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Unlike the result, the month argument goes straight into Calendar.MONTH and so is
		// 0-based: (2024, 0, 31, 1) gives {2024, 2, 1}.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);

		calendar.add(Calendar.DAY_OF_MONTH, days);

		result[0] = calendar.get(Calendar.YEAR);
		result[1] = calendar.get(Calendar.MONTH) + 1;
		result[2] = calendar.get(Calendar.DAY_OF_MONTH);
		return result;
	}

	/**
	 * 得到weeks个星期前的时间
	 */
	public static Date minusWeeks(Date currentDate, int weeks) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.add(Calendar.WEEK_OF_YEAR, -weeks);
		return calendar.getTime();
	}

	/*
	 * 获取某周工作日日期list
	 */
	public static List<String> getWorkWeekDates(Date currentDate, int nextWeeks)
			throws Exception {
		List<String> days = new ArrayList<String>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		calendar.add(Calendar.WEEK_OF_YEAR, nextWeeks);
		// With 0 weeks the loop collects this date and each following day until a Saturday or
		// Sunday, keeping the time of day; a Wednesday yields Wednesday to Friday, and a weekend
		// date yields an empty list.
		if (nextWeeks == 0) {
			// 当前date+0代表当前周
			int weekdate = calendar.get(Calendar.DAY_OF_WEEK);
			while (weekdate != Calendar.SUNDAY && weekdate != Calendar.SATURDAY) {
				days.add(fullDateTimeFormat.format(calendar.getTime()));
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				weekdate = calendar.get(Calendar.DAY_OF_WEEK);
			}
		} else {
			// Net shift is nextWeeks minus one week; the date then moves forward to the following
			// Monday, where Wednesday (4) advances 5 days, Monday (2) advances 7 and Sunday (1)
			// advances 8, and the recursive call with 0 lists that Monday to Friday.
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			int weekdate = calendar.get(Calendar.DAY_OF_WEEK);
			// 定位到周一
			if (weekdate > Calendar.MONDAY)
				calendar.add(Calendar.DAY_OF_MONTH, -(weekdate - 2) + 7);
			else
				calendar.add(Calendar.DAY_OF_MONTH, (2 - weekdate) + 7);
			days = getWorkWeekDates(calendar.getTime(), 0);
		}
		return days;
	}

	/**
	 * 获取当前日期往前，后推的月份是几号
	 */
	public static int getDayOfMonthAfter(int monthsToIncrease) {
		Calendar instance = Calendar.getInstance();
		// Calendar.add clamps the day, so on 31 January 2024 adding 1 month returns 29.
		instance.add(Calendar.MONTH, monthsToIncrease);
		return instance.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 获取当前日期往前，后推的第某个月份是哪一年
	 */
	public static int getYearAfterMonths(int monthsToIncrease) {
		Calendar instance = Calendar.getInstance();
		// Crossing December changes the year, e.g. in December adding one month returns the next
		// year.
		instance.add(Calendar.MONTH, monthsToIncrease);
		return instance.get(Calendar.YEAR);
	}

	public static boolean isWeekend(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		if (weekday == Calendar.SUNDAY || weekday == Calendar.SATURDAY) {
			return true;
		}
		return false;
	}

	public static Date parseDay(String day) {
		Date date = null;
		try {
			// Parsing needs only a yyyy-MM-dd prefix and ignores trailing text; a failure prints
			// the stack trace and null is returned.
			date = dayFormat.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}


	public static long parseDateTimeMillis(String dateTime) {
		Date date = parseDateTime(dateTime);
		// -1 marks an unparseable string.
		return date != null ? date.getTime()
				: -1;
	}


	public static Date parseDateTime(String dateTime) {
		Date date = null;
		try {
			// Requires the full yyyy-MM-dd HH:mm:ss form; a bare "2024-03-05" fails, prints the
			// trace and yields null.
			date = fullDateTimeFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}



	public static long dayStringToMillis(String dayInLong) {
		// Midnight of the given day in the default time zone, or -1 when it does not parse.
		Date date = parseDay(dayInLong);
		return date != null ? date.getTime()
				: -1;
	}

	public static Date parseCompactDay(String day) {
		Date date = null;
		try {
			date = compactDayFormat.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static long parseDayMillis(String dateString) {
		Date date = parseDay(dateString);
		return date != null ? date.getTime()
				: -1;
	}

	public static String padTwoDigits(String s) {
		// Pads a single character only: "5" becomes "05", longer or empty strings return
		// unchanged, and null throws NullPointerException.
		return s.length() == 1 ? "0" + s : s;
	}

	public static String formatTime12h(Date time) {
		// getHours and getMinutes read the default time zone; afternoon hours drop 12 with no
		// AM/PM marker, so 13:05 gives "01:05", 00:30 gives "00:30" and 12:45 stays "12:45".
		int hour = time.getHours();
		int min = time.getMinutes();
		String minStr = min < 10 ? "0" + min : "" + min;
		if (hour > 12)
			hour -= 12;
		if (hour == 10 || hour == 11 || hour == 12)
			return hour + ":" + minStr;
		return "0" + hour + ":" + minStr;
	}

	public static Date parseDayFromMillis(long time) {
		// Formats the full date-time and re-parses it with the day pattern, which stops after
		// yyyy-MM-dd, so 14:20 on 5 March becomes midnight of 5 March.
		String day = formatDateTime(new Date(time));
		return parseDay(day);
	}

	public static long normalizeToDayMillis(long timeInMillis) {
		// Midnight of the local day containing timeInMillis, as epoch milliseconds.
		return parseDayFromMillis(timeInMillis).getTime();
	}

	/**
	 * 星期的国际化未处理
	 */
	public static String getWeekdayName(long millis) {
		int result = 0;
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new Date(millis));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sunday maps to index 0 in the Sunday-first table.
		result = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (result < 0)
			result = 0;
		return weekdayNamesSundayFirst[result];
	}

	/**
	 * Calculate the date exactly 13 days ago from originDate.
	 */
	public static Date minusThirteenDays(Date originDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(originDate);
		calendar.add(Calendar.DATE, -13);
		return calendar.getTime();
	}

	/**
	 * 当前时间减去日期的数量
	 */
	public static long subtractDaysMillis(int daysToSubtract, long dateInMillis) {
		// MILLIS_PER_DAY is long, so the product is computed in long; 3 days subtracts 259200000.
		return dateInMillis - daysToSubtract * MILLIS_PER_DAY;
	}

	public static int getAgeYearsFromMillis(long dateInMillis) {
		Calendar now = Calendar.getInstance();
		// A birth instant after now is rejected; the age is one less until the current month and
		// day reach the birth month and day, e.g. on 10 June 2024 a birth on 11 June 2000 gives 23
		// and one on 10 June 2000 gives 24.
		if (now.getTimeInMillis() < dateInMillis)
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		int year1 = now.get(Calendar.YEAR);
		int month1 = now.get(Calendar.MONTH);
		int day1 = now.get(Calendar.DATE);
		now.setTime(new Date(dateInMillis));
		int year2 = now.get(Calendar.YEAR);
		int month2 = now.get(Calendar.MONTH);
		int day2 = now.get(Calendar.DATE);
		int ageYear = year1 - year2;
		if (month1 > month2 || (month1 == month2 && day1 >= day2))
			return ageYear;
		else
			return ageYear - 1;
	}

	public static int getAgeYears(Date birthDay) {
		Calendar cal = Calendar.getInstance();
		if (cal.getTime().before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		}
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH);
		int dayOfMonthNow = cal.get(Calendar.DATE);
		cal.setTime(birthDay);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH);
		int dayOfMonthBirth = cal.get(Calendar.DATE);
		int ageYear = yearNow - yearBirth;
		// An earlier current month, or the same month with an earlier day, means this year's
		// birthday has not come yet, so one year is taken off.
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					ageYear--;
				}
			} else {
				ageYear--;
			}
		} else {
			// do nothing
		}
		return ageYear;
	}

	public static Calendar getCalendarAtTime(String time) {
		// time must be HH:mm; it is joined to today's local date, so "08:30" gives today at
		// 08:30:00.
		SimpleDateFormat twentyFourHourTimeformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date now = new Date(System.currentTimeMillis());
		String nowString = twentyFourHourTimeformat.format(now);
		String date = nowString.substring(0, 10);
		Date specTime = null;
		try {
			specTime = twentyFourHourTimeformat
					.parse(date + " " + time + ":00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar specCal = Calendar.getInstance();
		specCal.setTime(specTime);
		return specCal;
	}

	@SuppressLint("SimpleDateFormat")
	public static Date firstDayOfMonth(int year, int month) {
		String sMonth;
		// Zero-pads months below 10, so (2024, 3) builds "2024-03-01"; the lenient default parser
		// turns month 13 into January of the next year, and a parse failure prints the message and
		// returns null.
		if (month > 9)
			sMonth = String.valueOf(month);
		else
			sMonth = "0" + month;

		String date = year + "-" + sMonth + "-01";
		Date dReturn = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			dReturn = sdf.parse(date);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}
		return dReturn;
	}

	public static Date startOfDay(Date originDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(originDate);
		// Clears the time to 00:00:00 and also moves to the month's first day, so 15 March 2024
		// 14:20 becomes 1 March 2024 00:00:00; milliseconds are kept.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		return calendar.getTime();
	}

	public static Date startOfWeek(Date currentDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		// Monday is set as the week start before DAY_OF_WEEK, so Sunday 10 March 2024 goes back to
		// Monday 4 March; milliseconds are kept.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return calendar.getTime();
	}

	public static String formatNow() {
		return fullDateTimeFormat.format(new Date());
	}

	public static int getCurrentHour() {
		Calendar instance = Calendar.getInstance();
		return instance.get(Calendar.HOUR_OF_DAY);
	}

	public static String formatMonthDayOf(Date date) {

		return slashMonthDayFormat.format(date);
	}

	public static int getCurrentMinute() {
		Calendar instance = Calendar.getInstance();
		return instance.get(Calendar.MINUTE);
	}

	public static int getCurrentMonth() {
		Calendar instance = Calendar.getInstance();
		// Calendar.MONTH is 0-based, hence the +1.
		int month = instance.get(Calendar.MONTH);
		return month + 1;
	}

	public static int getCurrentWeekday() {
		Calendar instance = Calendar.getInstance();
		// Calendar numbering: Sunday 1 to Saturday 7.
		return instance.get(Calendar.DAY_OF_WEEK);
	}

	public static int getCurrentYear() {
		Calendar instance = Calendar.getInstance();
		return instance.get(Calendar.YEAR);
	}

	public static String formatMinute(Date date) {
		return minuteFormat.format(date);
	}

	public static String formatTime(Date time) {
		return timeFormat.format(time);
	}

	public static int toDayIndex(long timeInMillis) {
		// Counts whole UTC days since the epoch plus one, regardless of the default time zone: 0
		// gives 1 and 86400000 gives 2, and division truncates toward zero, so -1 also gives 1.
		return (int) ((timeInMillis) / MILLIS_PER_DAY + 1);
	}

	public static String formatDateTime(Date dateTime) {
		return fullDateTimeFormat.format(dateTime);
	}

	public static String formatChineseDateMillis(long currentTimeMillis) {
		return chineseDayFormat.format(new Date(currentTimeMillis));
	}

	public static String formatChineseDate(Date dateTime) {
		return chineseDayFormat.format(dateTime);
	}

	public static String formatChineseAmPm(Date dateTime) {
		return chineseAmPmTimeFormat.format(dateTime);
	}

	public static String formatChineseMonthDay(Date date) {
		return chineseMonthDayFormat.format(date);
	}

	public static String formatMonthDayDash(Date date) {
		return monthDayFormat.format(date);
	}

	public static Date toDate(long millis) {
		return new Date(millis);
	}

	public static String formatDay(Date date) {
		return dayFormat.format(date);
	}

	public static String formatSlashDayMillis(long dayInMills) {
		return slashDayFormat.format(new Date(dayInMills));
	}

	public static String formatSlashDay(Date dateTime) {
		return slashDayFormat.format(dateTime);
	}

	/**
	 * @return value in millisecond
	 */
	public static long millisBetween(Date dateStart, Date dateEnd) {
		// The span includes one extra day: equal dates give 86400000, and midnight 1 March to
		// midnight 3 March gives 259200000.
		return dateEnd.getTime() + MILLIS_PER_DAY - dateStart.getTime();
	}

	public static int getCurrentDayOfMonth() {
		Calendar instance = Calendar.getInstance();
		return instance.get(Calendar.DAY_OF_MONTH);
	}
}
