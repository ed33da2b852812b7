/*
 * Empty marker interface that declares no methods.
 */
package se.obmevo.corbit.core;

public interface ServerAction {

}
