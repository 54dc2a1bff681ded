/*
 * Stand-in for the UAB host's logger, written from the plug-in's calls: prints each message with
 * its level, appends it to the log file once one is set, and counts the messages per level.
 */
package research.ch.cern.unicos.userreport;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class UABLogger {

    private static final UABLogger logger = new UABLogger();

    private static final Map<Level, Integer> counters = new HashMap<Level, Integer>();

    private static String logFile;

    /**
     * @return the logger: every name shares the one report.
     */
    public static UABLogger getLogger(String name) {
        return logger;
    }

    /**
     * Sets the file the messages are appended to.
     */
    public static synchronized void setLogFile(String file) {
        logFile = file;
    }

    public void log(Level level, String message, UserReportGenerator.type type) {
        write(level, message);
    }

    private static synchronized void write(Level level, String message) {
        String line = level + ": " + message;
        System.out.println(line);
        counters.merge(level, 1, Integer::sum);
        if (logFile != null) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(line + System.lineSeparator());
            } catch (IOException e) {
                System.out.println(Level.WARNING + ": the log file can't be written: " + e.getMessage());
            }
        }
    }

    public static synchronized int getMessageCount(Level level) {
        return counters.getOrDefault(level, 0);
    }

    public static synchronized void resetCounters() {
        counters.clear();
    }
}
