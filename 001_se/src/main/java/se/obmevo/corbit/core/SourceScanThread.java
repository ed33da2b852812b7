package se.obmevo.corbit.core;

import com.pelbera.util.LogUtil;

import java.util.logging.Level;

import se.obmevo.corbit.common.IWorkflowModel;
import se.obmevo.corbit.common.IWorkflowSourceModel;

/**
 * This thread does one scan of the source of its <code>SourceThread</code>. The scan is skipped if the
 * previous scan of the source is not yet done.
 */
public class SourceScanThread extends Thread {

	// Owning source thread
	private SourceThread mthr;

	public SourceScanThread(ThreadGroup thrgrp, SourceThread thr) {
		super(thrgrp, new StringBuilder().append("Scanner ").append(thr.getName()).toString());
		// Daemon, so an unfinished scan does not hold up shutdown.
		setDaemon(true);
		mthr = thr;
	}

	public IWorkflowSourceModel getSource() {
		return mthr.getSource();
	}

	public IWorkflowModel getWorkflow() {
		return mthr.getWorkflow();
	}

	@Override
	public void run() {
		// The check and the set below are not atomic, so two scan threads may both pass it at
		// once.
		if (this.getSource().isScanning()) {
			LogUtil.log(this.getWorkflow().getLogger(), Level.FINE, this.getSource(), " cancelled scanning: source not ready with previous scan");
			return;
		}
		this.getSource().setScanning(true);
		try {
			if (this.getSource() instanceof ServerSource)
				((ServerSource) this.getSource()).doScan(this.getWorkflow());
		} finally {
			this.getSource().setScanning(false);
		}
	}
}
