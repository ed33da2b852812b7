/*
 * Marker interface with no members, so it imposes nothing on implementers.
 */
package se.obmevo.corbit.common;

public interface ISMTPUtil {

}
