/*
 * Maps Boolean values to the XML text 1 or 0, and reads 1, 0, true, false or empty text back
 * without regard to case.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class BooleanAdapter extends XmlAdapter<String, Boolean> {
	private static final String ONE_AS_STRING = "1";
	private static final String ZERO_AS_STRING = "0";
	private static final String EMPTY_STRING = "";
	private static final String TRUE_AS_STRING = "true";
	private static final String FALSE_AS_STRING = "false";

	@Override
	public String marshal(final Boolean value) {
		return Objects.isNull(value) ? null : serializeBoolean(value);
	}

	@Override
	public Boolean unmarshal(final String value) {
		// Null input throws NullPointerException rather than returning null.
		Objects.requireNonNull(value);

		// Lower-casing first lets TRUE and False match; empty text counts as false, and any other
		// text, such as yes, throws IllegalArgumentException.
		switch(value.toLowerCase()) {
			case ONE_AS_STRING:
			case TRUE_AS_STRING:
				return Boolean.TRUE;

			case ZERO_AS_STRING:
			case FALSE_AS_STRING:
			case EMPTY_STRING:
				return Boolean.FALSE;

			default:
				throw new IllegalArgumentException("Trying to unmarshal invalid boolean value");
		}
	}

	public String serializeBoolean(final Boolean value) {
		if(Objects.isNull(value))
			return ZERO_AS_STRING;

		return value.equals(Boolean.TRUE) ? ONE_AS_STRING : ZERO_AS_STRING;
	}
}
