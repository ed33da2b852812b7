/*
 * Edits one ServerLocation through a vertical stack of text fields: an optional name field, then
 * server, user account and password. showItem puts the location into a private property. That
 * property's listener fills the fields through updateValues and moves an update listener from the
 * old location to the new one, so changes the location reports reach the fields. The inner binding
 * watches the four field texts and, when evaluated, writes them back into the current location and
 * returns it.
 */
package se.obmevo.corbit.client.login;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.ListItemViewer;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.ServerLocation;

public class ServerLocationSetupPane extends VBox implements ListItemViewer<ServerLocation>
{
//
//INNER CLASS
// 
public class ServerLocationBinding extends ObjectBinding<ServerLocation>
{
/**
 * Stays true until the first bind, so the listener below is attached once even though bind runs on
 * every updateValues.
 */
private boolean mfInit = true;

private void bind()
{
	this.bind(getTextFieldName().textProperty(), getTextFieldServer().textProperty(), getTextFieldUserAccount().textProperty(), getTextFieldPassword().textProperty());
	
	if (mfInit)
	{
		// An ObjectBinding is lazy, but a change listener needs the new value, so the binding
		// recomputes on each invalidation and every keystroke is written into the location at
		// once, even when nobody reads the binding.
		this.addListener(new ChangeListener<ServerLocation>()
				{
			@Override
			public void changed(ObservableValue<? extends ServerLocation> observable, ServerLocation oldValue,
					ServerLocation newValue)
			{
				
			}
				});
	}
	mfInit = false;
}

@Override
protected ServerLocation computeValue()
{
	// With no location shown, nothing is written and the binding yields null.
	if (serverLocationProperty().get() != null)
	{
		// the name is only written back when its field is shown
		if (getTextFieldName().getParent() != null)
		{
			// updateValues creates the name field even when it is hidden, so a parent check, not a
			// null check, tells whether the constructor added it.
			serverLocationProperty().get().setName(getTextFieldName().getText());
		}
		serverLocationProperty().get().setServer(getTextFieldServer().getText());
		serverLocationProperty().get().setUserName(getTextFieldUserAccount().getText());
		serverLocationProperty().get().setPassword(getTextFieldPassword().getText());
	}

	return serverLocationProperty().get();
}

private void unbind()
{
	// Releases the same four text properties, so the field edits made by updateValues do not
	// invalidate the binding.
	this.unbind(getTextFieldName().textProperty(), getTextFieldServer().textProperty(), getTextFieldUserAccount().textProperty(), getTextFieldPassword().textProperty());

}
}

//
// ATTRIBUTES
//
private ServerLocationBinding		mbinding;

private CustomTextField				mtfName;
private CustomTextField				mtfServer;
private CustomTextField				mtfUserAccount;
private CustomPasswordField			mtfPassword;

private ObjectProperty<ServerLocation> mpropServerLocation;

/**
 * Kept as a single instance because removeListener must receive the very object that was added to
 * the previous location.
 */
private ChangeListener<ServerLocation> mlistenerUpdate;


//
//CONSTRUCTOR
//
public ServerLocationSetupPane(boolean fShowName)
{
	super() ;

	if (fShowName)
	{
		// Without fShowName the name field still exists later, but it stays off the scene.
		this.getChildren().add(this.getTextFieldName());
	}

	this.getChildren().add(this.getTextFieldServer()) ;
	this.getChildren().add(this.getTextFieldUserAccount()) ;
	this.getChildren().add(this.getTextFieldPassword()) ;

	this.getStyleClass().add("location-setup-view");
}

//
// METHODS
//
private ChangeListener<ServerLocation> getListenerUpdate() 
{
	if (mlistenerUpdate == null)
	{
		mlistenerUpdate = new ChangeListener<ServerLocation>() {
			@Override
			public void changed(ObservableValue<? extends ServerLocation> observable, ServerLocation oldValue,
					ServerLocation newValue)
			{
				updateValues(newValue);
			}
		};
	}
	return mlistenerUpdate;
}

public ServerLocationBinding getServerLocationBinding()
{
	if (mbinding == null)
	{
		mbinding = new ServerLocationBinding();
	}
	return mbinding;
}

protected CustomTextField getTextFieldName()
{
	if (mtfName == null)
	{
		mtfName = new CustomTextField();
		mtfName.setPrefColumnCount(25);
		mtfName.setPromptText(TextUtil.get("namePrompt"));
		// The name field is disabled and skipped by focus traversal together with the pane.
		mtfName.focusTraversableProperty().bind(this.disabledProperty().not());
		mtfName.disableProperty().bind(this.disabledProperty()) ;
	}

	return mtfName;
}

protected CustomPasswordField getTextFieldPassword()
{
	if (mtfPassword == null)
	{
		mtfPassword = new CustomPasswordField();
		mtfPassword.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "password"));
		mtfPassword.setPromptText(TextUtil.get("password"));
		mtfPassword.tooltipProperty().bind(new TooltipBinding(mtfPassword.promptTextProperty())) ;
		mtfPassword.disableProperty().bind(this.disabledProperty());
	}

	return mtfPassword;
}

protected CustomTextField getTextFieldServer()
{
	if (mtfServer == null)
	{
		mtfServer = new CustomTextField();
		mtfServer.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "server"));
		mtfServer.setPrefColumnCount(25);
		mtfServer.setPromptText(TextUtil.get("serverPrompt"));
	}

	return mtfServer;
}

protected CustomTextField getTextFieldUserAccount()
{
	if (mtfUserAccount == null)
	{
		mtfUserAccount = new CustomTextField();
		mtfUserAccount.setLeft(PelberaFXUtil.createCircleIconPane(16, "icon-decoration", "user"));
		mtfUserAccount.setPrefColumnCount(25);
		mtfUserAccount.setPromptText(TextUtil.get("userAccount"));
		mtfUserAccount.disableProperty().bind(this.disabledProperty()) ;
	}

	return mtfUserAccount;
}

private ObjectProperty<ServerLocation> serverLocationProperty() 
{
	if (mpropServerLocation == null)
	{
		mpropServerLocation = new SimpleObjectProperty<ServerLocation>(this, "server location") ;
		mpropServerLocation.addListener(new ChangeListener<ServerLocation>()
				{
			@Override
			public void changed(ObservableValue<? extends ServerLocation> observable, ServerLocation oldValue,
					ServerLocation newValue)
			{
				// Detaching first means a location that is no longer shown cannot refill the
				// fields.
				if (oldValue != null)
				{
					oldValue.removeListener(getListenerUpdate());
				}
				updateValues(newValue);
				if (newValue != null)
				{
					newValue.addListener(getListenerUpdate());
				}
			}
				}) ;
	}

	return mpropServerLocation;
}

@Override
public void showItem(ServerLocation item)
{
	// Setting the item already shown fires no change, so the fields are not reloaded.
	this.serverLocationProperty().set(item) ;
}

private void updateValues(ServerLocation serverLocation)
{
	// The setText calls below would otherwise each trigger computeValue, and because the property
	// already holds the new location, setting the name first would copy the new name plus the old
	// server, user and password texts into it. A null location clears all four fields to empty
	// text.
	this.getServerLocationBinding().unbind();

	this.getTextFieldName().setText(serverLocation == null ? "" : serverLocation.getName());
	this.getTextFieldServer().setText(serverLocation == null ? "" : serverLocation.getServer());
	this.getTextFieldUserAccount().setText(serverLocation == null ? "" : serverLocation.getUserName());
	this.getTextFieldPassword().setText(serverLocation == null ? "" : serverLocation.getPassword());

	// Rebinds only after all four fields hold the new values. The first call also attaches the
	// eager change listener.
	this.getServerLocationBinding().bind();
}

}
