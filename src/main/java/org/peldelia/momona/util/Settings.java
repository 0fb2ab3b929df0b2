/*
 * Reads and writes app settings as strings under the "Config" section of config.ini in the app's
 * base directory. Boolean and int helpers convert to and from those strings. One IniFile is loaded
 * lazily on first use, creating an empty file if needed, and every set saves the whole file.
 */
package org.peldelia.momona.util;

import java.io.File;
import java.io.IOException;

import org.peldelia.momona.app.AppPaths;

public class Settings {

    private static final String configFile = AppPaths.baseDir + File.separator + "config.ini";

    private static IniFile instance = null;

    public static boolean getBoolean(String key, boolean def) {
        // Any value other than "true", in any letter case, parses as false.
        return Boolean.parseBoolean(getString(key, String.valueOf(def)));
    }

    public static int getInt(String key, int def) {
        // A stored value that is not a decimal integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(key, String.valueOf(def)));
    }

    public static void setBoolean(String key, boolean v) {
        setString(key, String.valueOf(v));
    }

    public static void setInt(String key, int v) {
        setString(key, String.valueOf(v));
    }

    public static void setString(String key, String v) {
        if (getIniFile() != null) {
            instance.setValue("Config", key, v);
            instance.save();
        }
    }

    public static String getString(String key, String def) {
        IniFile iniFile = getIniFile();
        if (iniFile != null) {
            return iniFile.getValue("Config", key, def);
        } else {
            return def;
        }
    }

    private static IniFile getIniFile() {
        if (instance == null) {
            synchronized (IniFile.class) {
                if (instance == null) {
                    File config = new File(configFile);
                    if (!config.exists()) {
                        try {
                            config.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Nothing is cached on failure, so the next call tries to create the
                            // file again; meanwhile reads return defaults and writes are skipped.
                            return null;
                        }
                    }
                    instance = new IniFile(config);
                }
            }
        }
        return instance;
    }
}
