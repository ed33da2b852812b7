/*
 * Builds the main layout: a menu bar on top and the given content in the centre, optionally
 * wrapped in an anchor pane that stacks a server-connection notification above the content. When
 * the notification moves vertically, the content's top anchor follows it, so the content always
 * starts just below the notification's lower edge.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.PelberaBorderPane;

import javafx.scene.Node;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

public class AppMenuRoot extends PelberaBorderPane {

	public AppMenuRoot( MenuBar menubar, Region nodeRoot, boolean fAddConnectionNotification, boolean fEmbedLicenseWarning ) {
		super();

		setTop( menubar );

		Node nodeR = nodeRoot;

		setCenter( fAddConnectionNotification ? embedServerConnectionNotificaton( nodeR ) : nodeR );
	}


	private Node embedServerConnectionNotificaton( Node nodeContent ) {
		AnchorPane pnl = new AnchorPane();

		// The notification gets the anchor pane it lives in as its parent. It starts fully
		// transparent, so it stays invisible until its opacity is changed.
		ServerConnectionNotificationPane pnlNotification = new ServerConnectionNotificationPane( pnl );
		pnlNotification.setOpacity( 0.0d );
		pnl.getChildren().add( pnlNotification );
		AnchorPane.setLeftAnchor( pnlNotification, 0d );
		AnchorPane.setRightAnchor( pnlNotification, 0d );

		pnl.getChildren().add( nodeContent );
		AnchorPane.setTopAnchor( nodeContent, 0d );
		AnchorPane.setLeftAnchor( nodeContent, 0d );
		AnchorPane.setBottomAnchor( nodeContent, 0d );
		AnchorPane.setRightAnchor( nodeContent, 0d );

		// Push the content down while the notification slides in
		pnlNotification.translateYProperty().addListener( ( observable, oldValue, newValue ) -> {
			// The top anchor is the notification height plus its current Y offset. For example, a
			// 30-pixel notification translated by -30 gives anchor 0, and at offset 0 it gives 30.
			AnchorPane.setTopAnchor( nodeContent, pnlNotification.getHeight() + newValue.doubleValue() );
		} );

		return pnl;
	}
}
