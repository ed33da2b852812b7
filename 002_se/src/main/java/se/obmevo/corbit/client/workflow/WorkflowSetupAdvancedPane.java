/*
 * Builds the advanced workflow settings panel: two toggle switches (activate on start, use cache)
 * and two integer spinners (concurrent handling, suspension timeout in seconds) laid out in a
 * grid. Each control is created lazily by its getter, and all of them report edits through the
 * inherited invalidation listener. setData copies a model into the controls and converts
 * milliseconds to seconds; getData writes the controls back and converts seconds to milliseconds.
 * clearImpl resets the defaults. The owning setup pane must be stored before the grid is built,
 * because building the toggles registers them with that pane.
 */
package se.obmevo.corbit.client.workflow;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.AWorkflowModel;

public class WorkflowSetupAdvancedPane extends AChangePane
{
	/**
	 * Creates the pane.
	 * 
	 * @param pnlSetup	The setup pane.
	 */
	public WorkflowSetupAdvancedPane(WorkflowSetupPane pnlSetup)
	{
		// Must be assigned before getPaneContent runs, because the toggle getters pass
		// getSetupPane() to registerGeneralTransferComponent while the grid is built; otherwise
		// they would register against null.
		mpnlSetup = pnlSetup;
		setMaxWidth(java.lang.Double.MAX_VALUE);
		getChildren().add(getPaneContent());
	}
	
	@Override
	protected void clearImpl()
	{
		// Defaults are both toggles on, one concurrent handling and a 30 second timeout, which
		// getData turns into 30000 ms.
		getToggleActivateOnStart().setSelected(true);
		getToggleUseCache().setSelected(true);
		getSpinnerConcurrentHandling().getValueFactory().setValue(1);
		getSpinnerSuspensionTimeout().getValueFactory().setValue(30);
	}

	public void getData(AWorkflowModel model)
	{
		model.setAutoActivate(getToggleActivateOnStart().isSelected());
		model.setUsingCache(getToggleUseCache().isSelected());
		try {
			// Reads the editor text rather than the spinner value, so a number that has been typed
			// but not yet committed is still taken; text that does not parse is ignored and the
			// model keeps its previous value.
			model.setMaxConcurrentHandling(Integer.parseInt(getSpinnerConcurrentHandling().getEditor().getText()));
		}
		catch (Exception ex) {}
		try {
			// The timeout is shown in seconds and stored in milliseconds: editor text "30" becomes
			// 30L * 1000L = 30000 ms, computed in long so large values do not overflow int.
			model.setSuspensionTimeout(Long.parseLong(getSpinnerSuspensionTimeout().getEditor().getText()) * 1000L);
		}
		catch (Exception ex) {}
	}
	
	protected Label getLabelConcurrentHandling()
	{
		if (mlblConcurrentHandling == null)
		{
			mlblConcurrentHandling = new Label(TextUtil.get("concurrentHandling"));
		}
		return mlblConcurrentHandling;
	}
	
	protected Label getLabelSuspensionTimeout()
	{
		if (mlblSuspensionTimeout == null)
		{
			mlblSuspensionTimeout = new Label(TextUtil.get("suspensionTimeout"));
		}
		return mlblSuspensionTimeout;
	}
	
	protected Label getLabelSuspensionUnit()
	{
		if (mlblSuspensionUnit == null)
		{
			mlblSuspensionUnit = new Label(TextUtil.get("timeUnitSecond"));
		}
		return mlblSuspensionUnit;
	}
	
	protected GridPane getPaneContent()
	{
		if (mpnlGrid == null)
		{
			mpnlGrid = new GridPane();
			mpnlGrid.setMaxWidth(java.lang.Double.MAX_VALUE);
			mpnlGrid.setMaxHeight(java.lang.Double.MAX_VALUE);
			mpnlGrid.setHgap(0);
			mpnlGrid.setVgap(8);
			
			// iRow is post-incremented after each row, so the four rows land in rows 0 to 3.
			int iRow = 0;
			
			// The toggle rows span both columns; every toggle container and label width binding in
			// this grid passes the same key string to CommonFXUIUtil.
			mpnlGrid.add(CommonFXUIUtil.createToggleContainer(getToggleActivateOnStart(), getClass().getName() + "main"), 0, iRow++, 2, 1);
			mpnlGrid.add(CommonFXUIUtil.createToggleContainer(getToggleUseCache(), getClass().getName() + "main"), 0, iRow++, 2, 1);
			CommonFXUIUtil.bindWidth(getLabelConcurrentHandling(), getClass().getName() + "main");
			mpnlGrid.add(getLabelConcurrentHandling(), 0, iRow, 1, 1);
			mpnlGrid.add(getSpinnerConcurrentHandling(), 1, iRow++, 1, 1);
			// Puts the seconds unit label to the right of the timeout spinner, aligned on the text
			// baseline.
			HBox hbSusp = new HBox();
			hbSusp.setAlignment(Pos.BASELINE_LEFT);
			hbSusp.setSpacing(8);
			hbSusp.getChildren().addAll(getSpinnerSuspensionTimeout(), getLabelSuspensionUnit());
			CommonFXUIUtil.bindWidth(getLabelSuspensionTimeout(), getClass().getName() + "main");
			mpnlGrid.add(getLabelSuspensionTimeout(), 0, iRow, 1, 1);
			mpnlGrid.add(hbSusp, 1, iRow++, 1, 1);
			
		}
		return mpnlGrid;
	}

	protected WorkflowSetupPane getSetupPane()
	{
		return mpnlSetup;
	}

	protected javafx.scene.control.Spinner<java.lang.Integer> getSpinnerConcurrentHandling()
	{
		if (mspinConcurrentHandling == null)
		{
			mspinConcurrentHandling = new Spinner<>();
			mspinConcurrentHandling.setEditable(true);
			// Accepts 1 to 100; the factory starts at its minimum of 1 until setData or clearImpl
			// sets a value.
			mspinConcurrentHandling.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, 100));
			mspinConcurrentHandling.valueProperty().addListener(getInvalidationListener());
			// The editor text is watched as well as the value, so typing marks the pane changed
			// before the spinner commits the text.
			mspinConcurrentHandling.getEditor().textProperty().addListener(getInvalidationListener());
		}
		return mspinConcurrentHandling;
	}
	
	protected javafx.scene.control.Spinner<java.lang.Integer> getSpinnerSuspensionTimeout()
	{
		if (mspinSuspensionTimeout == null)
		{
			mspinSuspensionTimeout = new Spinner<>();
			mspinSuspensionTimeout.setEditable(true);
			// Any positive int number of seconds is allowed; setData casts the stored milliseconds
			// to int to fit this range.
			mspinSuspensionTimeout.setValueFactory(new SpinnerValueFactory.IntegerSpinnerValueFactory(1, Integer.MAX_VALUE));
			mspinSuspensionTimeout.valueProperty().addListener(getInvalidationListener());
			mspinSuspensionTimeout.getEditor().textProperty().addListener(getInvalidationListener());
		}
		return mspinSuspensionTimeout;
	}
	
	/**
	 * @return The toggle switch for activating the workflow on start.
	 */
	public BToggleSwitch getToggleActivateOnStart()
	{
		if (mchbActivateOnStart == null)
		{
			mchbActivateOnStart = new BToggleSwitch();
			mchbActivateOnStart.setText(TextUtil.get("activateOnStart"));
			mchbActivateOnStart.selectedProperty().addListener(getInvalidationListener());
			// Registers the switch with the setup pane under the key "workflow.activateOnStart",
			// which is why mpnlSetup must already be set.
			CorbitClientUtil.registerGeneralTransferComponent(mchbActivateOnStart, getSetupPane(), "workflow.activateOnStart", null);
		}
		return mchbActivateOnStart;
	}
	
	/**
	 * @return The toggle switch for the cache option.
	 */
	public BToggleSwitch getToggleUseCache()
	{
		if (mchbUseCache == null)
		{
			mchbUseCache = new BToggleSwitch();
			mchbUseCache.setText(TextUtil.get("useCache"));
			mchbUseCache.selectedProperty().addListener(getInvalidationListener());
			// Same registration as the activate switch, under the key "workflow.useCache".
			CorbitClientUtil.registerGeneralTransferComponent(mchbUseCache, getSetupPane(), "workflow.useCache", null);
		}
		return mchbUseCache;
	}
	
	public void setData(AWorkflowModel model)
	{
		getToggleActivateOnStart().setSelected(model.isAutoActivate());
		getToggleUseCache().setSelected(model.isUsingCache());
		getSpinnerConcurrentHandling().getValueFactory().setValue(model.getMaxConcurrentHandling());
		// Integer division truncates milliseconds to whole seconds: 45500 ms is shown as 45.
		getSpinnerSuspensionTimeout().getValueFactory().setValue((int)(model.getSuspensionTimeout() / 1000));
	}
	
	private WorkflowSetupPane mpnlSetup;
	private GridPane mpnlGrid;
	private BToggleSwitch mchbActivateOnStart;
	private BToggleSwitch mchbUseCache;
	
	private Label mlblConcurrentHandling;
	private Spinner<Integer> mspinConcurrentHandling;
	private Label mlblSuspensionTimeout;
	private Spinner<Integer> mspinSuspensionTimeout;
	private Label mlblSuspensionUnit;
}
