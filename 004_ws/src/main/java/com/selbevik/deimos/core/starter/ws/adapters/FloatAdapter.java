/*
 * Converts Float values to XML text, writing infinities as INF or -INF and turning INF into
 * Infinity before Float.parseFloat; serializeFloat is the overridable step that marshal calls for
 * non-null values.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class FloatAdapter extends XmlAdapter<String, Float> {
	public String serializeFloat(final Float value) {
		if(Objects.isNull(value))
			return null;

		if(Float.isInfinite(value))
			return value < 0 ? "-INF" : "INF";

		return Float.toString(value);
	}

	@Override
	public String marshal(final Float value) {
		return Objects.isNull(value) ? null : serializeFloat(value);
	}

	@Override
	public Float unmarshal(final String value) {
		return Objects.isNull(value) || value.isEmpty() ? null : Float.parseFloat(value.replace("INF", "Infinity"));
	}
}
