/*
 * Writes entity set names as {"d":{"EntitySets":[...]}}, with header, entries and footer opening
 * and closing the nesting. count decides where commas go between entries.
 */
package ZaldaRia;

public class JsonEntitySetWriter extends EntitySetWriterBase {
    private int count = 0;

    @Override
    protected void writeHeader(String queryPath, String rawQueryPath) {
        buffer.append("{\r\n");
        buffer.append("\"d\" : {\r\n");
        buffer.append("\"EntitySets\" : [\r\n");
    }

    @Override
    protected void writeEntry(String item) {
        // Null entries are skipped and not counted. For entries "A", null, "B", the output is "A",
        // "B" with exactly one comma.
        if (item != null) {
            if (count > 0) {
                buffer.append(", ");
            }
            buffer.append("\"").append(StringUtils.escapeJson(item)).append("\"");
            count++;
        }
    }

    @Override
    protected void writeFooter() {
        buffer.append("\r\n]");
        buffer.append("\r\n}");
        buffer.append("\r\n}");
    }

    @Override
    protected String contentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    protected String version() {
        return "2.0";
    }
}
