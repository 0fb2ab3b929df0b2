/*
 * Builds the path of a "momona" folder on external storage when the class loads and creates that
 * folder, along with any missing parents.
 */
package org.peldelia.momona.app;

import android.os.Environment;

import java.io.File;

/**
 * The app's folder "momona" on external storage, created when missing.
 */
public class AppPaths {

    public static final String baseDir = Environment.getExternalStorageDirectory() + File.separator + "momona";

    static {
        new File(baseDir).mkdirs();
    }
}
