/*
 * Loads INI-style text in which a "[name]" line sets a heading that prefixes the following "key =
 * value" keys. It also reads values with optional hex parsing and a missing-key policy, saves
 * sorted and escaped output, and expands ${name} placeholders in strings. Loading goes from the
 * File or InputStream overloads into the BufferedReader overload, which passes each value through
 * processEscapeSequences and stores it with setProperty. Saving walks the sorted keys and escapes
 * keys and values through saveConvert and toHex. The placeholder helpers adapt a Properties or a
 * Map into a VariableResolver and share one scanning routine.
 */
package net.jalmetor.collections;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.lang.SystemX;
import net.jalmetor.logging.Level;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.newfile.File;

import org.apache.log4j.BasicConfigurator;

/**
 * An extended properties file that employs the convention of having a header
 * before each grouping of properties.
 */
public class PropertiesX extends Properties {

	private static final long serialVersionUID = -7244497291700194273L;

	private static final Logger logger = LoggerHelper.getLogger();

	/**
	 * Stays false in this class, so the one-argument getProperty returns null for a missing key
	 * instead of throwing.
	 */
	private boolean defaultGetPropertyThrowNotFoundException_ = false;

	public PropertiesX() {
		super();
	}

	public PropertiesX(File propertiesFile) {
		this();
		// Loads during construction, so a malformed line or a read failure surfaces from the
		// constructor.
		loadWithHeadings(propertiesFile);
	}

	/**
	 * Parses the value as an int; a "0x" or "0X" prefix selects hexadecimal.
	 */
	public int getPropertyAsInt(String key) {
		// The key must exist. The value is trimmed, so "  0x1F " parses as 31.
		String value = getProperty(key).trim();
		if (value.startsWith("0x") || value.startsWith("0X")) {
			// Only the prefix is stripped, so "0xFF" parses "FF" in radix 16 to 255; "-0x10" does
			// not match the prefix and goes to decimal parsing, which rejects it.
			return Integer.parseInt(value.substring(2), 16);
		}
		else {
			return Integer.parseInt(value);
		}
	}

	/**
	 * Parses the value as a long; a "0x" or "0X" prefix selects hexadecimal.
	 */
	public long getPropertyAsLong(String key) {
		// Same rules as getPropertyAsInt but with long range, so "0x100000000" gives 4294967296.
		String value = getProperty(key).trim();
		if (value.startsWith("0x") || value.startsWith("0X")) {
			return Long.parseLong(value.substring(2), 16);
		}
		else {
			return Long.parseLong(value);
		}
	}

	public void loadWithHeadings(File file) {
		try {
			BufferedReader reader = file.createReader();
			// The canonical path becomes the description shown in parse error messages.
			loadWithHeadings(reader, file.getCanonicalPath());
			reader.close();
		}
		catch (IOException ex) {
			throw ExceptionPropagator.wrap(ex);
		}
	}

	public void loadWithHeadings(InputStream inputStream) {
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream));
			loadWithHeadings(reader, "input stream");
			reader.close();
		}
		catch (IOException ex) {
			throw ExceptionPropagator.wrap(ex);
		}
	}

	public void loadWithHeadings(BufferedReader reader,String desc) {
		try {
			// The heading starts empty, so keys before any "[...]" line get no prefix; a heading
			// lasts until the next one, and a repeated key overwrites the earlier value through
			// setProperty.
			String heading = "";
			int lineNumber = 0;
			String line = null;
			try {
				while (true) {
					// Incremented before each read, so the reported number is the 1-based input
					// line, with skipped comment and blank lines counted.
					lineNumber++;
					line = reader.readLine();
					if (line == null) {
						break;
					}
					line = line.trim();
					// Only a leading # marks a comment; a # later in a line stays part of the key
					// or value.
					if (line.startsWith("#") || line.length() == 0) {
						continue;
					}
					else if (line.startsWith("[")) {

						int idx = line.indexOf(']');
						if (idx < 0) {
							throw new RuntimeException(
								"no closing ] character found at ");
						}
						// Text after ] is ignored; "[ db ]" followed by "host = x" stores
						// "db.host", and "[]" gives heading ".", so keys become ".key".
						heading = line.substring(1, idx).trim() + ".";
					}
					else {
						// Splits at the first =, so a value may contain more: "url = a=b" stores
						// value "a=b".
						int idx = line.indexOf('=');
						if (idx < 0) {
							throw new RuntimeException("no = sign found at ");
						}
						String key = heading + line.substring(0, idx).trim();
						String value = processEscapeSequences(line.substring(
							idx + 1).trim());
						setProperty(key, value);
					}
				}
			}
			catch (RuntimeException ex) {
				throw new RuntimeException(ex.getMessage() + "line "
					+ lineNumber + ":" + line + " in " + desc);
			}
		}
		catch (IOException ex) {
			throw ExceptionPropagator.wrap(ex);
		}
	}

	public static void logProperties(Properties props, Level level) {
		// Collects every line into one string so the whole listing goes to the logger as a single
		// record.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		pw.println("Logging properties for "
			+ SystemX.identityToString(props));
		// Keys are passed through CollectionX.sort and converted with toString, since keySet is
		// typed as Object.
		for (Object key2 : CollectionX.sort(props.keySet())) {
			String key=key2.toString();
			String value = props.getProperty(key);
			pw.println("        " + key + "=" + value);
		}
		logger.log(level, sw.toString());
	}

	public static void main(String args[]) {
		// Sets up log4j console output before the system properties are logged.
		BasicConfigurator.configure();
		PropertiesX.logProperties(System.getProperties(), Level.INFO);
		System.exit(1);
		File file = new File("c:/a/test.props");
		PropertiesX props = new PropertiesX();
		props.loadWithHeadings(file);
		for (Iterator<?> i = props.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = props.getProperty(key);
			System.out.println(key + "=" + value);
		}
	}

	/**
	 * A backslash followed by n becomes a newline, and a backslash followed by any other character
	 * yields that character alone, so a\tb becomes atb and a\\b becomes a\b.
	 */
	String processEscapeSequences(String value) {
		int currentIdx = 0;
		StringBuffer result = new StringBuffer();
		while (true) {
			int backslashIdx = value.indexOf('\\', currentIdx);
			if (backslashIdx == -1) {
				// No backslash remains, so the rest of the text is copied and the scan ends.
				result.append(value.substring(currentIdx));
				break;
			}
			result.append(value.substring(currentIdx, backslashIdx));

			// move past the slash
			// to get the char to escape
			currentIdx = backslashIdx + 1;
			char charToEscape = value.charAt(currentIdx);
			switch (charToEscape) {
			case 'n':
				result.append('\n');
				currentIdx++;
				break;
			default:
				result.append(charToEscape);
				currentIdx++;
			}
		}
		return result.toString();
	}

	public static void print(Properties props) {
		// Keys come in hash-table order, unsorted, and must be Strings because of the cast.
		for (Iterator<?> i = props.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			System.out.println(key + "=" + props.getProperty(key));
		}
	}

	/**
	 * Saves the properties with the keys sorted.
	 *
	 */
	public void save(File file) {
		save(file, null);
	}

	/**
	 * Saves the properties with the keys sorted.
	 *
	 */
	public void save(File file, String comments) {
		PrintStream out = file.createPrintStream();
		if (comments != null) {
			// The optional comment becomes a single "#  " header line ahead of the entries.
			out.println("#  " + comments);
		}
		Object keys[] = keySet().toArray();
		// Arrays.sort on Object[] uses natural ordering, so all keys must be mutually Comparable,
		// as Strings are.
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].toString();
			String val = get(key).toString();
			// Keys escape every space, because in the standard properties format a key ends at the
			// first unescaped space or separator, while a value runs to the end of the line.
			key = saveConvert(key, true);

			/*
			 * No need to escape embedded and trailing spaces for value, hence
			 * pass false to flag.
			 */
			val = saveConvert(val, false);
			out.println(key.toString() + "=" + val.toString());
		}
		out.close();
	}

	/*
	 * Converts unicodes to encoded &#92;uxxxx and escapes special characters
	 * with a preceding slash
	 */
	private String saveConvert(String theString, boolean escapeSpace) {
		// Characters outside printable ASCII 0x20 to 0x7E with no named escape become a backslash,
		// u and four uppercase hex digits; é (0xE9) becomes backslash-u00E9. The buffer starts at
		// twice the input length.
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len * 2);

		for (int x = 0; x < len; x++) {
			char aChar = theString.charAt(x);
			switch (aChar) {
			case ' ':
				// A leading space is always escaped so a reader does not strip it as whitespace
				// before the key or value.
				if (x == 0 || escapeSpace)
					outBuffer.append('\\');

				outBuffer.append(' ');
				break;
			case '\\':
				outBuffer.append('\\');
				outBuffer.append('\\');
				break;
			case '\t':
				outBuffer.append('\\');
				outBuffer.append('t');
				break;
			case '\n':
				outBuffer.append('\\');
				outBuffer.append('n');
				break;
			case '\r':
				outBuffer.append('\\');
				outBuffer.append('r');
				break;
			case '\f':
				outBuffer.append('\\');
				outBuffer.append('f');
				break;
			default:
				if ((aChar < 0x0020) || (aChar > 0x007e)) {
					outBuffer.append('\\');
					outBuffer.append('u');
					outBuffer.append(toHex((aChar >> 12) & 0xF));
					outBuffer.append(toHex((aChar >> 8) & 0xF));
					outBuffer.append(toHex((aChar >> 4) & 0xF));
					outBuffer.append(toHex(aChar & 0xF));
				}
				else {
					// =, :, # and ! get a backslash so a reader takes them literally; the
					// whitespace characters in this list are already handled by earlier cases.
					if ("=: \t\r\n\f#!".indexOf(aChar) != -1)
						outBuffer.append('\\');
					outBuffer.append(aChar);
				}
			}
		}
		return outBuffer.toString();
	}

	/**
	 * Overridden to indicate whether or not to barf on properties that are
	 * missing. By default, a barf strategy will not be used.
	 */
	@Override
	public String getProperty(String key) {
		return getProperty(key, this.defaultGetPropertyThrowNotFoundException_);
	}

	public String getProperty(String key, boolean throwIfMissing) {
		// super.getProperty also consults any defaults table, so a key found there counts as
		// present; only a null result can trigger the exception.
		String ret = super.getProperty(key);
		if (throwIfMissing && ret == null) {
			throw new RuntimeException("key " + key + " not found.");
		}
		else {
			return ret;
		}
	}

	/**
	 * Convert a nibble to a hex character
	 *
	 * @param nibble
	 *            the nibble to convert.
	 */
	private static char toHex(int nibble) {
		// Masking to the low four bits keeps any int inside the 16-entry table; 10 gives 'A'.
		return hexDigit[(nibble & 0xF)];
	}

	/** A table of hex digits */
	private static final char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String processStringForVariables(final Properties properties,
			String str, boolean throwIfMissing) {
		return processStringForVariables(str, throwIfMissing,
			new VariableResolver() {
				@Override
				public Object getVariableValue(String variableName) {
					// Looks each name up with getProperty on the given object, so a PropertiesX
					// argument applies its own missing-key policy.
					return properties.getProperty(variableName);
				}
			});
	}

	public interface VariableResolver {
		/**
		 * Returns null for an unknown name; the returned value's toString is what gets inserted.
		 */
		Object getVariableValue(String variableName);
	}

	public static String processStringForVariables(
			final Map<String, String> map, String str, boolean throwIfMissing) {
		return processStringForVariables(str, throwIfMissing,
			new VariableResolver() {
				@Override
				public Object getVariableValue(String variableName) {
					// A key mapped to null is treated the same as a missing one.
					return map.get(variableName);
				}
			});
	}

	/**
	 * Looks for any ${variable} values in the passed-in string and processes it
	 * using the passed-in resolver. 
	 * @throws RuntimeException
	 *             if throwIfMissing is true and values cannot be resolved.
	 */
	public static String processStringForVariables(String str,
			boolean throwIfMissing, VariableResolver resolver) {

		if (str == null) {
			return null;
		}

		final String varStart = "${";
		final String varEnd = "}";

		StringBuffer ret = new StringBuffer();

		// where to copy next.

		int resolvedCount = 0;

		// Marks the first character of str not yet copied to ret; text between placeholders is
		// copied only when a later placeholder resolves.
		int nextCopyFrom = 0;

		int idx = -1;

		while (true) {
			// Searching from idx + 1 steps past the previous "${" even when it stayed unresolved,
			// so the loop always advances.
			idx = str.indexOf(varStart, idx + 1);
			if (idx < 0) {
				break;
			}
			// The first } after the "${" closes it; if none follows, the loop moves on and that
			// "${" stays literal text.
			int endIdx = str.indexOf(varEnd, idx);
			if (endIdx < 0) {
				continue;
			}
			// Now we have something we can work with....

			String variable = str.substring(idx + varStart.length(), endIdx);
			// Names are trimmed, so "${ host }" looks up "host".
			variable = variable.trim();
			Object value = resolver.getVariableValue(variable);

			if (value == null) {
				if (throwIfMissing == true) {
					throw new RuntimeException(
						"no value associated with variable " + variable
							+ " in string '" + str + "'");
				}
				else {
					// nextCopyFrom is not advanced here, so the placeholder stays verbatim:
					// "${a}-${b}" with only a=1 gives "1-${b}".
					continue;
				}
			}
			resolvedCount++;
			ret.append(str.substring(nextCopyFrom, idx));
			ret.append(value.toString());
			nextCopyFrom = endIdx + 1;
		}
		if (resolvedCount == 0) {
			// With nothing resolved, the same input instance is returned.
			return str;
		}
		else {
			// For "x${a}y" with a=1, ret holds "x1" and nextCopyFrom is 5, so "y" is appended to
			// give "x1y".
			if (nextCopyFrom < str.length()) {
				ret.append(str.substring(nextCopyFrom));
			}
			return ret.toString();
		}
	}

}
