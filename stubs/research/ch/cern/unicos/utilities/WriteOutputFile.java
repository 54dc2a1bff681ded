/*
 * Stand-in for the UAB host's output file writer, written from the plug-in's calls.
 */
package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class WriteOutputFile {

    /**
     * Writes the text to the file.
     *
     * @return the number of lines written, -1 on failure.
     */
    public static int WriteFile(String path, String text) {
        try {
            Files.writeString(Path.of(path), text);
            return (int) text.lines().count();
        } catch (IOException e) {
            return -1;
        }
    }
}
