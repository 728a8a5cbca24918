/*
 * Checks that a TacTraceModel joined to a JList, a JTable and a TacBlock keeps both views in step
 * as the block is reset and stepped. The list paints the instruction about to run in pink, and the
 * table lists the stack from the bottom up, ending in a row marked with the SP arrow.
 */
package is.ru.tacint.ui;

import static org.junit.Assert.assertEquals;

import is.ru.tacint.TacBlock;

import java.awt.Color;
import java.io.ByteArrayInputStream;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

public class TacTraceModelTest
{
	/**
	 * @return the row the code list paints as active, or -1
	 */
	private static int activeRow(JList _oList)
	{
		// Each row is rendered unselected and unfocused, so selection colouring cannot hide or
		// fake the pink background.
		for (int n = 0; n < _oList.getModel().getSize(); n++)
		{
			Object oLine = _oList.getModel().getElementAt(n);
			if (Color.pink.equals(_oList.getCellRenderer().getListCellRendererComponent(_oList, oLine, n, false, false).getBackground()))
				return n;
		}
		return -1;
	}

	/**
	 * Columns 1 to 3 hold the SP marker, the label and the value; column 0 is not checked.
	 */
	private static void assertRow(JTable _oTable, int _iRow, String _strSP, String _strLabel, Object _oValue)
	{
		assertEquals(_strSP, _oTable.getValueAt(_iRow, 1));
		assertEquals(_strLabel, _oTable.getValueAt(_iRow, 2));
		assertEquals(_oValue, _oTable.getValueAt(_iRow, 3));
	}

	@Test
	public void stepAndResetShowTheActiveLineAndTheStack() throws Exception
	{
		TacBlock oBlock = new TacBlock();
		oBlock.read(new ByteArrayInputStream("VAR i\nGOTO main\nf:\nFPARAM n\nASSIGN n f\nRETURN\nmain:\nAPARAM 7\nCALL f\n".getBytes()));
		JList oList = new JList();
		JTable oTable = new JTable();
		// As TacTraceFrame.setModel joins them.
		new TacTraceModel(oList, oTable, oBlock);
		// After init, the first line is the active one.
		oBlock.init();
		assertEquals(0, activeRow(oList));

		// These steps stop just before ASSIGN n f runs. By then the stack holds the global i, the
		// call's return entry, f's slot and the parameter n = 7.
		for (int n = 0; n < 5; n++)
			oBlock.executeInstruction();

		assertEquals("ASSIGN n f", oList.getModel().getElementAt(activeRow(oList)));
		assertEquals(5, oTable.getRowCount());
		assertRow(oTable, 0, "", "i", 0);
		assertRow(oTable, 1, "", "[RETADDR]", 7);
		assertRow(oTable, 2, "", "f", 0);
		assertRow(oTable, 3, "", "n", 7);
		assertRow(oTable, 4, "SP -->", "", "");

		// Running ASSIGN copies n into f's slot in row 2.
		oBlock.executeInstruction();
		assertRow(oTable, 2, "", "f", 7);

		// A second init clears the stack down to the SP row alone and makes the first line active
		// again.
		oBlock.init();
		assertEquals(0, activeRow(oList));
		assertEquals(1, oTable.getRowCount());
		assertRow(oTable, 0, "SP -->", "", "");
	}
}
