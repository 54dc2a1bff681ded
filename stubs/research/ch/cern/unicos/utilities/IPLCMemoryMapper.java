/*
 * Stand-in for the UAB host's PLC memory mapper interface, written from the plug-in's calls.
 */
package research.ch.cern.unicos.utilities;

public interface IPLCMemoryMapper {

    /**
     * @return the PLC address of the device of that alias (its Name).
     * @throws Exception when no instance has that alias.
     */
    String computeAddress(String alias) throws Exception;
}
