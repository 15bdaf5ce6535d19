/*
 * Concrete, package-private subclass of DefaultSignerBase that adds only an empty no-argument
 * constructor.
 */
package ZaldaRia;

 class DefaultSigner extends DefaultSignerBase
{

     DefaultSigner()
    {
    }
}
