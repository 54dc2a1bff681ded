/*
 * Stand-in for the UAB host's core manager, written from the plug-in's calls: the GUI switch, the
 * applied application configuration and the user report.
 */
package research.ch.cern.unicos.core;

import java.io.File;

import research.ch.cern.unicos.pluginsmanagement.PluginsManager;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class CoreManager {

    /**
     * Whether the plug-in shows its window.
     */
    public static class GUIManagement {
        private boolean guiRequired = true;

        public boolean isGUIRequired() {
            return guiRequired;
        }

        public void setGUIRequired(boolean guiRequired) {
            this.guiRequired = guiRequired;
        }
    }

    /**
     * The applied application configuration.
     */
    public static class TechnicalParameters {
        private XMLConfigMapper mapper;

        /**
         * Parses the configuration file and records it as the host's configuration file.
         */
        public void applyConfig(String configFile) {
            try {
                mapper = new XMLConfigMapper(configFile);
            } catch (Exception e) {
                throw new IllegalArgumentException("the configuration " + configFile + " can't be read: " + e.getMessage(), e);
            }
            PluginsManager.setConfigFileName(configFile);
        }

        public XMLConfigMapper getXMLConfigMapper() {
            return mapper;
        }
    }

    /**
     * The user report.
     */
    public static class UserReport {
        /**
         * Starts the report of a generation: the log file &lt;Log folder&gt;/&lt;name&gt;.log, and the
         * message counters from zero.
         */
        public void setLogFile(XMLConfigMapper mapper, String name) {
            File folder = new File(AbsolutePathBuilder.getAbsolutePath("Log"));
            folder.mkdirs();
            UABLogger.setLogFile(new File(folder, name + ".log").getPath());
            UABLogger.resetCounters();
        }
    }

    private static final GUIManagement guiManagement = new GUIManagement();
    private static final TechnicalParameters technicalParameters = new TechnicalParameters();
    private static final UserReport userReport = new UserReport();

    public static GUIManagement getGUIManagement() {
        return guiManagement;
    }

    public static TechnicalParameters getITechnicalParameters() {
        return technicalParameters;
    }

    public static UserReport getIUserReport() {
        return userReport;
    }
}
