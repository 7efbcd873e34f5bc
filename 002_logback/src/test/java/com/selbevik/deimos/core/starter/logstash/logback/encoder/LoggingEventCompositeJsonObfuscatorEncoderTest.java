package com.selbevik.deimos.core.starter.logstash.logback.encoder;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.selbevik.deimos.core.starter.logstash.logback.config.DeimosLogstashLogbackAutoConfiguration;

import net.logstash.logback.composite.loggingevent.MessageJsonProvider;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.autoconfigure.RefreshAutoConfiguration;

class LoggingEventCompositeJsonObfuscatorEncoderTest {

    /**
     * Prefix for the indexed list of general rules; [n] selects the field and config[m] one of its
     * rules.
     */
    private static final String FIELDS = "application.deimos.logger-encoder.sensitive-fields";
    private static final String MESSAGE = "Headers(tarjeta=4111111111111111, usuario=jperez) "
            + "{\"password\":\"secreto\"} GET /cuentas/0012345678/movimientos numero-cuenta=99887766, fin";

    /**
     * Worked example for tarjeta: the pattern matches each digit that has at least four digits
     * after it and turns it into *. The 16-digit value therefore keeps only its last four, and its
     * length is inside the 12..19 range.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(RefreshAutoConfiguration.class,
                    DeimosLogstashLogbackAutoConfiguration.class))
            .withPropertyValues(
                    "application.deimos.logger-encoder.active=true",
                    FIELDS + "[0].name=tarjeta",
                    FIELDS + "[0].config[0].min-length=12",
                    FIELDS + "[0].config[0].max-length=19",
                    FIELDS + "[0].config[0].reg-exp=\\d(?=\\d{4})",
                    FIELDS + "[0].config[0].replacement=*",
                    FIELDS + "[1].name=password",
                    FIELDS + "[1].config[0].reg-exp=.",
                    FIELDS + "[1].config[0].replacement=#",
                    FIELDS + "[2].name=cuentas",
                    FIELDS + "[2].config[0].reg-exp=\\d(?=\\d{2})",
                    FIELDS + "[2].config[0].replacement=x",
                    "application.deimos.logger-encoder.specific-sensitive-fields[0].name=numeroCuenta",
                    "application.deimos.logger-encoder.specific-sensitive-fields[0].spinal-case-name=numero-cuenta",
                    "application.deimos.logger-encoder.specific-sensitive-fields[0].config[0].reg-exp=\\d",
                    "application.deimos.logger-encoder.specific-sensitive-fields[0].config[0].replacement=0");

    @Test
    void masksEachFormOfTheSensitiveFields() {
        // The password's seven characters each become #. In the path value 0012345678, every digit
        // with two digits after it becomes x, leaving 78. numero-cuenta is matched through the
        // specific field's spinal-case name, and each digit becomes 0. usuario has no rule and
        // stays as it is. The quotes appear escaped because the message sits inside a JSON string.
        runner.run(context -> assertThat(encode(MESSAGE)).contains(
                "Headers(tarjeta=************1111, usuario=jperez) "
                        + "{\\\"password\\\":\\\"#######\\\"} GET /cuentas/xxxxxxxx78/movimientos numero-cuenta=00000000, fin"));
    }

    @Test
    void leavesValuesOutsideTheirRulesAsTheyWere() {
        // Each general rule is switched off a different way. A maximum length of 15 is below the
        // card value's 16 digits, active=false disables the password rule, and a minimum length of
        // 11 exceeds the 10-digit path value. The specific field is untouched by these overrides,
        // so it is still masked.
        runner.withPropertyValues(FIELDS + "[0].config[0].max-length=15", FIELDS + "[1].config[0].active=false",
                FIELDS + "[2].config[0].min-length=11")
                .run(context -> assertThat(encode(MESSAGE)).contains(
                        "tarjeta=4111111111111111,", "\\\"password\\\":\\\"secreto\\\"", "/cuentas/0012345678/",
                        "numero-cuenta=00000000"));
        // With the encoder inactive, the message field is written without masking, so the card and
        // account digits appear unchanged.
        runner.withPropertyValues("application.deimos.logger-encoder.active=false")
                .run(context -> assertThat(encode(MESSAGE)).contains("\"message\":\"Headers(tarjeta=4111111111111111,",
                        "numero-cuenta=99887766"));
    }

    /**
     * Builds the encoder the way logback would, with only the message provider, so the output is a
     * JSON object holding the message field; start() comes before encode.
     */
    private static String encode(String message) {
        LoggerContext loggerContext = new LoggerContext();
        LoggingEventCompositeJsonObfuscatorEncoder encoder = new LoggingEventCompositeJsonObfuscatorEncoder();
        encoder.setContext(loggerContext);
        encoder.getProviders().addProvider(new MessageJsonProvider());
        encoder.start();
        // No arguments and no throwable, so the message text is used as given.
        LoggingEvent event = new LoggingEvent(LoggingEventCompositeJsonObfuscatorEncoderTest.class.getName(),
                loggerContext.getLogger("test"), Level.INFO, message, null, null);
        return new String(encoder.encode(event));
    }
}
