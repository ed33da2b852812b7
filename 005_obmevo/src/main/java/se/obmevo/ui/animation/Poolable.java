/*
 * Lets an object report whether it is currently free.
 */
package se.obmevo.ui.animation;

public interface Poolable {

    public boolean isFree();
}
