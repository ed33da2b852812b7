/*
 * Receives execution notices a Schedule sends to its registered ScheduleListener entries.
 */
package se.obmevo.cargo;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

public interface ScheduleListener extends EventListener {

	void scheduleExecuted(ChangeEvent event);

}
