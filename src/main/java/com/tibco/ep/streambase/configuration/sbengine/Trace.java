package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;

/**
 * Defines trace settings for a specific operator or stream
 */
final class Trace extends Configuration {

    /**
     * Regular expression to match stream or operator name.
     */
    String matchOperatorAndStreamRegexp;

    /**
     * Filename prefix
     */
    String fileBase;

    /**
     * Overwrite existing file. Default false.
     */
    boolean overwrite = false;

    /**
     * Compress file. Default false.
     */
    boolean compress = false;

    /**
     * Use buffered I/O. Default true.
     */
    boolean buffered = true;

    /**
     * Checks only that the parent directory exists. The trace file itself is neither created nor
     * touched here.
     */
    void runtimeValidate() throws ConfigurationException {
        // The parent directory of the file base, if any, must already exist

        if (fileBase != null) {
            // Normalizing first changes which parent is checked: "logs/../trace" becomes "trace",
            // which has no parent, while "logs/trace" requires "logs" to be a directory.
            Path baseParent = Paths.get(fileBase).normalize().getParent();
            // A bare file name has no parent and passes without a check.
            if (baseParent != null && !Files.isDirectory(baseParent)) {
                throw new ConfigurationException(
                        MessageFormat.format(SBEngineMessageBundle.TRACE_FILE_BASE_INVALID, fileBase, baseParent));
            }
        }
    }
}
