/*
 * Holds one navigation entry: a title and subtitle, a progress value, and two nodes, the regular
 * content and an optional loading node. Setting loadingProperty switches visualNodeProperty
 * between these nodes. It also sets controllerNodeProperty to the regular content's controller
 * node or to null, so observers bind to those two properties rather than to the nodes directly.
 */
package com.pelbera.fx;

import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public class NavigatorItem
{
	private StringProperty		mpropTitle;
	private StringProperty		mpropSubTitle;
	/**
	 * Cast to Node when shown, so the content passed in must also be a Node.
	 */
	private NavigatorContent	mnodeRegularContent;
	private Node				mnodeLoading;
	private ObjectProperty<Node>	mpropVisualNode;
	private ObjectProperty<Node>	mpropControllerNode;
	private FloatProperty		mpropLoadingProgress;
	
	
	
	public NavigatorItem(String strTitle, NavigatorContent nodeRegularContent, Node nodeLoading)
	{
		super();
		
		titleProperty().set(strTitle);
		mnodeRegularContent = nodeRegularContent;
		mnodeLoading = nodeLoading;
	}
	
	
	
	public ObjectProperty<Node> controllerNodeProperty()
	{
		if (mpropControllerNode == null)
		{
			mpropControllerNode = new SimpleObjectProperty<>(this, "controller node");
		}
		return mpropControllerNode;
	}
	
	
	
	private Node getLoadingNode()
	{
		return mnodeLoading;
	}
	
	
	
	public String getTitle()
	{
		return titleProperty().get();
	}
	
	
	
	protected NavigatorContent getRegularNode()
	{
		return mnodeRegularContent;
	}
	
	
	
	/**
	 * Created lazily. The first call installs the switching listener and seeds both node
	 * properties with the regular content, so they stay null until loadingProperty has been
	 * requested once. Example: with a loading node present, -1 or 0.4 shows the loading node and
	 * clears the controller, while 0, 1 or 2 shows the regular content. Any value shows the
	 * regular content when no loading node was given.
	 */
	public FloatProperty loadingProperty()
	{
		if (mpropLoadingProgress == null)
		{
			mpropLoadingProgress = new SimpleFloatProperty(this, "loading progress", 0.0f);
			mpropLoadingProgress.addListener((observable, oldValue, newValue) ->
			{
				// The loading node replaces the regular content while loading is indeterminate (-1) or in progress
				visualNodeProperty()
					.set(newValue.intValue() != -1 && !(newValue.floatValue() > 0.0f && newValue
						.floatValue() < 1.0f) || getLoadingNode() == null ? (Node) getRegularNode() : getLoadingNode());
				controllerNodeProperty()
					.set(newValue.intValue() != -1 && !(newValue.floatValue() > 0.0f && newValue
						.floatValue() < 1.0f) || getLoadingNode() == null ? getRegularNode().getControllerNode()
							: null);
			});
			visualNodeProperty().set((Node) getRegularNode());
			controllerNodeProperty().set(getRegularNode().getControllerNode());
		}
		return mpropLoadingProgress;
	}
	
	
	
	public StringProperty subTitleProperty()
	{
		if (mpropSubTitle == null)
		{
			mpropSubTitle = new SimpleStringProperty(this, "sub title", "");
		}
		return mpropSubTitle;
	}
	
	
	
	public StringProperty titleProperty()
	{
		if (mpropTitle == null)
		{
			mpropTitle = new SimpleStringProperty(this, "title", "");
		}
		return mpropTitle;
	}
	
	
	
	public ObjectProperty<Node> visualNodeProperty()
	{
		if (mpropVisualNode == null)
		{
			mpropVisualNode = new SimpleObjectProperty<>(this, "visual node");
		}
		return mpropVisualNode;
	}
}
