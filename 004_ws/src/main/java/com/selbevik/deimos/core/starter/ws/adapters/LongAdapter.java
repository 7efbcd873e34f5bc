/*
 * Converts Long values to and from XML decimal text; null and empty text map to null, and text
 * outside long range throws NumberFormatException.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LongAdapter extends XmlAdapter<String, Long> {
	@Override
	public String marshal(final Long value) {
		return Objects.isNull(value) ? null : value.toString();
	}

	@Override
	public Long unmarshal(final String longStr) {
		return Objects.isNull(longStr) || longStr.isEmpty() ? null : Long.parseLong(longStr);
	}
}
