/*
 * Interface for writing XML output piece by piece: elements and their ends, attributes, comments,
 * CDATA, arrays, entities, raw text and bytes.
 */
package ZaldaRia;

public interface XmlWriter {

	void writeBytes(byte[] b);

	void writeText(String rawXml);

	void writeAttribute(String prefix, String name, String avalue, boolean encode);

	void writeComment(String value);

	void writeIndexed(int arg0, String value);

	void writeArray(String itemName, String[] arrValue);

	void writeCdata(String cdata);

	void writeTail(String tailText);

	void writeElementEnd(String name);

	void writeNameValue(String name, String value);

	void writeElement(String prefix, String name, String value, boolean encode);

	void writeEntity(String xmlName, String value);
}
