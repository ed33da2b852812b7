/*
 * Defines a timer-only workflow source with no connection settings and no files: it reports no
 * configuration notes, zero files and no file matches, ignores polled files, and identifies itself
 * as system.source.timer.
 */
package se.obmevo.corbit.common.wcomponent.source;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.obmevo.corbit.common.AWorkflowSourceModel;
import se.obmevo.corbit.common.IStationComponentConfigurationNote;
import se.obmevo.corbit.common.ScheduleModel;
import se.obmevo.corbit.common.ScheduleTask;

public class SourceTimerModel extends AWorkflowSourceModel {

	private static final long serialVersionUID = 1L;
	

	/**
	 * Installs a SECONDLY schedule with an interval of 300 while silent mode is on, then turns
	 * silent mode off.
	 */
	public SourceTimerModel() {
		setSilent(true);
		setSchedule(new ScheduleModel(ScheduleTask.SECONDLY).setInterval(300));
		setSilent(false);
	}

	@Override
	public List<IStationComponentConfigurationNote> checkConfiguration(
			Map<String, String> mapProp) {
		return new ArrayList<IStationComponentConfigurationNote>();
	}

	@Override
	public void filePolled(File fileSource) {
		
	}

	@Override
	public String getClassID() {
		return "system.source.timer";
	}

	@Override
	public int getFolderFileCount(String strPath) {
		return 0;
	}


	@Override
	public boolean hasFile(String strPath) {
		return false;
	}


}
