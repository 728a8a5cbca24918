/*
 * Draws each code line with the default list look while ignoring selection, and paints pink the
 * row that holds the state model's active line.
 */
package is.ru.tacint.ui;

import is.ru.tacint.TacStateModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ModelListCellRenderer extends DefaultListCellRenderer
{
	private TacStateModel m_oModel;

	public ModelListCellRenderer(TacStateModel _oModel)
	{
		m_oModel = _oModel;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		isSelected = false;
		JLabel oRetVal = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(index == m_oModel.getActiveLine()-1)
		{
			if(isSelected)
				oRetVal.setBackground(Color.red);
			else
				oRetVal.setBackground(Color.pink);
		}
		return oRetVal;
	}}
