/*
 * Formats dates for display and parses dates typed on the command line, either in the locale's
 * short date formats or as relative offsets such as "+3d", "+3d+2h", "+3d17h" or "+3dzUTC". init
 * must run before formatDate or parseDate because it builds the formats and fixes their time zone
 * from the profile, falling back to the JVM default. printDateHelp draws two tables through the
 * shared Console. Console registers formatDate as the renderer for Date message parameters. Dates
 * given without an hour resolve to 17:00.
 */
package com.garlevel.client.cli;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DateUtils {

	/**
	 * Group 1 is the day count, group 2 an optional hour that may carry its own sign, and group 3
	 * an optional time zone ID after z or Z; the anchors require the whole text to match.
	 */
	private static final Pattern RELATIVE_DATE_FORMAT =
			Pattern.compile("^[+-]([0-9]+)[dD](?:([+-]?[0-9]+)[hH])?(?:[zZ]([A-Za-z0-9-_/]+))?$");

	@Inject
	private Profile profile;

	@Inject
	private Console console;

	private DateFormat printFormat;

	private DateFormat dateOnlyFormat;

	private DateFormat dateTimeFormat;

	private DateFormat dateTimeZoneFormat;

	private List<DateFormat> dateParseFormats;

	@PostConstruct
	public void init() {
		// The zone is read once here, so each format keeps the profile's zone as it stood at
		// startup.
		TimeZone zone = getTimeZone();

		this.printFormat = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM /* date */,
				DateFormat.LONG /* time */);
		this.printFormat.setTimeZone(zone);

		this.dateOnlyFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		this.dateTimeFormat = DateFormat.getDateTimeInstance(
				DateFormat.SHORT /* date */,
				DateFormat.SHORT /* time */);
		this.dateTimeZoneFormat = DateFormat.getDateTimeInstance(
				DateFormat.SHORT /* date */,
				DateFormat.LONG /* time (w/ timezone) */);
		// The same instances serve both the printDateHelp samples and parseDate, so the settings
		// below apply to both.
		this.dateParseFormats = Arrays.asList(
				this.dateTimeZoneFormat,
				this.dateTimeFormat,
				this.dateOnlyFormat);

		for (DateFormat format : this.dateParseFormats) {
			// Lenient parsing lets out-of-range fields roll over instead of failing, for example
			// day 32 of a month moves into the next month.
			format.setLenient(true);
			format.setTimeZone(zone);
		}
	}

	public String formatDate(Date date) {
		if (date == null) {
			// A null date renders as the localized word.null.date message instead of failing.
			return console.get("word.null.date");
		}

		return this.printFormat.format(date);
	}

	public void printDateHelp() {
		Calendar sampleDate =
				GregorianCalendar.getInstance(getTimeZone());
		// The sample is December 20th at 17:00 of the current year.
		sampleDate.set(sampleDate.get(Calendar.YEAR), Calendar.DECEMBER, 20, 17, 0, 0);
		String longDate = DateFormat.getDateInstance(DateFormat.LONG).format(
				sampleDate.getTime());

		console.out("help.dateformat", longDate);

		// On a null table row() does nothing and the first cell opens row one; endTable prints the
		// rows with tab-aligned columns and clears the table so the next block starts fresh.
		console.row().cell(dateOnlyFormat.format(sampleDate.getTime()))
				.msgCell("help.dateformat.dateonly", getTimeZone().getID());
		console.row().cell(dateTimeFormat.format(sampleDate.getTime()))
				.msgCell("help.dateformat.datetime", getTimeZone().getID());
		console.row().cell(dateTimeZoneFormat.format(sampleDate.getTime()))
				.msgCell("help.dateformat.full");
		console.endTable().println();

		console.out("help.reldate");

		console.row()
				.msgCell("help.reldate.date")
				.msgCell("help.reldate.date.info");

		console.row()
				.msgCell("help.reldate.datereltime")
				.msgCell("help.reldate.datereltime.info");
		console.row()
				.msgCell("help.reldate.dateabstime")
				.msgCell("help.reldate.dateabstime.info");
		console.row().msgCell("help.reldate.full").
				msgCell("help.reldate.full.info");
		console.endTable().println();

		console.out("help.reldate.tz", Tool.getUsagePrefix());
	}

	/**
	 * Returns a Calendar in the profile zone, or in the zone named after z in relative input; text
	 * matching no form raises GarlevelCLIException with key error.date.
	 */
	public Calendar parseDate(String text) {
		TimeZone defaultTimeZone = getTimeZone();

		Calendar calendar;
		boolean hasHour = false;
		Matcher matcher = RELATIVE_DATE_FORMAT.matcher(text);

		if (matcher.matches()) {

			// A zone suffix overrides the profile zone, and an unknown ID throws error.badtz from
			// getTimeZone(String).
			if (matcher.group(3) != null) {
				// timezone
				defaultTimeZone = getTimeZone(matcher.group(3));
			}
			// Relative dates count from the current instant in the chosen zone.
			calendar = GregorianCalendar.getInstance(defaultTimeZone);

			int days = Integer.parseInt(matcher.group(1));
			calendar.add(Calendar.DAY_OF_MONTH, days);

			if (matcher.group(2) != null) {
				hasHour = true;
				// hour field
				String hourStr = matcher.group(2);
				int hours = Integer.parseInt(hourStr);
				// Only a leading sign marks the hour as relative; an unsigned hour sets the
				// hour of the day.
				int sign = hourStr.codePointAt(0);

				if (sign == '+' || sign == '-') {
					calendar.add(Calendar.HOUR, hours);

					// Example: at 10:45, "+1d+2h" gives tomorrow at 12:45; 45 minutes exceeds 30,
					// so it becomes 13:45, and the zeroing below yields 13:00.
					if (calendar.get(Calendar.MINUTE) > 30) {
						// round up
						calendar.add(Calendar.HOUR, 1);
					}
				} else {
					// Example: "+1d9h" gives tomorrow at 09:00, whatever the current hour.
					calendar.set(Calendar.HOUR_OF_DAY, hours);
				}

				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}
		} else {
			// The formats are tried in list order, date-only last since it ignores a trailing time,
			// and the first successful parse wins.
			DateFormat format = dateParseFormats.stream()
					.filter(f -> attemptParse(f, text) != null)
					.findFirst()
					.orElseThrow(() ->
							new GarlevelCLIException("error.date", text));
			// Only the date-only format lacks a time, so a match by any other format keeps its
			// parsed hour.
			hasHour = format != dateOnlyFormat;

			calendar = GregorianCalendar.getInstance(defaultTimeZone);
			// The text is parsed a second time because the stream kept the matching format, not
			// the parsed Date.
			calendar.setTime(attemptParse(format, text));
		}

		// default time is 5pm, for dates given without an hour
		if (!hasHour) {
			// Example: "+2d" or a short date alone both land on 17:00:00.000.
			calendar.set(Calendar.HOUR_OF_DAY, 17);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		return calendar;
	}

	public static TimeZone getTimeZone(String id) {
		// Every available ID is compared ignoring case, so "utc" resolves to the UTC zone; only a
		// matched ID reaches TimeZone.getTimeZone, which would otherwise fall back to GMT for an
		// unknown ID.
		return TimeZone.getTimeZone(
				Arrays.stream(TimeZone.getAvailableIDs())
				// Allow case-insensitive matching
				.filter(id::equalsIgnoreCase)
				.findFirst()
				.orElseThrow(() -> new GarlevelCLIException("error.badtz", id)));
	}

	public TimeZone getTimeZone() {
		// Without a profile bean, or with no zone set in it, the JVM default zone is used.
		if (profile == null) {
			return TimeZone.getDefault();
		}

		String timeZone = profile.getTimeZone();
		if (timeZone != null) {
			return getTimeZone(timeZone);
		}

		return TimeZone.getDefault();
	}

	/**
	 * Returns null instead of throwing, so callers can try the formats in turn.
	 */
	public static Date attemptParse(DateFormat format, String str) {
		try {
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
