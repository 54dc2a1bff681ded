/*
 * Stand-in for the FESA general XML editor's interface, written from the plug-in's calls.
 */
package cern.fesa.tools.gedit;

import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

import org.springframework.core.io.Resource;

public interface IGeneralEditor {

    void setTitle(String title);

    void setSchema(Resource schema);

    void setCurrentConfig(String configFile);

    String getCurrentConfig();

    /**
     * Sets the action run after File &gt; Open... has loaded a configuration.
     */
    void setFileLoadedUserAction(IUserCallback action);

    Logger getLog();

    JToolBar getToolbar(boolean create);

    void setToolbar(JToolBar toolbar);

    JMenuBar getMenuBar(boolean create);

    void setMenuBar(JMenuBar menuBar);

    /**
     * Lays the window out.
     */
    void init();

    /**
     * Shows the window.
     */
    void run();

    JFrame getInstanse();
}
