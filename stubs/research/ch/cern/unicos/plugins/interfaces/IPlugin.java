/*
 * Stand-in for the UAB host's plug-in interface: the lifecycle and identity methods that the
 * host calls.
 */
package research.ch.cern.unicos.plugins.interfaces;

public interface IPlugin {

    void initialize();

    void plug();

    void unplug();

    void start();

    void stop();

    String getDescription();

    String getId();

    String getVersionId();
}
