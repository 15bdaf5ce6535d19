package ZaldaRia;

import java.io.OutputStream;
import java.util.Vector;

public class ScriptSource implements Executable, RecordStore {
	/**
	 * Filled by MapKeys.parsePath: paths[0] is the script to load, and a non-null paths[1] becomes
	 * the child query's target.
	 */
	private String[] paths = new String[2];
	private Executable parent = null;

	private CacheStore context = null;
	private CacheEntry input = null;
	private CacheEntry meta = null;
	private CacheEntry output = null;
	private boolean failed = false;

	private String baseUrl = "";

	protected ResourceLoader loader;
	protected Vector warnings = new Vector();
	protected CacheEntry settings = new CacheEntry();

	public ScriptSource(String file, String encoding) throws ConnectorException {
		MapKeys.parsePath(file, settings, paths);
		loader = new ResourceLoader(paths[0], encoding);
		loader.load();
	}

	/**
	 * The prefix is stripped before it is stored in baseUrl, so setLocation later appends to the
	 * bare path.
	 */
	public ScriptSource(String file) throws ConnectorException {
		boolean jar = false;
		if (file.startsWith("resource://")) {
			baseUrl = file.substring("resource://".length());
			jar = true;
		} else if (file.startsWith("jar://")) {
			baseUrl = file.substring("jar://".length());
			jar = true;
		} else {
			baseUrl = file;
		}

		MapKeys.parsePath(baseUrl, settings, paths);
		if (!jar) {
			loader = new ResourceLoader(paths[0]);
			loader.load();
		} else {
			loader = new ResourceLoader(null);
			loader.loadResource(null, paths[0], MapKeys.getResource(paths[0]), null, null);
		}
	}

	/**
	 * Starts from a fresh settings entry so values from the previous location do not linger; paths
	 * is not passed, so the loaded script and target are left as they are.
	 */
	public void setLocation(String url) {
		settings = new CacheEntry();
		MapKeys.parsePath(baseUrl + url, settings, null);
	}

	public void writeRecord(CacheStore store, boolean deep) throws ConnectorException {
		OutputStream os = null;
		OutputStream qs = null;

		output = store.getOutput(); // Requested output columns
		input = store.getInput(); // Input table parameters
		parent = store.getParent(); // Parent Executable
		meta = store.getMeta();
		context = store;

		// save the current script so that it can be restored after the nested script is executed
		context.query.scriptStack.push(loader.script);

		// Only a deep call hands the caller's output and log streams to the child, and only then
		// are they copied back in the finally block.
		if (deep) {
			os = store.out;
			qs = store.getLogStream();
		}

		CacheStore child = context.createChild(this, os, qs);
		// share the current query with the child
		child.query = context.query;

		child.entries.put("_meta", meta);

		// copy shared columns
		for (int i = 0; i < child.query.sharedColumns.size(); i++) {
			String key = context.query.sharedColumns.get(i);
			if (context.entries.get(key) != null) {
				child.entries.put(key, context.entries.get(key));
			}
		}

		child.clear();
		child.setCurrent(meta);
		if (paths[1] != null) {
			child.query.target = paths[1];
		}

		// The child's _input receives the parsed location settings first and then the caller's
		// input parameters.
		CacheEntry childInput = child.getEntry("_input");
		childInput.addAll(settings);
		childInput.addAll(input);
		child.prepare();
		child.session = store.session;

		// Warnings and failed are reset on each run because one instance can be run repeatedly.
		warnings = new Vector();
		failed = false;
		try {
			loader.run(child);
			if (warnings != null && warnings.size() > 0) {
				loader.script.getErrorState().reportWarnings(store, warnings);
			}
		} finally {
			// failed is set by recordOutcome, so any outcome reported during the run clears the
			// caller's store; the script stack is popped even when the script throws.
			if (failed) {
				context.clear();
			}
			context.query.scriptStack.pop();
			if (deep) {
				store.out = child.out;
				store.setLogStream(child.getLogStream());
			}
		}
	}

	/**
	 * The outcome is copied into output, the store's meta rows are merged into its current entry
	 * when they are different objects, and the parent receives output before it is reset again.
	 */
	public void recordOutcome(CacheStore store, CacheEntry outcome) throws ConnectorException {
		output.reset(null); // clear old results
		output.copyFrom(outcome, false);

		// merge the rows into the current entry
		CacheEntry oldrows = store.getCurrent();
		CacheEntry newrows = store.getMeta();
		if (oldrows != newrows) {
			oldrows.addAll(newrows);
		}
		context.setCurrent(oldrows);

		failed = true;

		parent.recordOutcome(context, output);
		output.reset(null); // clear old results

		if (loader.script == null) return;
		if (loader.script.getErrorState() == null) return;

		// When the error state aggregates and is not suppressed, the meta entry is stored once as
		// the first warning and a copy of every outcome is appended; writeRecord reports this list
		// after the run.
		ErrorState err = loader.script.getErrorState();
		if (err.isSuppressed() || !err.aggregate) return;

		if (warnings.size() == 0) {
			warnings.add(CacheEntry.copyOf(meta, false));
		}

		CacheEntry aggregated = CacheEntry.copyOf(outcome, false);
		warnings.add(aggregated);
	}

	public Result readRecord(CacheStore store) throws ConnectorException {
		return (loader.script.getResult());
	}
}
