/* Stand-in for the platform's com.talbero.argo.business.AbstractCsvStreamImporter, which is not in this tree. */
package com.talbero.argo.business;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Imports a CSV stream line by line: beginParse, processRecord for each non-blank line, endParse (with the failure,
 * if any). Problems are reported to the message collector. Fields are comma separated; a field may be quoted with
 * double quotes (a doubled quote inside stands for one).
 */
public abstract class AbstractCsvStreamImporter {
    private static final PropertyKey CSV_IMPORT_FAILED = PropertyKeyFactory.keyWithFormat("CSV_IMPORT_FAILED", "CSV import failed: {0}");
    protected final MessageCollector _messageCollector;

    protected AbstractCsvStreamImporter(MessageCollector inMessageCollector) {
        _messageCollector = inMessageCollector;
    }

    /** Handles one line of the stream. */
    public abstract void processRecord(String inLine);

    /** Called before the first line. */
    protected void beginParse() {
    }

    /** Called after the last line, with the failure that ended the parse (null when it ran through). */
    protected void endParse(Exception inException) {
        if (inException != null) {
            _messageCollector.appendMessage(MessageLevel.SEVERE, CSV_IMPORT_FAILED, null, new Object[]{inException.getMessage()});
        }
    }

    /** Reads the stream (UTF-8) and hands each non-blank line to processRecord. */
    public void processStream(InputStream inStream) {
        beginParse();
        Exception failure = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    processRecord(line);
                }
            }
        } catch (IOException | RuntimeException e) {
            failure = e;
        }
        endParse(failure);
    }

    /** An iterator over the fields of the line. */
    protected Iterator createFieldIterator(String inLine) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < inLine.length(); i++) {
            char c = inLine.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < inLine.length() && inLine.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.iterator();
    }

    /** The next field, or null when there are no more. */
    protected String getNextField(Iterator inFieldIterator) {
        return inFieldIterator.hasNext() ? (String) inFieldIterator.next() : null;
    }
}
