package dbUtil;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TnsParserTest
{
	@Test
	public void entriesOfThePickedFileBecomeHostPortSid() throws Exception
	{
		File tns = new File("tnsnames.ora").getAbsoluteFile();
		try (FileWriter w = new FileWriter(tns))
		{
			w.write("# HOST = commented\n"
			      + "ORCL =\n  (DESCRIPTION =\n"
			      + "    (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost1)(PORT = 1521))\n"
			      + "    (CONNECT_DATA = (SID = ORCL))\n  )\n"
			      + "SALES =\n  (DESCRIPTION =\n"
			      + "    (ADDRESS = (PROTOCOL = TCP)(HOST = dbhost2)(PORT = 1522))\n"
			      + "    (CONNECT_DATA = (SERVICE_NAME = sales.example))\n  )\n");
		}
		Vector[] result = new Vector[1];
		Thread t = new Thread(() -> result[0] = TnsParser.parseTNS(null));
		t.start();
		JFileChooser chooser = Ui.find(JFileChooser.class);
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(tns);
			chooser.approveSelection();
		});
		t.join(10000);
		assertEquals(Arrays.asList("dbhost1#1521#ORCL", "dbhost2#1522#sales.example"), result[0]);
	}
}
