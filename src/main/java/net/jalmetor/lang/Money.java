package net.jalmetor.lang;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;
import net.jalmetor.util.BigDecimalX;

/**
 * Value Object for money with thread safety guaranteed.
 * it should be impervious to race conditions as decimal operations
 * operate on local variables and the object is immutable i.e. it has an immutable
 * member field
 * This can then be freely used by any number of threads
 * Money is a valueObject and all methods return an entirely new instance of Money
 *
 */
@Immutable
public class Money implements Serializable {

    private static final long serialVersionUID = -1799304802105178139L;
    private static final Logger logger = LoggerHelper.getLogger(Money.class);
    private static final int SCALE = 2;
    /**
     * HALF_UP rounds a trailing 5 away from zero, so 2.345 becomes 2.35 and -2.345 becomes -2.35.
     */
    private static final int ROUNDING = BigDecimal.ROUND_HALF_UP;

    /**
     * Built through the string constructor, so it is held as 0.00.
     */
    public static final Money ZERO = new Money("0");

    /**
     * Every constructor passes through setScale(2), so this always has exactly two decimals; that
     * is why equals can use BigDecimal.equals, which also compares scale.
     */
    private final BigDecimal _amount;

    /* pre-processes "String" for instantiating BigDecimal and rounds it to dollars and cents */
    private static BigDecimal bigDecimalFactory(String value) {

        // A null string is read as zero.
        if (value == null) {
            value = "0";
        } else {
            // strip dollar signs and commas
            Pattern p = Pattern.compile("[\\$\\,]");
            // Only $ and commas are removed: "$1,234.565" becomes "1234.565" and then 1234.57. Any
            // other stray character, or an empty string, makes new BigDecimal throw
            // NumberFormatException.
            value = p.matcher(value).replaceAll("");
        }

        // create a new BigDecimal and scale it to round it off to dollars and cents
        return scaleBigDecimal(new BigDecimal(value));
    }

    /**
     * new BigDecimal(double) holds the exact binary value, e.g. 0.1 is 0.1000000000000000055...,
     * which the rounding then brings to 0.10.
     */
    private static BigDecimal bigDecimalFactory(double value) {
        return scaleBigDecimal(new BigDecimal(value));
    }

    private static BigDecimal scaleBigDecimal(BigDecimal bd) {
        return bd.setScale(SCALE, ROUNDING);
    }

    public Money(String value) {
        _amount = bigDecimalFactory(value);
    }

    /**
     * The long widens to double and goes through the double factory.
     */
    public Money(long value) {
        _amount = bigDecimalFactory(value);
    }

    public Money(double value) {
        _amount = bigDecimalFactory(value);
    }

    public Money(BigDecimal value) {
        _amount = scaleBigDecimal(value);
    }

    public Money add(Money value) {
        return add(value._amount);
    }

    public Money add(BigDecimal value) {
        BigDecimal result = _amount.add(value);
        return new Money(result);
    }

    public Money multiply(BigDecimal value) {
        return new Money(value.multiply(_amount));
    }

    /**
     * allows the caller to specify precision and rounding mode
     *
     * @param amount
     * @param scale
     * @param roundingMode
     * @return
     */
    public BigDecimal divide(Money amount, int scale, int roundingMode) {
        // The result is not brought back to cents; scale and rounding come only from the caller.
        return _amount.divide(amount._amount, scale, roundingMode);
    }

    /**
     * allows the caller to specify precision and rounding mode
     *
     * @param denominator
     * @param scale
     * @param roundingMode
     * @return
     */
    public BigDecimal divide(BigDecimal denominator, int scale, int roundingMode) {
        return _amount.divide(denominator, scale, roundingMode);
    }

    public Money multiply(long value) {
        return new Money(new BigDecimal(value).multiply(_amount));
    }

    /**
     * keeps the scale of this amount and rounds HALF_UP
     *
     * @param value
     * @return
     */
    public Money divide(long value) {
        return divide(new BigDecimal(value));
    }

    public Money divide(BigDecimal value) {
        // Keeps the scale of _amount, which is 2: 10.00 / 3 gives 3.33. A zero divisor throws
        // ArithmeticException.
        return new Money(_amount.divide(value, ROUNDING));
    }

    /**
     * keeps the scale of this amount and rounds with the given rounding mode
     *
     * @param value
     * @param roundingMode
     * @return
     */
    public Money divide(BigDecimal value, int roundingMode) {
        return new Money(_amount.divide(value, roundingMode));
    }

    public Money divide(int value, int roundingMode) {
        return divide(new BigDecimal(value), roundingMode);
    }


    public Money subtract(Money value) {
        return new Money(_amount.subtract(value._amount));
    }

    public int compareTo(Money value) {
        return _amount.compareTo(value._amount);
    }

    public String formatCommas() {
        return formatCommas(this);
    }

    public static String formatCommas(Money value) {
        //todo -- this throws null pointer if value is null
        return "$" + BigDecimalX.formatCommas(value.asBigDecimal());
    }

    /**
     * Returns this Money object as a BigDecimal.  This
     * method is not necessary, but only will provide access to the
     * BigDecimal object so that you can verify scale, precision, etc.
     */
    public BigDecimal asBigDecimal() {
        return _amount;

    }

    @Override
    public String toString() {
        return "$" + BigDecimalX.formatCommas(_amount);
    }

    public boolean isZero() {
        // compareTo ignores scale, so a zero of any scale counts as zero.
        return _amount.compareTo(BigDecimalX.ZERO) == 0;
    }

    @Override
    public boolean equals(Object obj) {
        Money other = (Money) obj;

        if (other == null) {
            return false;
        }

        if (_amount == null && other._amount == null) {
            return true;
        }

        if (_amount == null || other._amount == null) {
            return false;
        }

        return other._amount.equals(_amount);
    }

    @Override
    public int hashCode() {
        return _amount == null ? 0 : _amount.hashCode();
    }

    public int intValue() {
        return _amount.intValue();
    }

    public float floatValue() {
        return _amount.floatValue();
    }

    public Money average(BigDecimal days1, BigDecimal days2) {
        return new Money(BigDecimalX.getAverage(asBigDecimal(), days1, days2, SCALE));
    }

    public Money averageToMonthly(BigDecimal days1) {
        // 365 / 12 at ten decimals is 30.4166666667, the average days per month.
        return average(days1, new BigDecimal(365).divide(new BigDecimal(12), 10, BigDecimal.ROUND_HALF_UP));
    }
}
