/*
 * Stand-in for the UAB host's device type, written from the plug-in's calls: one sheet of the
 * instances workbook, each instance a map of attribute name to cell text.
 */
package research.ch.cern.unicos.utilities;

import java.util.List;
import java.util.Map;

public interface IDeviceType {

    List<Map<String, String>> getAllDeviceTypeInstances();
}
