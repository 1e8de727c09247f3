/*
 * Mutable key and value pair looked up by PropertyHelper.
 */
package de.drarerio.kc;

public class PhantomProperty
{
	public String key;
	public String value;

	public PhantomProperty(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
