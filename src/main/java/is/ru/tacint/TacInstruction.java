/*
 * Holds one parsed three-address instruction and runs it against a TacStack, a TacSymbolScope and
 * a TacBlock. The constructor moves the last operand given into the result slot.
 * validateInstruction then checks, per opcode, which operand slots are filled, and execute
 * dispatches on the opcode. Operands become Integer or Float values through resolve, which parses
 * literals or reads the stack slot the scope gives for a name. Arithmetic and comparisons go
 * through doOperation, which picks an integer or float path. Computed values are written to the
 * stack, while jumps, calls and parameters are handed to the block.
 */
package is.ru.tacint;

/**
 * This class implements a single TAC instruction, i.e., a TAC operator
 * with its operands.
 *
 */
class TacInstruction {
    private int    m_iLineNumber;
    private int    m_iOpCode;
    private String m_strParam1;
    private String m_strParam2;
    /**
     * After construction this holds the last non-null operand that was passed in. For jumps it is
     * a label, for CALL, FPARAM and VAR it is a name, and for APARAM it is the argument to
     * resolve.
     */
    private String m_strResult;
    
    /**
     * Creates a new TAC instruction
     *
     * @param _iOpCode Opcode of the instruction
     * @param _iLineNumber Line number of the instruction in the TAC output
     * @param _astrParams Parameters of the instruction, should always contain 3 elements, using nulls where not needed.
     */
    public TacInstruction(int _iOpCode, int _iLineNumber, String[] _astrParams) {
        m_iLineNumber	= _iLineNumber;
        m_iOpCode		= _iOpCode;
        m_strParam1		= _astrParams[0];
        m_strParam2		= _astrParams[1];
        m_strResult		= _astrParams[2];
        
        // Shift the parameters so that the last one given becomes the result
        if ( m_strResult == null && m_strParam2 != null ) {
            m_strResult = m_strParam2;
            m_strParam2 = null;
        }
        else if ( m_strResult == null && m_strParam2 == null && m_strParam1 != null ) {
            m_strResult = m_strParam1;
            m_strParam1 = null;
        }
    }
    
    /**
     * Returns the line number of this instruction.
     *
     */
    public int getLinenumber() {
        return m_iLineNumber;
    }
    
    /**
     * Validates the instruction (i.e., checks that it has the parameters it needs.)
     * 
     * @exception InvalidOpCodeException
     *            Thrown if an invalid opcode is encountered
     */
    public void validateInstruction() throws InvalidOpCodeException {
        // Only the pattern of null and non-null slots is checked, never their contents. The cases
        // cover the same opcodes that execute handles, so an instruction that passes here never
        // reaches execute's default branch.
        switch ( m_iOpCode ) {
            case (TacOpCodes.TACOP_RETURN):
            case (TacOpCodes.TACOP_NOOP):
                // The empty statement is the accepted branch; any filled slot throws.
                if ( m_strParam1 == null && m_strParam2 == null && m_strResult == null)
                    ;
                else
                    throw new InvalidOpCodeException("Instruction '" + TacOpCodes.getOpCodeString(m_iOpCode) + "' requires no paramaters nor a result value");
                    
                break;
                
            case (TacOpCodes.TACOP_DIVIDE):
            case (TacOpCodes.TACOP_DIV):
            case (TacOpCodes.TACOP_MULT):
            case (TacOpCodes.TACOP_OR):
            case (TacOpCodes.TACOP_ADD):
            case (TacOpCodes.TACOP_SUB):
            case (TacOpCodes.TACOP_AND):
            case (TacOpCodes.TACOP_MOD):
            case (TacOpCodes.TACOP_LT):
            case (TacOpCodes.TACOP_LE):
            case (TacOpCodes.TACOP_EQ):
            case (TacOpCodes.TACOP_NE):
            case (TacOpCodes.TACOP_GT):
            case (TacOpCodes.TACOP_GE):
                if ( m_strParam1 != null && m_strParam2 != null && m_strResult != null)
                    ;
                else
                    throw new InvalidOpCodeException("Instruction '" + TacOpCodes.getOpCodeString(m_iOpCode) + "' requires 2 parameters and a result value");
                break;
                
            case (TacOpCodes.TACOP_APARAM):
            case (TacOpCodes.TACOP_CALL):
            case (TacOpCodes.TACOP_GOTO):
            case (TacOpCodes.TACOP_FPARAM):
            case (TacOpCodes.TACOP_VAR):
                if ( m_strParam1 == null && m_strParam2 == null && m_strResult != null)
                    ;
                else
                    throw new InvalidOpCodeException("Instruction '" + TacOpCodes.getOpCodeString(m_iOpCode) + "' requires only a result value");
                break;
                
            case (TacOpCodes.TACOP_UMINUS):
            case (TacOpCodes.TACOP_ASSIGN):
                if ( m_strParam1 != null && m_strParam2 == null && m_strResult != null)
                    ;
                else
                    throw new InvalidOpCodeException("Instruction '" + TacOpCodes.getOpCodeString(m_iOpCode) + "' requires only one parameter and a result value");
                break;
                
            case (TacOpCodes.TACOP_NOT):
                if ( m_strParam1 != null && m_strParam2 == null && m_strResult != null)
                    ;
                else
                    throw new InvalidOpCodeException("Instruction '" + TacOpCodes.getOpCodeString(m_iOpCode) + "' requires only one parameter and a result value");
                break;
                
                
            // Any opcode without a case, for example a code that getOpCode never returns, is
            // rejected here.
            default:
                throw new InvalidOpCodeException("Internal error");
                
        }
    }
    
    public int getOpCode() {
        return m_iOpCode;
    }
    
    /**
     * Same lookup as the five-argument form, but with no type check against another operand.
     */
    public Number resolve(TacStack _oStack, TacSymbolScope _oScope, TacBlock _oBlock, String _strParam) throws TacException {
        return resolve(_oStack, _oScope, _oBlock, _strParam, null);
    }
    
    /**
     * Resolves a parameter to a number value, either by parsing it as a
     * literal or by looking up the value on the stack.
     *
     * @param _strParam The parameter to be resolved.
     * @param _oOtherParam Used to check type matching. If not null then the resolved value must be of the same type, otherwise a TypeException is thrown.
     * @return The value of the operand
     */
    public Number resolve(TacStack _oStack, TacSymbolScope _oScope, TacBlock _oBlock, String _strParam, Number _oOtherParam) throws TacException {
        // A string containing "." is parsed as a Float literal. Otherwise an Integer literal is
        // tried, and if that fails the string is treated as a symbol name. So "3.5" gives Float
        // 3.5, "7" gives Integer 7, and "x" gives the Number stored at x's stack slot. When
        // _oOtherParam is given, the result's class must match it: resolving "2" against a Float
        // throws TypeException.
        try {
            if ( _strParam.indexOf(".") > -1 ) {
                Float oFloat = new Float(_strParam);
                if ( _oOtherParam != null ) {
                    if ( _oOtherParam.getClass() != Float.class )
                        throw new TypeException("Type mismatch");
                }
                return oFloat;
            }
            else {
                try {
                    Integer oInt = new Integer( Integer.parseInt(_strParam) );
                    if ( _oOtherParam != null ) {
                        if ( _oOtherParam.getClass() != Integer.class )
                            throw new TypeException("Type mismatch");
                    }
                    return oInt;
                }
                catch ( NumberFormatException e ) {
                    // getVarValueIdx first checks the scope's last-function-value name. Reading
                    // the name of the function just called therefore yields the slot holding its
                    // returned value.
                    Number oNumber = (Number)_oStack.elementAt( _oScope.getVarValueIdx(_strParam) );
                    if ( _oOtherParam != null ) {
                        if ( _oOtherParam.getClass() != oNumber.getClass() )
                            throw new TypeException("Type mismatch");
                    }
                    return oNumber;
                }
            }
        }
        catch ( ClassCastException e ) {
            throw new TypeException("Type mismatch");
        }
    }
    
    /**
     * Executes the instruction.
     * @throws TypeException 
     * @throws SymbolNotFoundException 
     *
     */
    public void execute(TacStack _oStack, TacSymbolScope _oScope, TacBlock _oBlock) throws TacException {
        switch ( m_iOpCode ) {
            case ( TacOpCodes.TACOP_UMINUS ):
                // This depends on the type of the variable. If it's an integer then we
                // can safely use the int so we don't get rounding errors.
                {
                    Number oParam1 = resolve(_oStack, _oScope, _oBlock, m_strParam1);
                    Number oResult;
                    
                    if ( oParam1.getClass() == Integer.class )
                        oResult	= new Integer( -oParam1.intValue() );
                    else if ( oParam1.getClass() == Float.class )
                        oResult	= new Float( -oParam1.floatValue() );
                    else
                        throw new TacException("Internal error: Unexpected type");
                    
                    // Writes go through getVarReferenceIdx, which maps the current return-value
                    // name to its return slot. TacStack.setElementAt pads the stack with Integer 0
                    // until the index exists.
                    _oStack.setElementAt(oResult, _oScope.getVarReferenceIdx(m_strResult));
                }
                
                break;
                
            case ( TacOpCodes.TACOP_ADD ):
            case ( TacOpCodes.TACOP_AND ):
            case ( TacOpCodes.TACOP_DIV ):
            case ( TacOpCodes.TACOP_DIVIDE ):
            case ( TacOpCodes.TACOP_MOD ):
            case ( TacOpCodes.TACOP_MULT ):
            case ( TacOpCodes.TACOP_OR ):
            case ( TacOpCodes.TACOP_SUB ):
            {  
                Number oParam1 = resolve(_oStack, _oScope, _oBlock, m_strParam1);
                // The first operand is passed as the type reference. A mixed pair such as "1" and
                // "2.0" therefore fails with TypeException before any arithmetic is done.
                Number oParam2 = resolve(_oStack, _oScope, _oBlock, m_strParam2, oParam1);
                TacBlock.debug("MULT " + oParam1 + ", " + oParam2);
                
                // For these opcodes doOperation returns a value of the operands' own type, or
                // throws on a zero divisor or on AND/OR with floats.
                Number oResult = doOperation(oParam1, oParam2);
                _oStack.setElementAt(oResult, _oScope.getVarReferenceIdx(m_strResult));
                break;
            }
            
            case (TacOpCodes.TACOP_NOT):
                {
                    Number oParam1 = resolve(_oStack, _oScope, _oBlock, m_strParam1);
                    
                    // Bitwise NOT only defined on integers, not float
                    if ( oParam1.getClass() != Integer.class )
                        throw new TacException("NOT operation only defined for INT type");
                    else
                        _oStack.setElementAt(new Integer(~oParam1.intValue()), _oScope.getVarReferenceIdx(m_strResult));
                    break;
                }
                
            case (TacOpCodes.TACOP_APARAM):
            {
                // After the constructor's shift, the single APARAM operand sits in the result
                // slot. It is resolved to its current value before being handed to the block.
                Number oResult = resolve(_oStack, _oScope, _oBlock, m_strResult);
                
                TacBlock.debug("APARAM = " + m_strResult + " = " + oResult);
                _oBlock.raw_aparam(oResult);
                break;
            }
                
            case (TacOpCodes.TACOP_ASSIGN):
            {
                Number oResult = resolve(_oStack, _oScope, _oBlock, m_strParam1);
                // The source is read through the value index and the destination through the
                // reference index. Assigning a just-called function's name reads its returned
                // value, and assigning to the current function's own name writes its return slot.
                int    iIdx    = _oScope.getVarReferenceIdx(m_strResult);
                
                _oStack.setElementAt(oResult, iIdx);
                TacBlock.debug("ASSIGN " + m_strResult + " @ " + iIdx + " = " + oResult);
                break;
            }
                
            case (TacOpCodes.TACOP_CALL):
                // Only the target name is passed on; the block decides what calling it means.
                _oBlock.raw_call(m_strResult);
                break;
                
            case (TacOpCodes.TACOP_FPARAM):
                _oBlock.raw_fparam(m_strResult);
                break;
                
            case (TacOpCodes.TACOP_RETURN):
                _oBlock.raw_return();
                break;
                
            case (TacOpCodes.TACOP_GE):
            case (TacOpCodes.TACOP_GT):
            case (TacOpCodes.TACOP_EQ):
            case (TacOpCodes.TACOP_NE):
            case (TacOpCodes.TACOP_LE):
            case (TacOpCodes.TACOP_LT):
            {
                Number oParam1      = resolve(_oStack, _oScope, _oBlock, m_strParam1);
                Number oParam2      = resolve(_oStack, _oScope, _oBlock, m_strParam2, oParam1);
                // Both the integer and the float paths return Integer 1 or 0 for comparisons, so
                // equality with 1 means the condition holds. For example, LT 2 3 L yields 1 and
                // jumps to L. When the condition fails, execution simply continues with the next
                // instruction.
                boolean bShouldJump = doOperation(oParam1, oParam2).intValue() == 1;
                
                if ( bShouldJump )
                    _oBlock.raw_goto(m_strResult);
                break;
            }
            
            case (TacOpCodes.TACOP_GOTO):
                _oBlock.raw_goto(m_strResult);
                break;
                
            case (TacOpCodes.TACOP_VAR):
                // Declares the name at the scope's next free index and pushes 0 onto the stack as
                // its initial value.
                _oScope.addVar(m_strResult, _oStack);
                break;
                
            case (TacOpCodes.TACOP_NOOP):
                break;
                
            default:
                // The cases match validateInstruction's, so only an instruction that skipped
                // validation with an unlisted opcode ends up here.
                throw new RuntimeException("Internal error: Opcode (" + m_iOpCode + ") not implemented");
        }
    }
    
    /**
     * Does the actual operation on the two operands. If the types are different
     * a TacException is thrown. Arithmetic results have the same type as the
     * operands, comparisons yield an Integer (1 or 0). The function uses
     * doIntegerOperation and doFloatOperation to provide the actual result.
     *
     * @param _oParam1 First parameter
     * @param _oParam2 Second parameter
     *
     */
    private Number doOperation(Number _oParam1, Number _oParam2) throws TacException {
        // Equal classes are required. resolve already enforces this for the second operand, so
        // this check guards any other caller.
        if ( _oParam1.getClass() != _oParam2.getClass() ) {
            throw new TacException("Type Exception");
        }
        
        // Any operand class other than Integer takes the float path and is cast to Float.
        if ( _oParam1.getClass() == Integer.class ) {
            return doIntegerOperation((Integer)_oParam1, (Integer)_oParam2);
        }
        else {
            return doFloatOperation((Float)_oParam1, (Float)_oParam2);
        }
    }
    
    /**
     * Does the operation on the two Integer operands.
     *
     */
    private Integer doIntegerOperation(Integer _oParam1, Integer _oParam2) throws TacException {
        // Java int rules apply: overflow wraps, and division truncates toward zero, so 7/2 is 3
        // and -7/2 is -3. DIV and DIVIDE behave identically here.
        switch ( m_iOpCode ) {
            case (TacOpCodes.TACOP_ADD):
                return new Integer( _oParam1.intValue() + _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_DIV):
            case (TacOpCodes.TACOP_DIVIDE):
                // Checking first reports a zero divisor as a TacException instead of letting int
                // division raise ArithmeticException.
                if ( _oParam2.intValue() == 0 ) {
                    throw new TacException("Division by zero");
                }
                return new Integer( _oParam1.intValue() / _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_MULT):
                return new Integer( _oParam1.intValue() * _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_SUB):
                return new Integer( _oParam1.intValue() - _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_MOD):
                if ( _oParam2.intValue() == 0 ) {
                    throw new TacException("Division by zero");
                }
                // The remainder takes the dividend's sign: -7 % 2 is -1 and 7 % -2 is 1.
                return new Integer( _oParam1.intValue() % _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_AND):
                return new Integer( _oParam1.intValue() & _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_OR):
                return new Integer( _oParam1.intValue() | _oParam2.intValue() );
                
            case (TacOpCodes.TACOP_EQ):
                return new Integer( _oParam1.intValue() == _oParam2.intValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_NE):
                return new Integer( _oParam1.intValue() != _oParam2.intValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_GE):
                return new Integer( _oParam1.intValue() >= _oParam2.intValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_GT):
                return new Integer( _oParam1.intValue() > _oParam2.intValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_LE):
                return new Integer( _oParam1.intValue() <= _oParam2.intValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_LT):
                return new Integer( _oParam1.intValue() < _oParam2.intValue() ? 1 : 0);
                
            default:
                throw new TacException("Internal Error: Opcode not handled");
        }
    }
    
    /**
     * Does the operation on the two Float operands.
     *
     */
    private Number doFloatOperation(Float _oParam1, Float _oParam2) throws TacException {
        // Float division does not truncate: 7.0/2.0 gives 3.5, for both DIV and DIVIDE.
        switch ( m_iOpCode ) {
            case (TacOpCodes.TACOP_ADD):
                return new Float( _oParam1.floatValue() + _oParam2.floatValue() );
                
            case (TacOpCodes.TACOP_DIVIDE):
            case (TacOpCodes.TACOP_DIV):
                // The comparison with 0 matches both 0.0 and -0.0. A zero divisor is therefore
                // rejected instead of producing Infinity or NaN.
                if ( _oParam2.floatValue() == 0 ) {
                    throw new TacException("Division by zero");
                }
                return new Float( _oParam1.floatValue() / _oParam2.floatValue() );
                
            case (TacOpCodes.TACOP_MULT):
                return new Float( _oParam1.floatValue() * _oParam2.floatValue() );
                
            case (TacOpCodes.TACOP_SUB):
                return new Float( _oParam1.floatValue() - _oParam2.floatValue() );
                
            case (TacOpCodes.TACOP_MOD):
                if ( _oParam2.floatValue() == 0 ) {
                    throw new TacException("Division by zero");
                }
                // Float remainder keeps the fraction: 7.5 % 2.0 gives 1.5.
                return new Float( _oParam1.floatValue() % _oParam2.floatValue() );
                
            // Bitwise operations have no float meaning, so AND and OR are refused for REAL
            // operands.
            case (TacOpCodes.TACOP_AND):
                throw new TacException("AND Operation not defined for REAL types");
                
            case (TacOpCodes.TACOP_OR):
                throw new TacException("OR Operation not defined for REAL types");
                
            // Comparisons return Integer even for float operands, which is what execute's jump
            // test relies on. A NaN operand makes every comparison 0 except NE, which gives 1.
            case (TacOpCodes.TACOP_EQ):
                return new Integer( _oParam1.floatValue() == _oParam2.floatValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_NE):
                return new Integer( _oParam1.floatValue() != _oParam2.floatValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_GE):
                return new Integer( _oParam1.floatValue() >= _oParam2.floatValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_GT):
                return new Integer( _oParam1.floatValue() > _oParam2.floatValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_LE):
                return new Integer( _oParam1.floatValue() <= _oParam2.floatValue() ? 1 : 0);
                
            case (TacOpCodes.TACOP_LT):
                return new Integer( _oParam1.floatValue() < _oParam2.floatValue() ? 1 : 0);
                
            default:
                throw new TacException("Internal Error: Opcode not handled");
        }
    }

}
