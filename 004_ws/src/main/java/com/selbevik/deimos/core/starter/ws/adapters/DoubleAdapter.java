/*
 * Converts Double values to XML text, writing infinities as INF and -INF, and reads those
 * spellings back by rewriting INF to Infinity before Double.parseDouble; null and empty text map
 * to null.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DoubleAdapter extends XmlAdapter<String, Double> {
	public String serializeDouble(final Double value) {
		if(Objects.isNull(value))
			return null;

		if(Double.isInfinite(value))
			return value < 0 ? "-INF" : "INF";

		return Double.toString(value);
	}

	@Override
	public Double unmarshal(final String value) {
		return Objects.isNull(value) || value.isEmpty() ? null : Double.parseDouble(value.replace("INF", "Infinity"));
	}

	@Override
	public String marshal(final Double value) {
		return Objects.isNull(value) ? null : serializeDouble(value);
	}
}
