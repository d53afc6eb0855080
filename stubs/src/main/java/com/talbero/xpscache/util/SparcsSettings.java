/* Stand-in for the platform's com.talbero.xpscache.util.SparcsSettings, which is not in this tree. */
package com.talbero.xpscache.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The entries of a SPARCS settings file. The file is read as text: a line "[SECTION]" starts a new entry of that
 * section, "ATTRIBUTE=value" lines set attributes of the current entry; blank lines, lines starting with '#' or
 * ';', unknown sections and unknown attributes are skipped.
 */
public class SparcsSettings {

    private final Map<SparcsSettingSectionKey, List<SparcsSetting>> _settings = new EnumMap<>(SparcsSettingSectionKey.class);

    private SparcsSettings() {
    }

    public static SparcsSettings createFromStream(InputStream inInput) {
        SparcsSettings settings = new SparcsSettings();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inInput, StandardCharsets.ISO_8859_1))) {
            SparcsSetting current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    current = settings.startEntry(line.substring(1, line.length() - 1).trim());
                    continue;
                }
                int equals = line.indexOf('=');
                if (current != null && equals > 0) {
                    SparcsSettingAttribute attribute = SparcsSettingAttribute.fromStringValue(line.substring(0, equals).trim());
                    if (attribute != null) {
                        current.put(attribute, line.substring(equals + 1).trim());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read SPARCS settings", e);
        }
        return settings;
    }

    private SparcsSetting startEntry(String inSectionName) {
        SparcsSettingSectionKey section;
        try {
            section = SparcsSettingSectionKey.valueOf(inSectionName.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
        SparcsSetting setting = new SparcsSetting(section);
        _settings.computeIfAbsent(section, inKey -> new ArrayList<>()).add(setting);
        return setting;
    }

    /** The entries of the section, in file order. */
    public List<SparcsSetting> getSettings(SparcsSettingSectionKey inSection) {
        List<SparcsSetting> settings = _settings.get(inSection);
        return settings == null ? Collections.<SparcsSetting>emptyList() : Collections.unmodifiableList(settings);
    }
}
