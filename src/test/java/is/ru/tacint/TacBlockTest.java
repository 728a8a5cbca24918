/*
 * Tests the TAC interpreter end to end by feeding program text to TacBlock, either through a byte
 * stream or through a temporary file passed to main. Each test then compares what the run printed,
 * or the message of the exception raised. Standard output is swapped for an in-memory buffer
 * before each test and put back after it, so printed values can be checked as one string. Read
 * errors surface as InvalidOpCodeException and are matched by their ending, while run errors
 * surface as TacException and are matched in full.
 */
package is.ru.tacint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TacBlockTest
{
    /**
     * Printed by main before anything else, so only the main tests expect it; the output of run()
     * alone does not contain it.
     */
    private static final String s_strBanner = "TacInt. Version (1.0)\n\n";

    @Rule
    public TemporaryFolder m_oFolder = new TemporaryFolder();
    /**
     * Holds everything printed during one test; JUnit 4 builds a new test instance per method, so
     * each test starts with an empty buffer.
     */
    private ByteArrayOutputStream m_oOut = new ByteArrayOutputStream();
    private PrintStream m_oSavedOut;

    @Before
    public void captureOut()
    {
        m_oSavedOut = System.out;
        // Autoflush is on so that printed text is already in the buffer when toString reads it.
        System.setOut(new PrintStream(m_oOut, true));
    }

    @After
    public void restoreOut()
    {
        // Puts back the real stream so later tests and the runner print normally.
        System.setOut(m_oSavedOut);
    }

    private static TacBlock read(String _strProgram) throws Exception
    {
        TacBlock oBlock = new TacBlock();
        oBlock.read(new ByteArrayInputStream(_strProgram.getBytes()));
        return oBlock;
    }

    /**
     * Returns all output captured so far in the test, not just this program's, so each test calls
     * it only once.
     */
    private String run(String _strProgram) throws Exception
    {
        read(_strProgram).run();
        return m_oOut.toString();
    }

    /**
     * Only the ending is checked, which carries the reason and the line number.
     */
    private void assertReadFails(String _strProgram, String _strMessage) throws Exception
    {
        try
        {
            read(_strProgram);
            fail("read: " + _strProgram);
        }
        catch (InvalidOpCodeException e)
        {
            assertTrue(e.getMessage(), e.getMessage().endsWith(_strMessage));
        }
    }

    private void assertRunFails(String _strProgram, String _strMessage) throws Exception
    {
        try
        {
            run(_strProgram);
            fail("run: " + _strProgram);
        }
        catch (TacException e)
        {
            assertEquals(_strMessage, e.getMessage());
        }
    }

    @Test
    public void mainRunsAProgramFile() throws Exception
    {
        File oFile = m_oFolder.newFile("prog.tac");
        FileWriter oWriter = new FileWriter(oFile);
        // Commas between operands are accepted as well as spaces. The loop writes fact(i) and x
        // halved each pass, for i from 1 to 4; for i = 3 that gives 6 and 0.125.
        oWriter.write("VAR i\nVAR x\nGOTO main\n"
            + "fact: FPARAM n\nVAR t\nGT n 1 recurse\nASSIGN 1 fact\nRETURN\n"
            + "recurse:\nSUB n, 1, t\nAPARAM t\nCALL fact\nMULT n fact fact\nRETURN\n"
            + "main:\nASSIGN 1 i\nASSIGN 1.0 x\n"
            + "loop:\nAPARAM i\nCALL fact\nAPARAM fact\nCALL Write\n"
            + "MULT x 0.5 x\nAPARAM x\nCALL WriteLn\nADD i 1 i\nLE i 4 loop\n");
        oWriter.close();

        TacBlock.main(new String[] { oFile.getPath() });

        assertEquals(s_strBanner + "1, 0.5\n2, 0.25\n6, 0.125\n24, 0.0625\n", m_oOut.toString());
    }

    @Test
    public void rejectsABadProgram() throws Exception
    {
        assertReadFails("VAR x\nFOO x\n", "not recognized at line 2");
        assertReadFails("VAR x\nADD x 1\n", "requires 2 parameters and a result value at line 2");
        // The run-time error names the source line of the failing instruction, not its index.
        assertRunFails("VAR x\n\nnext:\nADD x 1.0 x\n", "Type mismatch at line 4");
        // The whole message is compared, so the double space is kept exactly as the interpreter
        // writes it.
        assertRunFails("NOOP\nGOTO nowhere\n", "Label 'nowhere'  not found at line 2");
    }

    @Test
    public void mainWithoutAFileShowsUsage()
    {
        TacBlock.main(new String[0]);

        assertEquals(s_strBanner + "Usage : tacint [-TRACE] inputfile\n", m_oOut.toString());
    }

    @Test
    public void operatorsFollowTheirOperandTypes() throws Exception
    {
        // Integer DIV and MOD truncate toward zero, so -7 and 2 give -3 and -1. AND and OR are
        // bitwise (6, 3 give 2 and 7), NOT 5 is -6, and UMINUS turns that into 6. DIVIDE gives
        // 3.5, negated to -3.5. Since -3.5 > -3.0 is false, the RETURN is reached and 9 is never
        // written.
        String strOut = run("VAR k\nVAR f\n"
            + "DIV -7 2 k\nAPARAM k\nCALL Write\nMOD -7 2 k\nAPARAM k\nCALL Write\n"
            + "AND 6 3 k\nAPARAM k\nCALL Write\nOR 6 3 k\nAPARAM k\nCALL Write\n"
            + "NOT 5 k\nAPARAM k\nCALL Write\nUMINUS k k\nAPARAM k\nCALL WriteLn\n"
            + "DIVIDE 7.0 2.0 f\nUMINUS f f\nAPARAM f\nCALL WriteLn\n"
            + "NOOP\nGT f -3.0 skip\nRETURN\nskip:\nAPARAM 9\nCALL WriteLn\n");

        // A top-level RETURN ends the run.
        assertEquals("-3, -1, 2, 7, -6, 6\n-3.5\n", strOut);
    }

    @Test
    public void rejectsUndefinedOperations() throws Exception
    {
        assertRunFails("VAR k\nDIV 1 0 k\n", "Division by zero at line 2");
        assertRunFails("VAR k\nMOD 1 0 k\n", "Division by zero at line 2");
        assertRunFails("VAR f\nDIVIDE 1.0 0.0 f\n", "Division by zero at line 2");
        assertRunFails("VAR k\nVAR f\nASSIGN 1.0 f\nADD k f k\n", "Type mismatch at line 4");
        assertRunFails("VAR k\nNOT 1.0 k\n", "NOT operation only defined for INT type at line 2");
        assertRunFails("VAR f\nAND 1.0 1.0 f\n", "AND Operation not defined for REAL types at line 2");
        assertRunFails("VAR f\nOR 1.0 1.0 f\n", "OR Operation not defined for REAL types at line 2");
        // The suffix is matched as the reader words it, including the repeated phrase.
        assertReadFails("ADD 1 2 3 x\n", "Too many parameters at line  at line 1");
    }
}
