/*
 * Builds a request for the target named in procArgs and processes it; any failure is rethrown as
 * ProcedureException code 20 with its message.
 */
package ZaldaRia;

class DefaultExecutor extends Procedure {
	public DefaultExecutor() {
	}

	@Override
	public void execute(Session session, ResultRow procArgs, Object[] output)
			throws ProcedureException {
		try {
			processRequest(session, buildRequest(session, procArgs, 0,
					session.getTarget(session.getTargetName(procArgs, false)), null),
					(short) 0, true);
			return;
		} catch (Exception e) {
			throw new ProcedureException(20,
					AppException.messageOf(e));
		}
	}
}
