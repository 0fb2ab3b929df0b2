/*
 * Holds an INI file in memory as ordered sections of key/value strings and writes it back. The
 * file constructor loads it at once through read, which builds IniSection objects into the
 * sections map. setValue and getValue then work on that map, and save rewrites the whole file from
 * it. Linked maps keep sections and keys in load and insertion order, so a save preserves their
 * order. I/O errors are printed and swallowed, which leaves whatever was read so far.
 */
package org.peldelia.momona.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

    /**
     * When this is set to a non-blank string, it replaces the platform line break written after
     * each line.
     */
    private String lineSeparator = null;

    private String encoding = "UTF-8";

    /**
     * Maps each section name to its IniSection.
     */
    private Map sections = new LinkedHashMap();

    private File file = null;

    public IniFile() {
    }

    public IniFile(File f) {
        file = f;
        load(f);
    }

    private void read(BufferedReader rd) {
        String line;
        IniSection section = null;
        Pattern sPatt = Pattern.compile("^\\[.*\\]$");
        try {
            while ((line = rd.readLine()) != null) {
                Matcher m = sPatt.matcher(line);
                // A header must fill the whole line, as in "[net]", which yields the section name
                // "net". A repeated header starts a fresh, empty section that replaces the earlier
                // one under the same name.
                if (m.matches()) {
                    String name = line.trim();
                    name = name.substring(1, name.length() - 1);
                    section = new IniSection(this);
                    section.name = name;
                    sections.put(section.name, section);
                } else {
                    // Key lines must follow a section header, because section is null until the
                    // first one. The first "=" splits key from value, so "a=b=c" keeps "b=c";
                    // blank lines and comments are dropped. Keys and values are not trimmed.
                    String[] vf = line.split("=", 2);
                    if (vf.length == 2) {
                        section.setValue(vf[0], vf[1]);
                    }
                }
            }
            rd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write(BufferedWriter bw) {
        // A separator made only of whitespace counts as unset, so newLine is used instead.
        boolean lsep = lineSeparator != null && !lineSeparator.trim().equals("");
        try {
            Iterator iter = sections.values().iterator();
            while (iter.hasNext()) {
                IniSection section = (IniSection) iter.next();
                bw.write("[" + section.getName() + "]");
                if (lsep) {
                    bw.write(lineSeparator);
                } else {
                    bw.newLine();
                }
                Iterator iter2 = section.getValues().entrySet().iterator();
                while (iter2.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter2.next();
                    bw.write((String) entry.getKey());
                    bw.write("=");
                    bw.write((String) entry.getValue());
                    if (lsep) {
                        bw.write(lineSeparator);
                    } else {
                        bw.newLine();
                    }
                }
            }
            // Closing the writer flushes the buffered output; this method owns the writer it is
            // given.
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing file is reported and leaves the map empty instead of failing the constructor.
     */
    private void load(File f) {
        try {
            BufferedReader rd = new BufferedReader(new FileReader(f));
            read(rd);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void save() {
        save(file);
    }

    public void save(File f) {
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(f));
            write(bw);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setValue(String section, String key, String value) {
        IniSection s = (IniSection) sections.get(section);
        // An unknown section is created on demand, so setting a key never needs an existing
        // header.
        if (s == null) {
            s = new IniSection(this);
        }
        s.name = section;
        s.setValue(key, value);
        sections.put(section, s);
    }

    public String getValue(String section, String key, String def) {
        String result = def;
        IniSection s = (IniSection) sections.get(section);
        if (s != null) {
            Object value = s.getValue(key);
            // A missing, empty or whitespace-only value falls back to def, so "port=  " returns
            // the default.
            if (value != null && !value.toString().trim().equals("")) {
                result = (String) value;
            }
        }
        return result;
    }

}
