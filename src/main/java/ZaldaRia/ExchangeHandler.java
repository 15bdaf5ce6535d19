/*
 * Callback interface through which results are delivered as events: metadata about columns, tables
 * and parameters, values and data blocks, notices and warnings, and end-of-stream signals. Every
 * method returns void, so the callbacks that take a boolean array named handled give the receiver
 * a way to report back through that argument.
 */
package ZaldaRia;

public interface ExchangeHandler {
    public void onStringValue(String name, int index, String value);

    public void onColumnName(int index, String name);

    public void onColumnType(int index, String type);

    public void onEnd();

    public void onNotice(int code, String message);

    public void onWarning(int code, String message);

    public void onDataRow(String catalog, String schema, String table, String column, int dataType, String typeName, String size, String precision, String scale, String nullable);

    public void onParam(String name, String type, String direction, int index, String value);

    public void onFlag(String name, String value, boolean[] handled);

    public void onBinaryFlag(String name, String type, String value, String format, boolean[] handled);

    public void onFinish();

    public void onCount(int count);

    public void onTableDefinition(int index, String catalog, String schema, String table, String type, String[] columns, String description, long rowCount, boolean[] handled);

    public void onBlock(int index, String name, String type, long offset, int length, byte[] data, boolean[] handled);

    public void onOption(int index, String name, String value, boolean enabled);
}
