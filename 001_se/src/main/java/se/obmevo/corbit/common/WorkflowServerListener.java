/*
 * Marker listener type for workflow server events, declaring no callbacks.
 */
package se.obmevo.corbit.common;

import java.util.EventListener;

public interface WorkflowServerListener extends EventListener {
}// WorkflowServerListener
