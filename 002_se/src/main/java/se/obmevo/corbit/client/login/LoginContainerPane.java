package se.obmevo.corbit.client.login;

import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * The login window's content: the login form, or the list of saved server locations where
 * locations are added, duplicated, edited and deleted.
 */
public class LoginContainerPane extends BorderPane {

	private LoginMainPane				mpnlMain;
	private VBox						mpnlServerLocations;
	private ServerLocationListView		mlstServerLocation;

	public LoginContainerPane() {

		getStyleClass().add( "login-container-pane" );
		setPadding( new Insets( 21 ) );
		showLogin();
	}
	//------------------------------------------------------------------------

	public LoginMainPane getPaneMain() {

		if( mpnlMain == null ) mpnlMain = new LoginMainPane( this );
		return mpnlMain;
	}
	//------------------------------------------------------------------------

	protected VBox getPaneServerLocations() {

		if( mpnlServerLocations == null ) {
			Button btnBack = new Button( TextUtil.get( "back" ) );
			btnBack.setOnAction( evt -> showLogin() );
			mlstServerLocation = new ServerLocationListView();
			mpnlServerLocations = new VBox( 13, mlstServerLocation, btnBack );
			mpnlServerLocations.setAlignment( Pos.CENTER_RIGHT );
		}
		return mpnlServerLocations;
	}
	//------------------------------------------------------------------------

	public void showLogin() {

		setCenter( getPaneMain() );
		sizeWindow();
	}
	//------------------------------------------------------------------------

	public void showServerLocations() {

		setCenter( getPaneServerLocations() );
		sizeWindow();
	}
	//------------------------------------------------------------------------

	/**
	 * The login window is not resizable, so it takes the size of the page shown.
	 */
	private void sizeWindow() {

		if( getScene() != null && getScene().getWindow() != null ) getScene().getWindow().sizeToScene();
	}
	//------------------------------------------------------------------------
}
