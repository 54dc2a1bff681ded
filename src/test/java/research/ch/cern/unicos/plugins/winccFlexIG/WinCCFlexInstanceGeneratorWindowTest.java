/*
 * Starts the host with only the plug-in class, so no configuration is applied and the window is
 * shown; this needs a display. The test opens a configuration whose instances repeat a Name
 * through File > Open... and the file chooser. It clicks the Validate button and checks that the
 * duplicate is reported. It then restores the valid instances and validates again without
 * reopening the configuration, expecting Ready for generation.
 */
package research.ch.cern.unicos.plugins.winccFlexIG;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.pluginsmanagement.PluginsManager;

/**
 * The plug-in started from the host with its window, on no configuration.
 */
class WinCCFlexInstanceGeneratorWindowTest {

    @TempDir
    Path dir;

    /**
     * Searches depth first and returns the first component of the given type that the predicate
     * accepts, or null if none does. The predicate only sees components already checked to be of
     * the type.
     */
    static <T> T find(Component component, Class<T> type, Predicate<T> match) {
        if (type.isInstance(component) && match.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Timeout(60)
    void validateReportsTheDuplicateNameOfALoadedConfiguration() throws Throwable {
        Files.copy(Path.of("example/UnicosApplication.xml"), dir.resolve("UnicosApplication.xml"));
        Files.writeString(dir.resolve("Specs.xml"), Files.readString(Path.of("example/Specs.xml")).replace(">DI_ValveOpen<", ">DI_PumpRunning<"));
        // With a single argument, main applies no configuration and requires the GUI.
        PluginsManager.main(new String[] { WinCCFlexInstanceGenerator.class.getName() });
        // get() throws if no frame has this title, which fails the test.
        JFrame frame = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("WinCCFlexInstanceGenerator / v.1.3.1")).findFirst().get();

        // invokeLater, not invokeAndWait: the menu action opens a modal file chooser that blocks
        // until it closes, so waiting here would never return.
        SwingUtilities.invokeLater(frame.getJMenuBar().getMenu(0).getItem(0)::doClick);
        JFileChooser shown = null;
        // Polls every 100 ms for a showing window that holds a JFileChooser. The 60-second timeout
        // bounds this loop.
        while (shown == null) {
            Thread.sleep(100);
            shown = Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> find(w, JFileChooser.class, c -> true))
                    .filter(Objects::nonNull).findFirst().orElse(null);
        }
        // Copied into an effectively final variable for the lambda.
        JFileChooser chooser = shown;
        // On the event thread, approveSelection closes the dialog with APPROVE_OPTION, so the Open
        // action loads the chosen file.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(dir.resolve("UnicosApplication.xml").toFile());
            chooser.approveSelection();
        });

        // The button is matched by the name of its Action; buttons without an action are skipped.
        AbstractButton validate = find(frame, AbstractButton.class,
                b -> b.getAction() != null && "Validate instances configuration (excel)".equals(b.getAction().getValue(Action.NAME)));
        // invokeAndWait returns only after the click's validation has run, so its messages are in
        // the captured log.
        String log = WinCCFlexInstanceGeneratorTest.logOf(() -> SwingUtilities.invokeAndWait(validate::doClick));
        assertTrue(log.contains("SEVERE: sheet DigitalInput, row 3: the Name DI_PumpRunning is already used in sheet DigitalInput, row 2"));
        assertTrue(log.contains("SEVERE: Not ready for generation. Check reported problems first."));

        // Only the instances file changes. The second validation reporting Ready shows that it
        // reads the file again.
        Files.copy(Path.of("example/Specs.xml"), dir.resolve("Specs.xml"), StandardCopyOption.REPLACE_EXISTING);
        log = WinCCFlexInstanceGeneratorTest.logOf(() -> SwingUtilities.invokeAndWait(validate::doClick));
        assertTrue(log.contains("INFO: Ready for generation"), log);
        // Disposed so the window does not outlive the test.
        frame.dispose();
    }
}
