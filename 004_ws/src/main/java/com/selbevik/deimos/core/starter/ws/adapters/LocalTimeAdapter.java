/*
 * Converts LocalTime values to and from ISO time text, with null and empty text mapping to null;
 * ten thirty is written as 10:30:00, and fractional seconds appear only when non-zero.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocalTimeAdapter extends XmlAdapter<String, LocalTime> {
	@Override
	public LocalTime unmarshal(final String time) throws Exception {
		return Objects.isNull(time) || time.isEmpty() ? null : LocalTime.parse(time);
	}

	@Override
	public String marshal(final LocalTime time) throws Exception {
		return Objects.isNull(time) ? null : time.format(DateTimeFormatter.ISO_TIME);
	}
}
