package ZaldaRia;

public class EmptyRecord extends RecordBase{
  public EmptyRecord() {

  }
}
