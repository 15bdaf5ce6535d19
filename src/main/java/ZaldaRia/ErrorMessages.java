package ZaldaRia;

/**
 * Fixed message texts plus builders for messages with names. The builders turn a null name into ""
 * so the text never shows "null", except privilegeExists and unsupportedDataTypeName, which print
 * it as is.
 */
class ErrorMessages {
  
  public static String variableNameEmpty = "The variable name cannot be empty.";
  public static String unknownCommand = "Unknown command.";
  public static String notConnected = "The connection is not open.";
  public static String databaseNameEmpty = "The database name cannot be empty.";
  public static String connectionStringEmpty = "The connection string cannot be empty.";
  public static String providerPrefixEmpty = "The provider prefix cannot be empty.";
  public static String connectionNull = "The connection cannot be null.";
  public static String propertyBagNull = "The property bag cannot be null.";
  public static String sqlTextNull = "The SQL text cannot be null.";
  public static String procedureNameNull = "The procedure name cannot be null.";
  public static String functionNameNull = "The function name cannot be null.";
  public static String parametersNull = "The parameters cannot be null.";
  public static String schemaDatabaseNull = "The schema database cannot be null.";
  public static String noDatabaseSelected = "No database selected.";
  public static String databaseChanged = "Database Changed.";
  public static String noPreparedStatement = "No prepared SQL statement.";
  /**
   * Spans several lines joined with CRLF and ends with a usage example of a named parameter.
   */
  public static String storedProcedureParamsNotNamed = "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\n" +
                                                       "For example, \r\n" +
                                                       "set @param1=123 \r\n" + 
                                                       "call myproc(@param1)";
  public static String invalidParameterType = "The type of the parameters specified is not valid.";
  public static String invalidParameterCount = "The number of parameters specified is not valid.";
  public static String handshakeRequired = "Handshake is necessary for communication.";
  public static String columnIndexNotSupported = "The column index is not supported from nonquery result.";
  public static String statementNotPrepared = "The statement is not prepared.";
  public static String noCurrentRow = "No current row.";
  public static String invalidRowPacket = "Invalid row packet.";
  public static String invalidColumnCount = "Invalid column count.";
  public static String invalidPacketHeader = "Invalid packet header.";
  public static String invalidPacketSize = "Invalid packet size.";
  public static String invalidHandshakeAuthPacket = "Invalid handshake authentication packet.";
  public static String protocolVersionTooLow = "The protocol version must greater than 4.1.";
  public static String unsupportedProtocolVersion = "The driver supports only version 10 of the protocol.";
  public static String invalidAuthSwitchPacket = "Invalid authentication switch request packet";
  public static String expectedEofPacket = "Expect an EOF packet.";
  public static String invalidServerResponse = "Invalid response packet from server.";
  public static String noExpectedResponse = "No expected response packet from server.";
  public static String handshakeInitError = "Error creating handshake initialization packet.";
  public static String eofPacketError = "Error creating EOF packet.";
  public static String fieldPacketError = "Error creating field packet.";
  public static String dataPacketError = "Error creating data packet.";
  public static String resultSetHeaderError = "Error creating result set header packet.";
  public static String cannotListFields = "Cannot list fields for table"; 
  public static String operationTimeout = "The operation is timeout.";
  public static String emptyStatement = "Empty statement.";
  public static String syntaxError = "Syntax error.";
  public static String primaryKeyCriteriaOnly = "The primary key must be the only criteria of SQL statement.";
  public static String likeOrWhereMissing = "LIKE or WHERE clause is missing."; 
  public static String fromClauseMissing = "FROM clause is missing.";
  public static String inputParameterCountMismatch = "The input parameters count are not matched.";
  public static String noProcedureOrFunction = "No 'PROCEDURE' or 'FUNCTION' defines.";
  public static String dataPacketNull = "The data packet cannot be null.";
  public static String cannotReadStream = "Cannot read bytes from the stream.";
  public static String cannotWriteStream = "Cannot write bytes to the stream.";
  public static String noParserOrStatement = "No parser or statement.";
  public static String streamModeExpected = "The stream mode is expected.";
  
  public static String databaseExists(String name){
    return "The database '" + (name == null ? "" : name) + "' already exists.";
  }
  /**
   * A null name prints here as the text "null".
   */
  public static String privilegeExists(String name){
    return "A privilege for the database '" + name + "' already exists.";
  }
  public static String unknownDatabase(String name){
    return "Unknown database '" + (name == null ? "" : name) + "'";
  }
  public static String unknownProcedure(String name){
    return "Unknown store procedure '" + (name == null ? "" : name) + "'";
  }
  public static String unsupportedPacket(String name){
    return "The packet '" + (name == null ? "" : name) + "' is not supported.";
  }
  public static String unsupportedCommand(int command){
    return "The command '" + command + "' is not supported.";
  }
  public static String unsupportedFunction(String name){
    return "The function '" + (name == null ? "" : name) + "' is not supported.";
  }
  public static String unsupportedStatement(String sql){
    return "The SQL statement '" + (sql == null ? "" : sql) + "' is not supported.";
  }
  public static String unsupportedDataType(int type){
    return "The data type '" + type + "' is not supported.";
  }
  public static String unsupportedDataTypeName(String name){
    return "The data type '" + name + "' is not supported.";
  }
  public static String unrecognizedKeyword(String name){
    return "Unrecognized keyword: '" + (name == null ? "" : name) + "'.";
  }
  public static String unrecognizedTypeName(String name){
    return "Unrecognized type name: '" + (name == null ? "" : name) + "'.";
  }
  public static String variableNotFound(String name){
    return "The variable '" + (name == null ? "" : name) + "' cannot be found.";
  }
  public static String tableNotFound(String name){
    return "The table '" + (name == null ? "" : name) + "' cannot be found.";
  }
  /**
   * The table name comes last in the text although it is the first argument.
   */
  public static String columnNotFoundInTable(String table, String name){
    return "The column ' " + (name == null ? "" : name) + "' cannot be found in table '" + 
      (table == null ? "" : table) + "'.";
  }
  public static String parameterMissing(String name){
    return "The parameter '" + (name == null ? "" : name) + "' is missed.";
  }
  public static String columnNotFoundInResult(String name){
    return "The column ' " + (name == null ? "" : name) + "' cannot be found in result.";
  }
  /**
   * Embeds ServerInfo.productName and the full SQL text, so the message grows with the statement.
   */
  public static String sqlSyntaxError(String sql){
    return "There is an error in the SQL syntax; check the manual that corresponds to your " + ServerInfo.productName + 
      " for the right syntax for SQL '" + (sql == null ? "" : sql) + "'.";
  }
  /**
   * index is printed exactly as given, negative values included.
   */
  public static String indexOutOfRange(int index){
    return "The index '" + index + "' is out of range.";
  }
  public static String operationDenied(String msg){
    return "The operation '" + (msg == null ? "" : msg) + "' is denied by server.";
  }
  /**
   * A null host prints as '%'. inner is appended straight after the final period with no space,
   * e.g. (null, "u", "x") gives "Access denied for user 'u'@'%'.x".
   */
  public static String accessDenied(String host, String userName, String inner){
    StringBuilder builder = new StringBuilder();
    builder.append("Access denied for user '").append(userName == null ? "" : userName).
      append("'@");
    builder.append("'").append(host == null ? "%" : host).append("'.");
    if(inner != null){
      builder.append(inner);
    }
    return builder.toString();
  }
  /**
   * A null sql yields empty quotes: "Failure executing the SQL statement ''."
   */
  public static String statementFailure(String sql){
    return "Failure executing the SQL statement '" + (sql == null ? "" : sql) + "'.";
  }
}
