/*
 * A subtype of ILayoutHolder that adds no methods of its own.
 */
package se.obmevo.cargo.system;

public interface ILayoutHolder2 extends ILayoutHolder
{
    
}
