/*
 * Converts LocalDate values to and from ISO yyyy-MM-dd text, with null and empty text mapping to
 * null; LocalDate.parse throws DateTimeParseException on any other layout, including one with an
 * offset.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class LocalDateAdapter extends XmlAdapter<String, LocalDate> {
	@Override
	public LocalDate unmarshal(final String localDate) throws Exception {
		return Objects.isNull(localDate) || localDate.isEmpty() ? null : LocalDate.parse(localDate);

	}

	@Override
	public String marshal(final LocalDate localDate) throws Exception {
		return Objects.isNull(localDate) ? null : localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
	}
}
