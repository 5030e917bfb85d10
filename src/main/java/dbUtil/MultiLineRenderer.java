package dbUtil;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that shows a header on several lines: words wrap, and "<br>" or a line break
 * starts a new line. Colours and font come from the table's header.
 */
public class MultiLineRenderer extends JTextArea implements TableCellRenderer
{
	public MultiLineRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column)
	{
		JTableHeader header = table.getTableHeader();
		// Without a header the colours and font stay as last set.
		if (header != null)
		{
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		String text = (value == null) ? "" : value.toString();
		// JTextArea shows tags literally, so they are removed. "<html>A<br>B</html>" shows as A
		// and B on two lines. The matching is case-sensitive, so "<BR>" stays as it is.
		setText(text.replaceAll("<html>", "").replaceAll("</html>", "").replaceAll("<br>", "\n"));
		// Taking the column's width makes the words wrap at the column edge.
		setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);
		return this;
	}
}
