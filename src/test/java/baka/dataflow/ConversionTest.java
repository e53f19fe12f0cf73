/*
 * Most tests write a saved graph by hand with the inner Graph helper and load it through
 * Conversion's file constructor. runUnedited instead builds GraphicBlock and Datovod objects
 * directly, as the editor's canvas holds them. Each run leaves its results in LineWriter files
 * under the temporary folder, and the test reads them back line by line. assertBothModes and the
 * per-mode loops run the same graph synchronously and then asynchronously. LineWriter opens its
 * file with FileWriter, which truncates it, so the second run's output replaces the first's rather
 * than adding to it.
 */
package baka.dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import baka.dataflow.blocks.manipulation.Cutter;
import baka.dataflow.blocks.manipulation.Filter;
import baka.dataflow.blocks.manipulation.Glue;
import baka.dataflow.blocks.manipulation.Splitter;
import baka.dataflow.blocks.source.LineReader;
import baka.dataflow.blocks.target.LineWriter;
import baka.gui.Datovod;
import baka.gui.DatovodPoint;
import baka.gui.GraphicBlock;
import baka.gui.GraphicCanvas;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs graphs loaded from saved XML files, the way the editor's Open and the interpreter build
 * them, and reads the files that their LineWriters wrote.
 */
public class ConversionTest {

    /**
     * Each test method gets its own folder, so names such as out.txt never meet a previous test's
     * file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A saved graph written by hand: blocks get ids in the order they are added. */
    class Graph {
        /**
         * Only the inner elements are collected here; save wraps them in the blocks and connectors
         * sections.
         */
        StringBuilder blocks = new StringBuilder();
        StringBuilder connectors = new StringBuilder();
        /**
         * The id the next block gets; block returns the current value and then increments it.
         */
        int count;

        /**
         * settings is pasted in as raw attribute text, so its values must already be XML-escaped
         * by the caller, as the Cutter test does with &lt;.
         */
        int block(String type, int inputs, int outputs, String settings) {
            // X is count*120 and Y is count*70. For example, the fifth block (id 4) sits at X=480
            // Y=280, which is the value the save test looks for.
            blocks.append(String.format("<block id='%d' X='%d' Y='%d' type='%s' inputCount='%d' outputCount='%d' %s/>",
                    count, count * 120, count * 70, type, inputs, outputs, settings));
            return count++;
        }

        /**
         * The lines go into a fresh temporary file, and its path becomes the reader's file
         * attribute.
         */
        int reader(String lines) throws IOException {
            return block("LineReader", 0, 1, "file='" + write(lines) + "'");
        }

        int writer(String name) {
            // The file is not created here. It lives in the folder root, so read(name) later finds
            // whatever the writer produced.
            return block("LineWriter", 1, 0, "file='" + new File(tmp.getRoot(), name) + "'");
        }

        /** Joins each output of block to its own LineWriter, out0.txt, out1.txt, ... */
        void writeEachOutput(int block, int outputs, String type) {
            // Writers get the next free ids and are joined at input 0. For example, three outputs
            // give out0.txt, out1.txt and out2.txt.
            for (int i = 0; i < outputs; i++) {
                connect(block, i, writer("out" + i + ".txt"), 0, type);
            }
        }

        /**
         * from and to are ids returned by block. type is written as the connector name, such as
         * Unlimited, Limited or Memory.
         */
        void connect(int from, int outputId, int to, int inputId, String type) {
            connectors.append(String.format("<connector from='%d' outputId='%d' to='%d' inputId='%d' type='%s'/>",
                    from, outputId, to, inputId, type));
        }

        File save() throws IOException {
            // Every call makes a new temporary file, so repeated runs each load a newly written
            // copy of the same graph.
            File f = tmp.newFile();
            Files.writeString(f.toPath(), "<Conversion><blocks>" + blocks + "</blocks><connectors>" + connectors
                    + "</connectors></Conversion>");
            return f;
        }

        /** Loads the saved graph afresh and runs it Synchronously (0) or Asynchronously (1). */
        void run(int conversionType) throws IOException {
            // A new Conversion is built for every run, from the copy just saved.
            Conversion c = new Conversion(save(), new GraphicCanvas(null));
            // The mode is set straight on the field, after loading and before execution.
            c.conversionType = conversionType;
            c.executeConversion();
        }

        void assertBothModes(String output, String... lines) throws IOException {
            // The "mode n" message tells which of the two modes failed. With no lines given, the
            // output file is expected to exist but be empty.
            for (int mode = 0; mode < 2; mode++) {
                run(mode);
                assertEquals("mode " + mode, Arrays.asList(lines), read(output));
            }
        }
    }

    File write(String lines) throws IOException {
        File f = tmp.newFile();
        // The text is written as given, so a trailing newline only ends the last line and adds no
        // empty one.
        Files.writeString(f.toPath(), lines);
        return f;
    }

    List<String> read(String name) throws IOException {
        // readAllLines drops the line ends, and it throws if the file does not exist, so a writer
        // that never created its file fails the test.
        return Files.readAllLines(new File(tmp.getRoot(), name).toPath());
    }

    /** LineReader -> manipulation block -> LineWriter. */
    Graph chain(String input, String type, String settings) throws IOException {
        // Ids come out as reader 0, manipulation block 1 and writer 2.
        Graph g = new Graph();
        int r = g.reader(input);
        int m = g.block(type, 1, 1, settings);
        int w = g.writer("out.txt");
        g.connect(r, 0, m, 0, "Unlimited");
        g.connect(m, 0, w, 0, "Unlimited");
        return g;
    }

    @Test
    public void synchronousRunNumbersEveryLine() throws IOException {
        // With position false, the number follows the line as " n.".
        chain("alpha\nbeta\ngamma\n", "LineNumber", "position='false'").run(0);
        assertEquals(Arrays.asList("alpha 1.", "beta 2.", "gamma 3."), read("out.txt"));
    }

    @Test
    public void asynchronousRunNumbersEveryLine() throws IOException {
        chain("alpha\nbeta\ngamma\n", "LineNumber", "position='false'").run(1);
        assertEquals(Arrays.asList("alpha 1.", "beta 2.", "gamma 3."), read("out.txt"));
    }

    @Test
    public void lineNumberAtBeginning() throws IOException {
        chain("a\nb\n", "LineNumber", "position='true'").assertBothModes("out.txt", "1. a", "2. b");
    }

    /**
     * The timeout ends the test if the run never stops. Reader output 0 feeds the writer, and
     * output 1 feeds Glue input 0. Glue's output goes through LineNumber back into Glue input 1,
     * so that input never gets a packet. The run must still end, with out.txt holding only the
     * reader's lines.
     */
    @Test(timeout = 10000)
    public void runEndsOnACycleThatGetsNoPackets() throws IOException {
        Graph g = new Graph();
        // A LineReader writes each line to every output, so both connectors get "a" and then "b".
        int r = g.block("LineReader", 0, 2, "file='" + write("a\nb\n") + "'");
        int glue = g.block("Glue", 2, 1, "glue='-' keepLastInput='false'");
        int n = g.block("LineNumber", 1, 1, "position='true'");
        g.connect(r, 0, g.writer("out.txt"), 0, "Unlimited");
        g.connect(r, 1, glue, 0, "Unlimited");
        g.connect(glue, 0, n, 0, "Unlimited");
        g.connect(n, 0, glue, 1, "Unlimited");
        g.assertBothModes("out.txt", "a", "b");
    }

    /**
     * Runs LineReader -> block -> LineWriter as the editor's Run does, the block as placed, with
     * none of its fields typed in. Each of its inputs is joined to the reader.
     */
    List<String> runUnedited(DataBlock block, String input) throws IOException {
        // Array positions match the GraphicBlock ids and the blockIds in the DatovodPoints below.
        DataBlock[] chain = {new LineReader(), block, new LineWriter()};
        // setBlockFile goes through the properties field, the same path as typing a name into it.
        chain[0].setBlockFile(write(input).getPath());
        chain[2].setBlockFile(new File(tmp.getRoot(), "out.txt").getPath());
        Vector<GraphicBlock> blocks = new Vector<GraphicBlock>();
        for (int i = 0; i < chain.length; i++) {
            // Size 100 by 60 is arbitrary. The GraphicBlock constructor does not use its canvas
            // argument, so null is enough.
            blocks.add(new GraphicBlock(i, 100, 60, chain[i], null));
        }
        Vector<Datovod> cables = new Vector<Datovod>();
        // One cable per input of the block, from reader output in to block input in. For Glue with
        // two inputs that means reader outputs 0 and 1.
        for (int in = 0; in < block.inputCount; in++) {
            // Type 0 is Unlimited, and each point marks its unused side with -1.
            cables.add(new Datovod(new DatovodPoint(0, -1, in), new DatovodPoint(1, in, -1), 0));
        }
        cables.add(new Datovod(new DatovodPoint(1, -1, 0), new DatovodPoint(2, 0, -1), 0));
        new Conversion(blocks, cables, 0).executeConversion();
        return read("out.txt");
    }

    @Test(timeout = 10000)
    public void blocksRunBeforeAnyFieldIsTypedIn() throws IOException {
        // With no field touched, Filter passes both lines and Cutter sends "ab" as "a" and "b".
        // Splitter breaks "a b" at the space. Glue joins its two copies of "a" with nothing
        // between them.
        assertEquals(Arrays.asList("ab", "c"), runUnedited(new Filter(), "ab\nc\n"));
        assertEquals(Arrays.asList("a", "b"), runUnedited(new Cutter(), "ab\n"));
        assertEquals(Arrays.asList("a", "b"), runUnedited(new Splitter(), "a b\n"));
        Glue glue = new Glue();
        // Set before runUnedited, so two cables are made, one per input.
        glue.inputCount = 2;
        assertEquals(Arrays.asList("aa"), runUnedited(glue, "a\n"));
    }

    @Test
    public void directoryReaderSendsFullPathOfEachFileInNameOrder() throws IOException {
        // The folder holds b.txt, a.txt and the subfolder sub. sub is dropped by DirectoryReader's
        // isFile check. Arrays.sort orders File objects by path, so a.txt comes out first although
        // it was created second.
        File dir = tmp.newFolder("dir");
        new File(dir, "b.txt").createNewFile();
        new File(dir, "a.txt").createNewFile();
        new File(dir, "sub").mkdir();
        Graph g = new Graph();
        int r = g.block("DirectoryReader", 0, 1, "file='" + dir + "'");
        g.connect(r, 0, g.writer("out.txt"), 0, "Unlimited");
        g.assertBothModes("out.txt", new File(dir, "a.txt").getAbsolutePath(), new File(dir, "b.txt").getAbsolutePath());
    }

    @Test
    public void missingSourceFileSendsNothing() throws IOException {
        Graph g = new Graph();
        // The LineReader logs the failed open and leaves nextLine null, so it has no inputs from
        // the start. The writer still creates an empty out.txt, which matches the empty expected
        // list.
        int r = g.block("LineReader", 0, 1, "file='" + new File(tmp.getRoot(), "missing.txt") + "'");
        g.connect(r, 0, g.writer("out.txt"), 0, "Unlimited");
        g.assertBothModes("out.txt");
    }

    @Test
    public void filterPassesLinesContainingTextOrMatchingRegexp() throws IOException {
        String input = "banana\napple\nberry\n";
        // "an" occurs only in "banana". "^b.*y$" matches only "berry", since "banana" does not end
        // in y.
        chain(input, "Filter", "filter='an' isRegexp='false'").assertBothModes("out.txt", "banana");
        chain(input, "Filter", "filter='^b.*y$' isRegexp='true'").assertBothModes("out.txt", "berry");
    }

    @Test
    public void cutterSendsPiecesWithOrWithoutSequences() throws IOException {
        String input = "x<b>one</b>y<b>two</b>\nnone\n";
        // The sequences are escaped because they sit in attribute text; once loaded they are <b>
        // and </b>. The line "none" holds neither sequence and sends nothing.
        String sequences = "startSq='&lt;b&gt;' endSq='&lt;/b&gt;' ";
        chain(input, "Cutter", sequences + "keepSequences='false'").assertBothModes("out.txt", "one", "two");
        chain(input, "Cutter", sequences + "keepSequences='true'").assertBothModes("out.txt", "<b>one</b>", "<b>two</b>");
    }

    /** Two readers into Glue inputs 0 and 1; connectors are added in the given order. */
    Graph glue(String second, String secondType, boolean inputOneFirst) throws IOException {
        // Ids are a=0, b=1, glue=2 and writer=3.
        Graph g = new Graph();
        int a = g.reader("a\nb\nc\n");
        int b = g.reader(second);
        int glue = g.block("Glue", 2, 1, "glue='-' keepLastInput='false'");
        // With inputOneFirst the connector for Glue input 1 comes before the one for input 0 in
        // the XML. The output must still pair a with 1, so inputs are matched by inputId and not
        // by connector order.
        if (inputOneFirst) {
            g.connect(b, 0, glue, 1, secondType);
        }
        g.connect(a, 0, glue, 0, "Unlimited");
        if (!inputOneFirst) {
            g.connect(b, 0, glue, 1, secondType);
        }
        g.connect(glue, 0, g.writer("out.txt"), 0, "Unlimited");
        return g;
    }

    @Test
    public void glueJoinsOneValueFromEachInput() throws IOException {
        // keepLastInput is false, so each output line takes one fresh line from each reader and
        // joins them with "-".
        glue("1\n2\n3\n", "Unlimited", false).assertBothModes("out.txt", "a-1", "b-2", "c-3");
    }

    @Test
    public void connectorsJoinedOutOfOrderReachTheirOwnInputs() throws IOException {
        glue("1\n2\n3\n", "Unlimited", true).assertBothModes("out.txt", "a-1", "b-2", "c-3");
    }

    @Test
    public void memoryConnectorKeepsLastPacketForRereading() throws IOException {
        // The second reader sends X only once. The Memory connector keeps it, so a, b and c are
        // each glued to X.
        glue("X\n", "Memory", false).assertBothModes("out.txt", "a-X", "b-X", "c-X");
    }

    /** LineReader -> Splitter -> one LineWriter per output (out0.txt, out1.txt, ...). */
    Graph splitter(String input, int outputs, String settings, String type) throws IOException {
        // Ids are reader 0, splitter 1 and writers 2 onwards.
        Graph g = new Graph();
        int r = g.reader(input);
        int s = g.block("Splitter", 1, outputs, settings);
        g.connect(r, 0, s, 0, "Unlimited");
        g.writeEachOutput(s, outputs, type);
        return g;
    }

    @Test
    public void splitterSendsCountedPiecesAndLeftoversToNextOutput() throws IOException {
        // With counts "1;2" and three outputs, "a,b,c,d,e" sends a to output 0, b and c to output
        // 1, and the leftover d and e to output 2. "f,g" sends f to output 0, g to output 1, and
        // nothing to output 2.
        Graph g = splitter("a,b,c,d,e\nf,g\n", 3, "delimiter=',' outputCounts='1;2' sendLineEnds='false'", "Unlimited");
        for (int mode = 0; mode < 2; mode++) {
            g.run(mode);
            assertEquals(Arrays.asList("a", "f"), read("out0.txt"));
            assertEquals(Arrays.asList("b", "c", "g"), read("out1.txt"));
            assertEquals(Arrays.asList("d", "e"), read("out2.txt"));
        }
        // "e" runs out of pieces before the last count; outputs 1 and 3 have no connector.
        Graph gaps = new Graph();
        // With an empty delimiter the line is split at spaces. "a b c d" sends a to 0, b to 1, c
        // to 2 and the leftover d to 3. Pieces sent to 1 and 3 reach no writer. "e" fills only
        // output 0.
        int s = gaps.block("Splitter", 1, 4, "delimiter='' outputCounts='1;1;1' sendLineEnds='false'");
        gaps.connect(gaps.reader("a b c d\ne\n"), 0, s, 0, "Unlimited");
        gaps.connect(s, 0, gaps.writer("out0.txt"), 0, "Unlimited");
        gaps.connect(s, 2, gaps.writer("out2.txt"), 0, "Unlimited");
        for (int mode = 0; mode < 2; mode++) {
            gaps.run(mode);
            assertEquals(Arrays.asList("a", "e"), read("out0.txt"));
            assertEquals(Arrays.asList("c"), read("out2.txt"));
        }
    }

    @Test
    public void unlimitedConnectorKeepsEveryPacket() throws IOException {
        // The count 9 exceeds the pieces of any line, so every piece goes to output 0.
        splitter("a,b,c\nd\n", 1, "delimiter=',' outputCounts='9' sendLineEnds='false'", "Unlimited")
                .assertBothModes("out0.txt", "a", "b", "c", "d");
    }

    @Test
    public void limitedConnectorKeepsOnlyNewestPacket() throws IOException {
        // On a Limited connector c replaces a and b before the writer reads, so only c is left
        // from the first line. d is the only piece of the second line.
        splitter("a,b,c\nd\n", 1, "delimiter=',' outputCounts='9' sendLineEnds='false'", "Limited")
                .assertBothModes("out0.txt", "c", "d");
    }

    @Test
    public void glueWaitingForLineEndReusesHeldValue() throws IOException {
        Graph g = new Graph();
        int r = g.reader("k x y\nm z\n");
        // Output 0 gets the first piece of each line and output 1 gets the rest. Glue keeps k and
        // pairs it with x and then with y, then takes m for z.
        int s = g.block("Splitter", 1, 2, "delimiter='' outputCounts='1' sendLineEnds='true'");
        int glue = g.block("Glue", 2, 1, "glue='=' keepLastInput='true'");
        g.connect(r, 0, s, 0, "Unlimited");
        g.connect(s, 0, glue, 0, "Unlimited");
        g.connect(s, 1, glue, 1, "Unlimited");
        g.connect(glue, 0, g.writer("out.txt"), 0, "Unlimited");
        g.assertBothModes("out.txt", "k=x", "k=y", "m=z");
    }

    @Test
    public void metaMinerSendsNameDateWidthAndHeight() throws IOException {
        File dir = tmp.newFolder("images");
        File jpeg = new File(dir, "photo.jpg");
        // The JPEG is 64 by 48 and the TIFF is 8 by 8. Both send a name and a date, but only the
        // JPEG adds one width and one height line.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        File tiff = new File(dir, "plain.tif");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "tif", tiff);
        Graph g = new Graph();
        int r = g.block("DirectoryReader", 0, 1, "file='" + dir + "'");
        // One input and four outputs, each written to out0.txt through out3.txt.
        int m = g.block("MetaMiner", 1, 4, "");
        g.connect(r, 0, m, 0, "Unlimited");
        g.writeEachOutput(m, 4, "Unlimited");
        for (int mode = 0; mode < 2; mode++) {
            g.run(mode);
            assertEquals(Arrays.asList("photo.jpg", "plain.tif"), read("out0.txt"));
            // Dates are compared as Date.toString of each file's modification time, which is the
            // form the block is expected to send.
            assertEquals(Arrays.asList(new Date(jpeg.lastModified()).toString(), new Date(tiff.lastModified()).toString()),
                    read("out1.txt"));
            assertEquals(Arrays.asList("64 pixels"), read("out2.txt"));
            assertEquals(Arrays.asList("48 pixels"), read("out3.txt"));
        }
    }

    @Test
    public void saveThenOpenGivesBackBlocksSettingsAndConnectors() throws IOException {
        Graph g = new Graph();
        // Ids are reader 0, filter 1, cutter 2, splitter 3, glue 4, number 5 and writer 6, so Glue
        // is saved at X=480 Y=280.
        int r = g.reader("a\n");
        int f = g.block("Filter", 1, 1, "filter='an' isRegexp='true'");
        int c = g.block("Cutter", 1, 1, "startSq='[' endSq=']' keepSequences='true'");
        int s = g.block("Splitter", 1, 2, "delimiter=';' outputCounts='1;2' sendLineEnds='true'");
        int glue = g.block("Glue", 2, 1, "glue='+' keepLastInput='true'");
        int n = g.block("LineNumber", 1, 1, "position='true'");
        g.connect(r, 0, f, 0, "Unlimited");
        g.connect(f, 0, c, 0, "Limited");
        g.connect(c, 0, s, 0, "Memory");
        g.connect(s, 1, glue, 1, "Unlimited");
        g.connect(glue, 0, n, 0, "Unlimited");
        g.connect(n, 0, g.writer("out.txt"), 0, "Unlimited");

        File first = tmp.newFile("first.xml");
        // The first save loads the hand-written XML and writes it back out through SaveConversion.
        new Conversion(g.save(), new GraphicCanvas(null)).SaveConversion(first.getPath());
        GraphicCanvas canvas = new GraphicCanvas(null);
        // Opens that save into a canvas as the editor's Open does, then saves the canvas's blocks
        // and connectors again. The two files must be equal, so a save, open and save cycle
        // changes nothing.
        Conversion opened = new Conversion(first, canvas);
        canvas.load(opened.getGbloks(), opened.getDatovods());
        File second = tmp.newFile("second.xml");
        new Conversion(opened.getGbloks(), opened.getDatovods(), 0).SaveConversion(second.getPath());

        String saved = Files.readString(first.toPath());
        assertEquals(saved, Files.readString(second.toPath()));
        // The saved text uses double quotes, unlike the single quotes of the hand-written input.
        // The last entry is the connector from splitter output 1 to Glue input 1.
        for (String expected : new String[] {"X=\"480\" Y=\"280\"", "isRegexp=\"true\"", "filter=\"an\"",
                "startSq=\"[\"", "keepSequences=\"true\"", "outputCounts=\"1;2\"", "sendLineEnds=\"true\"",
                "glue=\"+\"", "keepLastInput=\"true\"", "position=\"true\"", "outputCount=\"2\"",
                "file=\"" + new File(tmp.getRoot(), "out.txt") + "\"", "type=\"Limited\"", "type=\"Memory\"",
                "from=\"3\" inputId=\"1\" outputId=\"1\" to=\"4\""}) {
            assertTrue(expected, saved.contains(expected));
        }
    }
}
