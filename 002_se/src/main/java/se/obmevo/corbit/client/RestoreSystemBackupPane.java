/*
 * Lets the user pick a system backup and choose which of its tables to restore. reset() shows the
 * loading pane, then fetches the backups from ServerBridge into the combo box. Choosing a backup
 * rebuilds one toggle per table, held in a map keyed by table ID. The restore button sends the
 * chosen table IDs and the backup name back to ServerBridge. Every part is built lazily on first
 * access by its getter, so building the main pane in the constructor creates the whole tree.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class RestoreSystemBackupPane extends AChangePane
{

	private VBox mpnlMain;
	private StackPane mpnlContent;
	private StackPane mpnlLoading;
	private Label mlblLoading;
	private StackPane mpnlRestoring;
	private Label mlblRestoreStatus;
	private PelberaBorderPane mpnlSelect;
	private SystemBackupComboBox mcmbItem;
	private ScrollPane mscrollTableSelection;
	private VBox mpnlTableSelect;
	private BToggleSwitch mtoggleRestoreAllTables;
	/**
	 * Maps each table ID of the selected backup to its toggle; resetTableView clears and refills
	 * it on every combo change, so it only ever holds tables of the current backup.
	 */
	private Map<String,BToggleSwitch> mmapTableToggle;
	private HBox mpnlBottom;
	private Button mbtnClose;
	private Button mbtnSave;

	public RestoreSystemBackupPane() 
	{
		getStyleClass().add("restore-panel");

        getChildren().add(getPaneMain());
	}

	@Override
	protected void clearImpl() {
	}

	/**
	 * IDs with the CORBIT_ or FT_ prefix share one localized title, so "FT_SMTP" and "CORBIT_SMTP"
	 * both show TextUtil.get("smtp"); an ID not listed here is shown as the raw ID.
	 */
	protected BToggleSwitch createTableToggle(String strTableID)
	{
		BToggleSwitch toggle = new BToggleSwitch();
		
		String strTitle = strTableID;
		
		switch(strTableID)
		{
		case "CORBIT_USER":
		case "FT_USER":
			strTitle = TextUtil.get("userSetup");
			break;
		case "CORBIT_WCOMPONENT":
		case "FT_WCOMPONENT":
			strTitle = TextUtil.get("workflowComponent");
			break;
		case "FT_CONFIG":
		case "CORBIT_CONFIG":
			strTitle = TextUtil.get("generalConfiguration");
			break;
		case "CORBIT_SYSBUCKET":
		case "FT_SYSBUCKET":
			strTitle = TextUtil.get("systemBucket");
			break;
		case "FT_WORKFLOW":
		case "CORBIT_WORKFLOW":
			strTitle = TextUtil.get("workflow");
			break;
		case "FT_SMTP":
		case "CORBIT_SMTP":
			strTitle = TextUtil.get("smtp");
			break;
		case "FT_CUSTOMIZED_XMP":
		case "CORBIT_CUSTOMIZED_XMP":
			strTitle = TextUtil.get("customXMP");
			break;
		case "CORBIT_CUSTOMIZED_IPTC":
		case "FT_CUSTOMIZED_IPTC":
			strTitle = TextUtil.get("customIPTC");
			break;
		case "FT_EXTERNAL_TOOL":
		case "CORBIT_EXTERNAL_TOOL":
			strTitle = TextUtil.get("integrations");
			break;
		}
		
		toggle.setText(strTitle);
		// While "restore all" is on, each table toggle is greyed out, because doRestore then
		// ignores the individual choices.
		toggle.disableProperty().bind(getToggleRestoreAllTables().selectedProperty());
		toggle.setSelected(true);
		
		return toggle;
	}
	
	/**
	 * The selection is read inside runLater, so it runs after the button handler has already
	 * hidden the window; the save button is disabled while no backup is chosen, so item is set
	 * whenever this is reached.
	 */
	private void doRestore()
	{
		show(getPaneRestoring());
		Platform.runLater(()->
		{
			SystemBackupItem item = getComboItems().getValue();
			List<String> lstTableID = new ArrayList<>();
			for(String strID : tableToggles().keySet())
			{
				// "Restore all" overrides the individual toggles; otherwise only switched-on
				// tables are sent, e.g. toggles A on and B off with restore-all off yields [A].
				if(getToggleRestoreAllTables().isSelected() || tableToggles().get(strID).isSelected())
				{
					lstTableID.add(strID);
				}
			}
			
			// No server call is made when the list is empty, such as for a backup with no tables
			// or with every toggle off.
			if(!lstTableID.isEmpty())
			{
				ServerBridge.getCommonInstance().doRestoreSystemBackup(item.getName(), lstTableID);
			}
		});
	}
	
	private Button getButtonClose()
	{
		if(mbtnClose == null)
		{
			mbtnClose = new Button(TextUtil.get("cancel"));

			mbtnClose.setOnAction(evt->{
				getScene().getWindow().hide();
			});
		}
		
		return mbtnClose;
	}
	
	private Button getButtonSave()
	{
		if(mbtnSave == null)
		{
			mbtnSave = new Button(TextUtil.get("restore"));

			mbtnSave.setOnAction(evt->{
				doRestore();
				// Hiding here does not wait for the restore, which is only queued by doRestore.
				getScene().getWindow().hide();
			});
			
			// The restore button stays disabled until a backup is selected in the combo box.
			mbtnSave.disableProperty().bind(Bindings.createBooleanBinding(()->{
				
				boolean fDisable = true;
				fDisable = (getComboItems().getValue() == null);
				return fDisable;
				}, getComboItems().valueProperty()));
		}
		
		return mbtnSave;
	}
	
	private SystemBackupComboBox getComboItems()
	{
		if(mcmbItem == null)
		{
			mcmbItem = new SystemBackupComboBox();		
			
			// Any value change, including a change to null, rebuilds the table toggles for the new
			// selection.
			mcmbItem.valueProperty().addListener((o,oldV,newV)->{
				
				resetTableView();
				
			});
		}
		
		return mcmbItem;
	}
	
	private Label getLabelLoading()
	{
		if(mlblLoading == null)
		{
			mlblLoading = new Label();
			mlblLoading.getStyleClass().add("title1");
			
			mlblLoading.setText(TextUtil.get("loading") + "…");
		}
		
		return mlblLoading;
	}
	
	private Label getLabelRestoringStatus()
	{
		if(mlblRestoreStatus == null)
		{
			mlblRestoreStatus = new Label();
			mlblRestoreStatus.getStyleClass().add("title1");
			mlblRestoreStatus.setText("");
		}
		
		return mlblRestoreStatus;
	}
	
	private HBox getPaneBottom()
	{
		if(mpnlBottom == null)
		{
			mpnlBottom = new HBox();
			mpnlBottom.setAlignment(Pos.CENTER_RIGHT);
			mpnlBottom.getStyleClass().add("button-container");
			
			mpnlBottom.getChildren().add(getButtonClose());
			mpnlBottom.getChildren().add(getButtonSave());
		}
		
		return mpnlBottom;
	}
	
	private StackPane getPaneContent()
	{
		if(mpnlContent == null)
		{
			mpnlContent = new StackPane();
			mpnlContent.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlContent.getStyleClass().addAll("container","restore-pane-container");
			
			// The loading and selection panes are stacked on top of each other, and show() sets
			// which one is visible.
			mpnlContent.getChildren().addAll(getPaneLoading(), getPaneSelection());
		}
		
		return mpnlContent;
	}
	
	private StackPane getPaneLoading()
	{
		if(mpnlLoading == null)
		{
			mpnlLoading = new StackPane();
			mpnlLoading.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlLoading.getStyleClass().add("loading-panel");
			mpnlLoading.getChildren().add(getLabelLoading());
		}
		
		return mpnlLoading;
	}
	
	private VBox getPaneMain()
	{
		if(mpnlMain == null)
		{
			mpnlMain = new VBox();
			mpnlMain.getChildren().add(getPaneContent());
			mpnlMain.getChildren().add(getPaneBottom());
			
			// The content area takes all spare height, which keeps the button bar at the bottom.
			VBox.setVgrow(getPaneContent(), Priority.ALWAYS);
		}
		
		return mpnlMain;
	}
	
	private StackPane getPaneRestoring()
	{
		if(mpnlRestoring == null)
		{
			mpnlRestoring = new StackPane();
			mpnlRestoring.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlRestoring.getStyleClass().add("restoring-panel");
			mpnlRestoring.getChildren().add(getLabelRestoringStatus());
		}
		
		return mpnlRestoring;
	}
	
	private PelberaBorderPane getPaneSelection()
	{
		if(mpnlSelect == null)
		{
			mpnlSelect = new PelberaBorderPane();
			mpnlSelect.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlSelect.getStyleClass().add("selection-panel");
			
			mpnlSelect.setTop(getComboItems());
			
			VBox v = new VBox();
			v.getStyleClass().add("container");
			v.getChildren().add(getToggleRestoreAllTables());
			v.getChildren().add(getScrollTableSelection());
			
			mpnlSelect.setLeft(v);
			
		}
		
		return mpnlSelect;
	}
	
	private VBox getPaneTableSelection()
	{
		if(mpnlTableSelect == null)
		{
			mpnlTableSelect = new VBox();
			mpnlTableSelect.setSpacing(8);
			mpnlTableSelect.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlTableSelect.getStyleClass().addAll("table-selection-panel");
		}
		
		return mpnlTableSelect;
	}
	
	protected ScrollPane getScrollTableSelection()
	{
		if(mscrollTableSelection == null)
		{
			mscrollTableSelection = new ScrollPane();
			mscrollTableSelection.getStyleClass().addAll("table-selection-scroll");
			mscrollTableSelection.setContent(getPaneTableSelection());
			mscrollTableSelection.setFitToWidth(true);
		}
		
		return mscrollTableSelection;
	}
	
	protected BToggleSwitch getToggleRestoreAllTables()
	{
		if(mtoggleRestoreAllTables == null)
		{
			mtoggleRestoreAllTables = new BToggleSwitch();
			mtoggleRestoreAllTables.setText(TextUtil.get("restoreAll"));
			
			// "Restore all" cannot be changed until a backup is selected.
			mtoggleRestoreAllTables.disableProperty().bind(Bindings.createBooleanBinding(()->{
				
				boolean fDisable = true;
				fDisable = (getComboItems().getValue() == null);
				return fDisable;
				}, getComboItems().valueProperty()));
		}
		
		return mtoggleRestoreAllTables;
	}
	
	/**
	 * Clears the combo and refills it from a blocking server call in list order, then queues the
	 * switch to the selection pane after a 500 ms pause on the FX thread.
	 */
	private void loadRestoreItemsFromServer()
	{
		getComboItems().getItems().clear();
		List<SystemBackupItem> lst = ServerBridge.getCommonInstance().doGetSystemBackupItems();
		
		for(SystemBackupItem item : lst)
		{
			getComboItems().getItems().add(item);
		}
		
		lst = null;
		
		Platform.runLater(()->{
			try { Thread.sleep(500); } catch (InterruptedException e) {}
			show(getPaneSelection());
			});
	}
	
	/**
	 * The loading pane is shown first and the fetch is queued with runLater, so the loading view
	 * can be painted before the blocking load runs.
	 */
	public void reset()
	{
		show(getPaneLoading());
		
		Platform.runLater(()->
		{
			// Short pause before loading the backup items
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException ex) {}
			
			loadRestoreItemsFromServer();
		});
	}
	
	/**
	 * Rebuilds the toggle list for the current backup. With no backup the list stays empty, and
	 * with a backup you get one toggle per table name in the item's order.
	 */
	private void resetTableView()
	{
		SystemBackupItem item = getComboItems().getValue();
		BToggleSwitch toggle = null;
		
		tableToggles().clear();
		getPaneTableSelection().getChildren().clear();
		
		if(item != null)
		{
			for(String strTable : item.tableItems())
			{
				toggle = createTableToggle(strTable);
				tableToggles().put(strTable, toggle);
				getPaneTableSelection().getChildren().add(toggle);
			}	
		}
		
		// "Restore all" is switched back on for each new backup, so the fresh toggles start out
		// disabled.
		getToggleRestoreAllTables().setSelected(true);
	
		item = null;
		toggle = null;
	}
	
	/**
	 * Only the loading and selection panes are switched. Passing any other node, such as the
	 * restoring pane, makes both of them invisible.
	 */
	private void show(Node node)
	{
		getPaneLoading().setVisible((node).equals(getPaneLoading()));
		getPaneSelection().setVisible((node).equals(getPaneSelection()));
	}
	
	private Map<String,BToggleSwitch> tableToggles()
	{
		if(mmapTableToggle == null)
		{
			mmapTableToggle = new HashMap<>();
		}
		
		return mmapTableToggle;
	}
}
