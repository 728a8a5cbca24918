package is.ru.tacint;

import java.util.Hashtable;

/**
 * Maps symbol names to absolute stack indexes for one function scope. A failed lookup falls back
 * to the root scope only, never to intermediate parents.
 */
public class TacSymbolScope {
	private TacSymbolScope m_oParent;
	private TacSymbolScope m_oGlobal;
	private Hashtable	   m_oLabelToPos;
	private Hashtable 	   m_oPosToLabel;
	private int 		   m_iNextIndex;
	private int			   m_iStartIndex;

	/**
	 * -1 and null mean that no return value is set.
	 */
	private int	   m_iCurrentReturnValueStackIndex  = -1;
	private String m_strCurrentReturnValueSymbol	= null;
	private int	   m_iLastReturnValueStackIndex		= -1;
	private String m_strLastReturnValueSymbol		= null;

	/**
	 *  Constructs an initial FunctionState object.
	 */	
	public TacSymbolScope() {
		m_oParent 		= null;
		m_oGlobal 		= null;
		m_oLabelToPos 	= new Hashtable();
		m_oPosToLabel 	= new Hashtable();
		m_iNextIndex 	= 0;
		m_iStartIndex	= 0;
	}

	/**
	 * Constructs a sub FunctionState object.
	 *
	 * @param _oParent The parent of this object
	 * @param _iStackPosition Where on the stack this functions variables start.
	 */
	public TacSymbolScope(TacSymbolScope _oParent, int _iStackPosition) {
		m_oParent 		= _oParent;
		m_oGlobal 		= null;
		// Every non-root scope points at the root: a child of the root gets its parent, and deeper
		// scopes take the parent's global.
		if (m_oParent.m_oGlobal == null)
			m_oGlobal 	= m_oParent;
		else
			m_oGlobal 	= m_oParent.m_oGlobal;
		m_oLabelToPos 	= new Hashtable();
		m_oPosToLabel 	= new Hashtable();
		// Two slots after the start are skipped. With a start of 10, the first variable goes to
		// 12.
		m_iNextIndex 	= _iStackPosition + 2;	// start AFTER the return value
		m_iStartIndex	= _iStackPosition;
	}


	/**
	 * Return the position on the stack where this block starts.
	 *
	 * @return Index of this block's starting position
	 */
	public int getStartPosition() {
		return m_iStartIndex;
	}

	/**
	 * Sets the position of a symbol in the state.
	 *
	 * @param _strSymbol Name of the symbol
	 * @param _iIndex Position in the stack (as position in a list).
	 */
	public void setVar(String _strSymbol, int _iIndex) {
		// Unlike addVar, this neither advances m_iNextIndex nor pushes a slot.
		m_oLabelToPos.put(_strSymbol, new Integer(_iIndex) );
		m_oPosToLabel.put(new Integer(_iIndex), _strSymbol);

		TacBlock.debug("Setting variable " + _strSymbol + " @ " + _iIndex);
	}

	/**
	 * Adds a symbol position
	 *
	 * @param _strSymbol Name of the symbol
	 * @param _oStack The stack, used to add it to the Vector
	 */
	public void addVar(String _strSymbol, TacStack _oStack){
		// A repeated name is moved to a fresh slot, and its old position keeps its entry in
		// m_oPosToLabel.
		if ( m_oLabelToPos.containsKey(_strSymbol) ) {
			try {
				getVarReferenceIdx(_strSymbol);
			}
			catch ( SymbolNotFoundException e ) {
				; // this CANNOT happen...
			}
			//	warning: symbol exists
		}

		TacBlock.debug("Adding variable " + _strSymbol + " @ " + m_iNextIndex,6);

		m_oLabelToPos.put(_strSymbol, new Integer(m_iNextIndex) );
		m_oPosToLabel.put(new Integer(m_iNextIndex), _strSymbol);

		m_iNextIndex++;

		// The index comes from m_iNextIndex, not the stack pointer. With a null stack only the
		// mapping is recorded.
		if ( _oStack != null ) 
			_oStack.push(0);
	}

	public int getVarReferenceIdx(String _strSymbol) throws SymbolNotFoundException {
		return getVarReferenceIdx(_strSymbol, true);
	}
	/**
	 * Gets the position of a symbol in the state.
	 *
	 */
	private int getVarReferenceIdx(String _strSymbol, boolean _bFirstLevel) throws SymbolNotFoundException {
		// Writes to the current function's name go to its return slot. _bFirstLevel is false in
		// the global fallback, so the shortcut is skipped there.
		if ( _bFirstLevel && _strSymbol.equals(m_strCurrentReturnValueSymbol) ) {
			return m_iCurrentReturnValueStackIndex;
		}

		Integer oRetVal = (Integer)m_oLabelToPos.get(_strSymbol);
		if (oRetVal == null ) {
			if ( m_oGlobal != null ) {
				return m_oGlobal.getVarReferenceIdx(_strSymbol, false);
			}
			throw new SymbolNotFoundException("Symbol '" + _strSymbol + "' not found");
		} 
		
		TacBlock.debug("getting variable index : " + _strSymbol + " = " + oRetVal.intValue());
		return oRetVal.intValue();
	} 


	public int getVarValueIdx(String _strSymbol) throws SymbolNotFoundException {
		return getVarValueIdx(_strSymbol, true);
	}
	/**
	 * Gets the position of a symbol in the state.
	 *
	 */
	private int getVarValueIdx(String _strSymbol, boolean _bFirstLevel) throws SymbolNotFoundException {
		// Reads of the last called function's name yield that function's return value.
		if ( _bFirstLevel && _strSymbol.equals(m_strLastReturnValueSymbol) ) {
			return m_iLastReturnValueStackIndex;
		}

		Integer oRetVal = (Integer)m_oLabelToPos.get(_strSymbol);
		if (oRetVal == null ) {
			if ( m_oGlobal != null ) {
				return m_oGlobal.getVarValueIdx(_strSymbol, false);
			}
			throw new SymbolNotFoundException("Symbol '" + _strSymbol + "' not found");
		} 
		
		TacBlock.debug("getting variable index : " + _strSymbol + " = " + oRetVal.intValue());
		return oRetVal.intValue();
	} 

	/**
	 * Returns a label of the stack position
	 *
	 * @param _iPos Position in the stack where interested in what the function name is
	 * @return Name of the function, null if that stack position does not have any name.
	 */
	public String getLabel(int _iPos) {
		// A return-value slot takes precedence over a variable name at the same position.
		if ( _iPos == m_iCurrentReturnValueStackIndex )
			return m_strCurrentReturnValueSymbol;
		else if ( _iPos == m_iLastReturnValueStackIndex )
			return m_strLastReturnValueSymbol;
		else
			return (String)m_oPosToLabel.get( new Integer(_iPos) );
	}

	/**
	 * Returns the parent symbol table
	 *
	 * @return Parent symbol table
	 */
	public TacSymbolScope getParent() {
		return m_oParent;
	}

	/**
	 * Sets the current return value
	 *
	 * @param _strSymbol Name of the return variable
	 * @param _iStackIndex Position of the return variable
	 */
	public void setCurrentReturnValue(String _strSymbol, int _iStackIndex) {
		m_iCurrentReturnValueStackIndex	= _iStackIndex;
		m_strCurrentReturnValueSymbol	= _strSymbol;
	}

	/**
	 * Sets the last function value. Used when a variable is assigned the
	 * value from a function call.
	 *
	 * @param _strSymbol Name of the function
	 * @param _iStackIndex Position of the function's return value
	 */
	public void setLastFunctionValue(String _strSymbol, int _iStackIndex) {
		m_iLastReturnValueStackIndex	= _iStackIndex;
		m_strLastReturnValueSymbol		= _strSymbol;
	}

	public String getCurrentReturnValueSymbol() {
		return m_strCurrentReturnValueSymbol;
	}

	public int getCurrentReturnValueIndex() {
		return m_iCurrentReturnValueStackIndex;
	}

}
