/*
 * Stand-in for the UAB host's configuration information (ConfigInfo/Version and ConfigInfo/UniqueID
 * of the application configuration), written from the plug-in's calls.
 */
package research.ch.cern.unicos.parametershandling;

public class ConfigInfo {

    /**
     * One value of the configuration information.
     */
    public static class Field {
        private final Object value;

        Field(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }

    private final Field version;
    private final Field uniqueID;

    public ConfigInfo(String version, String uniqueID) {
        this.version = new Field(version);
        this.uniqueID = new Field(uniqueID);
    }

    public Field getVersion() {
        return version;
    }

    public Field getUniqueID() {
        return uniqueID;
    }
}
