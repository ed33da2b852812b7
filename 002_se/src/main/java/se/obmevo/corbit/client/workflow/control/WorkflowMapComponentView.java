/*
 * A JavaFX control that stands for one workflow component, either a filter or an action, on a
 * workflow map, and its default skin draws it. Setting the component model rebuilds the control's
 * style classes and title icon. It also rebuilds the connector nodes: an optional input on the
 * left, and outputs whose number and sides depend on the category. It then calls modelAdded, so
 * the title binding and subclasses see the new connectors. Location is kept as separate X and Y
 * properties plus a combined list that setLocation can hold still. Hover shows hideable content,
 * selection sets a pseudo-class, and one CSS-styleable flag is published through the class CSS
 * metadata.
 */
package se.obmevo.corbit.client.workflow.control;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;
import javafx.css.converter.BooleanConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.WritableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.Styleable;
import javafx.css.StyleableBooleanProperty;
import javafx.css.StyleableProperty;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.workflow.skin.WorkflowMapComponentSkin;
import se.obmevo.corbit.common.IWComponentModel;
import se.obmevo.corbit.common.IWorkflowActionModel;
import se.obmevo.corbit.common.IWorkflowFilterModel;

/**
 * Most properties and panes are created on first access, so their fields stay null until the
 * accessor runs; other code should go through the accessors, not the fields.
 */
public class WorkflowMapComponentView extends Control implements IWorkflowMapUIComponent
{
	/**
	 * Applied by the constructor and again on every model change, before the model's category
	 * class is appended.
	 */
	private final static String				DEFAULT_STYLE_CLASS	= "station-workflow-component";

	private ObjectProperty<IWComponentModel>		mpropComponentModel;
	
	private DoubleProperty					mpropLocationX;
	private DoubleProperty					mpropLocationY;
	/**
	 * Holds a two-element list [x, y] derived from the X and Y properties by a binding.
	 */
	private ObjectProperty<List<Double>>	mpropLocation;

	
	/**
	 * Starts out true, so a new view counts as dirty until something clears it.
	 */
	private BooleanProperty					mpropDirty;
	private StringProperty					mpropTooltipText;
	private Pane							mpnlTitle;
	private Label							mlblTitle;
	private StackPane						mpnlTitleGraphic;
	private Pane							mpnlStaticContent;
	/**
	 * Typed as Node, not Pane, because the subclass hook may return any node, or null when there
	 * is no hideable content.
	 */
	private Node							mpnlHideableContent;
	private WorkflowMapComponentInput		mnodeInput;
	/**
	 * Output connectors in the order the model listener created them; cleared on each model
	 * change.
	 */
	private ObservableList<WorkflowMapComponentOutput>		mlstOutput;
	private BooleanProperty					mpropHideableContentVisible;
	private BooleanProperty					mpropSelected;
	
    /***************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/

	/**
	 * Initialize the style class to 'station-workflow-component'.
	 *
	 * This is the selector class from which CSS can be used to style
	 * this control.
	 */
	public WorkflowMapComponentView() 
	{
		// setAll replaces the whole style class list, so this class is the only one until a model
		// sets its category.
		this.getStyleClass().setAll( DEFAULT_STYLE_CLASS );

		// Entering shows the hideable content and leaving hides it; the skin decides how that flag
		// is rendered.
		this.addEventHandler(MouseEvent.MOUSE_ENTERED, (evt)
				-> {
					this.setHideableContentVisible( true );
				});
		this.addEventHandler(MouseEvent.MOUSE_EXITED, (evt)
				-> {
					this.setHideableContentVisible( false );
				});
		
	}


    /***************************************************************************
     *                                                                         *
     * Properties                                                              *
     *                                                                         *
     **************************************************************************/
	
	public ObjectProperty<IWComponentModel> componentModelProperty() 
	{
		if ( mpropComponentModel == null ) {
			mpropComponentModel = new SimpleObjectProperty<IWComponentModel>( this, "component model" );
			// Runs on every model change in a fixed order: clear the old connectors and style,
			// notify about the old model, then build for the new one.
			mpropComponentModel.addListener( (observable, oldValue, newValue) 
					-> {
						// Resetting drops the previous model's category class, which would
						// otherwise stay next to the new one.
						getStyleClass().setAll( DEFAULT_STYLE_CLASS );
						this.setInputNode( null );
						getOutputNodes().clear();
						
						if ( oldValue != null )
						{
							modelRemoved( oldValue );
						}
						if ( newValue != null )
						{
							

							// Builds icon names from the lowercased category and the lowercased
							// class ID, with dots and spaces turned into hyphens; for example,
							// class ID "Text.Filter X" becomes "text-filter-x".
							PelberaFXUtil.resetIconPane( 
										getTitleGraphic(), 
										"station-component-graphic",
										newValue.getCategory().getCategory().toLowerCase(),
										newValue.getClassID().toLowerCase().replaceAll( "[. ]", "-" ) );
							// Per-side counters give each connector the next index on its side. A
							// filter with an input gets input 0 and pass-on 1 on the left, no-pass
							// 0 on the bottom and pass 0 on the right.
							int iLeft 	= 0;
							int iBottom	= 0;
							int iRight	= 0;
							
							// A model without an input UID gets no input node, and getInputNode
							// then returns null.
							if ( newValue.getConnectorInputUID() != null )
							{
								this.setInputNode( createInputNode( Side.LEFT, iLeft++, newValue.getConnectorInputUID(), "" ) );
							}
							
							// The property already holds newValue when the listener fires, so this
							// reads the same model; categories other than FILTER and ACTION get no
							// outputs.
							switch ( this.getComponentModel().getCategory() )
							{
								// A filter always gets three outputs: pass-on on the left (style
								// "output"), no-pass on the bottom ("red") and pass on the right
								// ("green").
								case FILTER:
									this.getOutputNodes().add(
										createOutputNode( 
												Side.LEFT, 
												iLeft++, 
												((IWorkflowFilterModel) newValue).getConnectorPassonUID(), 
												"output",
												TextUtil.get( "tooltip.filterConnector.passon" ) ) );
									
									this.getOutputNodes().add(
											createOutputNode( 
													Side.BOTTOM, 
													iBottom++, 
													((IWorkflowFilterModel) newValue).getConnectorNoPassUID(), 
													"red",
													TextUtil.get( "tooltip.filterConnector.noPass" ) ) );
									
									this.getOutputNodes().add(
											createOutputNode( 
													Side.RIGHT, 
													iRight++, 
													((IWorkflowFilterModel) newValue).getConnectorPassUID(), 
													"green",
													TextUtil.get( "tooltip.filterConnector.pass" ) ) );
									
								break;

								case ACTION:
									// An action gets at most one output, and only when its pass-on
									// UID is non-null.
									if ( ((IWorkflowActionModel) newValue).getConnectorPassonUID() != null )
									{
										this.getOutputNodes().add(
											createOutputNode( 
													Side.LEFT, 
													iLeft++, 
													((IWorkflowActionModel) newValue).getConnectorPassonUID(),
													"output",
													TextUtil.get( "tooltip.actionConnector.passon" ) ) );
									}
								break;
							}
							
							// Adds the category as a CSS class, for example "filter" or "action",
							// after the reset above.
							getStyleClass().add( newValue.getCategory().getCategory().toLowerCase() );
							
							// Called after the connectors have been added, so that linking (resize, relink, etc) sees them
							modelAdded( newValue );
						}
			} );
		}
		return mpropComponentModel;
	}


	public BooleanProperty dirtyProperty() 
	{
		if ( mpropDirty == null ) {
			mpropDirty = new SimpleBooleanProperty( this, "dirty", true );
		}
		return mpropDirty;
	}
	

    /***************************************************************************
    *                                                                         *
    * Public API                                                              *
    *                                                                         *
    **************************************************************************/

	@Override
	protected Skin<?> createDefaultSkin() 
	{
		// Rendering and layout of the panes and connectors are delegated to this skin.
		return new WorkflowMapComponentSkin( this );
	}
	
	/**
	 * Subclass hook; returning null means the view has no hideable content.
	 */
	protected Node createHideableContentPane( )
	{
		return null;
	}
	
	/**
	 * Needs a component model, since it copies the model's VIID onto the connector; only the model
	 * listener calls it, after the model is set. The color string becomes a style class on the
	 * node.
	 */
	private WorkflowMapComponentInput createInputNode( Side side, int iIndex, String strUID, String strColor )
	{
		WorkflowMapComponentInput node = new WorkflowMapComponentInput();
		node.getStyleClass().add( strColor );
		node.setSide( side );
		node.setComponentVIID( this.getComponentModel().getVIID() );
		node.setUID( strUID );
		
		Pane pnlCircle = null;
		// Picks a 12-sized circle icon by side; for TOP and BOTTOM the arrow names are the reverse
		// of the ones createOutputNode uses.
		switch ( side )
		{
		 	case TOP:
			 	pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-down" );
		 	break;
		 	case BOTTOM:
				pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-up" );
			break;
			
		 	case RIGHT:
			 	pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-right" );
		 	break;
		 	
		 	case LEFT:
				pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-left" );
			break;
		}

		if ( pnlCircle != null )
		{
			node.getChildren().add( pnlCircle );
		}
		return node;
	}

	/**
	 * Builds an output connector with the owning component's VIID and its own UID, and installs a
	 * tooltip only when the tooltip text is non-null.
	 */
	private WorkflowMapComponentOutput createOutputNode( Side side, int iIndex, String strUID, String strColor, String strTooltip )
	{
		WorkflowMapComponentOutput node = new WorkflowMapComponentOutput();

		if ( strTooltip != null )
		{
			Tooltip t = new Tooltip();
			t.setText( strTooltip );
			Tooltip.install( node, t );
		}
		
		node.getStyleClass().add( strColor );
		node.setSide( side );
		node.setComponentVIID( this.getComponentModel().getVIID() );
		node.setUID( strUID );
		Pane pnlCircle = null;
		switch ( side )
		{
			case TOP:
				pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-up" );
			break;
			
			case BOTTOM:
				pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-down" );
			break;
			
			case LEFT:
				pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-left" );
			break;
			
			case RIGHT:
				pnlCircle = PelberaFXUtil.createCircleIconPane( 12, "arrow-right" );
			break;
		}

		if ( pnlCircle != null )
		{
			node.getChildren().add( pnlCircle );
		}
		return node;
	}
	
	/**
	 * Subclass hook for the always-visible content; the default is an empty StackPane.
	 */
	protected Pane createStaticContentPane( )
	{
		return new StackPane();
	}
	
	/**
	 * The title pane holds only the title label, whose graphic is the title icon pane.
	 */
	protected Pane createTitlePane( )
	{
		StackPane pnl = new StackPane();
		pnl.getChildren().add( getLabelTitle() );
		return pnl;
	}
	
	public void edit()
	{
		// Passes the current model, which may be null, to the client's editor.
		CorbitClientUtil.editWorkflowComponent( this.getComponentModel() );
	}
	
	/**
	 * Control's CSS metadata plus the hideable-content-animated entry.
	 */
	public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() 
	{
          return StyleableProperties.STYLEABLES;
	}
	
	public IWComponentModel getComponentModel() 
	{
		// Returns null until a model has been set.
		return componentModelProperty().get();
	}

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() 
    {
       return getClassCssMetaData();
    }
	
	public WorkflowMapComponentInput getInputNode()
	{
		return mnodeInput;
	}
	
	/**
	 * Created once; its graphic is the same icon pane that the model listener resets.
	 */
	public Label getLabelTitle()
	{
		if ( mlblTitle == null )
		{
			mlblTitle = new Label();
			mlblTitle.getStyleClass().add( "title" );
			mlblTitle.setGraphic( getTitleGraphic() );
		}
		return mlblTitle;
	}
	
	
	/**
	 * Linear search of the outputs by UID; returns null when none matches.
	 */
	public WorkflowMapComponentOutput getOutputNodeWithUID( String strUID )
	{
		for ( WorkflowMapComponentOutput nodeOut : this.getOutputNodes() )
		{
			if ( nodeOut.getUID().equals( strUID ) )
			{
				return nodeOut;
			}
		}
		return null;
	}
	
	/**
	 * Final and created lazily, so every caller sees the same list instance.
	 */
	public final ObservableList<WorkflowMapComponentOutput> getOutputNodes()
	{
		if ( mlstOutput == null )
		{
			mlstOutput = FXCollections.observableArrayList();
		}
		return mlstOutput;
	}
	
	/**
	 * The hook result is cached only when it is non-null, so the hook runs again on each call
	 * while it returns null.
	 */
	public Node getPaneHideableContent() 
	{
		if ( mpnlHideableContent == null )
		{
			mpnlHideableContent = createHideableContentPane();
			if ( mpnlHideableContent != null )
			{
				mpnlHideableContent.getStyleClass().setAll( "hideable-content-view" );
			}
			
		}
		return mpnlHideableContent;
	}
	
	/**
	 * setAll replaces the StackPane's own style classes with "title-view".
	 */
	public Pane getPaneTitle() 
	{
		if ( mpnlTitle == null )
		{
			mpnlTitle = createTitlePane();
			mpnlTitle.getStyleClass().setAll( "title-view" );
		}
		return mpnlTitle;
	}
	public Pane getPaneStaticContent() 
	{
		if ( mpnlStaticContent == null )
		{
			mpnlStaticContent = createStaticContentPane();
			if ( mpnlStaticContent != null )
			{
				mpnlStaticContent.getStyleClass().setAll( "static-content-view" );
			}
			
		}
		return mpnlStaticContent;
	}
	
	/**
	 * Starts as a 16-sized "empty" icon; the model listener later resets its content to the
	 * component's icon.
	 */
	protected StackPane getTitleGraphic() 
	{
		if ( mpnlTitleGraphic == null )
		{
			mpnlTitleGraphic = PelberaFXUtil.createIconPane( 16, "empty" );
		}
		return mpnlTitleGraphic;
		
	}
	
	@Override
	public String getVIID()
	{
		// Gives an empty string when no model is set.
		return ( getComponentModel() == null ? "" : getComponentModel().getVIID() );
	}
	
	/**
	 * The field is created at construction, so unlike the other properties this one is never null.
	 */
	public final BooleanProperty hideableContentAnimatedProperty() 
	{
		return mpropHideableContentAnimated;
	}
	
	public BooleanProperty hideableContentVisibleProperty() 
	{
		if ( mpropHideableContentVisible == null ) {
			mpropHideableContentVisible = new SimpleBooleanProperty( this, "hideable content visible", false );
		}
		return mpropHideableContentVisible;
	}

	/**
	 * Always true here; subclasses can override it.
	 */
	public boolean isDragable()
	{
		return true;
	}

	public boolean isDirty() 
	{
		return dirtyProperty().get();
	}
	
	public final boolean isHideableContentAnimated() 
	{
		return hideableContentAnimatedProperty().get();
	}

	public boolean isHideableContentVisible() 
	{
		return hideableContentVisibleProperty().get();
	}

	@Override
	public boolean isSelected() 
	{
		return selectedProperty().get();
	}

	/**
	 * Read-only because it is bound, and setting it directly throws. When X or Y changes and the
	 * binding is computed outside a silent setLocation, it stores and returns a new [x, y] list.
	 * While the flag is off it returns the previous list: at (10, 20), a silent setLocation(30,
	 * 40) still yields [10, 20].
	 */
	public ObjectProperty<List<Double>> locationProperty()
	{
		if ( mpropLocation == null )
		{
			mpropLocation = new SimpleObjectProperty<List<Double>>( this, "location", Arrays.asList( 0d, 0d ) );
			// Keeps the previous location while the location is set silently
			mpropLocation.bind( Bindings.createObjectBinding( () -> 
			{
				if ( mfUpdateLocation )
				{
					mlstLocationOld = Arrays.asList( locationXProperty().get(), locationYProperty().get() );
				}
				return mlstLocationOld;
			}, locationXProperty(), locationYProperty() ) );
		}
		return mpropLocation;
	}

	public DoubleProperty locationXProperty()
	{
		if ( mpropLocationX == null )
		{
			mpropLocationX = new SimpleDoubleProperty( this, "x location", 0d );
		}
		return mpropLocationX;
	}

	public DoubleProperty locationYProperty()
	{
		if ( mpropLocationY == null )
		{
			mpropLocationY = new SimpleDoubleProperty( this, "y location", 0d );
		}
		return mpropLocationY;
	}

	/**
	 * Binds the title to the model's "name" property after unbinding any earlier name; an override
	 * that skips super leaves the title unbound.
	 */
	protected void modelAdded( IWComponentModel mod )
	{
		getLabelTitle().textProperty().unbind();
		getLabelTitle().textProperty().bind( mod.getModelRealProperty( "name" ) );
	}
	
	/**
	 * Empty hook, called with the old model before connectors for the new one are built.
	 */
	protected void modelRemoved( IWComponentModel mod )
	{
		
	}
	
	/**
	 * Adds the deltas to the current position, so (10, 20) moved by (5, -3) becomes (15, 17). X is
	 * set before Y, so listeners briefly see the new X with the old Y.
	 */
	@Override
	public void move( double dDeltaX, double dDeltaY )
	{
		double dX = this.locationXProperty().get() + dDeltaX;
		double dY = this.locationYProperty().get() + dDeltaY;
		this.locationXProperty().set( dX );
		this.locationYProperty().set( dY );
	}
	
	public final BooleanProperty selectedProperty() 
	{
		if ( mpropSelected == null ) {
			mpropSelected = new SimpleBooleanProperty( this, "selected", false );
			// An invalidation listener; calling isSelected reads the value, which keeps the
			// property firing on later changes and keeps the :selected pseudo-class in step.
			mpropSelected.addListener( (observable) -> {
					pseudoClassStateChanged( PseudoClass.getPseudoClass( "selected" ), isSelected() );
			});
		}
		return mpropSelected;
	}


	public void setComponentModel( IWComponentModel mod )
	{
		componentModelProperty().set( mod );
	}
	
	public void setDirty( boolean f ) 
	{
		dirtyProperty().set( f );
	}

	public final void setHideableContentAnimated( boolean value ) 
	{
		hideableContentAnimatedProperty().set( value );
	}
	
	public void setHideableContentVisible( boolean fVisible ) 
	{
		hideableContentVisibleProperty().set( fVisible );
	}
	
	private void setInputNode( WorkflowMapComponentInput node )
	{
		mnodeInput = node;
	}

	/**
	 * False only during a silent setLocation; the location binding reads it together with the last
	 * published list.
	 */
	private boolean	mfUpdateLocation	= true;
	private List<Double> mlstLocationOld	= Arrays.asList( 0d, 0d );
	/**
	 * Sets X and then Y with the silent flag in place, then always turns updates back on.
	 */
	public void setLocation( double dX, double dY, boolean fSilent)
	{
		mfUpdateLocation = !fSilent;
		locationXProperty().set( dX );
		locationYProperty().set( dY );
		mfUpdateLocation = true;
	}

	@Override
	public void setSelected( boolean fSelected ) 
	{
		selectedProperty().set( fSelected );
	}

	/**
	 * Same as the label's text; it is bound to the model name once a model is set, so setting it
	 * then throws.
	 */
	public StringProperty titleProperty() 
	{
		return getLabelTitle().textProperty();
	}
	
	public StringProperty tooltipTextProperty()
	{
		if ( mpropTooltipText == null )
		{
			mpropTooltipText = new SimpleStringProperty( this, "tooltip text", "" );
			

			// Joins the title, two line breaks and "VIID " plus the VIID, for example
			// "Sort\n\nVIID a1". It is recomputed when the X location or the model changes.
			mpropTooltipText.bind( Bindings.createStringBinding( () -> 
					{
						return titleProperty().get() + "\n\nVIID " + getVIID();
					}, locationXProperty(), componentModelProperty() ) );
		}
		return mpropTooltipText;
	}
	
	
	@Override
	public String toString()
	{
		// Shows "-" when no model is set.
		return "View of " + ( getComponentModel() == null ? "-" : getComponentModel().toString() );
	}


	    /***************************************************************************
	     *                                                                         *
	     * Private Implementation                                                  *
	     *                                                                         *
	     **************************************************************************/
		private BooleanProperty					mpropHideableContentAnimated = new StyleableBooleanProperty( true ) 
		{
	            // Bean and name tie this styleable property to the control for the CSS engine.
	            @Override 
	            public Object getBean() 
	            {
	                  return WorkflowMapComponentView.this;
	            }
	     
	            @Override 
	            public String getName() 
	            {
	                  return "hideable-content-animated";
	            }
	     
	            @Override 
	            public CssMetaData<WorkflowMapComponentView, Boolean> getCssMetaData() 
	            {
	                  // Links the property to its metadata, so stylesheets can set it through
	                  // "hideable-content-animated".
	                  return StyleableProperties.HIDEABLE_CONTENT_ANIMATED;
	            }
		};
	
	

    /***************************************************************************
     *                                                                         *
     * Stylesheet Handling                                                     *
     *                                                                         *
     **************************************************************************/
	private static class StyleableProperties 
	{
	    /**
	     * Boolean CSS property with default true; BooleanConverter parses the stylesheet value.
	     */
	    private final static CssMetaData<WorkflowMapComponentView,Boolean> HIDEABLE_CONTENT_ANIMATED =

			    new CssMetaData< WorkflowMapComponentView, Boolean >(
			    		"hideable-content-animated",
			    		BooleanConverter.getInstance(), Boolean.TRUE ) 
			{
				@Override 
				public boolean isSettable( WorkflowMapComponentView node ) 
				{
					// CSS may set the property only while it is not bound, so a binding takes
					// precedence over stylesheets.
					return node.mpropHideableContentAnimated == null || 
							 !node.mpropHideableContentAnimated.isBound();
				}
	     
				@Override 
				public StyleableProperty<Boolean> getStyleableProperty( WorkflowMapComponentView node ) 
				{
					// The accessor is typed as BooleanProperty, so a cast through WritableValue
					// reaches the StyleableProperty interface the object implements.
					return (StyleableProperty<Boolean>) (WritableValue<Boolean>) node.hideableContentAnimatedProperty();
				}
			};

     private final static List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
     static 
     {
           // Copies Control's metadata first, so inherited CSS properties keep working alongside
           // the new one.
           final List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>( Control.getClassCssMetaData());
           styleables.add( HIDEABLE_CONTENT_ANIMATED );
           // Unmodifiable, so callers of getClassCssMetaData cannot change the shared list.
           STYLEABLES = Collections.unmodifiableList( styleables );
     }
	}
}
