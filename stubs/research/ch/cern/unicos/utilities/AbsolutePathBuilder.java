/*
 * Stand-in for the UAB host's path builder, written from the plug-in's calls: a relative path
 * parameter is joined as text to the folder of the applied application configuration file.
 */
package research.ch.cern.unicos.utilities;

import java.io.File;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.pluginsmanagement.PluginsManager;

public class AbsolutePathBuilder {

    private static String resolve(String value) {
        if (value.isEmpty() || new File(value).isAbsolute()) {
            return value;
        }
        return getAbsolutePath(value);
    }

    public static String getTechnicalPathParameter(String key) {
        return resolve(CoreManager.getITechnicalParameters().getXMLConfigMapper().getTechnicalParameter(key));
    }

    public static String getApplicationPathParameter(String key) {
        return getTechnicalPathParameter(key);
    }

    /**
     * @return the folder of the application configuration file joined with the name.
     */
    public static String getAbsolutePath(String name) {
        return new File(PluginsManager.getConfigFileName()).getAbsoluteFile().getParent() + File.separator + name;
    }
}
