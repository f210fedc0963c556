package com.fenvetro.tos.ui.user.fundamentals.section.overview.futures;

import com.dxfeed.schedule.Schedule;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * This class is responsible for converting a general schedule definition string
 * into an instance of {@link Schedule}, which contains only trading hours information, while removing all
 * holidays-related information.
 */
class GeneralScheduleFactory {

    /**
     * The definition must have '(' and a later ')'; otherwise indexOf gives -1 and substring
     * throws.
     */
    public Schedule createSchedule(String definition) {
        char startBodyChar = '(';
        char endBodyChar = ')';
        String delimiter = ";";
        int bodyStart = definition.indexOf(startBodyChar);
        // The search starts at '(' so that an earlier ')' is ignored.
        int bodyEnd = definition.indexOf(endBodyChar, bodyStart);
        String venueName = definition.substring(0, bodyStart);
        String body = definition.substring(bodyStart + 1, bodyEnd);
        Stream<String> retainedParameters = Stream.of(body.split(delimiter))
            .filter(param -> param.startsWith("tz=")
                || param.startsWith("td=")
                || param.startsWith("0=")
                || param.startsWith("de="));
        // Blank hd, sd and ltd entries take the place of the dropped originals. For example,
        // "X(tz=A;hd=B;0=C)" becomes "X(tz=A;0=C;hd=;sd=;ltd=)".
        Stream<String> explicitParameters = Stream.of("hd=", "sd=", "ltd=");
        Stream<String> newParameters = Stream.concat(retainedParameters, explicitParameters);
        String newBody = newParameters.collect(Collectors.joining(delimiter));
        String newDefinition = venueName + startBodyChar + newBody + endBodyChar;
        return Schedule.getInstance(newDefinition);
    }

}
