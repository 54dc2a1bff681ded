/*
 * Stand-in for the FESA general XML editor: a window showing the text of the current configuration
 * file, with a tool bar and a menu bar whose File > Open... loads another one.
 */
package cern.fesa.tools.gedit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.springframework.core.io.Resource;

public class GeneralXMLEditor implements IGeneralEditor {

    private final JFrame frame = new JFrame();

    private final JTextArea configText = new JTextArea(30, 90);

    private final Logger log = Logger.getLogger(GeneralXMLEditor.class.getName());

    private JToolBar toolbar = new JToolBar();

    private JMenuBar menuBar = new JMenuBar();

    private Resource schema;

    private String currentConfig;

    private IUserCallback fileLoadedUserAction;

    public GeneralXMLEditor(GEStyle style) {
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        configText.setEditable(false);
        JMenu file = new JMenu("File");
        file.add(new AbstractAction("Open...") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(currentConfig == null ? "." : new File(currentConfig).getAbsoluteFile().getParent());
                if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                    setCurrentConfig(chooser.getSelectedFile().getPath());
                    if (fileLoadedUserAction != null) {
                        fileLoadedUserAction.doAction();
                    }
                }
            }
        });
        menuBar.add(file);
    }

    public void setTitle(String title) {
        frame.setTitle(title);
    }

    public void setSchema(Resource schema) {
        this.schema = schema;
    }

    public void setCurrentConfig(String configFile) {
        currentConfig = configFile;
        try {
            configText.setText(Files.readString(Path.of(configFile)));
        } catch (IOException e) {
            log.severe("The configuration can't be read: " + e.getMessage());
        }
    }

    public String getCurrentConfig() {
        return currentConfig;
    }

    public void setFileLoadedUserAction(IUserCallback action) {
        fileLoadedUserAction = action;
    }

    public Logger getLog() {
        return log;
    }

    public JToolBar getToolbar(boolean create) {
        return toolbar;
    }

    public void setToolbar(JToolBar toolbar) {
        this.toolbar = toolbar;
    }

    public JMenuBar getMenuBar(boolean create) {
        return menuBar;
    }

    public void setMenuBar(JMenuBar menuBar) {
        this.menuBar = menuBar;
    }

    public void init() {
        frame.setJMenuBar(menuBar);
        frame.add(toolbar, BorderLayout.NORTH);
        frame.add(new JScrollPane(configText), BorderLayout.CENTER);
        frame.pack();
    }

    public void run() {
        frame.setVisible(true);
    }

    public JFrame getInstanse() {
        return frame;
    }
}
