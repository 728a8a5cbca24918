/*
 * A TacException subclass that resolve throws when an operand's class differs from the class it is
 * matched against.
 */
package is.ru.tacint;

class TypeException extends TacException {

	public TypeException() {
		super();
	}

	public TypeException(String _strMsg) {
		super(_strMsg);
	}

}
