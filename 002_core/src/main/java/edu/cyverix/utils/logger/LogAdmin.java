/*
 * Creates one LogAdmin per process on first use; only the first call's file path is read, and
 * later paths are ignored.
 */
package edu.cyverix.utils.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

/**
 * Sets up java.util.logging once, from a logging properties file when one is present.
 */
public class LogAdmin {

    private static LogAdmin _logAdmin;

    private LogAdmin(String cfgFile) throws IOException {
        File f = new File(cfgFile);
        // A missing file, or a path naming a directory, leaves the JVM's default logging
        // configuration untouched instead of failing.
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                LogManager.getLogManager().readConfiguration(in);
            }
        }
    }

    public static synchronized LogAdmin getLogAdmin(String cfgFile) throws IOException {
        if (_logAdmin == null)
            _logAdmin = new LogAdmin(cfgFile);
        return _logAdmin;
    }
}
