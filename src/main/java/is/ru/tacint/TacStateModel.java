package is.ru.tacint;

/**
 * A small interface specifying the TAC State Model. This is to keep the GUI
 * and the interpreter separate. The interpreter does not know anything about
 * the GUI and therefore no code is needed in the interpreter to notify a GUI
 * that data had changed.
 *
 */
public interface TacStateModel {

	public int getLineCount();

	public String getLine(int _iLine);

	public int getActiveLine();

	public int getStackSize();

	public Object getStackValue(int _iLine);

	public String getStackLabel(int _iPos);

	public int getStackPointer();

	/**
	 * A listener added here receives TacStateChange calls until it is removed.
	 */
	public void addTacStateListener(TacStateListener _oListener);
	
	public void removeTacStateListener(TacStateListener _oListener);
	
}
