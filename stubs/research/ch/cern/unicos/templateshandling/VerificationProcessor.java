/*
 * Stand-in for the UAB host's verification processor: checks that each instance of the selected
 * device types has a Name, and that no two instances of the workbook share one.
 */
package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

public class VerificationProcessor {

    private static final VerificationProcessor instance = new VerificationProcessor();

    public static VerificationProcessor getInstance() {
        return instance;
    }

    public Boolean validateDeviceTypeInstances(XMLConfigMapper mapper, IPlugin plugin) throws Exception {
        return check(mapper, plugin);
    }

    public Boolean processSemanticCheckRules(XMLConfigMapper mapper, IPlugin plugin) throws Exception {
        return check(mapper, plugin);
    }

    private static void report(String message) {
        UABLogger.getLogger("UABLogger").log(Level.SEVERE, message, UserReportGenerator.type.DATA);
    }

    /**
     * @return whether no problem was found; each problem is reported as SEVERE.
     */
    private boolean check(XMLConfigMapper mapper, IPlugin plugin) throws Exception {
        XMLConfigMapper config = mapper == null ? CoreManager.getITechnicalParameters().getXMLConfigMapper() : mapper;
        String file = AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");
        if (!new File(file).isFile()) {
            report("The instances configuration file is not found: " + file);
            return false;
        }
        Map<String, Object> selected = config.getTechnicalParametersMap(plugin.getId() + ":UNICOSTypesToProcess");
        // where each Name stands first in the workbook: sheet and row
        Map<String, String> firstPlace = new HashMap<String, String>();
        boolean valid = true;
        for (Map.Entry<String, IDeviceType> type : new XMLInstancesFacade(file).getAllDeviceTypes().entrySet()) {
            boolean isSelected = Boolean.parseBoolean(String.valueOf(selected.get(type.getKey())));
            List<Map<String, String>> instances = type.getValue().getAllDeviceTypeInstances();
            for (int i = 0; i < instances.size(); i++) {
                String name = instances.get(i).getOrDefault("Name", "");
                String place = "sheet " + type.getKey() + ", row " + (i + 2);
                String first = name.isEmpty() ? null : firstPlace.putIfAbsent(name, place);
                if (isSelected && name.isEmpty()) {
                    report(place + ": the Name is empty");
                    valid = false;
                } else if (isSelected && first != null) {
                    report(place + ": the Name " + name + " is already used in " + first);
                    valid = false;
                }
            }
        }
        return valid;
    }
}
