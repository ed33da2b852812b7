package se.obmevo.corbit.common;

/**
 * Used for setup items which Corbit sends back and forward between client and server.
 */
public interface CorbitTransferableSetup {

}
