/*
 * Stand-in for the UAB host's start: loads the plug-in and runs its lifecycle.
 * Arguments: <plug-in class> [<application configuration file>] [-nogui]
 */
package research.ch.cern.unicos.pluginsmanagement;

import java.util.Arrays;
import java.util.List;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;

public class PluginsManager {

    private static String configFileName;

    public static String getConfigFileName() {
        return configFileName;
    }

    public static void setConfigFileName(String fileName) {
        configFileName = fileName;
    }

    public static void main(String[] args) throws Exception {
        List<String> arguments = Arrays.asList(args);
        if (args.length > 1 && !args[1].equals("-nogui")) {
            CoreManager.getITechnicalParameters().applyConfig(args[1]);
        }
        CoreManager.getGUIManagement().setGUIRequired(!arguments.contains("-nogui"));
        IPlugin plugin = (IPlugin) Class.forName(args[0]).getMethod("getPluginManager").invoke(null);
        plugin.initialize();
        plugin.plug();
        plugin.start();
    }
}
