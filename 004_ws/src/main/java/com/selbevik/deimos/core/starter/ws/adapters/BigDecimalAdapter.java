/*
 * Converts between BigDecimal values and their XML text, writing every non-null value with exactly
 * four fraction digits and a dot separator, and reading text back with the BigDecimal string
 * constructor; null and empty text both map to null.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import lombok.val;

public class BigDecimalAdapter extends XmlAdapter<String, BigDecimal> {
	public String serializeDecimal(final BigDecimal value) {
		if(Objects.isNull(value))
			return null;

		//Estoy utilizando una referencia hacia al DecimalFormatSymbols para poder modificar el decimal separator.
		val currentLocale = Locale.getDefault(); 
		val otherSymbols = new DecimalFormatSymbols(currentLocale);
		otherSymbols.setDecimalSeparator('.');

		val decimalFormat = new DecimalFormat();
		// Four fixed fraction digits with HALF_UP rounding: 1234.56785 becomes 1234.5679 and 2
		// becomes 2.0000; grouping is off, so 1234 never gains a thousands separator.
		decimalFormat.setMinimumFractionDigits(4);
		decimalFormat.setMaximumFractionDigits(4);
		decimalFormat.setMinimumIntegerDigits(1);
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormat.setDecimalFormatSymbols(otherSymbols);
		decimalFormat.setGroupingUsed(Boolean.FALSE);

		return decimalFormat.format(value);
	}

	@Override
	public String marshal(final BigDecimal value) {
		return Objects.isNull(value) ? null : serializeDecimal(value);
	}

	@Override
	public BigDecimal unmarshal(final String value) {
		return Objects.isNull(value) || value.isEmpty() ? null : new BigDecimal(value);
	}
}
