package net.jalmetor.logging;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageFormatter {
  private final static Pattern parmPattern;
  /**
   * Detects a printf spec with an explicit 1-based argument index, such as "%3$10d".
   */
  private final static Pattern printfParmIndexPattern = Pattern.compile("%([0-9]+)\\$.*");

  static {
    final String nonEscapedCurly = "\\{";
    final String standardParm    = "[0-9]*";
    final String printfParm      = "%[0-9$-\\.a-zA-Z]+";
    final String nonEscapedParmA = "(?:" + standardParm + ")";
    final String nonEscapedParmB = "(?:" + printfParm + ")";
    final String nonEscapedParm  = nonEscapedParmA + "|" + nonEscapedParmB;
    // Matches "{}", "{2}" and "{%5s}"-style specs. Any other braced text, such as "{x}", is copied
    // unchanged.
    final String parm            = nonEscapedCurly + "(" + nonEscapedParm + ")}";
    parmPattern = Pattern.compile(parm);
  }

  public static void main(String[] args) {
    Object[] objs = new Object[] {"1234", 2112, 3531};
    // Prints "1234 -       3531": {} takes objs[0], and %3$10d pads the third argument to width
    // 10.
    System.out.println(format("{} - {%3$10d}", objs, 0));
  }

  /**
   * This method will format a string with imbedded {}, {n} or {%sprintf%}
   * formatting specifiers with matching objects.
   *
   * @param message  A string of the form
   * <pre>
   *   {} - didn't you used to be {%1$2s}?
   * </pre>
   *
   * The "{}" above would be replaced with the contents of
   * <code>objs[offset]</code> .toString() or "null" if it is null.  The literal toString() must exist.
   * A number inside the braces, like "{1}", selects the object at that position
   * relative to the offset.
   *
   * The "{%1$2s}" above would be replaced accordiing to printf rules with
   * <code>objs[0]</code> .toString() or "null" if it is null.  You can refer to the
   * items in the array by their 1-based index or if you use this format
   * you can have as many references to arguments as you want to, even in
   * random orders within the formatted string.
   *
   * @param objs the objects to be used to replace the "{}" strings
   * @param offset the offset into the array to treat as a 0-based array
   *
   * @return the resulting formated String or the original if there was no {}
   * or if objs.length == 0
   */
  public static String format(String message, Object[] objs, int offset) {
    // An empty objs array or a message without '{' is returned as is. A null message or objs
    // throws NullPointerException.
    if(objs.length == 0 || message.indexOf("{") < 0) {
      return message;
    }
    else
    {
      Matcher matcher = parmPattern.matcher(message);
      StringBuilder formattedMessage = new StringBuilder();
      int lastIndex = 0;
      int curr = 0;
      
      while(matcher.find()) {
        formattedMessage.append(message.substring(lastIndex, matcher.start()));
        String parmSpec = matcher.group(1);
        Boolean printfStyle = null;
        if (parmSpec.startsWith("%")) {
          Matcher indexMatcher = printfParmIndexPattern.matcher(parmSpec);
          if (indexMatcher.matches()) {
            // printf style with index specifier like {%1$s}
            printfStyle = true;
          }
          else {
            // printf style with without index specifier like {%s}
            printfStyle = false;
          }
        }
        if (printfStyle == null) {
          Object obj;
          if (isBlank(parmSpec)) {
            // A bare {} takes the next sequential argument. Example: "{} {0} {}" with offset 0
            // gives objs[0], objs[0], objs[1].
            obj = objs[curr + offset];
            curr++;
          }
          else {
            // An explicit index is relative to offset and does not advance the sequential counter.
            // An index that is out of range throws.
            int idx = Integer.parseInt(parmSpec);
            obj = objs[idx + offset];
          }
          if(obj == null) {
            formattedMessage.append("null");
          }
          else {
            formattedMessage.append(obj.toString());
          }
        }
        else {
          String formatted;
          if (printfStyle) {
            // The whole array is passed, so "%1$" is objs[0] whatever the offset.
            formatted = String.format(parmSpec, objs);
          }
          else {
            // A printf spec without an index consumes the next sequential argument, the same as
            // {}.
            Object obj = objs[curr + offset];
            curr++;
            formatted = String.format(parmSpec, obj);
          }
          formattedMessage.append(formatted);
        }
        lastIndex = matcher.end();
      }

      if (lastIndex < message.length()) {
        formattedMessage.append(message.substring(lastIndex));
      }

      return formattedMessage.toString();
    }
  }
 
	/**
	 * Returns true for an empty string, so "{}" counts as the sequential form.
	 */
	static boolean isBlank(String str) {
		int strLen = str.length();
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

}
