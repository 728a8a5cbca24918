package is.ru.tacint;

import is.ru.tacint.ui.TacTraceApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A data structure representing a block of TAC instructions
 */

public class TacBlock implements TacStateModel
{
    public static final String s_strVersion = "1.0";
    /**
     * Maps a label name to an index into m_oBlock, not to a source line; a repeated label keeps
     * the later index.
     */
    private Hashtable m_oLabels = new Hashtable();
    private Vector m_oBlock = new Vector();
    private TacStack m_oStack;
    private boolean m_bLastPrintWasLine;
    private Vector m_oListeners = new Vector();
    /**
     * Holds every source line, including blank and label-only lines, so its size can exceed
     * m_oBlock's.
     */
    public Vector m_oLines = new Vector();
    private Number m_oFuncVal;
    private int m_iPC;
    private TacSymbolScope m_oGlobalScope;
    private TacSymbolScope m_oLocalScope;
    private int m_iLastOpCode;
    /**
     * Stack index of the open call frame: return address here, return value at +1, parameters from
     * +2.
     */
    private int m_iCallStackIndex;
    private boolean m_bCallInProcess = false;
    private boolean m_bFinished;

    /**
     * Run the block until it has finished
     *
     * Throws TacExcpetion, indicating that something went wrong
     * in the VM, in which case the block should not be executed/completed
     */
    public void run() throws TacException
    {
        // Records the source line of the instruction that was executing, which the rethrown message
        // reports.
        int iLine = 0;

        try
        {
            init();

            while (m_bFinished == false)
            {
                // Also stops when the PC jumps past the end, without waiting for
                // executeInstruction to set m_bFinished.
                if (m_iPC >= m_oBlock.size())
                {
                    break;
                }

                iLine = getActiveLine();
                executeInstruction();
            }
        }
        catch (TacException e)
        {
            e.printStackTrace();
            // The subclass type and cause are dropped; callers only see a TacException.
            throw new TacException(e.getMessage() + " at line " + iLine);
        }
    }

    /**
     * Initializes data for execution
     *
     */
    public void init()
    {
        // -1 matches no opcode, so the first APARAM or CALL always opens a fresh frame.
        m_iLastOpCode = -1;
        m_iPC = 0;
        m_oGlobalScope = new TacSymbolScope();
        m_oStack = new TacStack();
        // The local scope starts as the global one, which is how raw_return detects a top-level
        // RETURN.
        m_oLocalScope = m_oGlobalScope;
        m_bFinished = false;
        m_bLastPrintWasLine = true;

        TacEvent oEvent = new TacEvent(TacEvent.RESET);

        for (int n = 0; n < m_oListeners.size(); n++)
        {
            TacStateListener oListener = (TacStateListener) m_oListeners.elementAt(n);
            oListener.TacStateChange(oEvent);
        }
    }

    /**
     * Executes the next instruction in the block
     *
     * @throws TacException
     */
    public void executeInstruction() throws TacException
    {
        if (m_iPC >= m_oBlock.size())
        {
            m_bFinished = true;
            return;
        }

        TacInstruction oInst = (TacInstruction) m_oBlock.elementAt(m_iPC);
        // The PC advances before execute, so jumps and calls can overwrite it, and a CALL saves
        // the address of the next instruction.
        m_iPC++;
        oInst.execute(m_oStack, m_oLocalScope, this);
        // Set only after execute, so while raw_aparam runs this still holds the previous
        // instruction's opcode.
        m_iLastOpCode = oInst.getOpCode();

        TacEvent oEvent = new TacEvent(TacEvent.ACTIVE_LINE_CHANGED);

        for (int n = 0; n < m_oListeners.size(); n++)
        {
            TacStateListener oListener = (TacStateListener) m_oListeners.elementAt(n);
            oListener.TacStateChange(oEvent);
        }

        // FINISHED fires only when the PC lands past the end; a top-level RETURN sets m_bFinished
        // without sending it.
        if (m_iPC >= m_oBlock.size())
        {
            oEvent = new TacEvent(TacEvent.FINISHED);

            for (int n = 0; n < m_oListeners.size(); n++)
            {
                TacStateListener oListener = (TacStateListener) m_oListeners.elementAt(n);
                oListener.TacStateChange(oEvent);
            }
        }
    }

    /**
     * Push a parameter on the stack.
     *
     * @param _oNumber the parameter to push
     */
    public void raw_aparam(Number _oNumber)
    {
        // After an APARAM the call frame is already open
        if ( m_iLastOpCode != TacOpCodes.TACOP_APARAM )
        {
            debug( "SP before CALL : " + m_oStack.getStackPointer(), 6 );

            // Frame example: with SP 5, the return address goes at 5, the return value at 6, and
            // the first parameter at 7.
            m_iCallStackIndex = m_oStack.getStackPointer();
            m_bCallInProcess = true;
            m_oStack.push(0);
            // space for return address

            m_oStack.push(0);
            // space for function return value
            // the call stack is now prepared for parameters
        }

        debug("APARAM : push " + _oNumber + " @ " + m_oStack.getStackPointer());
        m_oStack.push(_oNumber);
    }

    /**
     * Add function parameter placeholder to the current symbol scope
     *
     * @param _strSymbol - name of the symbol
     */
    public void raw_fparam(String _strSymbol)
    {
        // The symbol is only declared here, with a null value, and is filled in later.
        m_oLocalScope.addVar(_strSymbol, null);
    }

    /**
     * TAC_INT CALL implementation
     *
     * @param _strSymbol the function to call
     *
     * @throws SymbolNotFoundException thrown if symbol does not exist
     */
    public void raw_call(String _strSymbol) throws SymbolNotFoundException
    {
        // After an APARAM the call frame is already open
        if ( m_iLastOpCode != TacOpCodes.TACOP_APARAM )
        {
            m_iCallStackIndex = m_oStack.getStackPointer();
            m_bCallInProcess = true;
            m_oStack.push(0);
            // space for return address

            m_oStack.push(0);
            // space for function return value
            // the call stack is now prepared for parameters
        }

        if (_strSymbol.equalsIgnoreCase("Write"))
        {
            // Write and WriteLn print only the first parameter, then drop the whole frame without
            // opening a scope.
            Number oParam = (Number) m_oStack.elementAt(m_iCallStackIndex + 2);
            System.out.print(oParam + ", ");
            m_oStack.setStackPosition(m_iCallStackIndex);
            return;
        }

        if (_strSymbol.equalsIgnoreCase("WriteLn"))
        {
            Number oParam = (Number) m_oStack.elementAt(m_iCallStackIndex + 2);
            System.out.println(oParam);
            m_oStack.setStackPosition(m_iCallStackIndex);
            return;
        }

        if (m_oLabels.containsKey(_strSymbol) == false)
        {
            throw new SymbolNotFoundException("Label '" + _strSymbol + "' not found");
        }

        // This value is the instruction index recorded when the label was read.
        int iAddress = ((Integer) m_oLabels.get(_strSymbol)).intValue();

        raw_call(iAddress, _strSymbol);
    }

    /**
     * Calls the function at the given address, opening a new
     * symbol scope for it.
     *
     * @param _iTgtAddress the address of the function
     * @param _strSymbol the function name
     */
    public void raw_call(int _iTgtAddress, String _strSymbol)
    {
        // The new scope remembers the frame start, so raw_return can find the return address and
        // value slots.
        m_oLocalScope = new TacSymbolScope(m_oLocalScope, m_iCallStackIndex);
        // m_iPC already points past the CALL, so returning resumes at the following instruction.
        m_oStack.setElementAt(new Integer(m_iPC), m_iCallStackIndex);
        m_oLocalScope.setCurrentReturnValue(_strSymbol, m_iCallStackIndex + 1);
        m_iPC = _iTgtAddress;
    }

    /**
     * TAC_INT RETURN implementation
     */
    public void raw_return()
    {
        // A RETURN outside any call ends the run instead of popping a frame.
        if (m_oLocalScope == m_oGlobalScope)
        {
            m_bFinished = true;
            return;
        }

        // Both the return value and the return address must be read before setStackPosition
        // discards the frame.
        m_oFuncVal = (Number) m_oStack.elementAt(m_oLocalScope.getStartPosition() + 1);
        m_iPC = ((Integer) m_oStack.elementAt(m_oLocalScope.getStartPosition())).intValue();

        // Restores SP to where it was before the first APARAM or CALL of this call.
        m_oStack.setStackPosition(m_oLocalScope.getStartPosition());
        String strReturnValueSymbol = m_oLocalScope.getCurrentReturnValueSymbol();
        int iReturnValueIndex = m_oLocalScope.getCurrentReturnValueIndex();
        m_oLocalScope = m_oLocalScope.getParent();
        // Tells the caller's scope which symbol and slot the returned value came from.
        m_oLocalScope.setLastFunctionValue(strReturnValueSymbol, iReturnValueIndex);
        m_bCallInProcess = false;

        debug( "SP after CALL : " + m_oStack.getStackPointer(), 6 );
    }

    /**
     * TAC_INT GOTO implementation
     *
     * @param _strSymbol the symbol to jump to
     *
     * @throws SymbolNotFoundException thrown if the symbol does not exist
     */
    public void raw_goto(String _strSymbol) throws SymbolNotFoundException
    {
        if (m_oLabels.containsKey(_strSymbol) == false)
        {
            throw new SymbolNotFoundException("Label '" + _strSymbol + "'  not found");
        }

        int iAddress = ((Integer) m_oLabels.get(_strSymbol)).intValue();

        raw_goto(iAddress);
    }

    /**
     * Go/Jump to the specified address
     *
     * @param _iTgtAddress the address to go to
     */
    public void raw_goto(int _iTgtAddress)
    {
        m_iPC = _iTgtAddress;
    }

    /**
     * Get return value from last CALL
     *
     * @return - function return value as a Number object
     */
    public Number raw_funcval()
    {
        return m_oFuncVal;
    }

    /**
     * Returns whether the last method called after a write was "WriteLn"
     *
     * @return true if WriteLn was last outputten, false if it was write
     */
    public boolean raw_lastPrintWasLine()
    {
        return m_bLastPrintWasLine;
    }

    /**
     * Sets whether the last TAC instruction called was "WriteLn"
     *
     * @param _bValue - true if WriteLn was called, otherwise false
     */
    public void raw_setLastPrintWasLine(boolean _bValue)
    {
        m_bLastPrintWasLine = _bValue;
    }

    /**
     * Reads the TAC data and builds the instruction block
     *
     * @param _oIS the InputStream to read from
     *
     * @exception InvalidOpCodeException thrown if script references an invalid opcode
     * @exception IOException thrown if file IO problems occur
     */
    public void read(InputStream _oIS) throws InvalidOpCodeException, IOException
    {
        m_oLines = new Vector();
        LineNumberReader oReader = new LineNumberReader(new InputStreamReader(_oIS));

        try
        {
            TacInstruction oInst;
            String strLine = null;

            while ((strLine = oReader.readLine()) != null)
            {
                m_oLines.add(strLine);
                // Space, tab and comma all separate tokens, so "ADD a,b" splits the same way as
                // "ADD a b".
                StringTokenizer oTokenizer = new StringTokenizer(strLine, " \t,");

                if (oTokenizer.hasMoreTokens() == false)
                {
                    continue;
                }

                String strFirst = oTokenizer.nextToken();
                int iOpcode;

                if (strFirst.endsWith(":"))
                {
                    // A bare ":" has no name and is rejected.
                    if (strFirst.length() < 2)
                    {
                        throw new InvalidOpCodeException("Expected an identifier before ':'");
                    }

                    // The label gets the index the next instruction will take, so a label alone on
                    // a line marks the following instruction.
                    m_oLabels.put(strFirst.substring(0, strFirst.length() - 1), new Integer(m_oBlock.size()));

                    if (oTokenizer.hasMoreTokens() == false)
                    {
                        continue;
                    }

                    strFirst = oTokenizer.nextToken();
                }

                iOpcode = TacOpCodes.getOpCode(strFirst);

                // At most three operands are kept; unused slots stay null.
                String[] astrParam = new String[3];
                astrParam[0] = null;
                astrParam[1] = null;
                astrParam[2] = null;
                int iCurrentParam = 0;

                while (oTokenizer.hasMoreTokens() == true)
                {
                    astrParam[iCurrentParam] = oTokenizer.nextToken();
                    iCurrentParam++;

                    // Throws as soon as a fourth operand exists: "OP a b c" is accepted, "OP a b c
                    // d" is not.
                    if ((iCurrentParam > 2) && (oTokenizer.hasMoreTokens() == true))
                    {
                        throw new InvalidOpCodeException("Too many parameters at line ");
                    }
                }

                // Right after readLine, getLineNumber is the 1-based number of the line just read.
                oInst = new TacInstruction(iOpcode, oReader.getLineNumber(), astrParam);
                m_oBlock.add(oInst);

                // validate instruction to provide feedback while reading instructions
                oInst.validateInstruction();
            }
        }
        catch (InvalidOpCodeException e)
        {
            oReader.close();
            // The reader's line number is read after close; it still holds the last line read.
            throw new InvalidOpCodeException(e + " at line " + oReader.getLineNumber());
        }

        oReader.close();

        TacEvent oEvent = new TacEvent(TacEvent.LINES_CHANGED);

        for (int n = 0; n < m_oListeners.size(); n++)
        {
            TacStateListener oListener = (TacStateListener) m_oListeners.elementAt(n);
            oListener.TacStateChange(oEvent);
        }
    }

    /**
     * Prints a message if debug is enabled
     *
     * @param _oObject object to print
     */
    public static void debug(Object _oObject)
    {
        debug(_oObject, 5);
    }

    /**
     * Prints a message if debug is enabled
     *
     * @param _oObject object to print
     * @param _iLevel message intensity level
     */
    public static void debug(Object _oObject, int _iLevel)
    {
        // Only levels above 6 print, so the level 5 and 6 calls in this class produce no output.
        if (_iLevel > 6)
        {
            System.out.println(_oObject.toString());
        }
    }

    /**
     * @return number of lines in input
     */
    public int getLineCount()
    {
        return m_oLines.size();
    }

    /**
     * @param _iIdx line index
     * @return returns the text of the given line
     */
    public String getLine(int _iIdx)
    {
        return (String) m_oLines.elementAt(_iIdx);
    }

    /**
     * @return returns current active line number
     */
    public int getActiveLine()
    {
        if (m_iPC >= m_oBlock.size())
        {
            // Once past the end, the last instruction's line is reported; with no instructions
            // this lookup throws.
            return ((TacInstruction) m_oBlock.elementAt(m_oBlock.size() - 1)).getLinenumber();
        }
        else
        {
            return ((TacInstruction) m_oBlock.elementAt(m_iPC)).getLinenumber();
        }
    }

    /**
     * returns size of working stack
     *
     * @return size of working stack
     */
    public int getStackSize()
    {
        return m_oStack.size();
    }

    /**
     * returns value of a given stack element
     *
     * @param _iIdx element index
     * @return value at the given element
     */
    public Object getStackValue(int _iIdx)
    {
        return m_oStack.elementAt(_iIdx);
    }

    /**
     * returns the label of a given stack element
     *
     * @param _iIdx elemement index
     * @return label of given element (eg. "[RETVAL]"), or an empty string
     */
    public String getStackLabel(int _iIdx)
    {
        // A local label takes precedence over a global one, and either takes precedence over the
        // frame-slot names below.
        String strRetVal = m_oLocalScope.getLabel(_iIdx);

        if (strRetVal == null)
        {
            strRetVal = m_oGlobalScope.getLabel(_iIdx);
        }

        if (strRetVal != null)
        {
            return strRetVal;
        }

        if (m_bCallInProcess == true)
        {
            if (_iIdx == m_iCallStackIndex)
            {
                return "[RETADDR]";
            }

            if (_iIdx == (m_iCallStackIndex + 1))
            {
                return "[RETVAL]";
            }

            if ((_iIdx > m_iCallStackIndex) && (_iIdx < m_oStack.getStackPointer()))
            {
                // Numbering starts one below the slot offset, so with the frame at 5, slot 7 shows
                // "[PARAM 1]".
                return "[PARAM " + (_iIdx - m_iCallStackIndex - 1) + "]";
            }
        }

        return "";
    }

    /**
     * @return Stack Pointer
     */
    public int getStackPointer()
    {
        return m_oStack.getStackPointer();
    }

    /**
     * Add a state listener to the list
     *
     * @param _oListener the listener to be added
     */
    public void addTacStateListener(TacStateListener _oListener)
    {
        m_oListeners.add(_oListener);
    }

    /**
     * Remove a state listener to the list
     *
     * @param _oListener the listener to be removed
     */
    public void removeTacStateListener(TacStateListener _oListener)
    {
        m_oListeners.remove(_oListener);
    }

    /**
     * Entry point for TacInt VM
     *
     * Accepts a single command line argument listing the input file
     *
     * @param _strArgs command line arguments
     */
    public static void main(String[] _strArgs)
    {
        System.out.println("TacInt. Version (" + s_strVersion + ")");
        System.out.println();

        boolean bTrace = false;

        // -TRACE is accepted in either position; the file name ends up in slot 0 either way.
        if (_strArgs.length == 2)
        {
            if (_strArgs[1].equalsIgnoreCase("-TRACE"))
            {
                bTrace = true;
            }
            else if (_strArgs[0].equalsIgnoreCase("-TRACE"))
            {
                bTrace = true;
                _strArgs[0] = _strArgs[1];
            }
        }
        else if (_strArgs.length != 1)
        {
            System.out.println("Usage : tacint [-TRACE] inputfile");
            return;
        }

        if (bTrace == true)
        {
            // Trace mode hands only the file name to the UI and does not run the block here.
            TacTraceApp.main(new String[] { _strArgs[0] });
            return;
        }

        try
        {
            TacBlock oBlock = new TacBlock();
            oBlock.read(new FileInputStream(_strArgs[0]));
            oBlock.run();
        }
        catch (Exception e)
        {
            // Errors are only printed, and main then returns normally.
            e.printStackTrace();
        }
    }
}
