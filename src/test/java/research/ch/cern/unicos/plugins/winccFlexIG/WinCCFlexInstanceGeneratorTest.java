/*
 * Runs the WinCCFlex plug-in through PluginsManager.main in batch mode on the example application
 * and checks what it writes and logs. Before each test the example configuration and instances are
 * read into strings. Each test may edit them with replace() before run() writes them into a fresh
 * temporary folder and starts the host with that configuration and -nogui. logOf captures
 * everything printed to System.out meanwhile. The tests then check the Output and Log folders that
 * appear beside the configuration, and the captured text.
 */
package research.ch.cern.unicos.plugins.winccFlexIG;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.pluginsmanagement.PluginsManager;

/**
 * The plug-in started from the host in batch, on a copy of the example.
 */
class WinCCFlexInstanceGeneratorTest {

    /**
     * Kept in alphabetical order, because output() sorts the folder listing and assertArrayEquals
     * compares element by element.
     */
    static final String[] OUTPUT_FILES = { "OutputAlarms.csv", "OutputScript.txt", "OutputSecuritySettings.txt", "OutputTags.csv", "OutputTextLists.csv" };

    /**
     * The first two are digital inputs (type Word) and the last three analog inputs (type Real).
     * The tests pick the type from the index and, for Schneider, the %MW address.
     */
    static final String[] NAMES = { "DI_PumpRunning", "DI_ValveOpen", "AI_TankLevel", "AI_Pressure", "AI_Temperature" };

    /**
     * A new folder for each test, so generated files never carry over from one test to the next.
     */
    @TempDir
    Path dir;

    String config;

    String specs;

    @BeforeEach
    void copyExample() throws Exception {
        // The copied configuration no longer sits beside the templates, so the relative
        // "../templates/" becomes the absolute path of the working directory's templates folder.
        config = Files.readString(Path.of("example/UnicosApplication.xml"))
                .replace("../templates/", new File("templates").getAbsolutePath() + File.separator);
        specs = Files.readString(Path.of("example/Specs.xml"));
    }

    /**
     * Runs the action and returns what the host logged meanwhile.
     */
    static String logOf(Executable action) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(log, true));
        try {
            action.execute();
        } finally {
            // Restored in finally, so a failing action does not leave later tests printing into a
            // dead buffer.
            System.setOut(out);
        }
        // Echoes the captured text so it still appears in the test output. When the action throws,
        // this is skipped and the exception propagates.
        System.out.print(log);
        return log.toString();
    }

    /**
     * Writes the configuration and the instances into the folder, runs the host on them and returns what it logged.
     */
    String run(String config, String specs) throws Throwable {
        // The instances file keeps the name Specs.xml because the configuration refers to it by
        // that name.
        Files.writeString(dir.resolve("UnicosApplication.xml"), config);
        Files.writeString(dir.resolve("Specs.xml"), specs);
        return logOf(() -> PluginsManager.main(new String[] { WinCCFlexInstanceGenerator.class.getName(), dir.resolve("UnicosApplication.xml").toString(), "-nogui" }));
    }

    String run() throws Throwable {
        return run(config, specs);
    }

    String[] output() {
        // The Output folder must exist even when nothing is generated. For a missing folder list()
        // gives null, and the sort would throw NullPointerException.
        String[] files = dir.resolve("Output").toFile().list();
        // File.list() promises no order.
        Arrays.sort(files);
        return files;
    }

    String read(String file) throws Exception {
        return Files.readString(dir.resolve("Output").resolve(file));
    }

    @Test
    void generatesTheFiveFilesAndRunsAgainIntoThem() throws Throwable {
        String log = run();
        assertArrayEquals(OUTPUT_FILES, output());
        String tags = read("OutputTags.csv");
        String[] addresses = { "DB 1 DBW 0", "DB 1 DBW 2", "DB 2 DBW 0", "DB 2 DBW 2", "DB 2 DBW 4" };
        for (int i = 0; i < NAMES.length; i++) {
            // For i = 0 this looks for "DI_PumpRunning","PLC","Word","DB 1 DBW 0". For i = 2 it
            // looks for "AI_TankLevel","PLC","Real","DB 2 DBW 0".
            assertTrue(tags.contains("\"" + NAMES[i] + "\",\"PLC\",\"" + (i < 2 ? "Word" : "Real") + "\",\"" + addresses[i] + "\""), NAMES[i]);
            for (String file : OUTPUT_FILES) {
                assertTrue(read(file).contains(NAMES[i]), file + " " + NAMES[i]);
            }
        }
        assertTrue(tags.startsWith("// Application version 1.0.0, unique ID EXAMPLE-0001"));
        assertTrue(log.contains("DigitalInput objects: 2") && log.contains("AnalogInput objects: 3"));
        assertTrue(Files.readString(dir.resolve("Log/WinCCFlexInstanceGenerator.log")).contains("Generation is finished"));

        // Deleting one output and running again checks that the second run rewrites the same
        // folder and yields an identical file.
        Files.delete(dir.resolve("Output/OutputTags.csv"));
        run();
        assertArrayEquals(OUTPUT_FILES, output());
        assertEquals(tags, read("OutputTags.csv"));
        // Nothing else may appear in the folder: only the two inputs, Log and Output.
        assertArrayEquals(new String[] { "Log", "Output", "Specs.xml", "UnicosApplication.xml" }, Arrays.stream(dir.toFile().list()).sorted().toArray());
    }

    @Test
    void schneiderAddressesAreMemoryWords() throws Throwable {
        // Every occurrence of Siemens becomes Schneider, switching the manufacturer.
        run(config.replace("Siemens", "Schneider"), specs);
        String tags = read("OutputTags.csv");
        for (int i = 0; i < NAMES.length; i++) {
            // One counter runs across both types. For example, AI_Pressure (i = 3) expects "%MW3".
            assertTrue(tags.contains("\"" + NAMES[i] + "\",\"PLC\",\"" + (i < 2 ? "Word" : "Real") + "\",\"%MW" + i + "\""), NAMES[i]);
        }
    }

    @Test
    void missingInstancesFileStopsTheGeneration() throws Throwable {
        // The angle brackets limit the replacement to the element text naming the instances file.
        String log = run(config.replace(">Specs.xml<", ">Missing.xml<"), specs);
        assertTrue(log.contains("Instances configuration file is not found"));
        assertTrue(log.contains("SEVERE: Not ready for generation. Check input data."));
        assertEquals(0, output().length);
    }

    @Test
    void duplicateAndEmptyNamesStopTheGeneration() throws Throwable {
        // Two problems are planted at once: the second digital instance duplicates the first, and
        // the second analog instance has an empty Name. Both must be reported, so validation goes
        // on past the first one.
        String log = run(config, specs.replace(">DI_ValveOpen<", ">DI_PumpRunning<").replace(">AI_Pressure<", "><"));
        // Rows count from 2 for the first instance, so the second instance is row 3.
        assertTrue(log.contains("SEVERE: sheet DigitalInput, row 3: the Name DI_PumpRunning is already used in sheet DigitalInput, row 2"));
        assertTrue(log.contains("SEVERE: sheet AnalogInput, row 3: the Name is empty"));
        assertTrue(log.contains("SEVERE: Not ready for generation. Check reported problems first."));
        assertEquals(0, output().length);
    }

    @Test
    void noSelectedDeviceTypeGeneratesNothing() throws Throwable {
        // Turns each element text true into false. The test expects this to leave no device type
        // selected.
        String log = run(config.replace(">true<", ">false<"), specs);
        assertTrue(log.contains("WARNING: The instances file will not be generated (no device types selected)"));
        assertEquals(0, output().length);
    }

    @Test
    void unknownAliasHasNoAddress() throws Throwable {
        run();
        // run() comes first so the plug-in instance returned here has loaded the example
        // instances.
        WinCCFlexInstanceGenerator plugin = (WinCCFlexInstanceGenerator) WinCCFlexInstanceGenerator.getPluginManager();
        // An unknown alias gives the empty string and a SEVERE message, which logOf captures.
        String log = logOf(() -> assertEquals("", plugin.computeAddress("DI_Unknown")));
        assertTrue(log.contains("SEVERE: Error in the addresses calculation: no instance has the alias DI_Unknown"));
    }
}
