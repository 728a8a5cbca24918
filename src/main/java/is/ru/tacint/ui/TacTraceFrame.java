/*
 * Builds a trace window with the code list and the stack table in a split pane, and Reset and Step
 * buttons above them. setModel hands both views to a new TacTraceModel and initializes the block.
 * Reset reinitializes the block and Step executes one instruction, so setModel must run before
 * either button is pressed. Closing the window ends the whole program.
 */
package is.ru.tacint.ui;

import is.ru.tacint.TacBlock;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

public class TacTraceFrame extends JFrame
{
	private TacBlock m_oBlock;
	private TacTraceModel m_oModel;

  JPanel contentPane;
  JLabel statusBar = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  JSplitPane jSplitPane1 = new JSplitPane();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JList m_lstCode = new JList();
  JTable m_tabStack = new JTable();
  JPanel jPanel1 = new JPanel();
  JButton m_btnReset = new JButton();
  JButton m_btnStep = new JButton();

  //Construct the frame
  public TacTraceFrame()
  {
    // Needed so that window events reach processWindowEvent, which exits on close.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      // A failure while building the components is only printed, and the frame is still
      // constructed.
      e.printStackTrace();
    }
  }
	protected void setModel(TacBlock _oBlock)
	{
		m_oBlock = _oBlock;
		// The trace model subscribes to the block in its constructor, so it is already listening
		// before init runs below.
		m_oModel = new TacTraceModel(m_lstCode, m_tabStack, m_oBlock);
		m_oBlock.init();
	}

  //Component initialization
  private void jbInit() throws Exception
  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(833, 417));
    this.setTitle("Trace");
    statusBar.setText(" ");
    m_lstCode.setFont(new java.awt.Font("Monospaced", java.awt.Font.PLAIN, 12));
    m_btnReset.setText("Reset");
    m_btnReset.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_btnReset_actionPerformed(e);
      }
    });
    m_btnStep.setText("Step");
    m_btnStep.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_btnStep_actionPerformed(e);
      }
    });
    contentPane.add(statusBar, BorderLayout.SOUTH);
    contentPane.add(jSplitPane1, BorderLayout.CENTER);
    // With the split pane's default horizontal orientation, TOP and BOTTOM place the code list on
    // the left and the stack table on the right.
    jSplitPane1.add(jScrollPane1, JSplitPane.TOP);
    jScrollPane1.getViewport().add(m_lstCode, null);
    jSplitPane1.add(jScrollPane2, JSplitPane.BOTTOM);
    contentPane.add(jPanel1, BorderLayout.NORTH);
    jPanel1.add(m_btnReset, null);
    jPanel1.add(m_btnStep, null);
    jScrollPane2.getViewport().add(m_tabStack, null);
    // Gives the code list 550 pixels of width.
    jSplitPane1.setDividerLocation(550);
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e)
  {
    super.processWindowEvent(e);
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }

  void m_btnReset_actionPerformed(ActionEvent _oEvent)
  {
		m_oBlock.init();
  }

  void m_btnStep_actionPerformed(ActionEvent _oEvent)
  {
		try
		{
			m_oBlock.executeInstruction();
		}
		catch(Exception e)
		{
			// Any exception from the instruction is reported in a dialog showing its message, and
			// the frame stays open.
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
  }
}
