/*
 * Reuses FloatAdapter's parsing but writes finite floats with exactly four fraction digits,
 * HALF_UP rounding, a dot separator and no grouping; infinities still become INF or -INF.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import lombok.val;

public class FloatAdapterAmount extends FloatAdapter {
	@Override
	public String serializeFloat(final Float value) {
		if(Objects.isNull(value))
			return null;

		val currentLocale = Locale.getDefault(); 
		val otherSymbols = new DecimalFormatSymbols(currentLocale);
		otherSymbols.setDecimalSeparator('.');

		val decimalFormat = new DecimalFormat();
		decimalFormat.setMinimumFractionDigits(4);
		decimalFormat.setMaximumFractionDigits(4);
		decimalFormat.setMinimumIntegerDigits(1);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormat.setDecimalFormatSymbols(otherSymbols);
		decimalFormat.setGroupingUsed(Boolean.FALSE);

		if(Float.isInfinite(value))
			return value < 0 ? "-INF" : "INF";

		// DecimalFormat formats the float as a double, so 123456.78f, stored as 123456.78125, is
		// written as 123456.7813.
		return decimalFormat.format(value);	
	}
}
