/*
 * Stand-in for the UAB host's Siemens memory mapper: the n-th device type of the workbook (from 1)
 * is data block n, its i-th instance (from 0) is the word 2*i of that block.
 */
package research.ch.cern.unicos.utilities;

import java.util.List;
import java.util.Map;

public class SiemensPLCMemoryMapper implements IPLCMemoryMapper {

    private final IInstancesFacade project;

    public SiemensPLCMemoryMapper(IInstancesFacade project, String pluginId) {
        this.project = project;
    }

    @Override
    public String computeAddress(String alias) throws Exception {
        int block = 1;
        for (IDeviceType type : project.getAllDeviceTypes().values()) {
            List<Map<String, String>> instances = type.getAllDeviceTypeInstances();
            for (int i = 0; i < instances.size(); i++) {
                if (alias.equals(instances.get(i).get("Name"))) {
                    return "DB" + block + ".DBW" + 2 * i;
                }
            }
            block++;
        }
        throw new Exception("no instance has the alias " + alias);
    }
}
