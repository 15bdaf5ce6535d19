package ZaldaRia;

public class CacheException extends ExceptionBase
{
}
