/*
 * Stand-in for the UAB host's generation log writer, written from the plug-in's call: one INFO line
 * naming the plug-in, its version, the resources version and the selected device types.
 */
package research.ch.cern.unicos.userreport;

import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

public class GenerationLogWriter {

    public static void write(XMLConfigMapper config, String pluginId, String version, String resourcesVersion,
            IInstancesFacade project, Map<String, Object> types, Object extraData, String[] extraInfo) {
        StringBuilder selected = new StringBuilder();
        for (Map.Entry<String, Object> entry : types.entrySet()) {
            if (Boolean.parseBoolean(entry.getValue().toString())) {
                selected.append(' ').append(entry.getKey());
            }
        }
        UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation by " + pluginId + " v." + version + ", resources v."
                + resourcesVersion + ", device types:" + selected, UserReportGenerator.type.PROGRAM);
    }
}
