package ZaldaRia;

class DefaultCacheFunction extends BaseNode2
{
}
