package is.ru.tacint;

/**
 * Exception to denote that a source file contains an opCode which
 * the system doesn't recognize.
 */

public class InvalidOpCodeException extends TacException
{
    /**
     * Constructor
     */
    public InvalidOpCodeException()
    {
        super();
    }

    /**
     * Constructor
     *
     * @param _strMsg the exception message
     */
    public InvalidOpCodeException( String _strMsg )
    {
        // TacBlock.read rethrows this with the reader's line number appended to its text.
        super( _strMsg );
    }
}
