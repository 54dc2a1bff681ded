/*
 * Stand-in for the UAB host's SCADA plug-in interface: the writers every SCADA plug-in offers the
 * templates.
 */
package research.ch.cern.unicos.plugins.interfaces;

public interface ISCADAPlugin {

    void writeComment(String theComment);

    void writeInstanceInfo(String theInstanceInfo);
}
