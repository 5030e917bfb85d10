/*
 * Shows one table's columns as a check-box list in an internal frame on a QueryTab desktop.
 * Clicking a row toggles it, adds or removes the column in the parent dialog and regenerates the
 * SQL. Clicks and drags also drive a two-step join selection kept in QueryTab's
 * joinFrame1/joinFrame2 and joinItem fields. The frame must be on a QueryTab desktop before
 * setTableName, and setTableName must run before setColumnList, because the first row shows
 * tableAlias. Closing the frame removes its joins through deleteTableJoins.
 */
package SymeRio;

import dbUtil.log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.MouseInputAdapter;

public class QueryFrame extends JInternalFrame implements MouseListener, MouseMotionListener, InternalFrameListener {
	/**
	 * Built by createPopupMenu, cleared by cleanUp, and shown by MousePopupListener.
	 */
	public JPopupMenu popup;

	private String tableName;

	private JList list;

	private CheckListItem[] columnModel;

	private JPopupMenu popupMenu;

	private JMenuItem jmi1;

	private JMenuItem jmi2;

	/**
	 * The row last clicked or dragged on; addJoin records it as a join end.
	 */
	private int clickedOnIndex;

	/**
	 * Refers to this frame; the listener methods use it for location and selection.
	 */
	private QueryFrame thisFrame;

	private String tableAlias;

	private TableNode tableNode;

	/**
	 * Runs jbInit through init, then sets thisFrame, just as the no-argument constructor does.
	 */
	public QueryFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
		init();
		thisFrame = this;
	}

	public void cleanUp() {
		popup = null;
	}

	public QueryFrame() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		thisFrame = this;
	}

	public void init() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setMaximizable(false);
		this.getContentPane().setLayout(new BorderLayout());
		addInternalFrameListener(this);
	}

	/**
	 * Requires a desktop pane and a table name of at least three characters, or substring throws.
	 * The alias comes from the first three lowercase letters, the name and the number of frames on
	 * the desktop: "Orders" with 2 frames passes "ord", "Orders", 2.
	 */
	public void setTableName(TableNode pTableNode) {
		tableName = pTableNode.toString();
		tableNode = pTableNode;

		JInternalFrame[] qf = getDesktopPane().getAllFrames();
		int frameCount = 0;
		if (qf == null)
			frameCount = 0;
		else
			frameCount = qf.length;

		tableAlias = QueryTab.getTableAlias(tableName.toLowerCase().substring(0, 3), tableName, frameCount);
	}

	public TableNode getTableNode() {
		return tableNode;
	}

	/**
	 * On the first call, stores this frame and row as the first join end. On the second call,
	 * stores the second end and, unless both ends share the same alias and row, passes the pair to
	 * QueryTab.addJoin and clears both frames.
	 */
	public void addJoin() {
		QueryTab deskPane = (QueryTab) getDesktopPane();

		if (deskPane.joinFrame1 == null) {
			deskPane.joinFrame1 = this;

			deskPane.joinItem1 = clickedOnIndex;

		} else if (deskPane.joinFrame2 == null) {
			deskPane.joinFrame2 = this;
			deskPane.joinItem2 = clickedOnIndex;

			if (deskPane.joinFrame1.getTableAlias().equals(deskPane.joinFrame2.getTableAlias())) {

				if (deskPane.joinItem1 != deskPane.joinItem2) {

					deskPane.addJoin(deskPane.joinFrame1, deskPane.joinItem1, deskPane.joinFrame2, deskPane.joinItem2);
				} else {
					// same column clicked twice: keep waiting for the second end
					deskPane.joinFrame2 = null;
					return;
				}
			} else {
				deskPane.addJoin(deskPane.joinFrame1, deskPane.joinItem1, deskPane.joinFrame2, deskPane.joinItem2);
			}
			deskPane.joinFrame1 = null;
			deskPane.joinFrame2 = null;
		}
	}

	public JList getList() {
		return list;
	}

	/**
	 * Needs at least one column, since row 0 is built before the loop and carries the alias. The
	 * height is 20 pixels per row plus 20, so 5 columns give 120.
	 */
	public void setColumnList(String[] pColumnList) {
		columnModel = new CheckListItem[pColumnList.length];
		columnModel[0] = new CheckListItem(pColumnList[0] + " alias=" + tableAlias);

		for (int i = 1; i < pColumnList.length; i++) {
			columnModel[i] = new CheckListItem(pColumnList[i]);
		}

		list = new JList(columnModel);
		list.setSelectionBackground(new Color(240, 236, 236));
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.setCellRenderer(new CheckListRenderer());
		list.addMouseMotionListener(this);
		list.addMouseListener(this);
		setSize((int) getSize().getWidth(), 20 * pColumnList.length + 20);
		getContentPane().add(list);
		setVisible(true);
	}

	/**
	 * Hovering makes this the selected frame; a vetoed selection is ignored.
	 */
	public void mouseEntered(MouseEvent event) {
		try {
			thisFrame.setSelected(true);
		} catch (Exception ex) {
			/* ignore */
		}

	}

	public void mouseExited(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
	}

	/**
	 * Repaints the whole desktop once a press-drag-release ends.
	 */
	public void mouseReleased(MouseEvent evt) {
		QueryTab deskPane = (QueryTab) getDesktopPane();
		deskPane.repaint();
	}

	/**
	 * A right click cancels any pending join and returns before toggling. If a first join end is
	 * pending, this click completes it. The row is then toggled, the SQL is regenerated, and a row
	 * starting with "*" copies its new state to the other rows.
	 */
	public void mouseClicked(MouseEvent event) {
		QueryTab deskPane = (QueryTab) getDesktopPane();
		JList list = (JList) event.getSource();

		int index = list.locationToIndex(event.getPoint());

		clickedOnIndex = index;

		CheckListItem item = (CheckListItem) list.getModel().getElementAt(index);

		if (SwingUtilities.isRightMouseButton(event)) {
			deskPane.joinFrame1 = null;
			deskPane.joinFrame2 = null;
			return;
		}

		if (deskPane.joinFrame1 != null) {

			addJoin();
			deskPane.repaint();
		}

		item.setSelected(!item.isSelected());

		// A "*" row is not added as a column itself; only the rows it switches are.
		if (!item.toString().startsWith("*")) {
			if (item.isSelected()) {
				deskPane.getParentDialog().addRow(tableName, tableAlias, item.toString());

			} else {
				deskPane.getParentDialog().removeRow(tableName, item.toString());
			}
		}

		deskPane.generateSQL();

		if (item.toString().startsWith("*")) {
			// The loop starts at 1, leaving row 0 out, and adds or removes every other row to
			// match the "*" row.
			for (int i = 1; i < columnModel.length; i++) {
				columnModel[i].setSelected(item.isSelected());
				if (columnModel[i].isSelected()) {
					deskPane.getParentDialog().addRow(tableName, tableAlias, columnModel[i].toString());
				} else {
					deskPane.getParentDialog().removeRow(tableName, columnModel[i].toString());

				}
				list.repaint();
			}
		} else {
			list.repaint(list.getCellBounds(index, index));
		}

	}

	/**
	 * Converts list coordinates to desktop coordinates by adding the frame's location, plus 21
	 * pixels vertically: a frame at (100,50) and an event at (10,30) give mx 110 and my 101.
	 */
	public void mouseMoved(MouseEvent evt) {
		QueryTab deskPane = (QueryTab) getDesktopPane();
		deskPane.mx = evt.getX() + (int) thisFrame.getLocation().getX();
		deskPane.my = evt.getY() + (int) thisFrame.getLocation().getY() + 21;

		log.put(this.getTableName() + " frame location -" + thisFrame.getLocation());

		log.put(this.getTableName() + " frame location on screen -" + thisFrame.getLocationOnScreen());

		log.put(this.getTableName() + " - " + deskPane.mx + " - " + deskPane.my);
		deskPane.repaint();

	}

	/**
	 * Drags within the first 15 pixels are ignored. Otherwise, the first drag with no pending join
	 * fixes its first end at the row under the pointer. Later drags only update mx/my, so QueryTab
	 * can follow the pointer.
	 */
	public void mouseDragged(MouseEvent event) {
		if (event.getX() < 15)
			return;

		QueryTab deskPane = (QueryTab) getDesktopPane();
		JList list = (JList) event.getSource();
		int index = list.locationToIndex(event.getPoint());
		clickedOnIndex = index;
		CheckListItem item = (CheckListItem) list.getModel().getElementAt(index);

		log.put(this.getTableName() + " -> Item clicked on ->" + item.toString());

		deskPane.mx = event.getX() + (int) thisFrame.getLocation().getX();
		deskPane.my = event.getY() + (int) thisFrame.getLocation().getY() + 21;

		if (deskPane.joinFrame1 == null) {

			addJoin();
		}

		deskPane.repaint();

	}

	public String getQualifiedTableName() {
		return tableNode.getCompleteName();
	}

	public String getTableName() {
		return tableName;
	}

	public CheckListItem[] getColumnModel() {
		return columnModel;
	}

	public JList getListComponent() {
		return list;
	}

	/**
	 * Removes this alias's joins while the frame is closing, before it leaves the desktop.
	 */
	public void internalFrameClosing(InternalFrameEvent e) {
		log.put(tableAlias);
		QueryTab deskPane = (QueryTab) thisFrame.getDesktopPane();

		deskPane.deleteTableJoins(tableAlias);

	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
	}

	/**
	 * Checks isPopupTrigger on press, click and release, because Swing raises the trigger on
	 * different events on different platforms. popup must be created first.
	 */
	class MousePopupListener extends MouseInputAdapter {
		public void mousePressed(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseClicked(MouseEvent e) {
			checkPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			log.put("QueryFrame - mouse triggered");
			checkPopup(e);
		}

		private void checkPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popup.show(QueryFrame.this, e.getX(), e.getY());
			}
		}
	}

	/**
	 * Fills a strip Global.internalFrameHeight + 2 high with the dashboard background color and
	 * draws the name in the foreground color. A selected frame gets a brighter color and a "[-]"
	 * near the right edge; both branches end by setting a plain 10-point font.
	 */
	public void drawTitleStrip(Graphics2D g) {
		g.setColor(Global.getSuperParent().getCurrentDashboard().getSettings().getdbBackgroundColor());

		g.fillRect(0, 0, this.getWidth(), Global.internalFrameHeight + 2);

		g.setColor(Global.getSuperParent().getCurrentDashboard().getSettings().getdbForegroundColor());

		g.setFont(new Font("Arial", Font.BOLD, 13));
		g.getFontMetrics().stringWidth(this.getName());

		if (this.isSelected()) {
			g.setColor(g.getColor().brighter());
			g.drawString(this.getName(), 2, Global.internalFrameHeight - 3);

			g.drawString("[-]", this.getWidth() - 22, Global.internalFrameHeight - 4);

			g.setFont(new Font("Arial", Font.PLAIN, 10));
		} else {
			g.drawString(this.getName(), 2, Global.internalFrameHeight - 3);
			g.setFont(new Font("Arial", Font.PLAIN, 10));

		}
	}

	public String getColumnName(int pIndex) {

		return columnModel[pIndex].toString();
	}

	public String getTableAlias() {

		return tableAlias;
	}

	/**
	 * Turns on text anti-aliasing before the normal painting, so all child text is smoothed.
	 */
	public void paint(Graphics g) {
		// Activate anti-aliasing
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paint(g2);
	}

	/**
	 * Builds a single "Refresh" item whose action command "REFRESH" is what the listener tests
	 * before calling refreshQlet.
	 */
	public void createPopupMenu() {
		popup = new JPopupMenu();

		ActionListener menuListener = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				if (event.getActionCommand() == "REFRESH") {
					Global.getSuperParent().refreshQlet();
				}

			}
		};
		JMenuItem item;
		popup.add(item = new JMenuItem("Refresh"));
		item.setActionCommand("REFRESH");
		item.setHorizontalTextPosition(JMenuItem.RIGHT);
		item.addActionListener(menuListener);

	}

	public void setVisible(boolean pFlag) {
		super.setVisible(pFlag);
	}

	public void setSize(int x, int y) {
		super.setSize(x, y);
	}

	public void setSize(Dimension d) {
		super.setSize(d);
	}

}
