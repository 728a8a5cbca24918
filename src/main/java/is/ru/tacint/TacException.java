package is.ru.tacint;

/**
 * Parent class for all Tac Block exceptions
 */

public class TacException extends Exception
{
    /**
     * Standard Constructor
     */
    public TacException()
    {

    }

    /**
     * Alternate Constructor
     *
     * @param _strMsg the exception message
     */
    public TacException( String _strMsg )
    {
        // TacBlock.run rethrows every TacException as this base type with the line appended.
        super( _strMsg );
    }
}
