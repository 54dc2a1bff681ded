/*
 * Stand-in for the UAB host's user report, written from the plug-in's calls: the kinds of message.
 */
package research.ch.cern.unicos.userreport;

public class UserReportGenerator {

    public enum type {
        PROGRAM, DATA
    }
}
