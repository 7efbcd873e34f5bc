/*
 * Reads XML date or date-time text into a ZonedDateTime, using the system default zone when the
 * text has no offset, and writes values back in ISO offset form.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class DateTimeAdapter extends XmlAdapter<String, ZonedDateTime> {
	@Override
	public ZonedDateTime unmarshal(final String dateTime) throws Exception {
		if(Objects.isNull(dateTime) || dateTime.isEmpty())
			return null;

		// Anything longer than "yyyy-MM-ddTHH:mm:ss", but for fractional seconds alone, is parsed as a full zoned date time
		if(dateTime.length() > 19 && !dateTime.substring(19).matches("\\.\\d+"))
			return ZonedDateTime.parse(dateTime);

		// Text without T is a bare date and becomes midnight in the system zone; text with T is
		// parsed as a local date-time and placed in that zone.
		return dateTime.contains("T")
			? ZonedDateTime.of(LocalDateTime.parse(dateTime), ZoneId.systemDefault())
			: ZonedDateTime.of(LocalDate.parse(dateTime), LocalTime.of(0, 0 , 0), ZoneId.systemDefault());
	}

	@Override
	public String marshal(final ZonedDateTime dateTime) throws Exception {
		return Objects.isNull(dateTime) ? null : dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
}
