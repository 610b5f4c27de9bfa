/*
 * Represents a quantity as a long count of its smallest unit, with each subclass supplying a
 * MetaMeasurement that lists units, multipliers and suffixes. The MetaMeasurement builds two
 * case-insensitive regular expressions from all suffixes, plus a suffix-to-unit map. The string
 * constructor checks the whole text against the repeated pattern, then walks each
 * number-and-suffix pair and adds count times multiplier. Formatting goes the other way, splitting
 * the value greedily over the units flagged for toString, largest multiplier first. All units must
 * be added before seal or the first parse, because the patterns, map and sorted list are built
 * once and then reused.
 */
package net.jalmetor.lang;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalmetor.collections.CaseInsensitiveMapWrapper;
import net.jalmetor.collections.ListX;
import net.jalmetor.util.StringJoiner;

@SuppressWarnings("unchecked")
public abstract class Measurement<T extends Measurement> extends AbstractComparable<T> implements Serializable {

    private static final long serialVersionUID = 6467222170292961921L;
    /**
     * The amount in the smallest unit: a count of 2 in a unit with multiplier 1000 stores 2000.
     */
    protected long _value;
    /**
     * Used only in error messages; empty when the value was built from a number.
     */
    private String _originalString;

    public static class MetaMeasurement {
        private String _name;
        private List<Unit> _units = ListX.create();
        /**
         * A lazily built copy of _units sorted largest multiplier first; it is not rebuilt when
         * units are added later.
         */
        private List<Unit> _unitsByDescendingMultipler;
        private Pattern _pattern;
        private Pattern _patttern2;
        /**
         * Filled as a side effect of getAllSuffixesAsString, so lookups only work after
         * getPattern2 has run once.
         */
        private Map<String, Unit> _suffixToUnitMap = new CaseInsensitiveMapWrapper<Unit>();  

        public MetaMeasurement(String name) {
            _name=name;
        }

        /**
         * Registers a unit and returns it; its singular, plural and abbreviated names, plus any
         * extra suffixes, are all accepted when parsing.
         */
        public Unit addUnit(final long multiplier, final String singular, final String plural, final String abbreviated, final boolean useInToString, final String... extraSuffixes) {
            final Unit u = new Unit(multiplier, singular, plural, abbreviated,useInToString, extraSuffixes);
            _units.add(u);
            return u;

        }

        public List<Unit> getUnitsByDescendingMultipler() {
            if (_unitsByDescendingMultipler == null) {
                final ArrayList<Unit> c = new ArrayList<Unit>(_units);
                Collections.sort(c);
                _unitsByDescendingMultipler = c;
            }
            return _unitsByDescendingMultipler;
        }

        /**
         * Compiles both patterns now, which also fills the suffix map, so later parsing finds them
         * ready.
         */
        public void seal() {
            getPattern();
            getPattern2();
        }
        
        public String getAllSuffixesAsString() {
            List<String> c=ListX.create();
            for(Unit u:_units) {
                for(String s:u._suffixes) {
                    c.add(s);
                    _suffixToUnitMap.put(s,u);
                }
            }
            // Descending order puts a longer suffix before any suffix that is its prefix, as in
            // minutes, minute, min, m, so the regex alternation tries the longest first.
            Collections.sort(c,new Comparator<String>() {

                public int compare(String s1, String s2) {
                    return -s1.compareTo(s2);
                }
            });
             
            return new StringJoiner(c,"|").toString();
        }

        public Pattern getPattern2() {
            if (_patttern2 == null) {
                // Matches optional spaces, an optional minus sign, digits, an optional fraction,
                // optional spaces, then a suffix; group 1 is the number and group 2 the suffix.
                _patttern2 = Pattern.compile(" *((?:-)?[0-9]+(?:\\.[0-9]*)?) *("+getAllSuffixesAsString()+")",Pattern.CASE_INSENSITIVE);
            }
            return _patttern2;
        }

        
        public Pattern getPattern() {
            if (_pattern == null) {
                // Matches one or more number-and-suffix pairs in a row and is used to check a
                // whole string, such as "1 h 30 m".
                _pattern = Pattern.compile("(?:" + getPattern2().pattern() + ")+",Pattern.CASE_INSENSITIVE);
            }
            return _pattern;
        }

        public static class Unit implements Comparable<Unit> {

            private final String _singular;
            private final String _plural;
            private final String _abbreviated;
            private final String _suffixes[];
            private final Long _multiplier;
            private final boolean _useInToString;

            Unit(final long multiplier, final String singular, final String plural, final String abbreviated,final boolean useInToString, final String... extraSuffixes) { 
                _singular = singular;
                _plural = plural;
                _abbreviated = abbreviated;
                _multiplier = multiplier;
                _useInToString=useInToString;
                // The suffix slots hold the singular, plural and abbreviated names first, then the
                // extras.
                _suffixes = new String[extraSuffixes.length + 3];
                _suffixes[0] = singular;
                _suffixes[1] = plural;
                _suffixes[2] = abbreviated;
                if (extraSuffixes.length > 0)
                    System.arraycopy(extraSuffixes, 0, _suffixes, 3, extraSuffixes.length);
            }

            public String getSingular() {
                return _singular;
            }

            public String getPlural() {
                return _plural;
            }

            public String getAbbreviated() {
                return _abbreviated;
            }

            public String[] getSuffixes() {
                return _suffixes;
            }

            public Long getMultiplier() {
                return _multiplier;
            }
    
            public boolean isUseInToString() {
                return _useInToString;
            }

             public int compareTo(final Unit that) {
                // Compares that to this, so sorting orders units by descending multiplier.
                return that._multiplier.compareTo(this._multiplier);
            }

             public String toString() {
                 return _plural;
             }
        }

    }

    
    protected Measurement(final double value, final MetaMeasurement.Unit unit) {
        super();
        // The cast truncates toward zero: 1.25 with multiplier 10 gives 12.
        _value = (long) (value * unit._multiplier.longValue());
        _originalString = "";
    }

    /**
     * Called from the string constructor before subclass fields are initialized, so the result
     * must not depend on instance fields.
     */
    protected abstract MetaMeasurement getMetaMeasurement();

    protected Measurement(final String s) {
        _originalString = s;
        final String trimmed = s.trim();
        // These words stand for Long.MAX_VALUE and skip parsing.
        if (trimmed.equalsIgnoreCase("forever") || trimmed.equalsIgnoreCase("infinity") || trimmed.equalsIgnoreCase("never")) {
            _value = Long.MAX_VALUE;
            return;
        }

        // The whole trimmed string must consist of numbers paired with suffixes; anything else
        // throws before any value is added.
        if (!getMetaMeasurement().getPattern().matcher(trimmed).matches()) {
            throw new RuntimeException("invalid string '" + _originalString + "'");
        }

        final Matcher group = getMetaMeasurement().getPattern2().matcher(trimmed);
        // Positions on the first pair; the loop handles it, and find then moves to each following
        // pair.
        group.lookingAt();
        do {
            final BigDecimal count = new BigDecimal(group.group(1));

            final String units = group.group(2);
            // The lookup ignores case, matching the case-insensitive patterns.
            MetaMeasurement.Unit unit = getMetaMeasurement()._suffixToUnitMap.get(units);
            if (unit==null) {
                throw new RuntimeException("invalid duration string '" + _originalString + "' unknown unit of " + units);
            }
            // Pairs add up into _value, which starts at zero. BigDecimal keeps the fraction until
            // longValue truncates, so with x meaning 60 and y meaning 1, "2.5 x 3 y" gives 150 + 3
            // = 153.
            _value += count.multiply(new BigDecimal(unit._multiplier.longValue())).longValue(); 
        } while (group.find());
    }

    /**
     * Splits the value greedily. With hypothetical units 3600, 60 and 1 abbreviated h, m and s,
     * 3725 gives 1 remainder 125, then 2 remainder 5, then 5, printing "1h 2m 5s". Anything left
     * below the smallest listed unit is dropped.
     */
    public String toString(final boolean verbose) {
        long remaining = _value;
        final StringBuffer sb = new StringBuffer();
        for (final MetaMeasurement.Unit unit : getMetaMeasurement().getUnitsByDescendingMultipler()) {
            if (!unit._useInToString)
                continue;
            final long count = (remaining / unit._multiplier);
            remaining = remaining % unit._multiplier;
            // Zero counts are skipped, except that a multiplier-1 unit still prints when nothing
            // has been written yet, so a zero value yields "0" plus its name.
            if (count != 0 || (sb.length() == 0 && unit._multiplier.longValue() == 1)) {
                if (sb.length() > 0)
                    sb.append(" ");
                sb.append(count);
                if (verbose) {
                    sb.append(" ");
                    // The singular form is used only for a count of exactly one.
                    if (count == 1) {
                        sb.append(unit._singular);
                    } else {
                        sb.append(unit._plural);
                    }
                } else {
                    sb.append(unit._abbreviated);
                }
            }
        }
        return sb.toString().trim();

    }

    public String asVerboseText() {
        return toString(true);
    }

    public String asAbbreviatedText() {
        return toString(false);
    }

    public String toString() {
        return asAbbreviatedText();
    }

    protected long getValue() {
        return _value;
    }

    protected double convertTo(MetaMeasurement.Unit unit) {
        // Uses double division, so 90000 in a unit of 60000 gives 1.5.
        return (double) getValue() / (unit._multiplier);
    }

    public int compareTo(final T t) {
        // Only objects of exactly the same class compare; a subclass or sibling type throws
        // ClassCastException.
        if (!t.getClass().equals(getClass())) {
            throw new ClassCastException("A " + getClass().getName() + " object expected.");
        }
        final long difference = _value - t._value;
        if (difference < 0)
            return -1;
        if (difference > 0)
            return 1;

        return 0;
    }
    
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit value into an int by XORing its two halves; only _value takes part.
        result = prime * result + (int) (_value ^ (_value >>> 32));
        return result;
    }

    public boolean notEquals(final Object o) {
        return !equals(o);
    }


    /**
     * Rounds down to the single largest unit with a nonzero count plus one truncated decimal. With
     * units 3600 and 60, 5400 gives count 1, remainder 1800 and tenths 5, printing "1.5" and the
     * unit name.
     */
    public String toEstimatedString(final boolean verbose) {
        final StringBuffer sb = new StringBuffer();
        long remaining = getValue();
        for (final MetaMeasurement.Unit unit : getMetaMeasurement().getUnitsByDescendingMultipler()) {
            if (!unit._useInToString)
                continue;
            final long count = remaining / unit.getMultiplier();
            remaining = remaining % unit.getMultiplier();

            if (count != 0 || (sb.length() == 0 && unit.getMultiplier().longValue() == 1)) {
                sb.append(count);
                final int tenths = (int) ((remaining * 10) / unit.getMultiplier());
                if (tenths != 0) {
                    sb.append(".");
                    sb.append(tenths);
                }
                if (verbose) {
                    // Uses the plural whenever a fraction shows or the count is not one.
                    if (tenths != 0 || count != 1)
                        sb.append(" " + unit.getPlural());
                    else
                        sb.append(" " + unit.getSingular());

                } else {
                    sb.append(" " + unit.getAbbreviated());
                }
                // Stops after the first unit printed.
                break;
            }

        }
        return sb.toString().trim();
    }

    /**
     * Needs a no-argument constructor on the concrete class, and creation failures come back
     * wrapped as RuntimeException. A non-negative value returns this same instance.
     */
    public T abs() {
        if (_value<0) {
            try {
                final T newM=(T)getClass().newInstance();
                newM._value=-_value;
                return newM;
            } catch (final Exception e) {
                throw ExceptionPropagator.wrap(e);
            }
        } else {
            return (T)this;
        }
    }

}
