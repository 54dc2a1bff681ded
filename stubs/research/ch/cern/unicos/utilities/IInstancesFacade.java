/*
 * Stand-in for the UAB host's instances ("Excel file") interface, written from the plug-in's calls.
 */
package research.ch.cern.unicos.utilities;

import java.util.LinkedHashMap;

public interface IInstancesFacade {

    /**
     * @return the device type of that name, null when the workbook has no such sheet.
     */
    IDeviceType getDeviceType(String name);

    /**
     * @return the device types by name, in workbook order.
     */
    LinkedHashMap<String, IDeviceType> getAllDeviceTypes();
}
