/*
 * Declares callbacks for storing named results: indexed strings, values, options and boolean
 * arrays, a flagged binary block, and a record name.
 */
package ZaldaRia;

public interface ResultSink
{
	public void setIndexedString(String strName, int index, String strString);

	public void setIndexedBooleans(String strName, int index, boolean[] bInt);
	

	public void setBinary(String strName, byte[] accumulator, boolean bFlag);

	public void setIndexedValue(String strName, int index, String value);

	public void setIndexedOption(String strName, int index, String typeValue);

	public void setName(String recordType);

}
