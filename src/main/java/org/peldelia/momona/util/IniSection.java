/*
 * One INI section: its name, which IniFile sets directly, and an ordered map of keys to values.
 * IniFile writes the values out through getValues, which hands back the live map.
 */
package org.peldelia.momona.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class IniSection {

    String name;

    final IniFile parent;

    private Map values;

    public IniSection(IniFile p) {
        parent = p;
        values = new LinkedHashMap();
    }

    public String getName() {
        return name;
    }

    public String getValue(String key) {
        return (String) values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public Map getValues() {
        return values;
    }
}
