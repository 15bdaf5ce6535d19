package ZaldaRia;

public class EmptyRecordHandler extends RecordHandlerBase {

}
