/*
 * Receives result entries for a CacheStore and routes each one either to the RowListener given at
 * construction or, when none was given, to a feed formatter picked from the store's requested
 * format. The first call to recordOutcome, process or renderError does the lazy setup: it selects
 * the formatter and calls its begin method. process is the step that writes any deferred format
 * error and calls the formatter's end method. After setCollecting(true), every recorded entry is
 * also kept as a ResultRow.
 */
package ZaldaRia;

import java.util.Vector;

/**
 * Passes result entries either to a describable target or to a feed formatter
 * chosen from the requested format.
 */
public class ResultRenderer implements Executable
{
	/**
	 * When this listener is non-null, no formatter is ever chosen. In that case process writes
	 * nothing and renderError rethrows the error it is given.
	 */
	private RowListener        describable        = null;
	private boolean                  initialized        = false;
	/**
	 * selectFormatter sets this when the requested format cannot be read or found. process later
	 * writes it into the fallback rss feed.
	 */
	private ConnectorException       error              = null;
	private FeedFormatter            formatter          = null;
	/**
	 * This stays null unless setCollecting(true) is called. Each such call starts a new empty
	 * vector.
	 */
	private Vector                   collected          = null;
	private Result                   operation          = null;
	
	public ResultRenderer(RowListener cmd)
	{
		describable = cmd;
	}
	
	public void setCollecting(boolean enable)
	{
		if (enable)
		{
			collected = new Vector();
		}
	}
	
	public Vector getCollected()
	{
		return collected;
	}
	
	public void recordOutcome(CacheStore store, CacheEntry entry) throws ConnectorException
	{
		if (!initialized)
		{
			if (describable == null)
			{
				selectFormatter(store);
			}
			CacheEntry arguments = store.getArguments();
			// An _opname argument names an entry in store.options.operations. When one is found,
			// its apply runs once on the arguments before the first entry is handled.
			String operationName = arguments.getString("_opname", false);
			if (operationName != null)
			{
				operation = (Result)store.options.operations.get(operationName);			
			}
			if (operation != null)
			{
				operation.apply(arguments);
			}
			initialized = true;
			if (formatter != null)
			{
				initialized = true;
				formatter.begin(store);
			}
		}
		CacheEntry filtered = null;
		// With column filtering on, the copy is made before setColumns("*"). That copy goes to
		// collectors and the listener, while the formatter writes the entry after the change.
		if (store.options.filterColumns)
		{
			filtered = CacheEntry.copyOf(entry, false);
			entry.setColumns("*");
		}
		if (collected != null)
		{
			if (filtered == null)
			{
				CacheEntry copy = new CacheEntry();
				if (entry.isFlagged())
				{
					copy.setFlagged(true);
				}
				copy.copyFrom(entry, false);
				collected.add(new ResultRow(copy));
			}
			else
			{
				collected.add(new ResultRow(filtered));
			}
		}
		// The listener and the formatter are exclusive, and an entry goes to the listener whenever
		// one exists.
		if (describable != null)
		{
			ResultRow holder = null;
			if (filtered == null)
			{
				holder = new ResultRow(entry);
			}
			else
			{
				holder = new ResultRow(filtered);
			}
			describable.addRecord(holder);
		}
		else
		if (formatter != null)
		{
			// renders the entry with the formatter
			formatter.write(store, entry);
		}
	}
	
	public void process(CacheStore store) throws ConnectorException
	{
		if (!initialized)
		{
			if (describable == null)
			{
				selectFormatter(store);
			}
			if (formatter != null)
			{
				initialized = true;
				formatter.begin(store);
			}
		}
		
		// A deferred format error is written only after begin has run, so an unknown format still
		// produces an rss document that reports the error.
		if (error != null && formatter != null)
		{
			renderError(store, error);
		}
		
		if (formatter != null)
		{
			formatter.end(store);
		}
	}
	
	public void renderError(CacheStore store, ConnectorException e) throws ConnectorException
	{
		if (!initialized)
		{
			if (describable == null)
			{
				selectFormatter(store);
			}
			if (formatter != null)
			{
				initialized = true;
				formatter.begin(store);
			}
		}
		
		if (formatter != null)
		{
			formatter.writeError(store, e);
		}
		else
		{
			// Without a formatter, either in listener mode or because the store has no output
			// stream, the error propagates to the caller.
			throw e;
		}
	}
	
	private void selectFormatter(CacheStore store) throws ConnectorException
    {
	    if (formatter == null)
	    {
	    	// With no output stream, no formatter is created, and records are only collected or
	    	// passed to the listener.
	    	if (store.out != null)
	    	{
		    	String format = store.options.format;
		    	// An empty or null format skips the lookup chain and falls through to the rss
		    	// default below.
		    	if (format != null && !format.equals(""))
		    	{
		    		if (format.equals("html"))
		    		{
		    			formatter = new HtmlFormatter();
		    		}
		    		else
		    		if (format.equals("json"))
		    		{
		    			formatter = new JsonFormatter();
		    		}
		    		else
		    		if (format.equals("jsonp"))
		    		{
		    			formatter = new JsonpFormatter();
		    		}
		    		else
		    		if (format.equals("atom"))
		    		{
		    			formatter = new AtomFormatter();
		    		}
		    		else
		    		if (format.equals("rss"))
		    		{
		    			formatter = new RssFormatter();
		    		}
		    		else
		    		if (format.equals("iqy"))
		    		{
		    			// PlainFormatter serves several names: iqy, infoxml, raw_response_bytes,
		    			// wsdl, googlegadgetinfo, phoneinfo and null.
		    			formatter = new PlainFormatter();
		    		}
		    		else
		    		if (format.equals("infoxml"))
		    		{
		    			formatter = new PlainFormatter();
		    		}
	        		else
        			if (format.equals("raw_response_bytes"))
	        		{
	        			formatter = new PlainFormatter();
	        		}
		    		else
		    		if (format.equals("console"))
		    		{
		    			formatter = new ConsoleFormatter();
		    		}
		    		else
		    		if (format.equals("dsmetadata"))
		    		{
		    			formatter = new DsMetadataFormatter();
		    		}
		    		else
		    		if (format.equals("wsdl"))
		    		{
		    			formatter = new PlainFormatter();
		    		}
		    		else
		    		if (format.equals("googlegadgetinfo"))
		    		{
		    			formatter = new PlainFormatter();
		    		}
		    		else
		    		if (format.equals("csv") || format.equals("tsv"))
		    		{
		    			formatter = new CsvFormatter();
		    		}
		    		else
		    		if (format.equals("soap"))
		    		{
		    			formatter = new SoapFormatter();
		    		}
		    		else
		    		if (format.equals("odata"))
		    		{
		    			formatter = new ODataFormatter();
		    		}
		    		else
		    		if (format.equals("odata_json"))
		    		{
		    			formatter = new ODataJsonFormatter();
		    		}
		    		else
		    		if (format.equals("dsdefault"))
		    		{
		    			formatter = new DsDefaultFormatter();
		    		}
		    		else
		    		if (format.equals("dsdefault_json"))
		    		{
		    			formatter = new JsonEntitySetWriter();
		    		}
		    		else
		    		if (format.equals("odata_action"))
		    		{
		    			formatter = new ODataActionFormatter();
		    		}
		    		else
		    		if (format.equals("odata_action_json"))
		    		{
		    			formatter = new ODataActionJsonFormatter();
		    		}
		    		else
		    		if (format.equals("phone"))
		    		{
		    			formatter = new PhoneFormatter();
		    		}
		    		else
		    		if (format.equals("phoneinfo") || format.equals("null"))
		    		{
		    			formatter = new PlainFormatter();
		    		}
		    		else
		    		if (format.equals("sharepoint"))
		    		{
		    			formatter = new SharePointFormatter();
		    		}
		    		else
		    		{
		    			// Any other name is looked up as a formatter definition in the store. A
		    			// read failure and a missing definition each record their own message and
		    			// leave the formatter null.
		    			FormatterDefinition definition = null;
		    			try
		    			{		    				
		    				definition = store.findFormatter(format);
		    			}
		    			catch (Exception ex)
		    			{		    				
		    				error = new ConnectorException("format", "Feed formatter "+format+" could not be read: "+StringUtils.messageOf(ex)+". Using rss to report error.");
		    			}
		    			if (definition != null)
		    			{
	    					formatter = new CustomFormatter(definition);
		    			}
		    			else if (error == null)
		    			{
		    				error = new ConnectorException("format", "Feed formatter "+format+" could not be found. Using rss to report error.");		    			
		    			}
		    		}
		    	}
	    		// This fallback covers empty formats and failed lookups. The format option is
	    		// rewritten to rss so that later stages see the format actually in use.
	    		if (formatter == null)
	    		{    			
	    			formatter = new RssFormatter();	
	    			store.options.format = "rss";    		    		
	    		}
		        // MapKeys.apply runs only when a formatter had not been chosen before and the
		        // store has an output stream.
		        MapKeys.apply(store);
	    	}
	    }
    }
}
