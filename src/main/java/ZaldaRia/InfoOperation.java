/*
 * Builds usage information for a named operation and writes it to the request's cache store as a
 * Result, filtered by attribute type and name mask. The info XML is taken from the first source
 * that applies. The first is the info_xml input. The next is the class of an operation found in a
 * named jar or among the registered operations. The last is a script file read through the
 * fileRead call, whose loaded script supplies its own Result.
 */
package ZaldaRia;

import java.io.File;

/**
 * Lists the input, output or namespace attributes described by the info
 * element of an operation.
 */
 
public class 
InfoOperation implements CommandInfo
{

	public String
	getInfo()
	{ 
		StringBuilder b = new StringBuilder();
		b.append("<rsb:info desc='Gets the usage information for an operation.' treatas='list'>");
		b.append("<ns prefix='info' name='http://www.vendor.example/ns?RsbOps/v2/'/>");
		b.append("<input name=name desc='Name of the operation.' required='true'/>");
		b.append("<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>");
		b.append("<input name=type desc='The type of attributes to list.' default=all value='all, input, output, namespace'/>");
		b.append("<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>");
		b.append("<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>");
		b.append("<output name=name desc='The name of the input or output attribute.'/>");
		b.append("<output name=type desc='The type of the attribute - input or output.'/>");
		b.append("<output name=description desc='Brief text describing the attribute.'/>");
		b.append("<output name=source desc='An optional profile element from which the input value may be read.'/>");
		b.append("<output name=req desc='If the attribute is required or not - only for input attributes.'/>");
		b.append("<output name=def desc='The default for an input attribute if specified.'/>");
		b.append("</rsb:info>");
		return b.toString();
	}

	public void
	execute(RequestContext connection)
        throws ConnectorException
	{
		CacheStore store = ((ServiceHost)connection).getCacheStore();
		// Defaults to all attribute kinds; a type other than input, output or namespace, in any
		// case, keeps ALL.
		int stored_level = Result.ALL;
		String op_name = connection.getInput("name");
		String op_type = connection.getInput("type");
		String assembly = connection.getInput("assembly");
		// The result is stored under the name exactly as requested, even though op_name may later
		// be aliased and lowercased.
		String stored_result_name = op_name;
		String infoxml = connection.getInput("info_xml");
		if (op_type.toLowerCase().equals("input")) {
			stored_level = Result.INPUT;
		}
		else if (op_type.toLowerCase().equals("output")) {
			stored_level = Result.OUTPUT;
		}
		else if (op_type.toLowerCase().equals("namespace")) {
			stored_level = Result.NAMESPACE;
		}
		OperationEntry oi = null;
		// A non-empty info_xml skips every lookup and is stored as given.
		if (infoxml != null && infoxml.length() != 0) {
			Result res = new Result(stored_result_name);
			res.setType(stored_level);
			res.setMask(connection.getInput("mask"));
			res.setInfoXml(infoxml);
			res.writeTo(store);
		}
		else {
			// With an assembly, only that jar is probed, using the lowercased name, with no alias
			// or prefix tried.
			if (assembly != null && assembly.length() != 0) {
				OperationLoader jarOperations = new OperationLoader();
				String jars = OperationLoader.findAssemblyPath(store, assembly);
				jarOperations.addJar(new File(jars));
				oi = jarOperations.find(op_name.toLowerCase());
			}		
			else {
				OperationLoader operations = new OperationLoader();
				operations.init(store);
				// The alias is resolved before lowercasing. The prefixed name is tried first, then
				// the bare one, so 'Foo' looks for 'rssbus.foo' and then 'foo'.
				String fixed = OperationAliases.resolve(op_name);
				if (fixed != null) {
					op_name = fixed;
				}
				op_name = op_name.toLowerCase();
				OperationEntry el = operations.find("rssbus." + op_name);
				if (el == null) {
					el = operations.find(op_name);
				}
				oi = el;
			}
			if (oi != null) {
				Result res = new Result(stored_result_name);
				res.setType(stored_level);
				res.setMask(connection.getInput("mask"));
				res.setInfoXml(loadInfo(oi));
				res.writeTo(store);
			}
			else {
				// Fallback: the name is treated as a script path resolved against the connection,
				// and the file must come back with data under file:data.
				try {
					ResultRow rwReq = connection.createRow();
					rwReq.set("file", connection.resolvePath(stored_result_name));
					ResultRow[] rwset = ((ServiceHost)connection).call("fileRead", rwReq);
	      			if (rwset != null && rwset.length > 0 && rwset[0].get("file:data") != null) {
	            		ResourceLoader scriptLoader = new ResourceLoader(null);
	            		scriptLoader.load(null, connection.resolvePath(stored_result_name), rwset[0].get("file:data"), null, null);
	            		if (scriptLoader.script != null) {
	    					Result res = scriptLoader.script.getInfo();
	                        if (res == null) {
	    						throw new ConnectorException("rsb:getinfo", "Operation " + op_name + " which is an RSBScript operation does not define info.");
	                        }
	                        else {
	                            res.setType(stored_level);
	                            res.setMask(connection.getInput("mask"));
	    						res.writeTo(store);
	                        }
	            		}
	            	}
	    			else {
	        			throw new ConnectorException("rsbGetInfo", "File not found: " + stored_result_name);
	                }
				}
				catch(Throwable t) {
					// Every failure in the script path, including the two exceptions thrown just
					// above, ends here as one not-found error carrying the original message.
					throw new ConnectorException("rsb:getinfo", "Operation " + op_name + " was not found or it does not define Info.", StringUtils.messageOf(t));
				}
			}
		}
	}

	/**
	 * Loads the operation class by name, instantiates it through ClassFactory and returns its
	 * getInfo text. Any failure, whether a missing class, a wrong type or an error from getInfo,
	 * becomes one ConnectorException naming the class.
	 */
	private String
	loadInfo(OperationEntry oi)
        throws ConnectorException
	{
		try {
			Class op = Class.forName(oi.getClassName());
			CommandInfo command = (CommandInfo)ClassFactory.newInstance(op);
			return new String(command.getInfo().getBytes("UTF-8"), "UTF-8");
		} 
        catch(Throwable t) {
			throw new ConnectorException("rsb:getinfo", "Could not load operation " + oi.getClassName());
		}
	}
}
