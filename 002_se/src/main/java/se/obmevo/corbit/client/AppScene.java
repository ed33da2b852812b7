/*
 * A Scene for the client windows: every constructor loads the same five stylesheets, then starts
 * following which window holds the scene. A single focus listener is moved from the old window to
 * the new one on each change, and it makes the root ignore the mouse while that window is
 * unfocused. Auto size, when switched on, makes the window resize to the scene each time a
 * size-change-notifying centre node reports a change.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.ResizableScene;
import com.pelbera.fx.SizeChangeNotifyer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;
import javafx.stage.Window;

public class AppScene extends Scene implements ResizableScene {
	public AppScene( Region root ) {
		super( root );
		init();
	}

	public AppScene( Region root, Paint fill ) {
		super( root, fill );
		init();
	}

	public AppScene( Region root, double width, double height ) {
		super( root, width, height );
		init();
	}

	public AppScene( Region root, double width, double height, Paint fill ) {
		super( root, width, height, fill );
		init();
	}

	public AppScene( Region root, double width, double height, boolean depthBuffer ) {
		super( root, width, height, depthBuffer );
		init();
	}

	public AppScene( Region root, double width, double height, boolean depthBuffer, SceneAntialiasing antiAliasing ) {
		super( root, width, height, depthBuffer, antiAliasing );
		init();
	}

	/**
	 * Height deltas from ResizableScene are accepted but change nothing in this scene.
	 */
	@Override
	public void deltaHeight( double dDeltaHeight ) {
	}

	private ChangeListener<Boolean> mlistenerWindowFocus;
	private boolean mfAutoSize;


	/**
	 * Created once and then reused, so the instance removed from an old window is the same one
	 * that was added. A new listener on each call would make removeListener miss the one that was
	 * added.
	 */
	private ChangeListener<Boolean> getListenerWindowFocus() {
		if ( mlistenerWindowFocus == null ) {
			mlistenerWindowFocus = new ChangeListener<Boolean>() {
				@Override
				public void changed( ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue ) {
					// Ignore mouse input while the window is not focused
					AppScene.this.getRoot().setMouseTransparent( !newValue );
				}
			};
		}
		return mlistenerWindowFocus;
	}


	private void init() {
		// The stylesheets are added in this order, so for rules of equal specificity the later
		// sheets, ending with app.css, take precedence over earlier ones.
		getStylesheets().add( PelberaFXUtil.getCSS( "resources/bootstrapfx.css" ) );
		getStylesheets().add( PelberaFXUtil.getCSS( "resources/common.css" ) );
		getStylesheets().add( PelberaFXUtil.getCSS( "resources/icons.css" ) );
		getStylesheets().add( PelberaFXUtil.getCSS( "resources/station-component.css" ) );
		getStylesheets().add( PelberaFXUtil.getCSS( "resources/app.css" ) );

		windowProperty().addListener( ( observable, oldValue, newValue ) -> {
			windowChanged( oldValue, newValue );
		} );

		// The window listener only reports later changes, so the current window is handled once
		// directly here. That window may be null if the scene is not in a window yet.
		windowChanged( null, getWindow() );
	}


	/**
	 * With auto size on, the window follows the size of a content that tells its size changes
	 * ({@link SizeChangeNotifyer}, in the centre of the root).
	 */
	public void setAutoSize( boolean fAutoSize ) {
		mfAutoSize = fAutoSize;
		// A listener is only attached when auto size is on, the root is a BorderPane and its
		// centre implements SizeChangeNotifyer. It checks mfAutoSize on each event, so a later
		// setAutoSize(false) stops the resizing without detaching the listener.
		if ( fAutoSize && getRoot() instanceof BorderPane && ( (BorderPane) getRoot() ).getCenter() instanceof SizeChangeNotifyer ) {
			( (SizeChangeNotifyer) ( (BorderPane) getRoot() ).getCenter() ).sizeChangedTimeProperty().addListener( ( o, oldV, newV ) -> {
				if ( mfAutoSize && getWindow() != null ) {
					getWindow().sizeToScene();
				}
			} );
		}
	}


	private void windowChanged( Window oldValue, Window newValue ) {
		// Each side is null-checked, which covers both the first attachment and a detachment from
		// a window.
		if ( oldValue != null ) {
			oldValue.focusedProperty().removeListener( getListenerWindowFocus() );
		}
		if ( newValue != null ) {
			newValue.focusedProperty().addListener( getListenerWindowFocus() );
		}
	}
}
