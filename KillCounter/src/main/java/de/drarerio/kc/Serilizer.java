/*
 * Writes a single object to a file with Java serialization and reads it back, turning I/O and
 * class failures into SerializeException. save removes any existing file before writing, and load
 * returns the object it reads, cast to T.
 */
package de.drarerio.kc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class Serilizer<T extends Serializable>
{
	public void save(Serializable s, String filename)
		throws Exception
	{
		File f = new File(filename);
		
		if(f.exists())
			f.delete();
		
		OutputStream out = null;
				
		try
		{
			out = new FileOutputStream(f);
			
			ObjectOutputStream o = new ObjectOutputStream(out);
			
			o.writeObject(s);
			
			out.flush();
			
		}
		catch(NotSerializableException e)
		{
			// NotSerializableException is an IOException, so it is caught first to pass it on
			// unchanged instead of being wrapped.
			throw e;
		}
		catch(FileNotFoundException e)
		{
			throw new SerializeException("Outputfile corrupted/not found");
		}
		catch(IOException e)
		{
			throw new SerializeException("Failed writing into outputfile");
		}
		finally {
			// Errors on close are ignored so they do not replace an exception thrown in the try
			// block.
			try
			{
				out.close();
			}
			catch(Exception e) {
				
			}
		}
	}
	
	public T load(String filename)
		throws SerializeException
	{
		try (FileInputStream fis = new FileInputStream(filename))
		{
			ObjectInputStream o = new ObjectInputStream(fis);
			
			try
			{
			
				@SuppressWarnings("unchecked")
				T obj = (T) o.readObject();
				
				return obj;

			}
			catch(NotSerializableException e)
			{
				throw new SerializeException("Given type is not serializable");
			}
			catch(ClassCastException e)
			{
				throw new SerializeException("Failed casting: invalid type");
			}
			catch(ClassNotFoundException e)
			{
				throw new SerializeException("Failed casting: class not found");
			}
		}
		catch(FileNotFoundException e)
		{
			// This catch must come before the IOException catch, because FileNotFoundException is
			// a subclass of IOException.
			throw new SerializeException("Outputfile corrupted/not found");
		}
		catch(IOException e)
		{
			throw new SerializeException("Failed reading outputfile");
		}
	}
	
	static class SerializeException extends Exception
	{
		private static final long serialVersionUID = 3707097238693035831L;

		public SerializeException(String s)
		{
			super(s);
		}
	}
}
