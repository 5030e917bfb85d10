package SymeRio;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the HTML export's menu tree: its title, its depth in the drill report, and the file
 * and anchor where its table starts.
 */
public class HtmlNode extends DefaultMutableTreeNode
{
	/**
	 * Depth in the drill report, kept apart from the node's depth in the tree; only the
	 * constructor sets it.
	 */
	private int customLevel;
	/**
	 * Anchor and file name stay null until set.
	 */
	private String anchor;
	private String fileName;

	public HtmlNode(String pName, int pLevel)
	{
		super(pName);
		customLevel = pLevel;
	}

	public int getCustomLevel()
	{
		return customLevel;
	}

	public void setAnchor(String pAnchor)
	{
		anchor = pAnchor;
	}

	public String getAnchor()
	{
		return anchor;
	}

	public void setFileName(String pFileName)
	{
		fileName = pFileName;
	}

	public String getFileName()
	{
		return fileName;
	}
}
