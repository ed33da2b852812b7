package com.pelbera.trigger;

import java.util.EventListener;
import java.util.logging.Logger;

/**
 * <code>TriggerListener</code> is an event listener for triggering purposes
 *
 */
public interface TriggerListener extends EventListener {
 /**
  * Triggers on the specified object
  *
  * @param objSource Object being triggered for
  * @param logger Logger
  */
 void trigger(Object objSource, Logger logger);
}
