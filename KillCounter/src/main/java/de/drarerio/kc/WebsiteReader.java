/*
 * Downloads the resource at a fixed URL and returns its text as a list of lines, without the line
 * terminators.
 */
package de.drarerio.kc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class WebsiteReader
{
	public final String URL;
	
	public WebsiteReader(String url)
	{
		this.URL = url;
	}
	
	public ArrayList<String> read()
		throws Exception
	{
		ArrayList<String> lines = new ArrayList<String>();
		
		// The stream is closed on exit, and connection or read errors go to the caller.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				new URL(URL).openStream())))
		{
			String s;
			while((s = r.readLine()) != null)
				lines.add(s);
		}
		
		return lines;
	}
}
