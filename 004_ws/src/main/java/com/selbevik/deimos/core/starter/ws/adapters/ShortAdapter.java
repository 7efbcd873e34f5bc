/*
 * Converts Short values to and from XML decimal text; null and empty text map to null, and values
 * beyond 32767, such as 40000, throw NumberFormatException.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ShortAdapter extends XmlAdapter<String, Short> {
	@Override
	public String marshal(final Short value) {
		return Objects.isNull(value) ? null : value.toString();
	}

	@Override
	public Short unmarshal(final String shortStr) {
		return Objects.isNull(shortStr) || shortStr.isEmpty() ? null : Short.parseShort(shortStr);
	}
}
