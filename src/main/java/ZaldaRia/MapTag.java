package ZaldaRia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Map setting implementation class. Use this class to map complex values (xpaths) from one xml attribute(s) to another.
 *  It can also be used for simple attributes. */
public class MapTag implements Transform
{
    /**
     * Each of the three expressions must be given exactly once in spirit; a repeated attribute
     * just overwrites the earlier one.
     */
    private TemplateExpression        fromExpr;
    private TemplateExpression        toExpr;
    private TemplateExpression        mapExpr;
    private Element tagDefinition;

    CacheEntry inputItem = null;
    /**
     * Parsed map, reused across calls while mapExpr is not dynamic.
     */
    Hashtable mapTable = null;
    /**
     * Last map text that parsed without error; it stays null until a parse succeeds.
     */
    String mapString = null;
    CacheEntry outputItem = null;

    public MapTag(Element transformDef) throws MappingException
    {
        this.tagDefinition = transformDef;

        // "from" or any name starting with "in" sets the source, "to" or any name starting with
        // "out" sets the destination, and every other name is rejected.
        for(Enumeration aEnum = this.tagDefinition.attributes.elements(); aEnum.hasMoreElements();)
        {
            AttributeNode oAttribute = (AttributeNode)aEnum.nextElement();
            String sAttributeName = oAttribute.getName();
            String sValue         = oAttribute.getValue();

            // Save the expressions if any.
            if ( sAttributeName.equals("from") || sAttributeName.startsWith("in") )
                fromExpr = new TemplateExpression( sValue, this.tagDefinition );
            else if ( sAttributeName.equals("to") || sAttributeName.startsWith("out") )
                toExpr = new TemplateExpression( sValue, this.tagDefinition );
            else if ( sAttributeName.equals("map") )
                mapExpr = new TemplateExpression( sValue, this.tagDefinition );
            else
                throw new MappingException( "rsb:map", "Unknown attribute \"" + sAttributeName + "\".", this.tagDefinition );
        }

        // Verify that all required attributes were specified.
        if ( fromExpr == null || toExpr == null || mapExpr == null )
            throw new MappingException( "rsb:map", "The \"from\", \"to\" and \"map\" attributes must be specified.", this.tagDefinition );
    }

    private void copyValues(String srcPath, String dstPath, CacheEntry srcItem, CacheEntry dstItem) throws ConnectorException
    {
        // A null list copies nothing.
        Vector values = srcItem.getList(srcPath, true);
        if ( values == null )
            return;

        for ( int i = 0; i < values.size(); i ++ )
        {
            // Destination paths are indexed from 1, e.g. three source values mapped to "x" are
            // written as "x#1", "x#2" and "x#3".
            outputItem.setValue(dstPath + "#" + (i + 1), (String)values.elementAt(i));
        }
    }

    public void execute(CacheStore cache) throws ConnectorException
    {
        cache.clearStatus();

        cache.setCurrentLine(tagDefinition.line);

        // The input entry must already exist in the cache, but the output entry is created.
        inputItem = cache.findEntry(fromExpr.evaluate( cache ));
        if (inputItem == null)
            throw new MappingException( "rsb:map", "The input item " + fromExpr.evaluate( cache ) + " could not be found.", tagDefinition );

        outputItem = cache.createItem(toExpr.evaluate( cache ));

        // Build the map (or reuse it if the map hasn't changed).
        if ( mapString == null || mapExpr.isDynamic() )
        {
            // This local shadows the field, which is set only once the whole string has parsed.
            String mapString = mapExpr.evaluate( cache ); // kept in the field once it parses

            // A fresh table on each rebuild keeps entries from an earlier map out of the result.
            mapTable = new Hashtable();

            String token = "";
            int expectingKey = 1;
            int expectingValue = 2;
            int state = expectingKey;
            String key = null;
            for (int i = 0; i < mapString.length(); i++ )
            {
                // Letters, digits and ':' '@' '#' '_' '*' build a token, and any other character
                // separates tokens, with runs of separators treated as one. Tokens alternate key,
                // value: "a:x = b:y, c d" gives a:x→b:y and c→d. A repeated key keeps the last
                // value.
                char c = mapString.charAt(i);

                // Process this character
                if ( (c >= 'A' && c <= 'Z') ||
                     (c >= 'a' && c <= 'z') ||
                     (c >= '0' && c <= '9') ||
                     c == ':' || c == '@' || c == '#' || c == '_' || c == '*'
                    )
                {
                    token += c;
                }
                else if ( !token.equals("") )
                {
                    if ( state == expectingKey )
                    {
                        key = token.toString();
                        state = expectingValue;
                        token = "";
                    }
                    else // expectingValue
                    {
                        mapTable.put( key, token );
                        state = expectingKey;
                        token = "";
                    }
                }
            }

            // We reached the end of the stream.  On this last iteration, do the same thing as when
            // we found a separator char, except that at the end it is only legal to
            // be expecting a value.
            if ( !token.equals("") )
            {
                if ( state == expectingValue )
                    mapTable.put( key, token );
                else
                    throw new MappingException( "rsb:map", "Invalid map string.", tagDefinition );
            }
            else
            {
                // If there was no token found, but we are expecting a value, then this is just a trailing
                // separator.
                if ( state == expectingValue )
                {
                    throw new MappingException( "rsb:map", "Invalid map string.", tagDefinition );
                }
            }
            // Cache only after validation, so a map that failed is parsed again on the next call.
            this.mapString = mapString;
        }

        // Don't allow more than one attribute mapping if an aggregate map is used.
        boolean aggregateMap = false;
        // Hashtable key order is unspecified, so the order of the copies is not defined.
        for(Enumeration enum2 = mapTable.keys(); enum2.hasMoreElements();)
        {
            // Rejects any entry that follows an aggregate one; the size check below covers an
            // aggregate entry that comes first.
            if ( aggregateMap )
                throw new MappingException(
                    "rsb:map",
                    "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.",
                    tagDefinition)
                    ;

            // Get the source and destination of this mapping.
            String dstPath = (String)enum2.nextElement();
            // The key of each pair is used as the destination path and its value as the source
            // path.
            String srcPath = (String)mapTable.get( dstPath );

            int dstWildcardPos = dstPath.indexOf('*');
            int srcWildcardPos = srcPath.indexOf('*');

            // If we didn't find it, then just copy one (only one, because of the check above) map item over to the
            // destination xml item.
            if ( srcWildcardPos == -1 )
            {
                copyValues( srcPath, dstPath, inputItem, outputItem );
            }
            else
            {
                // We are using an aggregate map.  Use the source to find any matching paths and create mappings
                // for each of them in the destination.
                aggregateMap = true;
                // An aggregate mapping has to be the only entry in the table.
                if ( mapTable.size() > 1 )
                    throw new MappingException(
                        "rsb:map",
                        "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.",
                        tagDefinition)
                        ;

                // To use an aggregate map, the destination path must contain a wildcard as well.
                if ( dstWildcardPos == -1 )
                    throw new MappingException(
                        "rsb;map",
                        "If the source maps to more than one attribute, the destination cannot be a single attribute.",
                        tagDefinition
                    );

                // This will hold the xpaths of the input item that match the source path.
                Vector srcPaths = inputItem.findNames(srcPath);

                for ( int i = 0; i < srcPaths.size(); i ++ )
                {
                    // Prefix of the destination before its '*' plus the matched source from its
                    // '*' on, e.g. "out:*", "in:*" and a match "in:name" give "out:name".
                    String dstPath2 = "" + dstPath.substring(0, dstWildcardPos);
                    String srcPath2 = (String)srcPaths.elementAt(i);

                    // This assumes every matched path keeps the source prefix length up to the
                    // wildcard.
                    dstPath2 += srcPath2.substring(srcWildcardPos);

                    copyValues( srcPath2, dstPath2, inputItem, outputItem );
                }
            }
        }
    }
}
