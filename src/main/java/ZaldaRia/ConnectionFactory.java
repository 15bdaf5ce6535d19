/*
 * Builds a Connection whose data, status and log callbacks are forwarded to a ConnectionHost.
 * create first tries an ExtendedConnection subclass, and tries a BasicConnection subclass only
 * when that attempt returns null. Both anonymous subclasses send onData and onDataReceived to the
 * same fireData call, so the host receives the two events identically.
 */
package ZaldaRia;

class ConnectionFactory {

    public static Connection create(final ConnectionHost context, Object args){
        Connection instance = createPrimary(context, args);
        // Null here means the ExtendedConnection construction threw. If the basic one also throws,
        // create itself returns null, so callers must check the result.
        if (instance ==  null)
            instance = createFallback(context, args);

        return instance;
    }

    /**
     * Reached only after createPrimary has yielded null, and it overrides the same four callbacks
     * in the same way.
     */
    private static Connection createFallback(final ConnectionHost context, Object args){
        try {
            return new BasicConnection(context, args) {
                @Override
                public void onData(byte[] ip, String rawData , String message, String description, boolean[] infoSet){
                    context.fireData(ip, rawData, message, description, infoSet);
                }
                @Override
                public void onDataReceived(byte[] ip, String rawData , String message, String description, boolean[] infoSet){
                    context.fireData(ip, rawData, message, description, infoSet);
                }
                @Override
                public void onStatus(String message){
                    context.fireStatus(message);
                }
                @Override
                public void onLog(LogLevel level, Object target, Object arg){
                    context.fireLog(level, target, arg);
                }

            };
        } catch (Throwable ex) {
            return null;
        }
    }

    private static Connection createPrimary(final ConnectionHost context, Object args){
        // Catching Throwable also covers Errors such as a class failing to load, so any
        // construction failure becomes a null result instead of an exception.
        try {
            return new ExtendedConnection(context, args) {
                @Override
                public void onData(byte[] ip, String rawData , String message, String description, boolean[] infoSet){
                    context.fireData(ip, rawData, message, description, infoSet);
                }
                @Override
                public void onDataReceived(byte[] ip, String rawData , String message, String description, boolean[] infoSet){
                    context.fireData(ip, rawData, message, description, infoSet);
                }
                @Override
                public void onStatus(String message){
                    context.fireStatus(message);
                }
                @Override
                public void onLog(LogLevel level, Object target, Object arg){
                    context.fireLog(level, target, arg);
                }
            };
        } catch (Throwable ex) {
            return null;
        }
    }
}
