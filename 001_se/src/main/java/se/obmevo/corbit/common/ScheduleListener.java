/*
 * Receives a ChangeEvent each time a Schedule fires fireExecute.
 */
package se.obmevo.corbit.common;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface ScheduleListener extends EventListener
{
  public void scheduleExecuted(ChangeEvent evnt);
}
