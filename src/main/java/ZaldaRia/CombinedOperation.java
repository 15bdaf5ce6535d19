package ZaldaRia;

public abstract interface 
CombinedOperation extends OperationBase, Invocable
{
}
