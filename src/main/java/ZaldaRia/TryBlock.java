/*
 * Runs a script try block. visit removes catch and finally children from the try element and
 * records them, so execute runs only the remaining children's handlers in order. execute hands any
 * failure to the recorded catch handlers and then runs the finally block if there is one. visit
 * must have seen the children before execute runs, since handlers and finallyBlock are filled only
 * there.
 */
package ZaldaRia;

import java.util.Enumeration;
import java.util.Vector;

public class TryBlock implements Visitor, Transform {
	private Element tryElement;
	private Vector handlers;
	private FinallyBlock finallyBlock = null;

	public TryBlock(Element tryElement) throws MappingException {
		this.tryElement = tryElement;
		// Attributes are rejected at construction, before any child is visited.
		this.handlers = new Vector();
		if(tryElement.attributes != null && tryElement.attributes.size() != 0)
			throw new MappingException("rsb:try", "rsb:try should not have any attributes.", this.tryElement);
	}

	public void execute(CacheStore vars) throws ConnectorException {
		vars.enterBlock();
		vars.setCurrentLine(this.tryElement.line);

		try {
			Enumeration en = this.tryElement.getChildren().elements();
			Transform tf;

			while(en.hasMoreElements()) {
				Element e = (Element)en.nextElement();
				// Children without a handler are skipped.
				if((tf = (Transform)e.handler) != null) {
					tf.execute(vars);
				}
			}
		} catch (ConnectorException ce) {
			handleException(ce, vars);
		} catch (Exception ce) {
			// Other exceptions are wrapped under the "system" code so that catch handlers always
			// receive a ConnectorException.
			handleException(new ConnectorException("system", AppException.messageOf(ce)), vars);
		} finally {
			if (finallyBlock != null)
				finallyBlock.execute(vars);
		}
	}

	/**
	 * Handlers run in the order visit added them, each given the exception, and the loop stops
	 * after the first whose isErrorRaised is true. If no handler reports true, the original
	 * exception is rethrown after the finally block runs.
	 */
	private void handleException(ConnectorException ce, CacheStore vars) throws ConnectorException {
		int nCount = 0;
		CatchHandler catchHandler;
		boolean caught = false;
		for (; nCount < handlers.size(); nCount ++) {
			catchHandler = ((CatchHandler) handlers.elementAt(nCount));

			catchHandler.setException(ce);

			catchHandler.execute(vars);

			if (caught = catchHandler.isErrorRaised())
				break;
		}

		if (!caught)
			throw ce;
	}

	public void visit(Element el) throws MappingException {
		if (el.handler instanceof CatchHandler) {
			this.tryElement.detachChild(el);
			handlers.addElement(el.handler);
		}
		else if (el.handler instanceof FinallyBlock) {
			// A second finally element is rejected as a mapping error.
			if (finallyBlock != null)
				throw new MappingException("rsb:script", "rsb:finally can not be repeated within a rsb:script section.", tryElement);

			finallyBlock = (FinallyBlock) el.handler;

			this.tryElement.detachChild(el);
		}
	}
}
