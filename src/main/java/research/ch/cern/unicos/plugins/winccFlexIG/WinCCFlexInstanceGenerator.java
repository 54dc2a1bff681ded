package research.ch.cern.unicos.plugins.winccFlexIG;

import cern.fesa.tools.gedit.GEStyle;
import cern.fesa.tools.gedit.GeneralXMLEditor;
import cern.fesa.tools.gedit.IGeneralEditor;
import cern.fesa.tools.gedit.IUserCallback;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ConfigInfo;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.plugins.interfaces.ISCADAPlugin;
import research.ch.cern.unicos.pluginsmanagement.PluginsManager;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.templateshandling.VerificationProcessor;
import research.ch.cern.unicos.userreport.GenerationLogWriter;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IPLCMemoryMapper;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;
import research.ch.cern.unicos.utilities.SchneiderPLCMemoryMapper;
import research.ch.cern.unicos.utilities.SiemensPLCMemoryMapper;
import research.ch.cern.unicos.utilities.WriteOutputFile;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.XMLInstancesFacade;

/**
 * Plug-in generating the WinCC Flexible tags, script, alarm, text lists and
 * security settings script files from the UNICOS instances configuration.
 */
public class WinCCFlexInstanceGenerator extends AGenerationPlugin implements IPlugin, ISCADAPlugin {

    /**
     * The PLC Manufacturer mapper.
     *
     */
    private IPLCMemoryMapper thePLCMemoryMapper;

    /**
     * The plugin Id.
     */
    public static final String pluginId = "WinCCFlexInstanceGenerator";

    /**
     * The plug-in VerificationProcessor.
     */
    private VerificationProcessor theVerificationProcessor = null;

    /**
     * The plug-in GenerationProcessor.
     */
    private GenerationProcessor theGenerationProcessor = null;

    /**
     * The version Id.
     */
    private final String versionId = "1.3.1";

    /**
     * The plug-in description.
     */
    private final String pluginDescription = "This code generation plug-in is designed for UNICOS WinCC Flexible instance generation.";

    /**
     * Boolean to indicate if the input data is valid.
     */
    private boolean isInputDataValid;

    /**
     * The XMLConfigMapper object for the dedicated plug-in.
     */
    private XMLConfigMapper theXMLConfigMapper;

    /**
     * The templates folder.
     */
    private String templatesFolder;

    /**
     * The device type specific templates folder.
     */
    private String typeSpecificTemplatesFolder;

    /**
     * Container holding the device type names whose instances shall be generated.
     */
    private LinkedHashMap<String, Object> theUNICOSTypesToProcess;

    /**
     * The Tags file.
     */
    private File theTagsFile;

    /**
     * The Script File.
     */
    private File theScriptFile;

    /**
     * The Alarm File.
     */
    private File theAlarmFile;

    /**
     * The Text list File.
     */
    private File theTextListsFile;

    /**
     * The Security Settings Script File.
     */
    private File theSecuritySettingsScriptFile;

    /**
     * The editor tool bar.
     */
    private JToolBar theEditorToolBar;

    /**
     * the menu bar
     */
    private JMenuBar theEditorMenuBar;

    /**
     * The general editor frame.
     */
    private IGeneralEditor theEditorInterface;

    private boolean isReadyForGeneration = true;

    /**
     * The vector buffer for storage of the comment.
     */
    private Vector<String> theVectorBuffer_CurrentComment = new Vector<String>();

    /**
     * The vector buffer for storage of the Tags file data.
     */
    private Vector<String> theVectorBuffer_Tags = new Vector<String>();

    /**
     * The vector buffer for storage of the Script file data.
     */
    private Vector<String> theVectorBuffer_Script = new Vector<String>();

    /**
     * The vector buffer for storage of the Alarm file data.
     */
    private Vector<String> theVectorBuffer_Alarm = new Vector<String>();

    /**
     * The vector buffer for storage of the Text lists file data.
     */
    private Vector<String> theVectorBuffer_TextLists = new Vector<String>();

    /**
     * The vector buffer for storage of the Tags file header.
     */
    private Vector<String> theVectorBuffer_HeaderTags = new Vector<String>();

    /**
     * The vector buffer for storage of the Text lists file header.
     */
    private Vector<String> theVectorBuffer_HeaderTextLists = new Vector<String>();

    /**
     * The vector buffer for storage of the Alarm file header.
     */
    private Vector<String> theVectorBuffer_HeaderAlarm = new Vector<String>();

    /**
     * The vector buffer for storage of the Script file header.
     */
    private Vector<String> theVectorBuffer_HeaderScript = new Vector<String>();

    /**
     * The vector buffer used for security settings script export.
     */
    private Vector<String> theVectorBuffer_SecuritySettingsScript = new Vector<String>();

    /**
     * The Line separator.
     */
    private final String crlf = System.getProperty("line.separator");

    /**
     * The general template.
     */
    private String GeneralTemplate;

    /**
     * The general template file.
     */
    private File GeneralTemplateFile;

    /**
     * The output directory.
     */
    private String theOutputDirectoryName;

    /**
     * The manufacturer.
     */
    private String theManufacturer;

    /**
     * Returns the PLC manufacturer added in the Technical Config File
     * @return PLC manufacturer.
     */
    public String getManufacturer(){
    	return theManufacturer;
    }

    /**
     * Returns the WinCCFlexAddress of the given device alias
     * @param deviceAlias: the device Alias
     * @return WinCCFlex address.
     */
    public String computeAddress(String deviceAlias){
    	String theAddress = "";
    	try{
	    	// Templates call this during device type processing, which runs after generate has set
	    	// the manufacturer and the mapper. Any exception raised here, including one from an
	    	// unset manufacturer or mapper, is caught and logged. In that case the address keeps
	    	// whatever value it last held, which is the empty string if the mapper itself failed.
	    	if(theManufacturer.equalsIgnoreCase("SCHNEIDER")){
	    		theAddress = thePLCMemoryMapper.computeAddress(deviceAlias);
	    		// Schneider addresses are word addresses with a %MW prefix. For example, a mapper
	    		// result "120" becomes "%MW120".
	    		theAddress = "%MW"+theAddress;
	    	}else{
	    		theAddress = thePLCMemoryMapper.computeAddress(deviceAlias);
	    		//We want to have the DB number and the address type + a white space
	    		//but also the byte address
	    		String pattern = "DB(\\d+)\\.DB([WD])(\\d+)(F?)$";
	    		// Rewrites a trailing Siemens data block address into the form written to the
	    		// output files. For example, "DB12.DBW40" becomes "DB 12 DBW 40", and "DB5.DBD8F"
	    		// becomes "DB 5 DBD 8", dropping the optional F. Only word (W) and double word (D)
	    		// addresses match. Any other mapper result is returned unchanged, and text before
	    		// the matched part is kept.
	    		theAddress =  theAddress.replaceAll(pattern , "DB $1 DB$2 $3");

	    	}
    	}catch(Exception e){
    		UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Error in the addresses calculation: "+ e.getMessage(), UserReportGenerator.type.PROGRAM);
    		UABLogger.getLogger("UABLogger").log(Level.CONFIG, "Please check the configuration of the variables address mapping algorithm.", UserReportGenerator.type.PROGRAM);
    	}
    	return theAddress;
    }

    /**
     * Default constructor.
     */
    public WinCCFlexInstanceGenerator() {
        theUnicosProject = null;
        interruptGeneration = false;
    }

    /**
     * Getter of the only instance.
     */
	public static IPlugin getPluginManager() {
		// Lazily creates the shared instance. initialize later replaces it with whichever instance
		// the plug-in manager initializes.
		if (mySelf == null) {
			mySelf = new WinCCFlexInstanceGenerator();
		}
		return (IPlugin)mySelf;
	}

	@Override
	public void initialize() {

        // Makes the instance being initialized the one returned by getPluginManager.
        mySelf = this;
        try {
        	theVerificationProcessor = VerificationProcessor.getInstance();
            theGenerationProcessor = GenerationProcessor.getInstance();

            // Progress reaches 5% after initialize, 10% after plug and 15% at start. generate then
            // raises it to 45% and 90%, and the thread always ends at 100%.
            setGenerationPercentage(5.0);
        } catch (Exception e) {
            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Exception initializing the " + getId()+ " plug-in: " + e.getMessage(), UserReportGenerator.type.PROGRAM);
        }	
	}

	@Override
	public void plug() {
		setGenerationPercentage(10.0);		
	}

	@Override
	public void unplug() {
	}

	/**
     * Method implemented to achieve the overridden method from the PluginEntryPoint.
     */
	public void shutdown() {}

	/**
     * Method implemented to achieve the overridden method from the PluginEntryPoint.
     */
	@Override
	public void stop() {}

	/**
	 * Returns the plug-in description.
     */
	@Override
	public String getDescription() {
		return pluginDescription;
	}

	@Override
	public String getId() {
		return pluginId;
	}

	  @Override
	    public String getVersionId() {
	        return versionId;
	    }

	/**
     * Method implemented to achieve the overridden method from the PluginEntryPoint.
     */
	@Override
	public void start() {
		setGenerationPercentage(15.0);
        if(CoreManager.getGUIManagement().isGUIRequired()){
        	initializeGeneralEditor();
            runGUI();            
        }else{
            runNoGUI();
        }		
	}
	
	/**
     * Method implemented to create the GeneralEditor frame, set its schema and
     * current configuration and register the action applied when a file is loaded.
     */
    private void initializeGeneralEditor(){

        theEditorInterface = new GeneralXMLEditor(GEStyle.GE_DEFAULT);
        theEditorInterface.setTitle(pluginId + " / v."+versionId);

        // The schema location can be overridden with the technicalConfigurationLocation system
        // property. A value starting with "classpath:" is resolved on the classpath, and any other
        // value is treated as a file system path.
        String technicalConfigLocation = System.getProperty("technicalConfigurationLocation","classpath:unicos/TechnicalConfiguration.xsd");
        
        Resource configResource =
                technicalConfigLocation.startsWith("classpath:") ? 
                        PathMatchingResourceLoader.loadResource(technicalConfigLocation) : 
                            new FileSystemResource(technicalConfigLocation);
                            
            theEditorInterface.setSchema(configResource);
            
            // Preloads the configuration only when one is already known to the plug-in manager.
            if(PluginsManager.getConfigFileName()!=null){
                theEditorInterface.setCurrentConfig(PluginsManager.getConfigFileName());
            }
            
            // Reapplies the technical parameters whenever the user loads another file in the
            // editor.
            theEditorInterface.setFileLoadedUserAction(new IUserCallback() {
                public void doAction() {
                    theEditorInterface.getLog().info("user file loaded action");
                    CoreManager.getITechnicalParameters().applyConfig(theEditorInterface.getCurrentConfig());
                }
            });
            
            setGenerationPercentage(15.0);
    }
    
    /**
    * Method called to set the menu and the toolbar, also to initialize the
    * general editor and run it.
    */
    public void runGUI() {
        // The toolbar and the menu are installed on the editor before init and run are called.
        setEditorToolBar();
        setEditorMenuBar();
        theEditorInterface.init();
        theEditorInterface.run();
    }
    
    /**
    * Method implemented to add to the GeneralEditor frame the ToolBar
    * and all the desired actions that should be performed.
    */
    private void setEditorToolBar() {

        theEditorToolBar = theEditorInterface.getToolbar(true);

        // Images
        ImageIcon theGenerationIcon = null;
        // If the icon cannot be found, the stack trace is printed and the action is built without
        // an icon.
        try {
            theGenerationIcon = new ImageIcon(new ClassPathResource("/research/ch/cern/unicos/plugins/winccFlexIG/icons/generate.png").getURL());
        } catch (IOException e) {
            e.printStackTrace();
        }
        GenerationAction theGenerationAction = new GenerationAction("Generate", theGenerationIcon,
                "Generate WinCC Flex files");

        // Adds the new button to the frame toolbar
        theEditorToolBar.add(theGenerationAction);

        // Images
        ImageIcon theValidationIcon = null;
        try {
            theValidationIcon = new ImageIcon(new ClassPathResource("/research/ch/cern/unicos/plugins/winccFlexIG/icons/validate.png").getURL());
        } catch (IOException e) {
            e.printStackTrace();
        }
        InstancesValidationAction theInstancesValidationAction = new InstancesValidationAction(
                "Validate instances configuration (excel)", theValidationIcon,
                "Validate an input Excel configuration file");

        // Adds the new button to the frame toolbar
        theEditorToolBar.add(theInstancesValidationAction);
        theEditorInterface.setToolbar(theEditorToolBar);
    }

    /**
    * Method implemented to add to the GeneralEditor frame the JMenu
    * and  all the desired actions that should be performed.
    */
    private void setEditorMenuBar(){

    	theEditorMenuBar = theEditorInterface.getMenuBar(true);

        // The JMenu for this plug-in

        // ... for the generation action
        JMenu miGenerate = new JMenu("Generation");

        // Images
        ImageIcon theGenerationIcon = null;
        try {
            theGenerationIcon = new ImageIcon(new ClassPathResource("/research/ch/cern/unicos/plugins/winccFlexIG/icons/generate.png").getURL());
        } catch (IOException e) {
            e.printStackTrace();
        }

        GenerationAction theGenerationAction = new GenerationAction("Generate WinCC Flex DB File", theGenerationIcon, 
                "Verify input data and generate WinCC Flex DB file");

        miGenerate.add(theGenerationAction);
        miGenerate.setEnabled(true);
        theEditorMenuBar.add(miGenerate);

        // ... for the generation validation
        JMenu miValidate = new JMenu("Validation");

        // Images
        ImageIcon theValidationIcon = null;
        try {
            theValidationIcon = new ImageIcon(new ClassPathResource("/research/ch/cern/unicos/plugins/winccFlexIG/icons/validate.png").getURL());
        } catch (IOException e) {
            e.printStackTrace();
        }

        InstancesValidationAction theInstancesValidationAction = new InstancesValidationAction(
                "Validate instances configuration (Excel file)", theValidationIcon,
                "Validate instances configuration (Excel file)");

        miValidate.add(theInstancesValidationAction);
        miValidate.setEnabled(true);
        theEditorMenuBar.add(miValidate);

        theEditorInterface.setMenuBar(theEditorMenuBar);
    }
    
    /**
     * Class implemented to define the action that validates the instances
     * configuration.
     */

    class InstancesValidationAction extends AbstractAction {

        private static final long serialVersionUID = 380298693786715570L;

        public InstancesValidationAction(final String theActionName, final Icon theIcon, final String theTooltip) {
            super(theActionName, theIcon);
            putValue(SHORT_DESCRIPTION, theTooltip);
        }

        /**
         * The actual action.
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent e) {
            try {
                // Validation needs a configuration open in the editor. Without one, only a warning
                // is logged.
                if (theEditorInterface.getCurrentConfig() == null) {
                    UABLogger
                    .getLogger("UABLogger")
                    .log(Level.WARNING, "Error to validate an input configuration file: not loaded", UserReportGenerator.type.DATA);
                    return;
                }
                updateGenerationInfo();
                UABLogger.getLogger("UABLogger").log(Level.INFO, "Validation is started", UserReportGenerator.type.DATA);
                validateExcelInstances();
                UABLogger.getLogger("UABLogger").log(Level.INFO, "Validation is finished", UserReportGenerator.type.DATA);
            } catch (Exception ioe) {
                // The failure is both shown to the user in a dialog and written to the log.
                JOptionPane.showMessageDialog(theEditorInterface.getInstanse(), "Failed to validate instances configurations. Exception: " + ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Failed to validate input configuration: " + ioe.getMessage(), UserReportGenerator.type.PROGRAM);
            }
        }
    }
    
    /**
    * Method implemented to validate an instances single or multiple configurations file.
     * @throws Exception
    */ 
    private void validateExcelInstances() throws Exception {
    	
        try {
        	// Reset before AND-ing in the result, so a failure from an earlier pass does not carry
        	// over into this one.
        	isReadyForGeneration = true;
        	Boolean readyForGeneration = theVerificationProcessor.validateDeviceTypeInstances(theXMLConfigMapper, this);
        	setIfReadyForGeneration(readyForGeneration);
            
            if (isReadyForGeneration){
            	UABLogger.getLogger("UABLogger").log(Level.INFO, "Ready for generation", UserReportGenerator.type.DATA);
            }
            else{
            	UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Not ready for generation. Check reported problems first.", UserReportGenerator.type.DATA);
            }
        } catch (InterruptedException e) {
            // Here the interruption is only cleared and swallowed. processSemanticCheckRules
            // instead rethrows it so the generation thread stops.
            clearInterruptGeneration();
        }
    }
    
    /**
    =====================================================================================
    Method used to keep track if the all the device types were verified and are ready for generation
    =====================================================================================
    */ 
    public void setIfReadyForGeneration(boolean isReady){
    	// Logical AND, so once any check reports false the flag stays false until it is set back
    	// to true before the next validation or generation pass.
    	isReadyForGeneration = isReadyForGeneration && isReady;
    }    
    
    /**
     * Method implemented to run the generation without any user verification.
     */
    private void runNoGUI() {
        GenerationAction generateAction = new GenerationAction("Generate", null, "Generate external configurations.");

        // A null event is enough because GenerationAction ignores it. This call only starts the
        // generation thread, or returns early without one.
        generateAction.actionPerformed(null);

        try {

            // Joining makes the no-GUI run block until generation ends. The thread is null only if
            // no generation has ever been started.
            if (m_generationThread != null) {
                m_generationThread.join();
            }

        } catch (InterruptedException e) {
            // An interruption of the wait clears the interruption request and returns without
            // waiting further.
            interruptGeneration = false;
            e.printStackTrace();
        }
    }
    
    /**
     * Method implemented to re-connect the plug-in configuration.
     *
     * @throws Exception potential parsing Exception.
     */
    private void reconnectConfiguration() throws Exception {

        //Initialize the input data validity flag
        isInputDataValid = true;
        
        // Re-set the properties config.        
        CoreManager.getITechnicalParameters().applyConfig(PluginsManager.getConfigFileName());
        // Instantiate the config mapper for the dedicated plug-in.
        theXMLConfigMapper = CoreManager.getITechnicalParameters().getXMLConfigMapper();
        //Set the log file for the current UABLogger
        CoreManager.getIUserReport().setLogFile(theXMLConfigMapper, pluginId);
       
        // The type templates path is the templates folder followed by the configured sub-folder. A
        // separator is appended when missing so that template file names can be concatenated
        // directly.
        templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:TemplatesFolder");
       
        typeSpecificTemplatesFolder = templatesFolder + theXMLConfigMapper.getTechnicalParameter(getId() + ":Templates:DBFile:TypeTemplatesFolder");
        if (!(typeSpecificTemplatesFolder.endsWith("/") || typeSpecificTemplatesFolder.endsWith("\\"))) {
        	 typeSpecificTemplatesFolder += File.separator;
        }      
        
        GeneralTemplate = templatesFolder + theXMLConfigMapper.getTechnicalParameter(getId() + ":Templates:DBFile:ApplicationGeneral");
        GeneralTemplateFile = new File(GeneralTemplate);
        
        //mandatory
        if(!GeneralTemplateFile.exists()) {
            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Input data: Application General is not found: " + GeneralTemplateFile, UserReportGenerator.type.DATA);
            isInputDataValid = false;
            GeneralTemplateFile = null;
            return;
        }
        
        // Output settings and instances are both read before any check stops the run. Each problem
        // only clears isInputDataValid, so a single run reports all of them.
        setOutputSettings(theXMLConfigMapper);        
        setUnicosProjectInstances(theXMLConfigMapper);
        
        theUNICOSTypesToProcess = theXMLConfigMapper.getTechnicalParametersMap(getId() + ":UNICOSTypesToProcess");
        
    }

    /**
     * Method implemented to set the output directory and to initialize the output
     * file names.
     */
    private void setOutputSettings(final XMLConfigMapper theConfig) throws Exception {
    	
    	//output folder prefix
    	theOutputDirectoryName = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":OutputParameters:OutputFolder");
        // An empty folder is reported, but the directory creation and file paths below are still
        // set up.
        if ("".equals(theOutputDirectoryName)) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output directory is not specified, but required", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        
        // create the output directory if does not exist
        File outputDir  = new File(theOutputDirectoryName);
        if (!outputDir.exists()) {
        	outputDir.mkdirs();
        }
        // A trailing separator lets the output file names below be appended directly.
        theOutputDirectoryName = theOutputDirectoryName + File.separator;
    
        //Initializing files
        // The Tags file
        String theOutputTagsFileName = theConfig.getTechnicalParameter(getId() + ":OutputParameters:TagsFileName");
        // An empty name is reported, and the File is still built from the bare directory path.
        if (theOutputTagsFileName.equals("")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output file name cannot be empty", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        theTagsFile = new File(theOutputDirectoryName + theOutputTagsFileName);
        
        // The Script file
        String theOutputScriptFileName = theConfig.getTechnicalParameter(getId() + ":OutputParameters:ScriptFileName");
        if (theOutputScriptFileName.equals("")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output file name cannot be empty", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        theScriptFile = new File(theOutputDirectoryName + theOutputScriptFileName);
        
        // The Alarm file
        String theOutputAlarmFileName = theConfig.getTechnicalParameter(getId() + ":OutputParameters:AlarmFileName");
        if (theOutputAlarmFileName.equals("")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output file name cannot be empty", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        theAlarmFile = new File(theOutputDirectoryName + theOutputAlarmFileName);
        
        // The Text Lists file
        String theOutputTextListsFileName = theConfig.getTechnicalParameter(getId() + ":OutputParameters:TextListsFileName");
        if (theOutputTextListsFileName.equals("")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output file name cannot be empty", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        theTextListsFile = new File(theOutputDirectoryName + theOutputTextListsFileName);
        
        // The Security Settings Script file
        String theOutputSecuritySettingsScriptFileName = theConfig.getTechnicalParameter(getId() + ":OutputParameters:SecuritySettingsScriptFileName");
        if (theOutputSecuritySettingsScriptFileName.equals("")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Output file name cannot be empty", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        theSecuritySettingsScriptFile= new File(theOutputDirectoryName + theOutputSecuritySettingsScriptFileName);
           
    }
    

    /**
     * Method implemented to initialize the Unicos Project.
     * @throws Exception
     */
    private void setUnicosProjectInstances(final XMLConfigMapper theConfig) throws Exception {
    	
    	String theInstancesConfigurationFilePath = AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");
        // A null value, an empty value or "none" (any case) counts as no instances file.
        if (theInstancesConfigurationFilePath == null || theInstancesConfigurationFilePath.isEmpty() || theInstancesConfigurationFilePath.equalsIgnoreCase("none")) {
            UABLogger.getLogger("UABLogger").log(Level.WARNING, "Input data: Instances Configuration file is not specified but is mandatory", UserReportGenerator.type.DATA);
            isInputDataValid = false;
        }
        else {
            File theInstancesConfigurationFile = new File(theInstancesConfigurationFilePath);
            if (!theInstancesConfigurationFile.exists()) {
                UABLogger.getLogger("UABLogger").log(Level.WARNING, "Instances configuration file is not found: " + theInstancesConfigurationFilePath, UserReportGenerator.type.DATA);
                isInputDataValid = false;
            }
            else {
            	
            	// theUnicosProject is only replaced when the file exists. Otherwise the missing
            	// file is reported, and generate stops on the invalid input flag.
            	theUnicosProject = new XMLInstancesFacade(theInstancesConfigurationFile.getAbsolutePath());
                
            }
        }
        
    }
    
    /**
     * Method implemented to generate the output file.
     */
    private void generate() throws Exception {
        // clear the data collected from an earlier generation
        clearBuffers();

        // this needs to be set before semantic tests are executed automatically or not
        isReadyForGeneration = true;

        // check input data
        if (!isInputDataValid) {
        	UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Not ready for generation. Check input data.", UserReportGenerator.type.PROGRAM);
            return;
        }
        
        // perform verification
        processSemanticCheckRules();
        
        // early exit no device type to generate
        if (false == (areDeviceTypesSelected = areDeviceTypesSelected(theUNICOSTypesToProcess))){
        	writeInUABLog(Level.WARNING, "The instances file will not be generated (no device types selected)", UserReportGenerator.type.PROGRAM);
            return;
        }

        // export is not "allowed"
        if (UABLogger.getMessageCount(Level.SEVERE) > 0) {
            writeInUABLog(Level.SEVERE, "Not ready for generation.", UserReportGenerator.type.DATA);
            return;
        }
        // Get the PLC manufacturer for the address calculation
        theManufacturer = getPlcManufacturer();
    	// Any manufacturer other than SCHNEIDER (case-insensitive) falls through to the Siemens
    	// mapper. computeAddress makes the same split, so the two checks must stay in step.
    	if(theManufacturer.equalsIgnoreCase("SCHNEIDER")){
    		try{
    			// If the mapper cannot be built, the run stops here with a SEVERE message, before
    			// the generation log or any output file is written.
    			thePLCMemoryMapper = new SchneiderPLCMemoryMapper(theUnicosProject);
    		}catch(Exception e){
    			UABLogger.getLogger("UABLogger").log(Level.SEVERE, e.getMessage(), UserReportGenerator.type.DATA);
    			return;
    		}
		}else{
			try {
				// All other manufacturers use the Siemens memory mapper
				thePLCMemoryMapper = new SiemensPLCMemoryMapper(theUnicosProject, getId());
			} catch (Exception e) {
				UABLogger.getLogger("UABLogger").log(Level.SEVERE, e.getMessage(), UserReportGenerator.type.DATA);
				return;
			}
        }
        // write the generation log
        GenerationLogWriter.write(theXMLConfigMapper, getId(), versionId, resourcesVersion,
        		theUnicosProject,
        		theUNICOSTypesToProcess,
        		null,
        		new String [0]);
        
        setGenerationPercentage(45.0);
        // generate the instance file
        generateOutputFiles();
        
        // update generation info after generation
        if(areDeviceTypesSelected)
        	updateGenerationInfo();
    }
    
    /**
     * Method implemented to initialize and process the data corresponding to a
     * configuration rule, description sheet, if available.
     * @throws Exception
     */
    private void processSemanticCheckRules() throws Exception {
        try {
        	
            if(!executeSemanticRules()) {
                return;
            }
        	Boolean readyForGeneration = theVerificationProcessor.processSemanticCheckRules(theXMLConfigMapper, this);
            setIfReadyForGeneration(readyForGeneration);
      
            if (isReadyForGeneration){
            	UABLogger.getLogger("UABLogger").log(Level.INFO, "Ready for generation", UserReportGenerator.type.DATA);
            }
            else{
            	// This message is logged at SEVERE level. The SEVERE message count checked in
            	// generate is what stops the export, so lowering this level would let a failed
            	// semantic check through to the output files.
            	UABLogger.getLogger("UABLogger").log(Level.SEVERE, "Not ready for generation. Check reported problems first.", UserReportGenerator.type.DATA);
            }
        } catch (InterruptedException e) {
            clearInterruptGeneration();
            // Rethrown so that generate skips the export and the generation thread logs the
            // failure.
            throw e;
        }
    }

    /**
     * Method implemented to generate the different device type instances
     * and processing of the DataSheet file.
     *
     * @throws Exception
     */
    private void generateOutputFiles() throws Exception {
        try {
        	
        	// The ApplicationGeneral template runs before the device type templates and receives
        	// the config mapper as its only argument. Header lines it writes therefore come before
        	// instance lines in the buffers.
        	theGenerationProcessor.processUnicosTemplate(GeneralTemplateFile.getAbsolutePath(), "ApplicationGeneral", new Object[]{theXMLConfigMapper});
        	
        	// Get the templates prefix.
            String templatesPrefix = theXMLConfigMapper.getTechnicalParameter(getId() + ":GeneralData:TemplatesPrefix");
            
            // Process the UNICOS device templates and templates for the device types
	        theGenerationProcessor.processDeviceTypeInstanceTemplates(theUNICOSTypesToProcess, templatesPrefix, 
	        		typeSpecificTemplatesFolder, 
	        		theUnicosProject,	
	        		this, new Object[]{});
	        setGenerationPercentage(90.0);
	        // write the output in the result files
	        writeOutputFiles();
            
        } catch (InterruptedException e) {

            // An interruption is cleared and not rethrown. The output files are then not written,
            // and the thread still reports "Generation is finished".
            clearInterruptGeneration();
        }
    }

    /**
     * Method implemented to write the output files.
     */
    private void writeOutputFiles() throws Exception {

        // Creating the string for writing into the file
        StringBuffer theOutputStringTags = new StringBuffer();
        StringBuffer theOutputStringScript = new StringBuffer();
        StringBuffer theOutputStringAlarm = new StringBuffer();
        StringBuffer theOutputStringTextList = new StringBuffer();
        StringBuffer theOutputStringSecuritySettingsScript = new StringBuffer();

        // Each file is its header lines followed by its body lines, in the order the templates
        // added them. Every line, the last one included, ends with the platform line separator.
        // The security settings script has no header buffer.
        for (int t = 0; t < theVectorBuffer_HeaderTags.size(); t++) {
            theOutputStringTags.append(theVectorBuffer_HeaderTags.get(t) + crlf);
        }
        
        for (int t = 0; t < theVectorBuffer_Tags.size(); t++) {
            theOutputStringTags.append(theVectorBuffer_Tags.get(t) + crlf);
        }
        for (int t = 0; t < theVectorBuffer_HeaderScript.size(); t++) {
            theOutputStringScript.append(theVectorBuffer_HeaderScript.get(t) + crlf);
        }
        for (int t = 0; t < theVectorBuffer_Script.size(); t++) {
            theOutputStringScript.append(theVectorBuffer_Script.get(t) + crlf);
        }
        for (int p = 0; p < theVectorBuffer_HeaderAlarm.size(); p++) {
            theOutputStringAlarm.append(theVectorBuffer_HeaderAlarm.get(p) + crlf);
        }
        for (int p = 0; p < theVectorBuffer_Alarm.size(); p++) {
            theOutputStringAlarm.append(theVectorBuffer_Alarm.get(p) + crlf);
        }

        for (int t = 0; t < theVectorBuffer_HeaderTextLists.size(); t++) {
            theOutputStringTextList.append(theVectorBuffer_HeaderTextLists.get(t) + crlf);
        }
        
        for (int t = 0; t < theVectorBuffer_TextLists.size(); t++) {
            theOutputStringTextList.append(theVectorBuffer_TextLists.get(t) + crlf);
        }
 
        for (int t = 0; t < theVectorBuffer_SecuritySettingsScript.size(); t++) {
        	theOutputStringSecuritySettingsScript.append(theVectorBuffer_SecuritySettingsScript.get(t) + crlf);
        }

        // write the output files
        int totalLinesDumped = WriteOutputFile.WriteFile(theTagsFile.getAbsolutePath(), theOutputStringTags.toString());
        totalLinesDumped += WriteOutputFile.WriteFile(theScriptFile.getAbsolutePath(), theOutputStringScript.toString());
        totalLinesDumped += WriteOutputFile.WriteFile(theAlarmFile.getAbsolutePath(), theOutputStringAlarm.toString());
        totalLinesDumped += WriteOutputFile.WriteFile(theTextListsFile.getAbsolutePath(), theOutputStringTextList.toString());
        totalLinesDumped += WriteOutputFile.WriteFile(theSecuritySettingsScriptFile.getAbsolutePath(), theOutputStringSecuritySettingsScript.toString());

        // The summary is logged only when the summed WriteFile results are not negative.
        if (totalLinesDumped >= 0) {

            UABLogger.getLogger("UABLogger").log(Level.INFO, "------------------------------------------------------------------------",
                												UserReportGenerator.type.PROGRAM);
            UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation performed by " + System.getProperty("user.name") + " is completed. ",
            													UserReportGenerator.type.PROGRAM);
            String logpath = AbsolutePathBuilder.getAbsolutePath("Log");
            UABLogger.getLogger("UABLogger").log(Level.INFO, "The log file has been generated in: " + logpath, UserReportGenerator.type.PROGRAM);
            UABLogger.getLogger("UABLogger").log(Level.INFO, "The output files have been generated in: " + theOutputDirectoryName, UserReportGenerator.type.PROGRAM);
            
            // The per-type counts come from the configuration's UNICOSTypesToProcess map. Only
            // entries whose value parses as "true" (case-insensitive) are listed. A type that is
            // absent from the instances project is reported as 0 objects.
            Map<String, Object> theTypeMap = theXMLConfigMapper.getTechnicalParametersMap(pluginId + ":UNICOSTypesToProcess");
            for (String theCurrentDeviceType : theTypeMap.keySet()) {
            	if (Boolean.parseBoolean(theTypeMap.get(theCurrentDeviceType).toString())) {
                	IDeviceType theDevice = theUnicosProject.getDeviceType(theCurrentDeviceType);
                	int num = 0;
                	if(theDevice!=null){
                		num = theDevice.getAllDeviceTypeInstances().size();
                	}
                	UABLogger.getLogger("UABLogger").log(Level.INFO, "\t"+theCurrentDeviceType + " objects: " + num, UserReportGenerator.type.PROGRAM);
            	}
            }
        }

    }

    /**
     * Method implemented to get the application version.
     * @throws Exception
     */
    public String getApplicationVersion() throws Exception {
    	
    	// theXMLConfigMapper is only set by reconnectConfiguration, so this is valid once a
    	// generation run has re-read the configuration.
    	ConfigInfo theConfigInfo = theXMLConfigMapper.getConfigInfo();
		String theApplicationVersion = theConfigInfo.getVersion().getValue().toString();
    	
		return theApplicationVersion;
    }

    /**
     * Method implemented to get the application unique ID.
     * @throws Exception
     */
    public String getApplicationUniqueID() throws Exception {
    	
		ConfigInfo theConfigInfo = theXMLConfigMapper.getConfigInfo();
		String theUniqueID = theConfigInfo.getUniqueID().getValue().toString();
		
		return theUniqueID;
    }
    
    /**
     * Getter of the tags file location
     */
    public String getTagsTargetLocation() {
        // The output file locations are set by setOutputSettings, so these getters are valid once
        // a generation run has reached that step.
        return  theTagsFile.getAbsolutePath();
    }
    
    /**
     * Getter of the script file location
     */
    public String getScriptTargetLocation() {
        return theScriptFile.getAbsolutePath();
    }
    
    /**
     * Getter of the alarm file location
     */
    public String getAlarmTargetLocation() {
        return theAlarmFile.getAbsolutePath();
    }
    
    /**
     * Getter of the text lists file location
     */
    public String getTextListsTargetLocation() {
        return theTextListsFile.getAbsolutePath();
    }
    
    /**
     * Getter of the security settings script file location
     */
    public String getSecuritySettingsScriptTargetLocation() {
        return theSecuritySettingsScriptFile.getAbsolutePath();
    }
    
    /**
     * Method implemented to write the header Tags Info.
     *
     * @param theTagsHeader - the String to be added to the Tags output buffer.
     */
    public void writeHeaderTags(final String theTagsHeader) {
        // Header and data lines are appended in call order and written out in that same order.
        theVectorBuffer_HeaderTags.add(theTagsHeader);
    }
    /**
     * Method implemented to write the header Script Info.     *
     * @param theScriptHeader- the String to be added to the Script output buffer.
     */
    public void writeHeaderScript(final String theScriptHeader) {
        theVectorBuffer_HeaderScript.add(theScriptHeader);
    }

    /**
     * Method implemented to write the header Alarm Info.
     *
     * @param theAlarmHeader - the String to be added to the Alarm output buffer.
     */
    public void writeHeaderAlarm(final String theAlarmHeader) {
        theVectorBuffer_HeaderAlarm.add(theAlarmHeader);
    }
    
    /**
     * Method implemented to write the header Text List Info.
     *
     * @param theTextListsHeader - the String to be added to the Text List output buffer.
     */
    public void writeHeaderTextLists(final String theTextListsHeader) {
        theVectorBuffer_HeaderTextLists.add(theTextListsHeader);
    }
    
    /**
     * Method implemented to write the Tags Info.
     *
     * @param theTagsData - the String to be added to the Tags output buffer.
     */
    public void writeTagsInfo(final String theTagsData) {
        theVectorBuffer_Tags.add(theTagsData);
    }
    
    /**
     * Method implemented to write the Script Info.
     *
     * @param theScriptData - the String to be added to the Script output buffer.
     */
    public void writeScriptInfo(final String theScriptData) {
        theVectorBuffer_Script.add(theScriptData);
    }
    
    /**
     * Method implemented to write the Alarm Info.
     *
     * @param theAlarmData - the String to be added to the Alarm output buffer.
     */
    public void writeAlarmInfo(final String theAlarmData) {
        theVectorBuffer_Alarm.add(theAlarmData);
    }
    
    /**
     * Method implemented to write the Text List Info.
     *
     * @param theTextListsData - the String to be added to the Text Lists output buffer.
     */
    public void writeTextListsInfo(final String theTextListsData) {
        theVectorBuffer_TextLists.add(theTextListsData);
    }
    
    /**
     * Method implemented to write the Security Settings Script Info.
     * 
     * @param theSecuritySettingsScriptData - the String to be added to the Security Settings Script output buffer.
     */
    public void writeSecuritySettingsScriptInfo(final String theSecuritySettingsScriptData) {
    	theVectorBuffer_SecuritySettingsScript.add(theSecuritySettingsScriptData);
    }
    
    /**
     * Comments are not written by this plug-in.
     *
     * @param theComment - the comment, ignored.
     */
    public void writeComment(final String theComment) {
    }

    /**
     * Instance info is not written by this plug-in.
     *
     * @param theInstanceInfo - the instance info, ignored.
     */
    public void writeInstanceInfo(final String theInstanceInfo) {}

    /**
     * Method used to clear the buffers used by the plug-in.
     */
    private void clearBuffers() {

        // Clear the buffers for the Tags output file for WinCC Flex
        theVectorBuffer_Tags.clear();
        
        // Clear the buffers for the Script output file for WinCC Flex
        theVectorBuffer_Script.clear();
        
        // Clear the buffers for the Alarm output file for WinCC Flex
        theVectorBuffer_Alarm.clear();
        
        // Clear the buffers for the Text Lists output file for WinCC Flex
        theVectorBuffer_TextLists.clear();
        
        // Clear the buffer for Comments
        theVectorBuffer_CurrentComment.clear();

        // All header buffers and the security settings buffer are cleared as well, so every output
        // file starts empty on each run.
        theVectorBuffer_HeaderTags.clear();
        theVectorBuffer_HeaderScript.clear();
        theVectorBuffer_HeaderAlarm.clear();
        theVectorBuffer_HeaderTextLists.clear();
        theVectorBuffer_SecuritySettingsScript.clear();
    }

    class GenerationAction extends AbstractAction {

        private static final long serialVersionUID = -6168514280940082698L;

        public GenerationAction(final String theActionName, final Icon theIcon, final String theTooltip) {
            super(theActionName, theIcon);
            putValue(SHORT_DESCRIPTION, theTooltip);
        }

        /**
         * The actual action.
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(final ActionEvent e) {
            try {
                if (PluginsManager.getConfigFileName() == null) {
                    UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The generation can't start: no Unicos Application configuration is loaded", UserReportGenerator.type.DATA);
                    // The progress bar is set to 100% so that it does not stay at the start value
                    // when the run ends early.
                    setGenerationPercentage(100.0);

                    return;
                }

                if(false == checkResourcesCompatibility()) {
                    setGenerationPercentage(100.0);
                    return;
                }

                // A pending interruption request is consumed here, and no generation thread is
                // started.
                if (interruptGeneration) {
                    clearInterruptGeneration();
                    logExitStatus();
                    return;
                }

                // run the generation in a separate thread
                m_generationThread = new Thread(new Runnable() {

                    public void run() {
                        try {

                            TemplatesProcessor.getInstance().clearPath();

                            // The configuration is re-read on every run so that edits made in the
                            // editor are picked up. This also resets isInputDataValid and the
                            // output paths.
                            reconnectConfiguration();

                            UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation is started", UserReportGenerator.type.PROGRAM);

                            generate();

                            UABLogger.getLogger("UABLogger").log(Level.INFO, "Generation is finished", UserReportGenerator.type.PROGRAM);
                            logExitStatus();

                        } catch (Exception e) {
                            // Any failure in reconnectConfiguration or generate ends the run here.
                            // The finally block still executes.
                            UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The generation has failed: " + e.getMessage(), UserReportGenerator.type.PROGRAM);

                            return;
                        } finally {
                            setGenerationPercentage(100.0);
                            // Resetting the counters gives the next run a fresh SEVERE count for
                            // its export check in generate.
                            UABLogger.resetCounters();
                        }
                    }
                }, "WinCCFlexGenerationThread");

                // Generation runs off the calling thread. The GUI stays responsive, and runNoGUI
                // waits for the thread with join.
                m_generationThread.start();

            } catch (Exception ioe) {
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The generation has failed: " + ioe.getMessage(), UserReportGenerator.type.PROGRAM);
            }

        }
    }
    
}
