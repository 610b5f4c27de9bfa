/*
 * Extends BigDecimal with serialization through its decimal string, and adds static helpers for
 * fractional and integer parts, day-based averages and percentages. The average helpers all end in
 * the four-argument getAverage, which divides at 20 places and then scales. The percentage helpers
 * end in the three-argument getPercentage, and their int and Money overloads convert arguments to
 * BigDecimal first. getAverage and the percentage helpers return zero instead of dividing when a
 * guarded input is not positive.
 */
package net.jalmetor.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;

import net.jalmetor.lang.Money;
import net.jalmetor.lang.StringX;

public class BigDecimalX extends BigDecimal implements Externalizable {

	/**
	 * Same value and scale as BigDecimal.ZERO; the helpers below name BigDecimal.ZERO explicitly.
	 */
	public static final BigDecimal ZERO = new BigDecimal("0");

	/**
	 * Holds the decimal string read by readExternal until readResolve builds the real instance
	 * from it.
	 */
	private String asString_;

	/**
	 * Externalizable needs a public no-argument constructor: deserialization creates this
	 * zero-valued instance, fills asString_, and then replaces it through readResolve.
	 */
	public BigDecimalX() {
		super(0);
	}

	public BigDecimalX(final String value) {
		super(value);
	}

	public static BigDecimal getDecimalPart(final BigDecimal b) {
		// ROUND_DOWN truncates toward zero, so the fractional part keeps the input's sign: 10.75
		// gives 10.75 - 10 = 0.75, and -10.75 gives -10.75 - (-10) = -0.75.
		return b.subtract(b.setScale(0, BigDecimal.ROUND_DOWN));
	}

	public static BigDecimal getIntegerPart(final BigDecimal b) {
		// Subtracting the fractional part leaves only zeros after the point, such as 10.00 for
		// 10.75, so setScale(0) needs no rounding mode and yields 10.
		return (b.subtract(getDecimalPart(b))).setScale(0);
	}

	public static void main(final String[] args) {
		// Prints 0.75 and -0.75, the signed fractional parts.
		System.out.println(getDecimalPart(new BigDecimal("10.75")));
		System.out.println(getDecimalPart(new BigDecimal("-10.75")));
	}

	protected Object readObject() {
		// Called by readResolve; the result depends only on the decimal string read from the
		// stream, and the placeholder's value is dropped.
		return new BigDecimalX(asString_);
	}

	/**
	 * Replaces the deserialized placeholder with an instance holding the read value.
	 */
	protected Object readResolve() {
		return readObject();
	}

	/**
	 * Restores the state of the object from the stream.
	 */
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		asString_ = in.readUTF();
	}

	/**
	 * Save the state of the object to the stream.
	 */
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		// BigDecimal.toString output is accepted by the BigDecimal(String) constructor used on
		// reading, so value and scale survive the round trip.
		out.writeUTF(toString());
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns sum / count * 365 rounded to the given number of decimal places
	 * 
	 * @param sum
	 * @param count
	 * @param decimalPlaces
	 */
	public static BigDecimal getAverageToYearly(final BigDecimal sum, final BigDecimal count, final int decimalPlaces) {
		// Example: sum 10 over count 5 is 2 per day, times 365 is 730, then scaled to
		// decimalPlaces.
		return getAverage(sum, count, new BigDecimal(365), decimalPlaces);
	}

	public static BigDecimal getAverageToMonthly(final BigDecimal sum, final BigDecimal count) {
		// The multiplier is days per month, 365 / 12 rounded to 10 places (30.4166666667), and the
		// result uses getAverage's two-place default.
		return getAverage(sum, count, new BigDecimal(365).divide(new BigDecimal(12), 10, BigDecimal.ROUND_HALF_UP));
	}

	public static BigDecimal getAverageFromYearly(final Integer days, final BigDecimal sum, final int decimalPlaces) {
		return getAverageFromYearly(new BigDecimal(days), sum, decimalPlaces);
	}

	public static BigDecimal getAverageFromYearly(final BigDecimal yearly, final BigDecimal sum, final int decimalPlaces) {
		// Computes yearly / 365 * sum: yearly 730 and sum 3 give 2 * 3 = 6.00 at two places.
		return getAverage(yearly, new BigDecimal(365), sum, decimalPlaces);
	}

	public static BigDecimal getAverage(final BigDecimal daysBased, final BigDecimal denominator, final BigDecimal multiplier) {
		return getAverage(daysBased, denominator, multiplier, 2);
	}

	public static BigDecimal getAverage(final BigDecimal daysBased, final BigDecimal denominator, final BigDecimal multiplier, final int decimalPlaces) {
		BigDecimal average = BigDecimal.ZERO;
		// The guard uses intValue, which truncates: a denominator of 0, a negative one, or a
		// fraction such as 0.5 all give zero.
		if (denominator.intValue() > 0) {
			// Dividing at 20 places before multiplying keeps precision, and rounding to
			// decimalPlaces happens once at the end: 1 / 3 times 365 comes out as 121.67 at two
			// places.
			average = (daysBased.divide(denominator, 20, BigDecimal.ROUND_HALF_UP)).multiply(multiplier).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		}
		return average;
	}

	public static BigDecimal getPercentageNew(final BigDecimal numerator, final BigDecimal denominator) {
		BigDecimal average = BigDecimal.ZERO;
		// Unlike getPercentage, this returns the bare ratio at 20 places, not multiplied by 100: 1
		// and 4 give 0.25000000000000000000, and zero or negative inputs give zero.
		if (numerator.floatValue() > 0 && denominator.floatValue() > 0) {
			average = numerator.divide(denominator, 20, BigDecimal.ROUND_HALF_UP);
		}
		return average;
	}

	public static BigDecimal getPercentageNew(final int numerator, final int denominator) {
		return BigDecimalX.getPercentageNew(new BigDecimal(numerator), new BigDecimal(denominator));
	}

	public static BigDecimal getPercentageNew(final Money numerator, final Money denominator) {
		return BigDecimalX.getPercentageNew(numerator.asBigDecimal(), denominator.asBigDecimal());
	}

	public static String getPercentageAsString(final BigDecimal numerator, final int denominator) {
		return BigDecimalX.getPercentageAsString(numerator, new BigDecimal(denominator));
	}

	public static String getPercentageAsString(final int numerator, final BigDecimal denominator) {
		return BigDecimalX.getPercentageAsString(new BigDecimal(numerator), denominator);
	}

	public static BigDecimal getPercentage(final int numerator, final int denominator) {
		return BigDecimalX.getPercentage(new BigDecimal(numerator), new BigDecimal(denominator));
	}

	public static BigDecimal getPercentage(final Money numerator, final Money denominator) {
		return BigDecimalX.getPercentage(numerator.asBigDecimal(), denominator.asBigDecimal());
	}

	public static String getPercentageAsString(final int numerator, final int denominator) {
		return BigDecimalX.getPercentageAsString(new BigDecimal(numerator), new BigDecimal(denominator));
	}

	public static BigDecimal getPercentage(final BigDecimal numerator, final BigDecimal denominator) {
		return getPercentage(numerator, denominator, 0, true);
	}

	public static String getPercentageAsString(final BigDecimal numerator, final BigDecimal denominator) {
		return getPercentageAsString(numerator, denominator, 0, true);
	}

	public static String getPercentageAsString(final BigDecimal numerator, final BigDecimal denominator, final int decimalPlaces, final boolean stripTrailingZeros) {
		// toPlainString keeps the result free of exponent notation, which toString uses for small
		// values at high scale.
		return BigDecimalX.getPercentage(numerator, denominator, decimalPlaces, stripTrailingZeros).toPlainString() + "%";
	}

	/**
	 * Returns the percentage : numerator / denominator * 100
	 * 
	 * @param numerator
	 * @param denominator
	 */
	public static BigDecimal getPercentage(final BigDecimal numerator, final BigDecimal denominator, final int decimalPlaces, final boolean stripTrailingZeros) {
		// Computed one place finer than requested, then rounded again to decimalPlaces below.
		BigDecimal percentage = getPercentage(numerator, denominator, decimalPlaces + 1);
		if (stripTrailingZeros)
			percentage = percentage.stripTrailingZeros();

		BigDecimal scaledPercent;
		// With no decimals asked for, a result under 1 keeps one decimal so a small share is not
		// lost: 1 over 300 gives 0.3 instead of 0, 1 over 2 gives 50, and a zero result also takes
		// this branch and comes out as 0.0.
		if (decimalPlaces == 0 && percentage.floatValue() < 1.0f)
			scaledPercent = percentage.setScale(1, ROUND_HALF_UP);
		else
			scaledPercent = percentage.setScale(decimalPlaces, ROUND_HALF_UP);

		return scaledPercent;
	}

	public static BigDecimal getPercentage(final BigDecimal numerator, final BigDecimal denominator, final int decimalPlaces) {
		BigDecimal percentage = BigDecimal.ZERO;
		if (numerator.floatValue() > 0 && denominator.floatValue() > 0) {
			// The division keeps two extra places, because multiplying by 100 moves them into the
			// kept range: 1 / 3 at one place divides to 0.333, becomes 33.300 and scales to 33.3.
			percentage = numerator.divide(denominator, decimalPlaces + 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		}
		return percentage;
	}

	public static String formatPercentage(final BigDecimal percentageAsDecimal, final int decimalPlaces) {
		// Takes a ratio such as getPercentageNew returns: 0.1234 at one place becomes 12.34,
		// rounds to 12.3, and prints as 12.3%.
		BigDecimal percentage = percentageAsDecimal.multiply(new BigDecimal(100)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
		return percentage + "%";
	}

	public static String formatCommas(final BigDecimal b) {
		// Passes BigDecimal.toString output, which can use exponent notation for some values, to
		// StringX.
		return StringX.formatCommas(b.toString());
	}

}
