/*
 * Reads values from whatever ContextRegistry.getCurrent returns. Each getter returns null when
 * that context, or the part of it the getter needs, is missing.
 */
package ZaldaRia;

public class ThreadContextAccessor implements ContextValueSource {

	@Override
	public Object getCurrentValue() {
		ContextState context = getCurrentContext();
		
		if(context == null)
			return null;
		
		ContextInfo info = context.getInfo();
		
		if(info == null)
			return null;
		
		return info.getValue();
	}

	@Override
	public Object getCurrentItemValue() {
		ContextState context = getCurrentContext();
		if(context == null)
			return null;
		
		ContextItem item = context.getItem();
		
		if(item == null)
			return null;
		
		return item.getResponse();
	}
	
	@Override
	public Object getCurrentResult() {
		ContextState context = getCurrentContext();
		if(context == null)
			return null;
		
		return context.getResult();
		}

	
	/**
	 * Looked up again on every call, so nothing is cached between calls.
	 */
	private ContextState getCurrentContext()
	{
		return ContextRegistry.getCurrent();
	}
}
