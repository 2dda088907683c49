// Stand-in for the host runtime's type, written from this project's calls.
package com.tibco.ep.dtm.configuration.hocon.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Refuses anything but an existing writable folder.
     */
    public static void validateFolderPath(Path folder) throws ValidationException {
        if (!Files.isDirectory(folder)) {
            throw new ValidationException("Not a folder: " + folder);
        }
        if (!Files.isWritable(folder)) {
            throw new ValidationException("Folder not writable: " + folder);
        }
    }

    /**
     * Removes a file, or a folder with its contents; a missing path is no error.
     */
    public static void removeAll(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(path)) {
            paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        }
        for (Path each : paths) {
            Files.delete(each);
        }
    }
}
