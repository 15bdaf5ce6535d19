/*
 * Runs a catch block in a script: the constructor checks that the parent element is call, try,
 * render or script and reads an optional code pattern, which defaults to "*". A caller passes a
 * caught exception in through setException and then runs execute. Without a pending exception,
 * execute only clears the status and records the line. When the exception code matches the
 * pattern, the message, code and details go into an error entry, which is pushed onto the context
 * while the child handlers run and then popped and cleared. isErrorRaised reports whether the last
 * pending exception matched.
 */
package ZaldaRia;

import java.util.Enumeration;

public class CatchHandler implements Transform {

  private static final String ERROR_KEY = "_error";

  private Element catchElement;

  private ConnectorException pendingException;
  private TemplateExpression codeMatcher;
  private String codePattern;
  private CacheEntry errorNode;
  private String errorVarName = null;

  private boolean errorRaised;

  public CatchHandler(Element element) throws MappingException {
    catchElement = element;
    errorRaised = false;
    ElementValidator.requireElement(catchElement.getParent());

    if (!catchElement.getParent().getLocalName().equals("call") && !catchElement.getParent().getLocalName().equals("try") && !catchElement.getParent().getLocalName().equals("render") && !catchElement.getParent().getLocalName().equals("script")) {
      throw new MappingException("rsb:catch", "rsb:catch is not allowed as a child of " + catchElement.getParent().getQualifiedName() + ".", catchElement);
    }

    codeMatcher = new TemplateExpression("*", catchElement);

    Enumeration attrs = catchElement.attributes.elements();
    while (attrs.hasMoreElements()) {
      AttributeNode attribute = (AttributeNode) attrs.nextElement();
      String name = attribute.getName();
      String val = attribute.getValue();

      if (name.equals("code")) {
        codeMatcher = new TemplateExpression(val, catchElement);
      } else {
        throw new MappingException("rsb:catch", "Unknown attribute " + name + ".", catchElement);
      }
    }
  }

  public boolean isErrorRaised() {
    return errorRaised;
  }

  public void execute(CacheStore context) throws ConnectorException {
    context.clearStatus();
    context.setCurrentLine(catchElement.line);

    if (pendingException == null) {
      return; // not errored, don't do anything
    }

    // A static pattern is evaluated once and reused. A dynamic pattern is evaluated again on every
    // run, because its value can depend on the context.
    if (codeMatcher.isDynamic() || codePattern == null) {
      codePattern = codeMatcher.evaluate(context);
    }

    // see if the code matches
    if (StringUtils.wildcardMatch(pendingException.getCode(), codePattern)) {
      // we have a match
      errorRaised = true;

      String msg = pendingException.getMessage();
      // When the exception has no message, text built from the exception itself is used instead.
      if (msg == null) {
        msg = StringUtils.exceptionText(pendingException);
      }

      CacheEntry old = context.getCurrent();

      // set the error message
      if (errorNode == null || errorVarName == null) {
        // The error variable name and its entry are created on the first match and reused for
        // later matches.
        errorVarName = context.newVariableName(ERROR_KEY);
        errorNode = context.getEntry(errorVarName);
      }

      errorNode.logMessage("_description", msg);
      errorNode.logMessage("_message", msg);
      errorNode.logMessage("_code", pendingException.getCode());
      errorNode.logMessage("_details", pendingException.getDetails());

      errorNode.setParent(old);
      context.pushEntry(errorNode);

      // run the children
      try {
        Enumeration items = catchElement.getChildren().elements();
        while (items.hasMoreElements()) {
          Element item = (Element) items.nextElement();

          Transform child = (Transform) item.handler;
          if (child != null) {
            child.execute(context);
          }
        }
      } finally {
        // This runs even if a child throws, so the context stack stays balanced and the error
        // entry is emptied before the next match.
        context.popEntry();

        errorNode.setText(null);
        errorNode.clear();
      }

    }
  }

  /**
   * Resets errorRaised so that a match from an earlier exception is not reported for this one.
   */
  public void setException(ConnectorException connectorException) {
    errorRaised = false;
    pendingException = connectorException;
  }
}
