package research.ch.cern.unicos.plugins.winccflexible;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Vector;

import research.ch.cern.unicos.cpc.plugins.AScadaGenerator;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * This code generation plug-in is designed for UNICOS WinCC Flexible instance generation.
 */
public class WinCCFlexInstanceGenerator extends AScadaGenerator implements IPlugin {

    /**
     * The Plugin identification.
     */
    public static final String pluginId = "WinCCFlexInstanceGenerator";
    
    /**
     * The generation processor.
     */
    private GenerationProcessor theGenerationProcessor = null;

    /**
     * The plugin version.
     */
    private final String versionId = "1.5.0";

    /**
     * The plugin description.
     */
    private final String pluginDescription = "This code generation plug-in is designed for UNICOS WinCC Flexible instance generation.";

    /**
     * The XML configuration file mapper.
     */
    private XMLConfigMapper theXMLConfigMapper;

    /**
     * The unicos project.
     */
    private IInstancesFacade theUnicosProject;

    /**
     * The type-specific templates folder.
     */
    private String typeSpecificTemplatesFolder;

    /**
     * UNICOS types.
     */
    private LinkedHashMap<String, Object> theUNICOSTypesToProcess;

    /**
     * Tags file.
     */
    private File theTagsFile;

    /**
     * Script file.
     */
    private File theScriptFile;

    /**
     * Alarm file.
     */
    private File theAlarmFile;

    /**
     * TextLists file.
     */
    private File theTextListsFile;

    /**
     * The security-settings script file.
     */
    private File theSecuritySettingsScriptFile;

    /**
     * The buffer associated to the tags output file.
     */
    private Vector<String> theVectorBuffer_Tags = new Vector<String>();

    /**
     * The buffer associated to the script output file.
     */
    private Vector<String> theVectorBuffer_Script = new Vector<String>();

    /**
     * The buffer associated to the alarm output file.
     */
    private Vector<String> theVectorBuffer_Alarm = new Vector<String>();

    /**
     * The buffer associated to the TextLists output file.
     */
    private Vector<String> theVectorBuffer_TextLists = new Vector<String>();

    /**
     * The buffer associated to the tags header file.
     */
    private Vector<String> theVectorBuffer_HeaderTags = new Vector<String>();

    /**
     * The buffer associated to the TextLists header file.
     */
    private Vector<String> theVectorBuffer_HeaderTextLists = new Vector<String>();

    /**
     * The buffer associated to the alarm header file.
     */
    private Vector<String> theVectorBuffer_HeaderAlarm = new Vector<String>();

    /**
     * The buffer associated to the script header file.
     */
    private Vector<String> theVectorBuffer_HeaderScript = new Vector<String>();

    /**
     * The buffer associated to the security-settings script file.
     */
    private Vector<String> theVectorBuffer_SecuritySettingsScript = new Vector<String>();

    /**
     * The application general template file.
     */
    private File generalTemplateFile;

    /**
     * The output directory name.
     */
    private String theOutputDirectoryName;

    public WinCCFlexInstanceGenerator() {
        theUnicosProject = null;
        // The processor comes from getInstance, so all plugins asking for it work through that one
        // instance.
        theGenerationProcessor = GenerationProcessor.getInstance();
    }

    /**
     * @see research.ch.cern.unicos.cpc.plugins.AScadaGenerator.computeAddress
     */
    @Override
    public String computeAddress(String deviceAlias) {
        // The base class computes the address first; only its textual form is adapted here per
        // manufacturer.
        String theAddress = super.computeAddress(deviceAlias);
        // The reference of each DB field is not the same for Siemens and Schneider 
        if (this.getPlcManufacturer().equalsIgnoreCase("SCHNEIDER")) {
            // Every Schneider address gets the %MW prefix, whatever form the base class returned.
            theAddress = "%MW" + theAddress;
        } else {
            // Siemens addresses are converted from the form DB6.DBD200 to the form DB 6 DBD 200:
            // the data block number, the data block position type (word or double word)
            // and the position of the field within the data block
            String pattern = "DB(\\d+)\\.DB([WD])(\\d+)(F?)$";

            // Replace when found - otherwise, the address is left unchanged
            theAddress = theAddress.replaceAll(pattern, "DB $1 DB$2 $3");

        }
        return theAddress;
    }

    // Returns the plugin implemented by this class.
    public static IPlugin getPluginManager() {

        // The instance is created on the first call, and every later call returns that same
        // object.
        if (mySelf == null) {
            mySelf = new WinCCFlexInstanceGenerator();
        }

        return (IPlugin) mySelf;
    }

    /**
     * @see research.ch.cern.unicos.plugins.interfaces.IPlugin#getDescription()
     */
    @Override
    public String getDescription() {
        return pluginDescription;
    }

    /**
     * Returns the plugin identifier.
     */
    @Override
    public String getId() {
        return pluginId;
    }

    /**
     * @see research.ch.cern.unicos.plugins.interfaces.IPlugin#getVersionId()
     */
    @Override
    public String getVersionId() {
        return versionId;
    }

    /**
     * Loads the configuration: the templates, the output files and the UNICOS types to process.
     * 
     * @throws Exception : if an error occurs while processing
     */
    @Override
    protected void reconnectConfiguration() throws Exception {

        // Get the XML configuration file mapper
        theXMLConfigMapper = super.getXMLConfig();

        // Get the UNICOS project
        theUnicosProject = super.getUnicosProject();

        // Get the templates folders and file locations
        String templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(this.getId() + ":Templates:TemplatesFolder");

        typeSpecificTemplatesFolder = templatesFolder + theXMLConfigMapper.getTechnicalParameter(this.getId()
                                                                                                 + ":Templates:DBFile:TypeTemplatesFolder");

        // A separator is appended only if none is present, so type template file names can be
        // concatenated directly onto this folder.
        if (!typeSpecificTemplatesFolder.endsWith("/") && !typeSpecificTemplatesFolder.endsWith("\\")) {
            typeSpecificTemplatesFolder += File.separator;
        }

        String generalTemplatePath = templatesFolder + theXMLConfigMapper.getTechnicalParameter(this.getId()
                                                                                                + ":Templates:DBFile:ApplicationGeneral");

        generalTemplateFile = new File(generalTemplatePath);

        // check if the file exists
        if (!generalTemplateFile.exists()) {
            // A missing general template aborts configuration before any output file or directory
            // is prepared.
            throw new GenerationException("The application general template file doesn't exist: " + generalTemplateFile);
        }

        // Initialize all of the output files
        setOutputSettings();

        // Get the UNICOS type lists
        theUNICOSTypesToProcess = theXMLConfigMapper.getTechnicalParametersMap(this.getId() + ":UNICOSTypesToProcess");
    }

    /**
     * Get the the location of the output files.
     * 
     * @throws Exception - if the all the output settings are not set
     */
    private void setOutputSettings() throws Exception {
        String parameter = this.getId() + ":OutputParameters:OutputFolder";

        theOutputDirectoryName = AbsolutePathBuilder.getTechnicalPathParameter(parameter);

        // An unset or empty output folder aborts configuration, so the file paths below always
        // have a non-empty directory prefix.
        if ((null == theOutputDirectoryName) || theOutputDirectoryName.isEmpty()) {
            throw new GenerationException("The output folder parameter must not be empty: " + parameter);
        }

        // The separator is appended unconditionally, so each output file name can be concatenated
        // directly.
        theOutputDirectoryName += File.separator;
        File outputDir = new File(theOutputDirectoryName);
        if (!outputDir.exists()) {
            // The output directory is created if needed, before any file path is built in it.
            outputDir.mkdirs();
        }

        parameter = this.getId() + ":OutputParameters:TagsFileName";
        String theOutputTagsFileName = theXMLConfigMapper.getTechnicalParameter(parameter);

        if ((null == theOutputTagsFileName) || theOutputTagsFileName.equals("")) {
            throw new GenerationException("The tags file name parameter must not be empty: " + parameter);
        }

        // The File object only holds the path; the file itself is written later by
        // writeOutputFiles.
        theTagsFile = new File(theOutputDirectoryName + theOutputTagsFileName);

        parameter = this.getId() + ":OutputParameters:ScriptFileName";
        String theOutputScriptFileName = theXMLConfigMapper.getTechnicalParameter(parameter);

        if ((null == theOutputScriptFileName) || theOutputScriptFileName.equals("")) {
            throw new GenerationException("The script file parameter must not be empty: " + parameter);
        }

        theScriptFile = new File(theOutputDirectoryName + theOutputScriptFileName);

        parameter = this.getId() + ":OutputParameters:AlarmFileName";
        String theOutputAlarmFileName = theXMLConfigMapper.getTechnicalParameter(parameter);

        if (theOutputAlarmFileName.equals("")) {
            throw new GenerationException("The alarm file parameter must not be empty: " + parameter);
        }

        theAlarmFile = new File(theOutputDirectoryName + theOutputAlarmFileName);

        parameter = this.getId() + ":OutputParameters:TextListsFileName";
        String theOutputTextListsFileName = theXMLConfigMapper.getTechnicalParameter(parameter);

        if (theOutputTextListsFileName.equals("")) {
            throw new GenerationException("The text lists file parameter must not be empty: " + parameter);
        }

        theTextListsFile = new File(theOutputDirectoryName + theOutputTextListsFileName);

        parameter = this.getId() + ":OutputParameters:SecuritySettingsScriptFileName";
        String theOutputSecuritySettingsScriptFileName = theXMLConfigMapper.getTechnicalParameter(parameter);

        if (theOutputSecuritySettingsScriptFileName.equals("")) {
            throw new GenerationException("The security settings file parameter must not be empty: " + parameter);
        }

        theSecuritySettingsScriptFile = new File(theOutputDirectoryName + theOutputSecuritySettingsScriptFileName);
    }

    /**
     * The Generation.
     * 
     * @throws Exception
     */
    @Override
    protected void generate() throws Exception {
        // Order matters here. Buffers are cleared before the configuration is reloaded and the
        // templates run, so nothing from a previous run leaks into the new output files.
        super.initialize(true);
        // Clear all the buffers
        clearBuffers();

        // Configuration is reloaded on every run, so changed template or output settings take
        // effect without recreating the plugin.
        reconnectConfiguration();

        // Check if any type name has been selected.
        if (false == areDeviceTypesSelected(theUNICOSTypesToProcess)) {
            // When no device types are selected, no output file is written. Post-processing still
            // runs, and progress jumps straight to 95.
            writeWarningInUABLog("The instances file will not be generated (no device types selected)");
            setGenerationPercentage(95);
            executePostProcessTemplate(new Object[0]);
            return;
        }

        // Create the bus address memory manager (i.e. the mapper object responsible for mapping the PLC configuration elements' addresses
        // within the memory of the PLC)
        super.createPLCMemoryMapper();

        // Output the generation log
        GenerationLogWriter.write(resourcesVersion, theUNICOSTypesToProcess, null);

        // Generate the output files
        setGenerationPercentage(45);
        int totalLinesDumped = generateOutputFiles();
        
        setGenerationPercentage(95);
        // Buffers are emptied once their content is on disk. Post-processing and later runs
        // therefore start from empty buffers.
        clearBuffers();
        // Post-processing runs whether or not the generation was interrupted.
        executePostProcessTemplate(new Object[0]);
        
        // A negative count means generation was interrupted. In that case the results are not
        // reported, although post-processing above has already run.
        if (totalLinesDumped >= 0) {
            super.writeGenerationResults(theOutputDirectoryName);
        }
    }
    
    /**
     * Generates the file based on the templates and produces the statistics.
     * 
     * @throws Exception the exception thrown
     */
    private int generateOutputFiles() throws Exception {
        int totalLinesDumped = 0;
        try {
            // Generate the application general templates
            theGenerationProcessor.processUnicosTemplate(generalTemplateFile.getAbsolutePath(), "ApplicationGeneral", new Object[] { theXMLConfigMapper });

            // Generate the device extraction templates
            String templatesPrefix = theXMLConfigMapper.getTechnicalParameter(this.getId() + ":GeneralData:TemplatesPrefix");
            // Passing this lets the device templates call back into the write* methods below. They
            // fill the buffers that writeOutputFiles later dumps.
            theGenerationProcessor.processDeviceTypeInstanceTemplates(theUNICOSTypesToProcess,
                                                                      templatesPrefix,
                                                                      typeSpecificTemplatesFolder,
                                                                      theUnicosProject,
                                                                      this);

            setGenerationPercentage(90);

            // Dump the result in the output file
            totalLinesDumped = writeOutputFiles();
        } catch (InterruptedException e) {
            // Reset the interrupt status
            clearInterruptGeneration();
            // -1 marks an interrupted run. Buffers filled so far are not written to the output
            // files.
            totalLinesDumped = -1;
        }
        
        return totalLinesDumped;
    }
    
    @SafeVarargs
    private final int writeBuffersToFile(File theFile,
                                         Vector<String> ... theBuffers) {
        // Buffers are concatenated in argument order, so callers pass the header buffer before the
        // data buffer.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < theBuffers.length; i++) {
            processBuffer(theBuffers[i], sb);
        }
        // The result is whatever WriteFile returns, and writeOutputFiles sums it as the line
        // count.
        return WriteOutputFile.WriteFile(theFile.getAbsolutePath(), sb.toString());
    }

    /**
     * Dumps the generation results into the output files and returns the total amount of lines that were written in the output files.
     * 
     * @return the total amount of the lines that were written in the output files.
     */
    private int writeOutputFiles() throws Exception {
        int totalLinesDumped = writeBuffersToFile(theTagsFile, theVectorBuffer_HeaderTags, theVectorBuffer_Tags);
        totalLinesDumped += writeBuffersToFile(theScriptFile, theVectorBuffer_HeaderScript, theVectorBuffer_Script);
        totalLinesDumped += writeBuffersToFile(theAlarmFile, theVectorBuffer_HeaderAlarm, theVectorBuffer_Alarm);
        totalLinesDumped += writeBuffersToFile(theTextListsFile, theVectorBuffer_HeaderTextLists, theVectorBuffer_TextLists);
        // The security-settings script has no header buffer, so only its data buffer is written.
        totalLinesDumped += writeBuffersToFile(theSecuritySettingsScriptFile, theVectorBuffer_SecuritySettingsScript);
        return totalLinesDumped;
    }

    /*
     * Methods used by the templates
     */
    /**
     * Get the location of the tags output file.
     * 
     * @return the location of the tags output file.
     */
    public String getTagsTargetLocation() {
        // theTagsFile is set only in setOutputSettings, so this is only valid once the
        // configuration has been loaded. The same holds for the other target locations below.
        return theTagsFile.getAbsolutePath();
    }

    /**
     * Get the location of the script output file.
     * 
     * @return the location of the script output file.
     */
    public String getScriptTargetLocation() {
        return theScriptFile.getAbsolutePath();
    }

    /**
     * Get the location of the alarm output file.
     * 
     * @return the location of the alarm output file.
     */
    public String getAlarmTargetLocation() {
        return theAlarmFile.getAbsolutePath();
    }

    /**
     * Get the location of the TextLists output file.
     * 
     * @return the location of the TextLists output file.
     */
    public String getTextListsTargetLocation() {
        return theTextListsFile.getAbsolutePath();
    }

    /**
     * Get the location of the security-settings script output file.
     * 
     * @return the location of the security-settings script output file.
     */
    public String getSecuritySettingsScriptTargetLocation() {
        return theSecuritySettingsScriptFile.getAbsolutePath();
    }

    /**
     * Stores the contents of the header file in the tags header file buffer.
     * 
     * @param theTagsHeader : the contents of the tags header file buffer
     */
    public void writeHeaderTags(String theTagsHeader) {
        // Each call appends, so a header written several times in one run appears several times,
        // in call order.
        theVectorBuffer_HeaderTags.add(theTagsHeader);
    }

    /**
     * Stores the contents of the header file in the script header file buffer.
     * 
     * @param theScriptHeader : the contents of the header file
     */
    public void writeHeaderScript(String theScriptHeader) {
        theVectorBuffer_HeaderScript.add(theScriptHeader);
    }

    /**
     * Stores the contents of the header file in the alarm header file buffer.
     * 
     * @param theAlarmHeader : the contents of the header file
     */
    public void writeHeaderAlarm(String theAlarmHeader) {
        theVectorBuffer_HeaderAlarm.add(theAlarmHeader);
    }

    /**
     * Stores the contents of the header file in the TextLists header file buffer.
     * 
     * @param theTextListsHeader : the contents of the header file
     */
    public void writeHeaderTextLists(String theTextListsHeader) {
        theVectorBuffer_HeaderTextLists.add(theTextListsHeader);
    }

    /**
     * Stores the tags data in the tags buffer.
     * 
     * @param theTagsData : the tags data
     */
    public void writeTagsInfo(String theTagsData) {
        // Data lines accumulate in call order until clearBuffers runs at the start or end of
        // generate.
        theVectorBuffer_Tags.add(theTagsData);
    }

    /**
     * Stores the script data in the script buffer.
     * 
     * @param theScriptData : the script data
     */
    public void writeScriptInfo(String theScriptData) {
        theVectorBuffer_Script.add(theScriptData);
    }

    /**
     * Stores the alarm data in the alarm buffer.
     * 
     * @param theAlarmData : the alarm data
     */
    public void writeAlarmInfo(String theAlarmData) {
        theVectorBuffer_Alarm.add(theAlarmData);
    }

    /**
     * Stores the TextLists data in the TextLists buffer.
     * 
     * @param theTextListsData : the TextLists data
     */
    public void writeTextListsInfo(String theTextListsData) {
        theVectorBuffer_TextLists.add(theTextListsData);
    }

    /**
     * Stores the security-settings script data in the security-settings script buffer.
     * 
     * @param theSecuritySettingsScriptData : the security-settings script data
     */
    public void writeSecuritySettingsScriptInfo(String theSecuritySettingsScriptData) {
        // Security-settings lines are written with no preceding header buffer.
        theVectorBuffer_SecuritySettingsScript.add(theSecuritySettingsScriptData);
    }

    /**
     * Clears all the buffers.
     */
    private void clearBuffers() {
        // Clear the buffers
        theVectorBuffer_Tags.clear();
        theVectorBuffer_Script.clear();
        theVectorBuffer_Alarm.clear();
        theVectorBuffer_TextLists.clear();
        theVectorBuffer_HeaderTags.clear();
        theVectorBuffer_HeaderScript.clear();
        theVectorBuffer_HeaderAlarm.clear();
        theVectorBuffer_HeaderTextLists.clear();
        theVectorBuffer_SecuritySettingsScript.clear();
    }

}
