/*
 * Stand-in for the UAB host's templates processor: holds the Jython script engine that runs the
 * templates.
 */
package research.ch.cern.unicos.templateshandling;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class TemplatesProcessor {

    private static final TemplatesProcessor instance = new TemplatesProcessor();

    private ScriptEngine engine;

    public static TemplatesProcessor getInstance() {
        return instance;
    }

    /**
     * @return the script engine, made anew after clearPath().
     */
    public synchronized ScriptEngine getScriptEngine() {
        if (engine == null) {
            engine = new ScriptEngineManager().getEngineByName("python");
        }
        return engine;
    }

    /**
     * Drops the script engine, so that the next generation reads every template anew.
     */
    public synchronized void clearPath() {
        engine = null;
    }
}
