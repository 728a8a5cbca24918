package is.ru.tacint;

/**
 * Exception thrown when a symbol cannot be found or resolved
 */

public class SymbolNotFoundException extends TacException
{
    /**
     * Standard Constructor
     */
    public SymbolNotFoundException()
    {
        super();
    }

    /**
     * Alternate Constructor
     *
     * @param _strMessage the exception message
     */
    public SymbolNotFoundException( String _strMessage )
    {
        // TacBlock raises this when a CALL or GOTO target is not a known label.
        super( _strMessage );
    }
}
