package is.ru.tacint;

import java.util.Vector;

/**
 * The stack pointer is kept apart from the Vector size. pop leaves its value in place and a later
 * push overwrites it, so the size only grows.
 */
public class TacStack extends Vector {
	private int	m_iStackPointer;

	/**
	 * Initiates a stack.
	 */
	public TacStack() {
		m_iStackPointer = 0;
	} 

	/**
	 * Pushes an int value on the stack, wrapped as an Integer.
	 * 
	 *@param _iValue
	 *            The value to be pushed on the stack
	 */
	public void push(int _iValue) {
		push(new Integer(_iValue));
	} 


	/**
	 * This function is used to set where the current active stack position is
	 * located. This is used for various actions. For example, whenever a
	 * function returns to the whole stack has to return to the position it had
	 * when that function was called.
	 * 
	 *@param _iNewStackPosition
	 *            New position of the stack pointer
	 */
	public void setStackPosition(int _iNewStackPosition) {
		m_iStackPointer = _iNewStackPosition;
	} 

	/**
	 * This function is used whenever a symbol's value needs to be set.
	 * 
	 *@param _oValue
	 *            The value to be pushed on the stack
	 */
	public void push(Number _oValue) {
		// If the pointer was moved past the end, setElementAt pads with zeros before storing.
		if (m_iStackPointer == size()) {
			add(_oValue);
		} else {
			setElementAt(_oValue, m_iStackPointer);
		} 

		m_iStackPointer++;
	} 


	/**
	 * Pops a value off the stack.
	 * 
	 *@return The value popped off the stack
	 */
	public Object pop() {
		// On an empty stack the pointer becomes -1 and elementAt throws
		// ArrayIndexOutOfBoundsException.
		m_iStackPointer--;
		Object oValue = elementAt(m_iStackPointer);

		return oValue;
	} 


	/**
	 * Returns the current position of the stack pointer. 
	 *
	 * @return Current position of the stack pointer
	 */
	public int getStackPointer() {
		return m_iStackPointer;
	} 


	/**
	 * Sets the object in the given stack entry. This is an overridden method,
	 * it first checks if the index requested is valid. If not, it adds new
	 * Integers till it is valid.
	 * 
	 *@param _oObject
	 *            Object to be placed in the stack
	 *@param _iIdx
	 *            Index location of that object
	 */
	public void setElementAt(Object _oObject, int _iIdx) {
		// With size 3 and index 5, zeros are added at 3, 4 and 5, then index 5 is set.
		while (!(_iIdx < size()))
			add(new Integer(0));

		super.setElementAt(_oObject, _iIdx);
	} 

}
