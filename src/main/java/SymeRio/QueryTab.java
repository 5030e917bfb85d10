package SymeRio;

import dbUtil.log;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.MouseInputAdapter;

/**
 * The query builder's desktop: holds the QueryFrames, the joins made between their columns (drawn
 * as lines) and writes the SQL of the ticked columns and joins into the QueryDialog.
 */
public class QueryTab extends JDesktopPane
{
	// the pending join: set by QueryFrame.addJoin, mx/my the pointer while it waits
	public QueryFrame joinFrame1;
	public QueryFrame joinFrame2;
	public int joinItem1;
	public int joinItem2;
	public int mx;
	public int my;

	/**
	 * Static, so every QueryTab shares it; it restarts only when a table opens on an empty
	 * desktop.
	 */
	static int aliasCount = 0;

	// each join is {QueryFrame, Integer, QueryFrame, Integer}
	Vector joinList = new Vector();
	Vector frameList = new Vector();
	private QueryDialog parentDialog;

	public QueryTab(QueryDialog pDialog)
	{
		parentDialog = pDialog;
		setBackground(Color.white);
		// the pending join line follows the pointer over the empty desktop too; a press there
		// cancels it
		MouseInputAdapter m = new MouseInputAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				if (joinFrame1 != null)
				{
					mx = e.getX();
					my = e.getY();
					repaint();
				}
			}

			public void mousePressed(MouseEvent e)
			{
				cancelJoin();
			}
		};
		addMouseListener(m);
		addMouseMotionListener(m);
	}

	public void cancelJoin()
	{
		joinFrame1 = null;
		joinFrame2 = null;
		repaint();
	}

	public QueryDialog getParentDialog()
	{
		return parentDialog;
	}

	/**
	 * pFrameCount counts the frames on the desktop, the new one included; the number only grows
	 * while frames are open, so the same table opened twice gets two aliases.
	 */
	static String getTableAlias(String pPrefix, String pTable, int pFrameCount)
	{
		// Example: open A (count 1, alias 1), open B (count 2, alias 2), close B, open C (count 2,
		// alias 3): no number is reused while any frame stays open.
		if (pFrameCount <= 1)
			aliasCount = 0;
		aliasCount = Math.max(aliasCount + 1, pFrameCount);
		log.put("QueryTab: alias " + pPrefix + aliasCount + " for " + pTable);
		return pPrefix + aliasCount;
	}

	/**
	 * Joins column pItem1 of pFrame1 to column pItem2 of pFrame2. Row 0 (the * row), the same
	 * column twice and a join already made (either way round) add nothing.
	 */
	public void addJoin(QueryFrame pFrame1, int pItem1, QueryFrame pFrame2, int pItem2)
	{
		// Row 0 is the * row and cannot be joined; missing frames add nothing either.
		if (pFrame1 == null || pFrame2 == null || pItem1 < 1 || pItem2 < 1)
			return;
		if (pFrame1 == pFrame2 && pItem1 == pItem2)
			return;
		// Both orders are checked, so A.x = B.y and B.y = A.x are one join.
		if (findJoin(pFrame1, pItem1, pFrame2, pItem2) >= 0 || findJoin(pFrame2, pItem2, pFrame1, pItem1) >= 0)
			return;
		// The join holds the frames themselves and row indices; aliases and column names are read
		// from them when the SQL is written.
		joinList.add(new Object[] {pFrame1, Integer.valueOf(pItem1), pFrame2, Integer.valueOf(pItem2)});
		log.put("QueryTab: join " + getJoinText((Object[]) joinList.lastElement()));
		generateSQL();
		repaint();
	}

	private int findJoin(QueryFrame pFrame1, int pItem1, QueryFrame pFrame2, int pItem2)
	{
		for (int i = 0; i < joinList.size(); i++)
		{
			Object[] j = (Object[]) joinList.get(i);
			if (j[0] == pFrame1 && ((Integer) j[1]).intValue() == pItem1 && j[2] == pFrame2 && ((Integer) j[3]).intValue() == pItem2)
				return i;
		}
		return -1;
	}

	/**
	 * Drops every join of the frame with alias pAlias (and a pending join it started).
	 */
	public void deleteTableJoins(String pAlias)
	{
		// Backwards, so a removal does not shift the joins still to be checked; a join goes when
		// either side has the alias.
		for (int i = joinList.size() - 1; i >= 0; i--)
		{
			Object[] j = (Object[]) joinList.get(i);
			if (((QueryFrame) j[0]).getTableAlias().equals(pAlias) || ((QueryFrame) j[2]).getTableAlias().equals(pAlias))
				joinList.remove(i);
		}
		if (joinFrame1 != null && joinFrame1.getTableAlias().equals(pAlias))
			joinFrame1 = null;
		generateSQL();
		repaint();
	}

	public Vector getJoinList()
	{
		return joinList;
	}

	private String getJoinText(Object[] pJoin)
	{
		QueryFrame f1 = (QueryFrame) pJoin[0];
		QueryFrame f2 = (QueryFrame) pJoin[2];
		return f1.getTableAlias() + "." + f1.getColumnName(((Integer) pJoin[1]).intValue()) + " = "
			+ f2.getTableAlias() + "." + f2.getColumnName(((Integer) pJoin[3]).intValue());
	}

	/**
	 * Opens a frame of pNode's columns (pColumns[0] is the * row) right of the open ones. The frame
	 * goes on the desktop first, as setTableName reads the frame count from it.
	 */
	public QueryFrame addTable(TableNode pNode, String[] pColumns)
	{
		// The first frame goes at x = 10, each later one 60 px right of the rightmost frame edge:
		// a frame at x 10, 170 wide puts the next at 240.
		int x = 10;
		for (int i = 0; i < frameList.size(); i++)
		{
			QueryFrame f = (QueryFrame) frameList.get(i);
			x = Math.max(x, f.getX() + f.getWidth() + 60);
		}
		final QueryFrame frame = new QueryFrame(pNode.toString(), true, true, false, true);
		add(frame);
		try
		{
			frame.setTableName(pNode);
		}
		catch (RuntimeException e)
		{
			// QueryFrame takes the first 3 letters of the name as the alias prefix
			remove(frame);
			log.put("QueryTab: cannot open " + pNode + " - " + e);
			return null;
		}
		frame.setColumnList(pColumns);
		frame.createPopupMenu();
		frame.getList().addMouseListener(frame.new MousePopupListener());
		// the frame's popup opens on the press, so the right click that cancels a pending join
		// may never come: the press cancels it
		frame.getList().addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (SwingUtilities.isRightMouseButton(e))
					cancelJoin();
			}
		});
		frame.pack();
		// At least 170 px wide, and 20 px wider than the packed size.
		frame.setSize(Math.max(170, frame.getWidth() + 20), frame.getHeight());
		frame.setLocation(x, 10);
		frame.addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosed(InternalFrameEvent e)
			{
				// The frame leaves frameList and its rows go by alias before the SQL is written
				// again.
				frameList.remove(frame);
				parentDialog.removeAliasRows(frame.getTableAlias());
				generateSQL();
				repaint();
			}
		});
		// The join lines are painted by the desktop, so moving or resizing a frame must repaint
		// it.
		frame.addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent e)
			{
				repaint();
			}

			public void componentResized(ComponentEvent e)
			{
				repaint();
			}
		});
		frameList.add(frame);
		generateSQL();
		return frame;
	}

	/**
	 * The frames that hold a table, in the order they were opened.
	 */
	public Vector getQueryFrames()
	{
		// Closed frames and those without a column model are left out; the SQL and removeRow use
		// only these.
		Vector v = new Vector();
		for (int i = 0; i < frameList.size(); i++)
		{
			QueryFrame f = (QueryFrame) frameList.get(i);
			if (!f.isClosed() && f.getColumnModel() != null)
				v.add(f);
		}
		return v;
	}

	/**
	 * Closes every frame, so the joins and rows go with them.
	 */
	public void clear()
	{
		// Works on a copy, as each close handler removes its frame from frameList during the loop.
		Vector v = getQueryFrames();
		for (int i = 0; i < v.size(); i++)
			((QueryFrame) v.get(i)).doDefaultCloseAction();
		// The pending join is dropped too, since its frame is gone.
		joinFrame1 = null;
		joinFrame2 = null;
	}

	/**
	 * select the ticked columns (alias.* when the * row is ticked) from every open table, where
	 * the joins; the text goes into the dialog's SQL area.
	 */
	public String generateSQL()
	{
		Vector frames = getQueryFrames();
		StringBuffer cols = new StringBuffer();
		StringBuffer from = new StringBuffer();
		for (int i = 0; i < frames.size(); i++)
		{
			QueryFrame f = (QueryFrame) frames.get(i);
			CheckListItem[] items = f.getColumnModel();
			for (int c = 0; c < items.length; c++)
			{
				// Once the * row is ticked, the frame's other ticks are not listed: alias.*
				// already covers them.
				if (!items[c].isSelected())
					continue;
				cols.append(cols.length() == 0 ? "" : ", ").append(f.getTableAlias()).append(".").append(c == 0 ? "*" : items[c].toString());
				if (c == 0)
					break;
			}
			// Every open frame goes into from, ticked or not; with nothing ticked anywhere the
			// select list is *.
			from.append(from.length() == 0 ? "" : ", ").append(f.getQualifiedTableName()).append(" ").append(f.getTableAlias());
		}
		String sql = "";
		if (frames.size() > 0)
		{
			// Example with two frames A and B and one join: "select A.*, B.x\nfrom T1 A, T2
			// B\nwhere A.id = B.id". No frames gives the empty string.
			sql = "select " + (cols.length() == 0 ? "*" : cols.toString()) + "\nfrom " + from;
			// The joins become where and and conditions, in the order they were made.
			for (int i = 0; i < joinList.size(); i++)
				sql += (i == 0 ? "\nwhere " : "\nand ") + getJoinText((Object[]) joinList.get(i));
		}
		parentDialog.setSQL(sql);
		return sql;
	}

	/**
	 * The middle of row pItem of a frame's list, on pRight side, in desktop coordinates.
	 */
	private Point getRowPoint(QueryFrame pFrame, int pItem, boolean pRight)
	{
		JList list = pFrame.getList();
		Rectangle r = list.getCellBounds(pItem, pItem);
		// getCellBounds gives null for a row the list does not have; the caller then skips the
		// line.
		if (r == null)
			return null;
		// y is the middle of the row; x is replaced by the frame's outer edge, so the line meets
		// the frame border and not the list.
		Point p = SwingUtilities.convertPoint(list, 0, r.y + r.height / 2, this);
		p.x = pRight ? pFrame.getX() + pFrame.getWidth() : pFrame.getX();
		return p;
	}

	/**
	 * Draws the joins over the frames, from the facing sides of the two rows, and the pending
	 * join from its row to the pointer.
	 */
	protected void paintChildren(Graphics g)
	{
		// Children first, so the lines lie over the frames.
		super.paintChildren(g);
		// A copy of the Graphics, so the stroke, colour and hints set here do not carry over; it
		// is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2));
		g2.setColor(new Color(200, 30, 30));
		for (int i = 0; i < joinList.size(); i++)
		{
			Object[] j = (Object[]) joinList.get(i);
			QueryFrame f1 = (QueryFrame) j[0];
			QueryFrame f2 = (QueryFrame) j[2];
			// A hidden or iconified frame shows no rows, so its joins are not drawn.
			if (!f1.isVisible() || !f2.isVisible() || f1.isIcon() || f2.isIcon())
				continue;
			// Centres are compared to pick the facing sides; a join within one frame runs from its
			// right side to its right side.
			boolean leftToRight = f1.getX() + f1.getWidth() / 2 <= f2.getX() + f2.getWidth() / 2;
			Point p1 = getRowPoint(f1, ((Integer) j[1]).intValue(), leftToRight);
			Point p2 = getRowPoint(f2, ((Integer) j[3]).intValue(), !leftToRight || f1 == f2);
			if (p1 == null || p2 == null)
				continue;
			g2.drawLine(p1.x, p1.y, p2.x, p2.y);
			g2.fillOval(p1.x - 4, p1.y - 4, 8, 8);
			g2.fillOval(p2.x - 4, p2.y - 4, 8, 8);
		}
		if (joinFrame1 != null && joinFrame1.isVisible() && !joinFrame1.isIcon())
		{
			// The pending line leaves from the side of the frame the pointer is on.
			Point p = getRowPoint(joinFrame1, joinItem1, mx > joinFrame1.getX() + joinFrame1.getWidth() / 2);
			if (p != null)
			{
				g2.setColor(Color.blue);
				g2.drawLine(p.x, p.y, mx, my);
			}
		}
		g2.dispose();
	}
}
