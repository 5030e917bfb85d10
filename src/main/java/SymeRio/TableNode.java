package SymeRio;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A table or view in the query builder's tree: shown by its name, qualified by its schema when
 * it has one.
 */
public class TableNode extends DefaultMutableTreeNode
{
	private String schemaName;
	private String tableName;

	public TableNode(String pSchema, String pTable)
	{
		// false: a leaf that takes no children; the node shows the bare table name.
		super(pTable, false);
		schemaName = pSchema;
		tableName = pTable;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getCompleteName()
	{
		// Schema PUBLIC and table ORDERS give PUBLIC.ORDERS; a null or empty schema gives ORDERS.
		if (schemaName == null || schemaName.length() == 0)
			return tableName;
		return schemaName + "." + tableName;
	}

	public String toString()
	{
		return tableName;
	}
}
