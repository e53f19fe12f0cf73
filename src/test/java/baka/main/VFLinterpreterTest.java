/*
 * Tests the command-line interpreter end to end by calling its main method with argument arrays
 * and checking what it prints. The interpret helper captures standard output and returns only the
 * last printed line. The conversion helper writes a three-block conversion XML into a temporary
 * folder and returns its path. Tests cover the summary printed for a bare path, runs in "-s" and
 * "-a" modes with files bound to blocks 0 and 2, and the usage error for no arguments.
 */
package baka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VFLinterpreterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the interpreter and returns the last line it printed. */
    String interpret(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush keeps all output in the buffer; the finally block restores the real stream
        // even if main throws, so later tests still print normally.
        System.setOut(new PrintStream(printed, true));
        try {
            VFLinterpreter.main(args);
        } finally {
            System.setOut(out);
        }
        // Trimming drops the trailing newline so the last element is a real line; if nothing was
        // printed, the result is an empty string.
        String[] lines = printed.toString().trim().split("\\R");
        return lines[lines.length - 1];
    }

    /** LineReader (id 0) -> LineNumber (id 1) -> LineWriter (id 2), with no files set. */
    String conversion() throws Exception {
        File f = tmp.newFile("conv.xml");
        Files.writeString(f.toPath(), "<Conversion><blocks>"
                + "<block id='0' X='0' Y='0' type='LineReader' inputCount='0' outputCount='1' file=''/>"
                + "<block id='1' X='0' Y='100' type='LineNumber' inputCount='1' outputCount='1' position='true'/>"
                + "<block id='2' X='0' Y='200' type='LineWriter' inputCount='1' outputCount='0' file=''/>"
                + "</blocks><connectors>"
                + "<connector from='0' outputId='0' to='1' inputId='0' type='Unlimited'/>"
                + "<connector from='1' outputId='0' to='2' inputId='0' type='Unlimited'/>"
                + "</connectors></Conversion>");
        return f.getPath();
    }

    @Test
    public void describesSourceAndTargetBlocks() throws Exception {
        assertEquals("Conversion has 1 source(id:0) and 1 target(id:2) blocks.", interpret(conversion()));
    }

    @Test
    public void runsWithTheGivenFilesInBothModes() throws Exception {
        String conv = conversion();
        File in = tmp.newFile("in.txt");
        Files.writeString(in.toPath(), "alpha\nbeta\n");
        File out = new File(tmp.getRoot(), "out.txt");
        for (String mode : new String[] {"-s", "-a"}) {
            // Deleting the output before each mode stops the second check from passing on the
            // first run's file.
            out.delete();
            // The block ids and paths supply the files that the XML leaves empty.
            assertEquals("Conversion successfully executed.", interpret(conv, mode, "-0", in.getPath(), "-2", out.getPath()));
            assertEquals(Arrays.asList("1. alpha", "2. beta"), Files.readAllLines(out.toPath()));
        }
    }

    @Test
    public void noArgumentPrintsUsageError() {
        assertTrue(interpret().startsWith("WRONG USAGE of VFLinterpreter."));
    }
}
