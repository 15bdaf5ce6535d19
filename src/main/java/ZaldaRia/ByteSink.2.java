package ZaldaRia;

public abstract interface 
ByteSink
{
    public void
    write(byte[] buffer, int offset, int length);
    
}
