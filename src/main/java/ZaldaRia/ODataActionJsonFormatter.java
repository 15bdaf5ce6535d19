package ZaldaRia;

/**
 * Output format odata_action_json: the result rows of an OData action, {"d":{"results":[...]}} as odata_json.
 */
public class ODataActionJsonFormatter extends ODataJsonFormatter
{
}
