/*
 * Declares a ComponentBase subclass that adds no fields or methods of its own.
 */
package ZaldaRia;

class EmptyComponent extends ComponentBase
{
}
