package SymeRio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copy of a serializable object, by writing it out and reading it back.
 */
public class ObjectClone
{
	/**
	 * Every object reached from pObject must be Serializable. Any failure prints the trace and
	 * returns null, so callers must allow for null.
	 */
	public static Object copy(Object pObject)
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(pObject);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
			return in.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
