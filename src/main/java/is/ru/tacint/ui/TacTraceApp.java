package is.ru.tacint.ui;

import is.ru.tacint.TacBlock;

import java.io.FileInputStream;

/**
 * Start of trace mode: reads a TAC file and shows it in a trace window.
 */
public class TacTraceApp
{
	public static void main(String[] _strArgs)
	{
		TacBlock oBlock = new TacBlock();

		try
		{
			oBlock.read(new FileInputStream(_strArgs[0]));
		}
		catch (Exception e)
		{
			// Reported as TacBlock.main reports errors, and no window opens.
			e.printStackTrace();
			return;
		}

		TacTraceFrame oFrame = new TacTraceFrame();
		oFrame.setModel(oBlock);
		oFrame.setVisible(true);
	}
}
