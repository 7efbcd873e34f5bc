/*
 * Converts Integer values to and from XML decimal text; null and empty text map to null, and text
 * outside int range throws NumberFormatException.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class IntegerAdapter extends XmlAdapter<String, Integer> {
	@Override
	public String marshal(final Integer value) {
		return Objects.isNull(value) ? null : Integer.toString(value);
	}

	@Override
	public Integer unmarshal(final String value) {
		return Objects.isNull(value) || value.isEmpty() ? null : Integer.parseInt(value);
	}
}
