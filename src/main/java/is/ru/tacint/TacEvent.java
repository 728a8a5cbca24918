package is.ru.tacint;

/**
 * A class describing an event during the processing of a Tac Block
 */

public class TacEvent
{
    /**
     * RESET is sent by init, ACTIVE_LINE_CHANGED after every instruction, LINES_CHANGED after a
     * read, and FINISHED once the PC passes the last instruction.
     */
    public final static int RESET = 0;
    public final static int ACTIVE_LINE_CHANGED = 1;
    public final static int LINES_CHANGED = 2;
    public final static int FINISHED = 3;
    private int m_iMsgType;

    /**
     * Constructor
     *
     * @param _iMsgType message type, one of the TacEvent constants (eg. TacEvent.RESET)
     */
    public TacEvent(int _iMsgType)
    {
        m_iMsgType = _iMsgType;
    }

    /**
     * @return message type (eg. TacEvent.RESET)
     */
    public int getMsgType()
    {
        return m_iMsgType;
    }
}
