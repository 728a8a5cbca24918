/*
 * Adapts the state model into both the list model of the code lines and the table model of the
 * stack, and relays its change events to the Swing views. On each state event the table is told to
 * refresh completely, while the list events depend on the message type. The active line's old and
 * new rows are repainted so that the renderer moves its highlight. The listener vectors are
 * created on first registration.
 */
package is.ru.tacint.ui;

import is.ru.tacint.TacEvent;
import is.ru.tacint.TacStateListener;
import is.ru.tacint.TacStateModel;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TacTraceModel implements TacStateListener, ListModel, TableModel
{
	private TacStateModel m_oStateModel;
	private Vector m_oTableListeners;
	private Vector m_oListListeners;
	private JList m_oList;
	private JTable m_oTable;
	/**
	 * Row index of the last highlighted line, kept so its pink can be cleared later; it stays -1
	 * until the first reset or active-line event.
	 */
	private int m_iLastActiveLine = -1;

	public TacTraceModel(JList _oList, JTable _oTable, TacStateModel _oStateModel)
	{
		// The views get this model before m_oStateModel is assigned, which is why getSize and
		// getElementAt return empty results for a null state model.
		_oList.setModel(this);
		_oList.setCellRenderer(new ModelListCellRenderer(_oStateModel));
		_oTable.setModel(this);
		m_oStateModel = _oStateModel;
		m_oList = _oList;
		m_oTable = _oTable;
		m_oStateModel.addTacStateListener(this);
	}

	public void TacStateChange(TacEvent _oEvent) 
	{
		Vector oListEvents = new Vector();
		Vector oTableEvents = new Vector();
		// Every event, whatever its type, refreshes the whole stack table.
		oTableEvents.add(new TableModelEvent(this));
		switch(_oEvent.getMsgType())
		{
			// RESET and ACTIVE_LINE_CHANGED move the active line: the old and new rows are repainted,
			// the new one scrolled into view.
			case TacEvent.RESET:
			case TacEvent.ACTIVE_LINE_CHANGED:
				if(m_iLastActiveLine != -1)
					oListEvents.add(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, m_iLastActiveLine, m_iLastActiveLine));
				m_iLastActiveLine = m_oStateModel.getActiveLine()-1;
				oListEvents.add(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, m_iLastActiveLine, m_iLastActiveLine));
				m_oList.ensureIndexIsVisible(m_iLastActiveLine);
				// falls through to also refresh the whole list
			case TacEvent.LINES_CHANGED:
				// Reports rows 0 to 99 as changed, whatever the actual line count.
				oListEvents.add(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 99));
				break;
		}
		for(int n=0; n < m_oListListeners.size(); n++)
		{
			// Each list listener receives all the collected events, in the order they were added.
			for(int m=0; m < oListEvents.size(); m++)
			{
				((ListDataListener)m_oListListeners.elementAt(n)).contentsChanged((ListDataEvent)oListEvents.elementAt(m));
			}
		}
		for(int n=0; n < m_oTableListeners.size(); n++)
		{
			for(int m=0; m < oTableEvents.size(); m++)
			{
				((TableModelListener)m_oTableListeners.elementAt(n)).tableChanged((TableModelEvent)oTableEvents.elementAt(m));
			}
		}
	}
	public int getSize() 
	{
		if(m_oStateModel == null)
			return 0;
		return m_oStateModel.getLineCount();
	}
	public Object getElementAt(int index) 
	{
		if(m_oStateModel == null)
			return null;
		return m_oStateModel.getLine(index);
	}
	public void addListDataListener(ListDataListener l) 
	{
		if(m_oListListeners == null)
			m_oListListeners = new Vector();
		m_oListListeners.add(l);
	}
	public void removeListDataListener(ListDataListener l) 
	{
		if(m_oListListeners != null)
			m_oListListeners.remove(l);
	}
	public int getRowCount() 
	{
		// One row more than the stack holds. With a stack size of 3, rows 0 to 3 exist, and row 3
		// shows a blank value but can still carry the SP marker and a label.
		return m_oStateModel.getStackSize()+1;
	}
	public int getColumnCount() 
	{
		return 4;
	}
	public String getColumnName(int columnIndex) 
	{
		if(columnIndex == 0) return "Address";
		if(columnIndex == 1) return " ";
		if(columnIndex == 2) return " ";
		return "Value";
	}
	public Class getColumnClass(int columnIndex) 
	{
		return java.lang.String.class;
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) 
	{
		return false;
	}
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		if(columnIndex == 0)
			return String.valueOf(rowIndex);
		if(columnIndex == 1)
		{
			if(rowIndex == m_oStateModel.getStackPointer())
				return "SP -->";
			return "";
		}
		if(columnIndex == 2)
			return m_oStateModel.getStackLabel(rowIndex);
		if(rowIndex >= m_oStateModel.getStackSize())
			return "";
		return m_oStateModel.getStackValue(rowIndex);
	}
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
	{
		throw new UnsupportedOperationException("Method setValueAt() not yet implemented.");
	}
	public void addTableModelListener(TableModelListener l) 
	{
		if(m_oTableListeners == null)
			m_oTableListeners = new Vector();
		m_oTableListeners.add(l);
	}
	public void removeTableModelListener(TableModelListener l) 
	{
		if(m_oTableListeners != null)
			m_oTableListeners.remove(l);
	}
}
