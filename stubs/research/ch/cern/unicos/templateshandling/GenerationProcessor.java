/*
 * Stand-in for the UAB host's generation processor: runs the Jython templates.
 */
package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.userreport.UserReportGenerator;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;

public class GenerationProcessor {

    private static final GenerationProcessor instance = new GenerationProcessor();

    public static GenerationProcessor getInstance() {
        return instance;
    }

    /**
     * Evaluates the template file and calls its function with the parameters.
     */
    public void processUnicosTemplate(String file, String function, Object[] params) throws Exception {
        ScriptEngine engine = TemplatesProcessor.getInstance().getScriptEngine();
        try (Reader reader = new FileReader(file)) {
            engine.eval(reader);
        }
        ((Invocable) engine).invokeFunction(function, params);
    }

    /**
     * Runs, for each selected device type, the template folder + prefix + type + ".py", function
     * prefix + type, with the arguments (plugin, the device type, params...).
     */
    public void processDeviceTypeInstanceTemplates(LinkedHashMap<String, Object> types, String prefix, String folder,
            IInstancesFacade project, Object plugin, Object... params) throws Exception {
        for (Map.Entry<String, Object> entry : types.entrySet()) {
            if (!Boolean.parseBoolean(entry.getValue().toString())) {
                continue;
            }
            String function = prefix + entry.getKey();
            File template = new File(folder + function + ".py");
            IDeviceType deviceType = project.getDeviceType(entry.getKey());
            if (!template.exists()) {
                UABLogger.getLogger("UABLogger").log(Level.SEVERE, "The template is not found: " + template, UserReportGenerator.type.DATA);
            } else if (deviceType == null) {
                UABLogger.getLogger("UABLogger").log(Level.WARNING, "The instances file has no sheet " + entry.getKey(), UserReportGenerator.type.DATA);
            } else {
                Object[] arguments = new Object[params.length + 2];
                arguments[0] = plugin;
                arguments[1] = deviceType;
                System.arraycopy(params, 0, arguments, 2, params.length);
                processUnicosTemplate(template.getPath(), function, arguments);
            }
        }
    }
}
