/*
 * Pulls a date and a time out of free text with regexes and fills a DateHolder, which converts the
 * parts to DateOnly, TimeOnly or DateTime. parseToDateHolder lowercases and pads the text.
 * parseForDatePart then tries the numeric patterns in _datePatterns order and falls back to a
 * month name. parseForTimePart reads am/pm and an h:mm[:ss] time. isProperStart and isProperEnd
 * reject numeric matches that touch other digits.
 */
package net.jalmetor.util;

import com.google.inject.Singleton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalmetor.chrono.DateOnly;
import net.jalmetor.chrono.DateTime;
import net.jalmetor.chrono.Month;
import net.jalmetor.chrono.TimeOnly;

@Singleton
public class UberDateParser
	{
	
	private static final String SNIPPET_DATE_SEP="[-/]";
	private static final String SNIPPET_MONTH="([0-9]{1,2})";
	private static final String SNIPPET_4DIGIT_YEAR="([0-9]{4})";
	private static final String SNIPPET_2DIGIT_YEAR="([0-9]{2})";
	private static final String SNIPPET_DAY="([0-9]{1,2})";
	
	/**
	 * Puts the two-digit year first; it is not in the default _datePatterns, so it is tried only
	 * when passed to setDatePatterns.
	 */
	public static final Pattern PATTERN_YMD=Pattern.compile(SNIPPET_2DIGIT_YEAR + SNIPPET_DATE_SEP + SNIPPET_MONTH + SNIPPET_DATE_SEP + SNIPPET_DAY);
	public static final Pattern PATTERN_MDY=Pattern.compile(SNIPPET_MONTH + SNIPPET_DATE_SEP + SNIPPET_DAY + SNIPPET_DATE_SEP + SNIPPET_2DIGIT_YEAR);
	public static final Pattern PATTERN_CYMD=Pattern.compile(SNIPPET_4DIGIT_YEAR + SNIPPET_DATE_SEP + SNIPPET_MONTH + SNIPPET_DATE_SEP + SNIPPET_DAY); //ccyy/mm/dd
	public static final Pattern PATTERN_MDCY=Pattern.compile(SNIPPET_MONTH + SNIPPET_DATE_SEP + SNIPPET_DAY + SNIPPET_DATE_SEP + SNIPPET_4DIGIT_YEAR); //mm/dd/ccyy
	
	/**
	 * Hour and minute take one or two digits; seconds are optional and take exactly two, e.g. 9:05
	 * or 14:30:15.
	 */
	private static final Pattern PATTERN_TIME=Pattern.compile("([0-9]{1,2}):([0-9]{1,2})(?::([0-9][0-9]))?");
	
	private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun","jul", "aug", "sep", "oct", "nov", "dec"};
	private static final Pattern PATTERN_MONTH_TEXT;
		/**
		 * Builds ((?:jan)|(?:feb)|...|(?:dec)), so group() is the three-letter abbreviation;
		 * because the input is lowercased, "January" matches at its "jan" prefix.
		 */
		static
		{
		StringBuilder b=new StringBuilder();
		for (String m:MONTHS)
			{
			if (b.length()>0)
				{
				b.append("|");
				}
			b.append("(?:");
			b.append(m);
			b.append(")");
			}
		PATTERN_MONTH_TEXT = Pattern.compile("("+b+")");
		};
	
	
	/**
	 * Runs on the text after the abbreviation: it skips the rest of the name and an optional
	 * comma, then takes a day and a four-digit year. For " january 5, 2020 " the rest is "uary 5,
	 * 2020 ", giving day 5 and year 2020.
	 */
	private static final Pattern PATTERN_MONTH_SUFFIX=Pattern.compile("[a-z]*[ ]*[,]?[ ]*([0-9]{1,2})[ ]*[ ,][ ]*([0-9]{4})");
	
	boolean _throwExceptionOnParseFailure=false;
	/**
	 * Tried in this order, and the first pattern that sets a year wins; each entry must be one of
	 * the four PATTERN_ constants, because checkDatePattern compares by identity and throws on
	 * anything else.
	 */
	Pattern[] _datePatterns=new Pattern[]{PATTERN_MDCY, PATTERN_CYMD, PATTERN_MDY};
	
	public void setThrowExceptionOnParseFailure(boolean throwExceptionOnParseFailure)
		{
		_throwExceptionOnParseFailure=throwExceptionOnParseFailure;
		}
	
	public TimeOnly parseTimeOnly(String source)
		{
		return parseToDateHolder(source).asTimeOnly();
		}
	
	public DateOnly parseDateOnly(String source)
		{
		return parseToDateHolder(source).asDateOnly();
		}
	
	public DateTime parseDateTime(String source)
		{
		return parseToDateHolder(source).asDateTime();
		}
	
	public DateHolder parseToDateHolder(String source)
		{
		// The leading space lets isProperStart read the character before a match even at the very
		// start of the text; lowercasing lets month names and am/pm match.
		String paddedSource=" " + source.toLowerCase() + " ";
		DateHolder holder=new DateHolder(source);
		parseForDatePart(holder, paddedSource);
		parseForTimePart(holder, paddedSource);
		return holder;
		}
	
	public Pattern[] getDatePatterns(){return _datePatterns;}
	public void setDatePatterns(Pattern[] datePatterns){_datePatterns=datePatterns;}
	
	void parseForDatePart(DateHolder holder, String source)
		{
		
		for (Pattern datePattern:_datePatterns)
			{
			checkDatePattern(holder, datePattern, source);
			if (holder._year!=null)
				{
				break;
				}
			}
		
		// If a month name is found but no day and year follow it, only _month is set, and the
		// holder is not a valid date.
		if (holder._year==null)
			{
			//look for month name, then perhaps the day and year follow it
			Matcher matcher=PATTERN_MONTH_TEXT.matcher(source);
			if (matcher.find())
				{
				holder._month=getMonthFromName(matcher.group());
				final String afterMonth=source.substring(matcher.end());
				matcher=PATTERN_MONTH_SUFFIX.matcher(afterMonth);
				if (matcher.find())
					{
					holder._day=Integer.parseInt(matcher.group(1));
					holder._year=Integer.parseInt(matcher.group(2));
					}
				}
			}
		
		}
	
	void checkDatePattern(DateHolder holder, Pattern pattern, String source)
		{
		Matcher matcher=pattern.matcher(source);
		
		// Only the first match counts; if it fails the digit-boundary checks, this pattern gives
		// up instead of searching further.
		if (matcher.find())
			{
			if ((!isProperStart(matcher, source)) || (!isProperEnd(matcher, source)))
				{
				return;
				}
			
			if (pattern==PATTERN_CYMD)
				{
				holder._year=Integer.parseInt(matcher.group(1));
				holder._month=Month.fromNumber(Integer.parseInt(matcher.group(2)));
				holder._day=Integer.parseInt(matcher.group(3));
				}
			else if (pattern==PATTERN_MDCY)
				{
				holder._month=Month.fromNumber(Integer.parseInt(matcher.group(1)));
				holder._day=Integer.parseInt(matcher.group(2));
				holder._year=Integer.parseInt(matcher.group(3));
				}
			else if (pattern==PATTERN_YMD)
				{
				holder._year=fix2DigitYear(Integer.parseInt(matcher.group(1)));
				holder._month=Month.fromNumber(Integer.parseInt(matcher.group(2)));
				holder._day=Integer.parseInt(matcher.group(3));
				}
			else if (pattern==PATTERN_MDY)
				{
				holder._month=Month.fromNumber(Integer.parseInt(matcher.group(1)));
				holder._day=Integer.parseInt(matcher.group(2));
				holder._year=fix2DigitYear(Integer.parseInt(matcher.group(3)));
				}
			else
				{
				throw new RuntimeException("unknown date pattern");
				}
			
			// When the month number yields no Month, year and day are cleared so that
			// parseForDatePart moves on to the next pattern.
			if (holder._month==null)
				{
				holder._year=null;
				holder._day=null;
				}
			}
		}
	
	/**
	 * Pivots at 50: 49 becomes 2049 and 50 becomes 1950.
	 */
	private Integer fix2DigitYear(int year)
		{
		if (year<50)
			{
			return 2000 + year;
			}
		else
			{
			return 1900 + year;
			}
		}
	
	void parseForTimePart(DateHolder holder, String source)
		{
		// am and pm are plain substrings searched anywhere in the text; pm is checked last, so it
		// wins when both occur.
		checkForMeridian(holder, source);

		Matcher matcher=PATTERN_TIME.matcher(source);
		
		if (matcher.find())
			{
			if ((!isProperStart(matcher, source)) || (!isProperEnd(matcher, source)))
				{
				return;
				}
			holder._hour=Integer.parseInt(matcher.group(1));
			holder._minute=Integer.parseInt(matcher.group(2));
			if (matcher.group(3)!=null)
				{
				holder._second=Integer.parseInt(matcher.group(3));
				}
			}
		}
	
	void checkForMeridian(DateHolder holder, String source)
		{
		if(source.indexOf("am") >= 0)
			{
			holder._pm=false;
			}
		if (source.indexOf("pm") >= 0)
			{
			holder._pm = true;
			}
		}
	
	public class DateHolder
		{
		
		String _inputString;
		
		Integer _year;
		Month _month;
		Integer _day;
		Integer _hour;
		Integer _minute;
		Integer _second=0;
		/**
		 * Null means no am/pm was seen, so getMilitaryHour leaves the hour as parsed.
		 */
		Boolean _pm;
		
		DateHolder(String inputString)
			{
			_inputString=inputString;
			}
		
		public boolean hasValidTimeOnlyFields()
			{
			if (_hour==null || _minute==null)
				{
				return false;
				}
			return true;
			}
		
		public boolean hasValidDateOnlyFields()
			{
			if (_year==null || _month==null || _day==null)
				{
				return false;
				}
			return true;
			}
		
		/**
		 * Unlike asDateOnly and asDateTime, this returns null without consulting
		 * _throwExceptionOnParseFailure.
		 */
		public TimeOnly asTimeOnly()
			{
			if (!hasValidTimeOnlyFields())
				{
				return null;
				}
			return new TimeOnly(getMilitaryHour(), _minute, getSecond());
			
			}
		
		public DateOnly asDateOnly()
			{
			if (hasValidDateOnlyFields())
				{
				return new DateOnly(_year, _month, _day);
				}
			if (_throwExceptionOnParseFailure)
				{
				throw new RuntimeException("invalid date");
				}
			return null;
			
			}
		
		/**
		 * Converts to 24-hour form: 12 am gives 0, 3 pm gives 15, 12 pm stays 12, and pm hours
		 * above 12 are left unchanged.
		 */
		public int getMilitaryHour()
			{
			if (_pm==null)
				{
				//unspecified, leave as is
				return _hour;
				}
			else if (_pm==false)
				{
				if (_hour==12)
					{
					return 0;
					}
				else
					{
					return _hour;
					}
				}
			else //_pm==true
				{
				if (_hour<12)
					{
					return _hour + 12;
					}
				else
					{
					return _hour;
					}
				}
			}
		
		public DateTime asDateTime()
			{
			if (hasValidDateOnlyFields() && hasValidTimeOnlyFields())
				{
				return new DateTime(_year, _month, _day, getMilitaryHour(), _minute, getSecond());
				}
			if (_throwExceptionOnParseFailure)
				{
				throw new RuntimeException("invalid date and time");
				}
			return null;
			}
		
		public String getInputString(){return _inputString;}

		public Integer getYear(){return _year;}
		public Month getMonth(){return _month;}
		public Integer getDay(){return _day;}
		public Integer getHour(){return _hour;}
		public Integer getMinute(){return _minute;}
		public Integer getSecond()
			{
			if(_second==0)
				{
				_second=0;
				}
			return _second;
			}
		public Boolean getPm(){return _pm;}
		
		}
	
	/**
	 * Relies on MONTHS listing the months in the same order as Month.values(); returns null for a
	 * name that is not one of the abbreviations.
	 */
	Month getMonthFromName(String m)
		{
		for (int i=0; i<MONTHS.length; i++)
			{
			if(MONTHS[i].equalsIgnoreCase(m))
				{
				return Month.values()[i];
				}
			}
		return null;
		}
	
	/**
	 * In " 112/5/2020 " the MDCY match "12/5/2020" is preceded by 1, so it is rejected instead of
	 * being read as December 5.
	 */
	static boolean isProperStart(Matcher matcher, String source)
		{
		int ch = source.charAt(matcher.start() -1);
		if (Character.isDigit(ch))
			{
			return false;
			}
		return true;
		}

	/**
	 * Rejects a match followed directly by a digit, such as the MDY candidate "1/2/20" inside
	 * "1/2/2020".
	 */
	static boolean isProperEnd(Matcher matcher, String source)
		{
		if (matcher.end()<source.length())
			{
			int ch = source.charAt(matcher.end());
			if (Character.isDigit(ch))
				{
				return false;
				}
			}
		return true;
		}
	
	
	
	}
