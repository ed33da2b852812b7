/*
 * Serializable object exposing a single no-argument close method.
 */
package se.obmevo.corbit.common;

import java.io.Serializable;

public interface IClosingObject extends Serializable {public void close();}
