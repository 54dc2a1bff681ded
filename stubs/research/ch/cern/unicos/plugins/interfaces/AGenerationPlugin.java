/*
 * Stand-in for the UAB host's generation plug-in base class, written from the plug-in's calls.
 */
package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;

public abstract class AGenerationPlugin implements IPlugin {

    /**
     * The only instance of the plug-in.
     */
    protected static AGenerationPlugin mySelf;

    protected IInstancesFacade theUnicosProject;

    protected boolean interruptGeneration;

    protected Thread m_generationThread;

    protected boolean areDeviceTypesSelected;

    protected String resourcesVersion;

    private double generationPercentage;

    public void setGenerationPercentage(double percentage) {
        generationPercentage = percentage;
    }

    public void clearInterruptGeneration() {
        interruptGeneration = false;
    }

    public void logExitStatus() {
        writeInUABLog(Level.INFO, "Exit status: " + UABLogger.getMessageCount(Level.SEVERE) + " severe, "
                + UABLogger.getMessageCount(Level.WARNING) + " warning messages", UserReportGenerator.type.PROGRAM);
    }

    /**
     * @return whether the plug-in's templates folder exists.
     */
    public boolean checkResourcesCompatibility() {
        resourcesVersion = CoreManager.getITechnicalParameters().getXMLConfigMapper().getTechnicalParameter("GeneralData:ResourcesVersion");
        String templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:TemplatesFolder");
        if (!new File(templatesFolder).isDirectory()) {
            writeInUABLog(Level.SEVERE, "The templates folder is not found: " + templatesFolder, UserReportGenerator.type.DATA);
            return false;
        }
        return true;
    }

    /**
     * @return true: the host runs the semantic rules before each generation.
     */
    public boolean executeSemanticRules() {
        return true;
    }

    /**
     * @return whether any device type is selected.
     */
    public boolean areDeviceTypesSelected(Map<String, Object> types) {
        for (Object selected : types.values()) {
            if (Boolean.parseBoolean(selected.toString())) {
                return true;
            }
        }
        return false;
    }

    public void writeInUABLog(Level level, String message, UserReportGenerator.type type) {
        UABLogger.getLogger("UABLogger").log(level, message, type);
    }

    public String getPlcManufacturer() {
        return CoreManager.getITechnicalParameters().getXMLConfigMapper().getTechnicalParameter("GeneralData:PLCManufacturer");
    }

    /**
     * The stand-in host keeps no generation history.
     */
    public void updateGenerationInfo() {
    }
}
