package com.selbevik.deimos.core.starter.logstash.logback.encoder;

import ch.qos.logback.classic.spi.ILoggingEvent;

import com.selbevik.deimos.core.starter.logstash.logback.config.DeimosApplicationContext;

import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

import net.logstash.logback.encoder.LoggingEventCompositeJsonEncoder;

import org.apache.commons.lang3.StringUtils;

/**
 * Encodes the event as the parent JSON encoder does, then masks the values of configured sensitive
 * fields in the resulting text.
 */
public class LoggingEventCompositeJsonObfuscatorEncoder extends LoggingEventCompositeJsonEncoder {

    /**
     * Logica de ofuscación. Cada vez que opere con un nuevo campo sensitivo,
     * procesara el replace, por lo que se debe devolver nuevamente el resultado
     * del replace como nuevo string de evaluación.
     * @param loggingEvent Log Event
     * @return Log Message
     */
    @Override
    public byte[] encode(ILoggingEvent loggingEvent) {
        // Masking runs only when the application context exists and the active flag is true; a
        // null flag counts as off, and the parent's bytes are returned unchanged.
        return Optional.ofNullable(DeimosApplicationContext.getApplicationContext())
                .filter(Objects::nonNull)
                .map(context -> context.getBean(LoggerEncoderProperties.class))
                .filter(props -> props != null && props.getActive() != null && props.getActive())
                .map(loggerEncoderProperties -> {
                    // Decoding and re-encoding with the same encoding keeps multibyte characters
                    // intact across the string edits.
                    String text = new String(super.encode(loggingEvent), Charset.forName(getEncoding()));
                    // General fields are applied before specific ones, and each field sees the
                    // text already rewritten by earlier fields. The combiner is never called,
                    // because the stream is sequential.
                    return Stream.concat(loggerEncoderProperties.getSensitiveFields().stream(),
                                    loggerEncoderProperties.getSpecificSensitiveFields().stream())
                            .reduce(new StringBuilder(text), (replaced, sf) -> {
                                // One field can match several shapes. Each check runs on the
                                // current text, so a value rewritten by one shape is searched
                                // again by the next.
                                if (is(replaced, sf, this::getTextToSearchUrl))
                                    replaced = processWhenIsUrl(replaced, sf);
                                if (is(replaced, sf, this::getTextToSearchJson))
                                    replaced = processWhenIsJson(replaced, sf);
                                if (is(replaced, sf, this::getTextToSearchToString))
                                    replaced = processWhenIsToString(replaced, sf, this::getTextToSearchToString);
                                if (is(replaced, sf, this::getSpinalCaseTextToSearchToString))
                                    replaced = processWhenIsToString(replaced, sf, this::getSpinalCaseTextToSearchToString);
                                return replaced;
                            }, (r1, r2) -> r1).toString().getBytes(Charset.forName(getEncoding()));
                })
                .orElse(super.encode(loggingEvent));
    }

    /**
     * False when the search text is null or blank, so a field without a spinal-case name never
     * takes that branch.
     */
    private boolean is(StringBuilder text, LoggerEncoderProperties.SensitiveField sensitiveField,
                       Function<LoggerEncoderProperties.SensitiveField, String> textToSearchF) {
        return Optional.ofNullable(textToSearchF.apply(sensitiveField))
                .filter(StringUtils::isNotBlank)
                .map(textSearched -> StringUtils.countMatches(text, textSearched) > 0)
                .orElse(false);
    }

    @SuppressWarnings("java:S1192")
    private String getTextToSearchUrl(LoggerEncoderProperties.SensitiveField sensitiveField) {
        return "/" + sensitiveField.getName() + "/";
    }

    private String getTextToSearchJson(LoggerEncoderProperties.SensitiveField sensitiveField) {
        // Matches the escaped form a field has inside a message already encoded as a JSON string:
        // for name card it looks for \"card\": with the backslashes.
        return "\\\"" + sensitiveField.getName() + "\\\":";
    }

    private String getTextToSearchToString(LoggerEncoderProperties.SensitiveField sensitiveField) {
        return sensitiveField.getName() + "=";
    }

    private String getSpinalCaseTextToSearchToString(LoggerEncoderProperties.SensitiveField sensitiveField) {
        return Optional.ofNullable(sensitiveField.getSpinalCaseName())
                .filter(StringUtils::isNotBlank)
                .map(sf -> sensitiveField.getSpinalCaseName() + "=")
                .orElse(null);
    }

    /**
     * Procesamiento para campo sensitivo que se encuentra como {@code Json}.
     * @param text Mensaje de log que se esta procesando.
     * @param sensitiveField Campo sensible.
     * @return Mensaje de log ofuscado.
     */
    private StringBuilder processWhenIsJson(StringBuilder text,
                                            LoggerEncoderProperties.SensitiveField sensitiveField) {
        String textToSearch = getTextToSearchJson(sensitiveField);
        // Verificar si la propiedad se encuentra en el mensaje
        int indexOf = StringUtils.indexOf(text, textToSearch);
        while (indexOf != -1) {
            int valIdxOf = indexOf + textToSearch.length();
            // Un valor entre comillas termina en la siguiente comilla; un numero o booleano, en la siguiente coma o llave
            boolean quoted = "\\\"".equals(StringUtils.substring(text.toString(), valIdxOf, valIdxOf + 2));
            if (quoted)
                valIdxOf += 2;
            // For \"card\":\"1234\" the value starts after the escaped quote and ends at the next
            // escaped quote. For \"n\":42,... it ends at the comma, or at a closing brace that
            // comes before it.
            int valEndIdxOf = quoted ? StringUtils.indexOf(text, "\\\"", valIdxOf)
                    : getIndexOfFor(-1, (t, i) -> StringUtils.indexOf(t, "}", i), text, valIdxOf, (t, i) -> StringUtils.indexOf(t, ",", i));
            // Procesar replace
            Object[] processResult = processReplace(text, valIdxOf, valEndIdxOf,
                    sensitiveField, textToSearch);
            // The next search starts where the value ended, measured in the rewritten text.
            indexOf = (int) processResult[0];
            text = (StringBuilder) processResult[1];
        }
        return text;
    }

    /**
     * Procesamiento para campo sensitivo que se encuentra como {@code Url}.
     * @param text Mensaje de log que se esta procesando.
     * @param sensitiveField Campo sensible.
     * @return Mensaje de log ofuscado.
     */
    @SuppressWarnings("java:S135")
    private StringBuilder processWhenIsUrl(StringBuilder text,
                                           LoggerEncoderProperties.SensitiveField sensitiveField) {
        String textToSearch = getTextToSearchUrl(sensitiveField);
        // Verificar si la propiedad se encuentra en el mensaje
        int indexOf = StringUtils.indexOf(text, textToSearch);
        while (indexOf != -1) {
            int valIdxOf = indexOf + textToSearch.length();

            // Obtiene la ultima posicion del valor sensitivo para poder extraer el substring a ofuscar
            int valEndIdxOf = StringUtils.indexOf(text, "?", valIdxOf);
            if (valEndIdxOf == -1)
                valEndIdxOf = StringUtils.indexOf(text, "/", valIdxOf);
            else {
                int valEndIdxOfAux = StringUtils.indexOf(text, "/", valIdxOf);
                if (valEndIdxOfAux != -1)
                    valEndIdxOf = valEndIdxOfAux;
            }
            // If no ? or / is found, the end falls back to space or comma, then to closing brace
            // or quote, then to quote alone, taking the earlier of each pair.
            valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, " ", i), text, valIdxOf, (t, i) -> StringUtils.indexOf(t, ",", i));
            valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, "}", i), text, valIdxOf, (t, i) -> StringUtils.indexOf(t, "\"", i));
            valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, "\"", i), text, valIdxOf);

            // Procesa el replace: obtiene el substring a ofuscar de la url/json, genera el texto ofuscado y se agrega
            // el contexto antes del valor sensitivo y al final del mismo para conformar la url/json ofuscada.

            Object[] processResult = processReplace(text, valIdxOf, valEndIdxOf, sensitiveField, textToSearch);
            indexOf = (int) processResult[0];
            text = (StringBuilder) processResult[1];
        }
        return text;
    }

    /**
     * Procesamiento para campo sensitivo que se encuentra como invocación al metódo {@code toString}.
     * @return Mensaje de log ofuscado.
     */
    @SuppressWarnings("java:S135")
    private StringBuilder processWhenIsToString(StringBuilder text,
                                                LoggerEncoderProperties.SensitiveField sensitiveField,
                                                Function<LoggerEncoderProperties.SensitiveField, String> textToSearchF) {
        String textToSearch = textToSearchF.apply(sensitiveField);
        // Verificar si la propiedad se encuentra en el mensaje
        int indexOf = StringUtils.indexOf(text, textToSearch);
        while (indexOf != -1) {
            int valIdxOf = indexOf + textToSearch.length();
            // In card=1234, next=5 the value ends at the comma.
            int valEndIdxOf = StringUtils.indexOf(text, ",", valIdxOf);
            int valEndIdxOfAux;
            if (valEndIdxOf != -1) {
                // Cuando encuentra una coma, se verifica si es parte de una url o sigue en el campo sensitivo
                int valEndIdxOfSaved = StringUtils.indexOf(text, "&", valIdxOf);
                // An & before the comma ends the value there instead, as in a query string.
                if (valEndIdxOfSaved != -1 && valEndIdxOfSaved < valEndIdxOf)
                    valEndIdxOfAux = valEndIdxOfSaved;
                else {
                    String charBeforeComma = StringUtils.substring(text.toString(), valEndIdxOf - 1, valEndIdxOf);
                    // A ) or ] just before the comma closes an enclosing structure and stays
                    // unmasked: Obj(card=1234), x masks only 1234.
                    valEndIdxOfAux = ")]".contains(charBeforeComma) ? valEndIdxOf - 1 : valEndIdxOf;
                }
            } else {
                // With no comma, the first delimiter found in the order &, ), ], }, escaped quote
                // ends the value. This is a preference order, not the nearest delimiter.
                valEndIdxOf = StringUtils.indexOf(text, "&", valIdxOf);
                valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, ")", i), text, valIdxOf);
                valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, "]", valIdxOf), text, valIdxOf);
                valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, "}", valIdxOf), text, valIdxOf);
                valEndIdxOf = getIndexOfFor(valEndIdxOf, (t, i) -> StringUtils.indexOf(t, "\\\"", valIdxOf), text, valIdxOf);
                valEndIdxOfAux = valEndIdxOf;
            }

            // With no end delimiter, the loop stops and the rest of the text is kept as it is.
            indexOf = -1;
            if (valEndIdxOfAux != -1) {
                // Procesa el replace: obtiene el substring a ofuscar de la url/json, genera el texto ofuscado y se agrega
                // el contexto antes del valor sensitivo y al final del mismo para conformar la url/json ofuscada.
                Object[] processResult = processReplace(text, valIdxOf, valEndIdxOfAux, sensitiveField, textToSearch);
                indexOf = (int) processResult[0];
                text = (StringBuilder) processResult[1];
            }
        }
        return text;
    }

    /**
     * Runs the given search only when no end has been found yet.
     */
    private int getIndexOfFor(Integer currentIndexOf,
                               BiFunction<StringBuilder, Integer, Integer> biF, StringBuilder text, Integer valuedIndexOf) {
        if (currentIndexOf == -1)
            return biF.apply(text, valuedIndexOf);
        return currentIndexOf;
    }

    /**
     * Takes the first check's match unless the second check matches earlier. If the first check
     * finds nothing, the second is ignored. For 42,"x":1} the comma wins over the brace.
     */
    private int getIndexOfFor(Integer currentIndexOf,
                              BiFunction<StringBuilder, Integer, Integer> firstCheck,
                              StringBuilder text, Integer valuedIndexOf,
                              BiFunction<StringBuilder, Integer, Integer> secondCheck) {
        if (currentIndexOf == -1) {
            Integer idxFirstCheck = firstCheck.apply(text, valuedIndexOf);
            if (idxFirstCheck != -1) {
                Integer idxSecCheck = secondCheck.apply(text, valuedIndexOf);
                if (idxSecCheck != -1 && idxFirstCheck > idxSecCheck)
                    return idxSecCheck;
            }
            return idxFirstCheck;
        }
        return currentIndexOf;
    }

    /**
     * Returns the index to resume searching from and the possibly rebuilt text. The config used is
     * one found by findAny among those that are active and whose min and max length include the
     * value's length. With none, the text comes back unchanged.
     */
    private Object[] processReplace(StringBuilder text, int valuedIndexOf,
                         int endValueIndexOfAux, LoggerEncoderProperties.SensitiveField sensitiveField,
                         String textToSearch) {
        Object[] result = new Object[2];
        // Obtiene el string a ofuscar de la url/json
        String textToReplace = StringUtils.substring(text.toString(), valuedIndexOf, endValueIndexOfAux);
        final StringBuilder finalReplaced = text;
        text = sensitiveField.getConfig().stream()
                .filter(sensitiveFieldConfig -> sensitiveFieldConfig.getActive() &&
                        textToReplace.length() >= sensitiveFieldConfig.getMinLength() &&
                        textToReplace.length() <= sensitiveFieldConfig.getMaxLength())
                .findAny()
                .map(sensitiveFieldConfig -> {
                    // Genera el texto ofuscado
                    String replacedText = textToReplace.replaceAll(sensitiveFieldConfig.getRegExp(), sensitiveFieldConfig.getReplacement());
                    // Se agrega el contexto antes del valor sensitivo y al final del mismo para conformar la url/json ofuscada.
                    return new StringBuilder(finalReplaced.substring(0, valuedIndexOf))
                            .append(replacedText).append(finalReplaced.substring(endValueIndexOfAux));
                })
                .orElse(finalReplaced);
        result[0] = StringUtils.indexOf(text, textToSearch, endValueIndexOfAux);
        result[1] = text;
        return result;
    }

}
