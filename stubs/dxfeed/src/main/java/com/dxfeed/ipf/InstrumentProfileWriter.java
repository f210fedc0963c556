// Stand-in for com.dxfeed.ipf.InstrumentProfileWriter of the outside dxFeed API, which no
// registry serves.
package com.dxfeed.ipf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes profiles as text: a header line {@code #TYPE::=TYPE,SYMBOL,...} naming the fields,
 * written again whenever the fields change, then one line of comma-separated values a profile
 * (values holding a comma, quote or line break in double quotes), then {@code ##COMPLETE}.
 */
public class InstrumentProfileWriter {
    public void write(OutputStream out, List<InstrumentProfile> profiles) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        List<String> header = null;
        for (InstrumentProfile profile : profiles) {
            Map<String, String> fields = profile.getFields();
            List<String> names = new ArrayList<>(fields.keySet());
            names.remove("TYPE");
            names.add(0, "TYPE");
            if (!names.equals(header)) {
                header = names;
                writer.write("#" + profile.getField("TYPE") + "::=" + String.join(",", names) + "\n");
            }
            List<String> values = new ArrayList<>();
            for (String name : names)
                values.add(quote(profile.getField(name)));
            writer.write(String.join(",", values) + "\n");
        }
        writer.write("##COMPLETE\n");
        writer.flush();
    }

    private static String quote(String value) {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0)
            return value;
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
