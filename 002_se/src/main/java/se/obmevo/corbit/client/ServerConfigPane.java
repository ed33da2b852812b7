/*
 * Server configuration dialog that stacks five setup panes in an accordion above a bar with a
 * status label, a close button and a save button. Save is enabled only while at least one pane is
 * dirty. Clicking it collects each pane's changes into one ID-to-value map, sends them to the
 * backend and closes the dialog. Closing goes through the PopOver when one is set, otherwise
 * through the window. As a SizeChangeNotifyer it records a timestamp whenever the expanded pane
 * changes or its bounds change.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.SizeChangeNotifyer;
import com.pelbera.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.control.PopOver;

public class ServerConfigPane extends AChangePane implements SizeChangeNotifyer
{
	private VBox mpnlMain;
	private HBox mpnlBottom;
	private Accordion macc;
	private Label mlblStatus;
	private Button mbtnClose;
	private Button mbtnSave;
	
	private ServerConfigSetupPaneSystemBackup mpnlSetupSystemBackup;
	private ServerConfigSetupPaneLog mpnlSetupLog;
	private ServerConfigSetupPaneFolders mpnlSetupFolders;
	private ServerConfigSetupPaneConnection mpnlSetupConnection;
	private ServerConfigSetupPaneBroadcast mpnlSetupBroadcast;
	
	/**
	 * Set when the pane is hosted in a PopOver. doHide then hides that PopOver instead of the
	 * window.
	 */
	private ObjectProperty<PopOver> mpropPopOver;
	/**
	 * Holds the time in milliseconds of the last layout change. Observers react to this value
	 * changing, not to the bounds themselves.
	 */
	private LongProperty mpropBoundsChangeTime;
	/**
	 * One cached listener instance, so the exact object added to the newly expanded pane can later
	 * be removed from it.
	 */
	private ChangeListener<Bounds> mlistenerSizeChange;
	
	public ServerConfigPane() {

        getChildren().add(getPaneMain());
        
	}

	@Override
	protected void clearImpl() 
	{
		// Resets every setup pane so that reopening the dialog discards unsaved edits.
		getPaneSetupFolders().reset();
		getPaneSetupConnection().reset();
		getPaneSetupBroadcast().reset();
		getPaneSetupLog().reset();
		getPaneSetupSystemBackup().reset();
	}
	
	private void doHide()
	{
		// A set PopOver takes precedence; the window is hidden only when there is no PopOver and
		// the pane is attached to a scene with a window.
		if(popOverProperty().get() != null)
		{
			popOverProperty().get().hide();
		}
		else if(getScene() != null && getScene().getWindow() != null)
		{
			getScene().getWindow().hide();
		}
	}
	
	/**
	 * Each setup pane writes its entries into the shared map; panes that are not
	 * AServerConfigSetupTitledPane are skipped, and an empty map means no backend call.
	 */
	private void doSave()
    {
    	Map<String,String> mapIDValue = new HashMap<>();
    	
    	for(TitledPane pnl : getAccordion().getPanes())
    	{
    		if(pnl instanceof AServerConfigSetupTitledPane)
    		{
    			((AServerConfigSetupTitledPane)pnl).saveChanges(mapIDValue);
    		}
    	}
    	
    	if(!mapIDValue.isEmpty())
    	{	
    		CorbitClientUtil.saveServerConfigValueToBackend(mapIDValue);
    	}
    }
	
	private Accordion getAccordion()
	{
		if(macc == null)
		{
			macc = new Accordion();
			
			macc.getPanes().add(getPaneSetupFolders());
			macc.getPanes().add(getPaneSetupConnection());
			macc.getPanes().add(getPaneSetupBroadcast());
			macc.getPanes().add(getPaneSetupLog());
			macc.getPanes().add(getPaneSetupSystemBackup());
			// Moves the bounds listener from the collapsed pane to the newly expanded one and
			// stamps the time, including when every pane is collapsed and newV is null.
			macc.expandedPaneProperty().addListener((o,oldV,newV)->{
				
				if(oldV != null)
				{
					oldV.boundsInLocalProperty().removeListener(getListenerSizeChange());
				}
				
				if(newV != null)
				{
					newV.boundsInLocalProperty().addListener(getListenerSizeChange());
				}
				
				sizeChangedTimeProperty().set(System.currentTimeMillis());
			});
		}
		
		return macc;
	}
	
	private Button getButtonClose()
	{
		if(mbtnClose == null)
		{
			mbtnClose = new Button(TextUtil.get("close"));
			
			mbtnClose.setOnAction(evt->{
				doHide();
			});
		}
		
		return mbtnClose;
	}
	
	private Button getButtonSave()
	{
		if(mbtnSave == null)
		{
			mbtnSave = new Button(TextUtil.get("save"));
			
			mbtnSave.setOnAction(evt->{
				
				doSave();
				// Saving runs before hiding, so the changes are sent even though the dialog then
				// closes.
				doHide();
			});
			
			// The boolean chain means any dirty pane enables saving. The five dirty properties
			// passed as dependencies make the binding re-evaluate, so a new setup pane has to be
			// added in both places.
			mbtnSave.disableProperty().bind(Bindings.createBooleanBinding(()->{
				
				boolean fDisable = true;
				if(getPaneSetupFolders().dirtyProperty().get())
				{
					fDisable = false;
				}
				else if(getPaneSetupConnection().dirtyProperty().get())
				{
					fDisable = false;
				}
				else if(getPaneSetupBroadcast().dirtyProperty().get())
				{
					fDisable = false;
				}
				else if(getPaneSetupLog().dirtyProperty().get())
				{
					fDisable = false;
				}
				else if(getPaneSetupSystemBackup().dirtyProperty().get())
				{
					fDisable = false;
				}
				
				return fDisable;
				}, getPaneSetupFolders().dirtyProperty(),
					getPaneSetupConnection().dirtyProperty(),
					getPaneSetupBroadcast().dirtyProperty(),
					getPaneSetupLog().dirtyProperty(),
					getPaneSetupSystemBackup().dirtyProperty()));
		}
		
		return mbtnSave;
	}
	
	private Label getLabelStatus()
	{
		if(mlblStatus == null)
		{
			mlblStatus = new Label();
			mlblStatus.setMaxWidth(Double.MAX_VALUE);
		}
		
		return mlblStatus;
	}
	
	private ChangeListener<? super Bounds> getListenerSizeChange()
	{
		if(mlistenerSizeChange == null)
		{
			mlistenerSizeChange = new ChangeListener<Bounds>() 
			{
				  @Override
				  public void changed(ObservableValue<? extends Bounds> observable, 
				                      Bounds oldValue, Bounds newValue) 
				  {
					  // Any bounds change of the expanded pane, such as its content growing,
					  // publishes a new timestamp.
					  sizeChangedTimeProperty().set(System.currentTimeMillis());
				  }
			};
		}
		
		return mlistenerSizeChange;
	}
	
	private HBox getPaneBottom()
	{
		if(mpnlBottom == null)
		{
			mpnlBottom = new HBox();
			mpnlBottom.getStyleClass().add("button-container");
			mpnlBottom.getChildren().add(getLabelStatus());
			// The status label takes the spare width, which pushes the close and save buttons to
			// the right.
			HBox.setHgrow(getLabelStatus(), Priority.ALWAYS);
			mpnlBottom.getChildren().add(getButtonClose());
			mpnlBottom.getChildren().add(getButtonSave());
		}
		
		return mpnlBottom;
	}
	
	private VBox getPaneMain()
	{
		if(mpnlMain == null)
		{
			mpnlMain = new VBox();
			mpnlMain.getChildren().add(getAccordion());
			mpnlMain.getChildren().add(getPaneBottom());
			
			VBox.setVgrow(getAccordion(), Priority.ALWAYS);
		}
		
		return mpnlMain;
	}
	
	private ServerConfigSetupPaneBroadcast getPaneSetupBroadcast()
	{
		if(mpnlSetupBroadcast == null)
		{
			mpnlSetupBroadcast = new ServerConfigSetupPaneBroadcast();
		}
		
		return mpnlSetupBroadcast;
	}
	
	private ServerConfigSetupPaneConnection getPaneSetupConnection()
	{
		if(mpnlSetupConnection == null)
		{
			mpnlSetupConnection = new ServerConfigSetupPaneConnection();
		}
		
		return mpnlSetupConnection;
	}
	
	private ServerConfigSetupPaneFolders getPaneSetupFolders()
	{
		if(mpnlSetupFolders == null)
		{
			mpnlSetupFolders = new ServerConfigSetupPaneFolders();
		}
		
		return mpnlSetupFolders;
	}
	
	private ServerConfigSetupPaneLog getPaneSetupLog()
	{
		if(mpnlSetupLog == null)
		{
			mpnlSetupLog = new ServerConfigSetupPaneLog();
		}
		
		return mpnlSetupLog;
	}
	
	private ServerConfigSetupPaneSystemBackup getPaneSetupSystemBackup()
	{
		if(mpnlSetupSystemBackup == null)
		{
			mpnlSetupSystemBackup = new ServerConfigSetupPaneSystemBackup();
		}
		
		return mpnlSetupSystemBackup;
	}
	
	public ObjectProperty<PopOver> popOverProperty()
	{
		if(mpropPopOver == null)
		{
			mpropPopOver = new SimpleObjectProperty<>(this, "pop over");
		}
		
		return mpropPopOver;
	}
	
	@Override
	public LongProperty sizeChangedTimeProperty()
	{
		if(mpropBoundsChangeTime == null)
		{
			// Starts at the time the property was created, so observers never see zero.
			mpropBoundsChangeTime = new SimpleLongProperty(this, "bounds change time", System.currentTimeMillis()); 
		}
		
		return mpropBoundsChangeTime;
	}
}
