package is.ru.tacint;

import java.util.Hashtable;

/**
 * This class has the representation of each OpCode the interpreter knows about
 *
 */
public class TacOpCodes {
    /**
     * Each value must be distinct, because it keys the lookup tables. They are also used as switch
     * case labels, so they must remain compile-time constants.
     */
    public static final int TACOP_UMINUS		= 1;
    public static final int TACOP_ADD       = 2;
    public static final int TACOP_SUB       = 3;
    public static final int TACOP_OR        = 4;
    public static final int TACOP_MULT      = 5;
    public static final int TACOP_DIVIDE    = 6;
    public static final int TACOP_DIV    		= 7;
    public static final int TACOP_MOD       = 8;
    public static final int TACOP_AND		= 9;
    public static final int TACOP_NOT		= 10;

    public static final int TACOP_GOTO      = 11;
    public static final int TACOP_CALL      = 12;
    public static final int TACOP_FPARAM    = 13;
    public static final int TACOP_APARAM    = 14;

    public static final int TACOP_ASSIGN    = 21;
    public static final int TACOP_RETURN    = 23;
    public static final int TACOP_VAR       = 26;

    public static final int TACOP_LT        = 30;
    public static final int TACOP_LE        = 31;
    public static final int TACOP_GT        = 32;
    public static final int TACOP_GE        = 33;
    public static final int TACOP_EQ        = 34;
    public static final int TACOP_NE        = 35;

    public static final int TACOP_NOOP      = 99;

    /**
     * These group codes are stored per opcode in s_oInt2Grp.
     */
    public static final int TOGRP_ARITHMATIC= 1;
    public static final int TOGRP_BRANCH    = 2;
    public static final int TOGRP_CALL      = 3;
    public static final int TOGRP_OTHER     = 4;

    /**
     * The static initializer fills these tables once when the class loads, before any lookup can
     * run. Hashtable access is synchronized.
     */
    static private Hashtable s_oString2Int = new Hashtable();
    static private Hashtable s_oInt2String = new Hashtable();
    static private Hashtable s_oInt2Grp    = new Hashtable();

    static {
        // An opcode left out of this list cannot be parsed by getOpCode, and getOpCodeString
        // returns null for it.
        addInstruction(TACOP_AND, TOGRP_ARITHMATIC, "AND");
        addInstruction(TACOP_OR, TOGRP_ARITHMATIC, "OR");
        addInstruction(TACOP_NOT, TOGRP_ARITHMATIC, "NOT");
        addInstruction(TACOP_ADD, TOGRP_ARITHMATIC, "ADD");
        addInstruction(TACOP_SUB, TOGRP_ARITHMATIC, "SUB");
        addInstruction(TACOP_MULT, TOGRP_ARITHMATIC, "MULT");
        addInstruction(TACOP_DIVIDE, TOGRP_ARITHMATIC, "DIVIDE");
        addInstruction(TACOP_DIV, TOGRP_ARITHMATIC, "DIV");
        
        addInstruction(TACOP_UMINUS, TOGRP_ARITHMATIC, "UMINUS");
        addInstruction(TACOP_MOD, TOGRP_ARITHMATIC, "MOD");
        addInstruction(TACOP_ASSIGN, TOGRP_ARITHMATIC, "ASSIGN");

        addInstruction(TACOP_GOTO, TOGRP_BRANCH, "GOTO");
        addInstruction(TACOP_LT, TOGRP_BRANCH, "LT");
        addInstruction(TACOP_LE, TOGRP_BRANCH, "LE");
        addInstruction(TACOP_GT, TOGRP_BRANCH, "GT");
        addInstruction(TACOP_GE, TOGRP_BRANCH, "GE");
        addInstruction(TACOP_EQ, TOGRP_BRANCH, "EQ");
        addInstruction(TACOP_NE, TOGRP_BRANCH, "NE");

        addInstruction(TACOP_CALL, TOGRP_CALL, "CALL");
        addInstruction(TACOP_FPARAM, TOGRP_CALL, "FPARAM");
        addInstruction(TACOP_APARAM, TOGRP_CALL, "APARAM");
        addInstruction(TACOP_RETURN, TOGRP_CALL, "RETURN");
        addInstruction(TACOP_VAR, TOGRP_CALL, "VAR");

        addInstruction(TACOP_NOOP, TOGRP_OTHER, "NOOP");

    }

    /**
     * Adds an itstuction to the various tables.
     *
     * @param _iOpCode The opcode value. These are provided in constants.
     * @param _iGroup Type of the operation (group). Operation can be one of 4 groups: Arithmatic, Branch, Call or Other (see constants.)
     * @param _strText Textual representation of the operator
     */
    private static void addInstruction(int _iOpCode, int _iGroup, String _strText) {
        Integer oOpCode = new Integer(_iOpCode);
        Integer oGroup  = new Integer(_iGroup);

        s_oString2Int.put(_strText, oOpCode);
        s_oInt2String.put(oOpCode, _strText);
        s_oInt2Grp.put(oOpCode, oGroup);
    }

    /**
     * Given a name of an operator (opcode) this function will map that name
     * to the constants provided.
     *
     * @param _strOpCode Name of the opcode
     * @return Constant representing the opcode (e.g. TACOP_FPARAM if called with "FPARAM"
     * @exception InvalidOpCodeException
     *            Thrown if an invalid opcode is encountered
     */
    public static int getOpCode(String _strOpCode) throws InvalidOpCodeException{
        // Matching is exact and case-sensitive, so "add" is rejected.
        if ( s_oString2Int.containsKey(_strOpCode) )
            return ((Integer)s_oString2Int.get(_strOpCode)).intValue();
        throw new InvalidOpCodeException("Opcode '" + _strOpCode + "' not recognized");
    }

    /**
     * Given an opcode constant this function will return a textual representation
     * of that opcode
     *
     * @param _iOpcode Constant representing the opcode
     */
    public static String getOpCodeString(int _iOpcode) {
        // Returns null for a code that was never registered.
        return (String)s_oInt2String.get( new Integer(_iOpcode) );
    }
}
