/*
 * Exercises the XML type adapters directly, without a marshaller. It covers number formatting
 * under a non-default locale, the accepted boolean spellings and the three accepted date-time
 * shapes. It also checks that an empty string reads as null for each adapter shown.
 */
package com.selbevik.deimos.core.starter.ws.adapters;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class AdaptersTest {

	@Test
	void decimalsAreWrittenWithFourDecimalsAndADotWhateverTheLocale() {
		// The default locale is JVM-wide, so it is saved here and restored in finally to keep
		// other tests on the original one.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Germany uses a decimal comma, so a dot in the output shows the adapters ignore the
			// default locale; 12345.67895 is rounded at the fifth decimal to 12345.6790.
			assertThat(new BigDecimalAdapter().marshal(new BigDecimal("12345.67895"))).isEqualTo("12345.6790");
			assertThat(new FloatAdapterAmount().marshal(2.5f)).isEqualTo("2.5000");
		} finally {
			Locale.setDefault(locale);
		}
		// Infinities use the XML Schema forms INF and -INF; DoubleAdapter has no fixed scale, so
		// 1.25 keeps its two decimals.
		assertThat(new FloatAdapterAmount().marshal(Float.NEGATIVE_INFINITY)).isEqualTo("-INF");
		assertThat(new FloatAdapter().marshal(Float.POSITIVE_INFINITY)).isEqualTo("INF");
		assertThat(new DoubleAdapter().marshal(Double.NEGATIVE_INFINITY)).isEqualTo("-INF");
		assertThat(new DoubleAdapter().marshal(1.25)).isEqualTo("1.25");
	}

	@Test
	void booleansAreReadFromOneZeroTrueFalseAndEmpty() {
		BooleanAdapter adapter = new BooleanAdapter();

		// true and false are matched without regard to case; any other text, such as yes, is
		// rejected with IllegalArgumentException.
		assertThat(adapter.unmarshal("1")).isTrue();
		assertThat(adapter.unmarshal("TRUE")).isTrue();
		assertThat(adapter.unmarshal("0")).isFalse();
		assertThat(adapter.unmarshal("false")).isFalse();
		assertThat(adapter.unmarshal("")).isFalse();
		// Writing uses the numeric form, so TRUE becomes 1.
		assertThat(adapter.marshal(Boolean.TRUE)).isEqualTo("1");
		assertThatThrownBy(() -> adapter.unmarshal("yes")).isInstanceOf(IllegalArgumentException.class);
	}

	@Test
	void dateTimesAreReadInTheirThreeForms() throws Exception {
		DateTimeAdapter adapter = new DateTimeAdapter();

		// A value with an offset keeps that offset; one without an offset gets the system default
		// zone; a bare date becomes the start of that day in the default zone.
		assertThat(adapter.unmarshal("2024-03-01T10:15:30-05:00"))
				.isEqualTo(ZonedDateTime.of(2024, 3, 1, 10, 15, 30, 0, ZoneOffset.ofHours(-5)));
		assertThat(adapter.unmarshal("2024-03-01T10:15:30"))
				.isEqualTo(ZonedDateTime.of(LocalDateTime.of(2024, 3, 1, 10, 15, 30), ZoneId.systemDefault()));
		assertThat(adapter.unmarshal("2024-03-01"))
				.isEqualTo(LocalDate.of(2024, 3, 1).atStartOfDay(ZoneId.systemDefault()));
		// UTC is written as Z.
		assertThat(adapter.marshal(ZonedDateTime.of(2024, 3, 1, 10, 15, 30, 0, ZoneOffset.UTC)))
				.isEqualTo("2024-03-01T10:15:30Z");
	}

	@Test
	void emptyStringsAreReadAsNull() throws Exception {
		assertThat(new BigDecimalAdapter().unmarshal("")).isNull();
		assertThat(new IntegerAdapter().unmarshal("")).isNull();
		assertThat(new LongAdapter().unmarshal("")).isNull();
		assertThat(new ShortAdapter().unmarshal("")).isNull();
		assertThat(new FloatAdapter().unmarshal("")).isNull();
		assertThat(new DoubleAdapter().unmarshal("")).isNull();
		assertThat(new DateTimeAdapter().unmarshal("")).isNull();
		assertThat(new LocalDateAdapter().unmarshal("")).isNull();
		assertThat(new LocalTimeAdapter().unmarshal("")).isNull();
		// Non-empty text still parses normally: "42" gives the Integer 42.
		assertThat(new IntegerAdapter().unmarshal("42")).isEqualTo(42);
	}
}
