package is.ru.tacint;

/**
 * Parent class for unsuccessful build exceptions
 * Build exceptions are thrown when a tac instruction block
 *  cannot be built (no deeper cause)
 */

class BuildException extends TacException
{
    /**
     * Standard Constructor
     */
    public BuildException()
    {

    }

    /**
     * Alternate Constructor
     *
     * @param _strMsg the exception message
     */
    public BuildException( String _strMsg )
    {
        // The message is handed to TacException; the no-argument constructor leaves it null.
        super( _strMsg );
    }
}
