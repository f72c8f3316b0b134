/*
 * Small time helpers: turn a second count into a localized minutes-and-seconds text, turn a date
 * string into the next such day from today, and read the start hour and minute from a time range.
 */
package com.renratro.easy_car.common.tools;

import android.content.Context;

import com.renratro.easy_car.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/**
	 * 格式化时间 到分
	 * 
	 * @param context
	 * @param timeInSecond
	 */
	public static final String formatTimeToMinute(Context context, long timeInSecond) {
		String sUnit = context.getResources().getString(R.string.second);
		String minuteUnit = context.getResources().getString(R.string.minute);
		// For 125 the result is "2" + minute unit + "5" + second unit; below 60 only seconds are
		// shown.
		return timeInSecond < 60 ? (timeInSecond + sUnit) : (timeInSecond / 60 + minuteUnit + timeInSecond % 60 + sUnit);
	}

	/**
	 * 转化成日历，年份为现在的年份；早于今天的日期属于明年
	 * 
	 * @param dateFormat
	 * @param dateStr
	 */
	public static final Calendar getDay(SimpleDateFormat dateFormat, String dateStr) {
		// The parsed date is moved into the current year, and a day-of-year before today's is
		// pushed to next year. A parse failure returns the current time.
		Calendar day;
		try {
			Date date = dateFormat.parse(dateStr);
			day = Calendar.getInstance();
			int year = day.get(Calendar.YEAR);
			int today = day.get(Calendar.DAY_OF_YEAR);
			day.setTime(date);
			day.set(Calendar.YEAR, year);
			if (day.get(Calendar.DAY_OF_YEAR) < today) {
				day.add(Calendar.YEAR, 1);
			}
		} catch (ParseException e) {
			day = Calendar.getInstance();
		}
		return day;
	}

	/**
	 * 获取小时和分钟的数组，数组0为小时 1为分钟
	 * 
	 * @param hmRange
	 *            小时:分钟~小时:分钟 的格式
	 */
	public static final int[] getHourAndMinute(String hmRange) {
		// For "08:30~18:00" this gives [8, 30]. Without a "~" or ":", indexOf returns -1 and
		// substring throws.
		String fromHM = hmRange.substring(0, hmRange.indexOf("~"));
		int hour = Integer.parseInt(fromHM.substring(0, fromHM.indexOf(":")));
		int minute = Integer.parseInt(fromHM.substring(fromHM.indexOf(":") + 1));
		return new int[] { hour, minute };
	}
}
