/*
 * Stand-in for the UAB host's Schneider memory mapper: the k-th instance of the whole workbook
 * (from 0) is the memory word k.
 */
package research.ch.cern.unicos.utilities;

import java.util.Map;

public class SchneiderPLCMemoryMapper implements IPLCMemoryMapper {

    private final IInstancesFacade project;

    public SchneiderPLCMemoryMapper(IInstancesFacade project) {
        this.project = project;
    }

    @Override
    public String computeAddress(String alias) throws Exception {
        int word = 0;
        for (IDeviceType type : project.getAllDeviceTypes().values()) {
            for (Map<String, String> instance : type.getAllDeviceTypeInstances()) {
                if (alias.equals(instance.get("Name"))) {
                    return String.valueOf(word);
                }
                word++;
            }
        }
        throw new Exception("no instance has the alias " + alias);
    }
}
