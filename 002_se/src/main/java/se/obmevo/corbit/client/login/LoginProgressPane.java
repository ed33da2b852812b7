/*
 * Shows login progress as one shared pane: a progress indicator above a status label, with static
 * methods that background code such as LoginTask calls while it logs in. setProgress turns a stage
 * and a fraction within that stage into the indicator's overall value. The stage ends where the
 * next LoginProgressState starts, or at 1 for the last stage. Loaded and total count properties
 * come in pairs and are created on first use, with the singleton pane as their bean, so the first
 * call to any of them also builds the pane. The addLoaded methods raise a loaded count on the FX
 * application thread, capped at its total.
 */
package se.obmevo.corbit.client.login;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;

import se.obmevo.corbit.common.WorkflowComponentCategoryType;

/**
 * Every member is static, and the private constructor is reached only through getInstance, so at
 * most one pane exists and all callers share its indicator, label and counters.
 */
public class LoginProgressPane extends VBox {

	///////////////////////////////////////////////////////////////////////////
	//
	//
	//	C L A S S   M E M B E R S 
	//
	//
	///////////////////////////////////////////////////////////////////////////

	private static LoginProgressPane  	minstance = null;
	
	/**
	 * Created and set to zero by getProgressIndicator; setProgress only writes to it from inside a
	 * Platform.runLater block.
	 */
	private static ProgressIndicator 	mprogress;
	private static Label				mlblStatus;
	
	/**
	 * Each category has a loaded count and a total count; the loaded count is never raised above
	 * the total by the addLoaded methods, so the total has to be set first.
	 */
	private static IntegerProperty		mpropSMTPLoadedCount;
	private static IntegerProperty		mpropSMTPTotalCount;
	private static IntegerProperty		mpropSourceLoadedCount;
	private static IntegerProperty		mpropSourceTotalCount;
	private static IntegerProperty		mpropFilterLoadedCount;
	private static IntegerProperty		mpropFilterTotalCount;
	private static IntegerProperty		mpropActionLoadedCount;
	private static IntegerProperty		mpropActionTotalCount;
	/**
	 * The workflow fields back the station properties: stationLoadedCountProperty and
	 * stationTotalCountProperty read and create these two, and no method uses workflow in its
	 * name.
	 */
	private static IntegerProperty		mpropWorkflowLoadedCount;
	private static IntegerProperty		mpropWorkflowTotalCount;
	private static IntegerProperty		mpropSystemBucketLoadedCount;
	private static IntegerProperty		mpropSystemBucketTotalCount;
	private static IntegerProperty		mpropCustomizedIPTCLoadedCount;
	private static IntegerProperty		mpropCustomizedIPTCTotalCount;
	private static IntegerProperty		mpropCustomizedXMPLoadedCount;
	private static IntegerProperty		mpropCustomizedXMPTotalCount;
	
	/**
	 * Raised by addLoadedUser and capped by the user total, like the other pairs.
	 */
	private static IntegerProperty		mpropUserLoadedCount;
	private static IntegerProperty		mpropUserTotalCount;
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	//
	//	C O N S T R U C T O R S 
	//
	//
	///////////////////////////////////////////////////////////////////////////
	private LoginProgressPane() {

		this.setAlignment( Pos.CENTER );
		this.setSpacing( 21 );
		this.setFillWidth( true );
		
		// The children are the static indicator and label, so they hang under this single pane;
		// the constructor creates them on demand if they do not exist yet.
		getChildren().add( getProgressIndicator() );
		getChildren().add( getLabelStatus() );
		
	}
	

	
	///////////////////////////////////////////////////////////////////////////
	//
	//
	//	P U B L I C   A P I 
	//
	//
	///////////////////////////////////////////////////////////////////////////

	public static IntegerProperty actionLoadedCountProperty() {
		// getInstance() is the bean, so calling this before anything else also constructs the
		// pane; the count starts at 0.
		if( mpropActionLoadedCount == null ) mpropActionLoadedCount = new SimpleIntegerProperty( getInstance(), "action loaded count", 0 );
		return mpropActionLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty actionTotalCountProperty() {
		if( mpropActionTotalCount == null ) mpropActionTotalCount = new SimpleIntegerProperty( getInstance(), "action total count", 0 );
		return mpropActionTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedComponent( WorkflowComponentCategoryType category ) {
		
		// Callers may be loader threads, so the read, increment and write run on the FX thread;
		// runnables there run one after another, so increments queued from several threads are not
		// lost.
		Platform.runLater( () -> {
			switch( category ) {
			case SOURCE:
				// The increment is capped by the total, for example total 3, loaded 3 gives min(3,
				// 4) = 3; while the total is still 0, every increment leaves the loaded count at
				// 0.
				sourceLoadedCountProperty().set( Math.min( sourceTotalCountProperty().get(), sourceLoadedCountProperty().get()+1 ) );
				break;
			case FILTER:
				filterLoadedCountProperty().set( Math.min( filterTotalCountProperty().get(), filterLoadedCountProperty().get()+1 ) );
				break;
			case ACTION:
				actionLoadedCountProperty().set( Math.min( actionTotalCountProperty().get(), actionLoadedCountProperty().get()+1 ) );
				break;
			// Categories other than SOURCE, FILTER and ACTION are ignored and change no count.
			default:
				break;
			}
		});
		
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedCustomizedIPTC() {
		Platform.runLater( () -> {
			customizedIPTCLoadedCountProperty().set( Math.min( customizedIPTCTotalCountProperty().get(), customizedIPTCLoadedCountProperty().get()+1 ) );
		});
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedCustomizedXMP() {
		Platform.runLater( () -> {
			customizedXMPLoadedCountProperty().set( Math.min( customizedXMPTotalCountProperty().get(), customizedXMPLoadedCountProperty().get()+1 ) );
		});
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedSMTP() {
		Platform.runLater( () -> {
			smtpLoadedCountProperty().set( Math.min( smtpTotalCountProperty().get(), smtpLoadedCountProperty().get()+1 ) );
		});
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedStation() {
		Platform.runLater( () -> {
			// Goes through the station properties, which store their values in the workflow
			// fields.
			stationLoadedCountProperty().set( Math.min( stationTotalCountProperty().get(), stationLoadedCountProperty().get()+1 ) );
		});
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedSystemBucket() {
		Platform.runLater( () -> {
			systemBucketLoadedCountProperty().set( Math.min( systemBucketTotalCountProperty().get(), systemBucketLoadedCountProperty().get()+1 ) );
		});
	}
	//------------------------------------------------------------------------
	
	public static void addLoadedUser() {
		Platform.runLater( () -> {
			userLoadedCountProperty().set( Math.min( userTotalCountProperty().get(), userLoadedCountProperty().get()+1 ) );
		});
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty customizedIPTCLoadedCountProperty() {
		if( mpropCustomizedIPTCLoadedCount == null ) mpropCustomizedIPTCLoadedCount = new SimpleIntegerProperty( getInstance(), "Customized IPTC loaded count", 0 );
		return mpropCustomizedIPTCLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty customizedIPTCTotalCountProperty() {
		if( mpropCustomizedIPTCTotalCount == null ) mpropCustomizedIPTCTotalCount = new SimpleIntegerProperty( getInstance(), "Customized IPTC total count", 0 );
		return mpropCustomizedIPTCTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty customizedXMPLoadedCountProperty() {
		if( mpropCustomizedXMPLoadedCount == null ) mpropCustomizedXMPLoadedCount = new SimpleIntegerProperty( getInstance(), "Customized XMP loaded count", 0 );
		return mpropCustomizedXMPLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty customizedXMPTotalCountProperty() {
		if( mpropCustomizedXMPTotalCount == null ) mpropCustomizedXMPTotalCount = new SimpleIntegerProperty( getInstance(), "Customized XMP total count", 0 );
		return mpropCustomizedXMPTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty filterLoadedCountProperty() {
		if( mpropFilterLoadedCount == null ) mpropFilterLoadedCount = new SimpleIntegerProperty( getInstance(), "filter loaded count", 0 );
		return mpropFilterLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty filterTotalCountProperty() {
		if( mpropFilterTotalCount == null ) mpropFilterTotalCount = new SimpleIntegerProperty( getInstance(), "filter total count", 0 );
		return mpropFilterTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static LoginProgressPane getInstance() {

		// Lazy creation; the first caller builds the pane together with its indicator and label.
		if( minstance == null ) minstance = new LoginProgressPane();

		return minstance;
	}
	//------------------------------------------------------------------------
	
	public static Label getLabelStatus() {
		if( mlblStatus == null ) mlblStatus = new Label();
		return mlblStatus;
	}
	//------------------------------------------------------------------------
	
	public static ProgressIndicator getProgressIndicator() {
		if( mprogress == null ) {
			mprogress = new ProgressIndicator();
			// A plain ProgressIndicator starts indeterminate; setting 0 makes it show an empty
			// determinate ring until setProgress runs.
			mprogress.setProgress( 0 );
		}
		return mprogress;
	}
	//------------------------------------------------------------------------

	public static void setProgress( LoginProgressState state, float fProgress, String strStatus ) {
		
		// The label text and indicator value change only on the FX thread, because LoginTask calls
		// this from its worker thread.
		Platform.runLater( () -> {

			// A null status clears the label instead of leaving the previous text.
			getLabelStatus().setText( strStatus == null ? "" : strStatus );
			
			// find the start value of the state following the current one
			float fNext = 1;
			LoginProgressState[] states = LoginProgressState.values();
			// The loop stops one short of the end so states[i + 1] stays in range; for the last
			// state nothing matches and fNext keeps 1.
			for( int i = 0; i < states.length-1; i++ ) {
				if( state == states[ i ] ) {
					fNext = states[ i + 1 ].getValue();
				}
			}

			// The value is linear within the stage, for example INITIATE_BROADCAST (0.2, next 0.3)
			// with fProgress 0.5 gives 0.2 + 0.1 * 0.5 = 0.25, and LOAD_SYSTEM_SETUP with 0.5
			// gives 0.3 + 0.7 * 0.5 = 0.65; fProgress is not clamped, so values outside 0 to 1 go
			// past the stage.
			float fP = state.getValue() + ( fNext - state.getValue() ) * fProgress;
			getProgressIndicator().setProgress( fP );
			
		});
		
		// Pauses the calling thread for 10 ms after the update is queued; an interruption ends the
		// pause early and is otherwise ignored.
		try { Thread.sleep( 10 ); } catch( InterruptedException e ) {}
		
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty smtpLoadedCountProperty() {
		if( mpropSMTPLoadedCount == null ) mpropSMTPLoadedCount = new SimpleIntegerProperty( getInstance(), "SMTP loaded count", 0 );
		return mpropSMTPLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty smtpTotalCountProperty() {
		if( mpropSMTPTotalCount == null ) mpropSMTPTotalCount = new SimpleIntegerProperty( getInstance(), "SMTP total count", 0 );
		return mpropSMTPTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty sourceLoadedCountProperty() {
		if( mpropSourceLoadedCount == null ) mpropSourceLoadedCount = new SimpleIntegerProperty( getInstance(), "source loaded count", 0 );
		return mpropSourceLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty sourceTotalCountProperty() {
		if( mpropSourceTotalCount == null ) mpropSourceTotalCount = new SimpleIntegerProperty( getInstance(), "source total count", 0 );
		return mpropSourceTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty stationLoadedCountProperty() {
		// Uses the workflow fields even though the property is named for stations.
		if( mpropWorkflowLoadedCount == null ) mpropWorkflowLoadedCount = new SimpleIntegerProperty( getInstance(), "station loaded count", 0 );
		return mpropWorkflowLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty stationTotalCountProperty() {
		if( mpropWorkflowTotalCount == null ) mpropWorkflowTotalCount = new SimpleIntegerProperty( getInstance(), "station total count", 0 );
		return mpropWorkflowTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty systemBucketLoadedCountProperty() {
		if( mpropSystemBucketLoadedCount == null ) mpropSystemBucketLoadedCount = new SimpleIntegerProperty( getInstance(), "System bucket loaded count", 0 );
		return mpropSystemBucketLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty systemBucketTotalCountProperty() {
		if( mpropSystemBucketTotalCount == null ) mpropSystemBucketTotalCount = new SimpleIntegerProperty( getInstance(), "System bucket total count", 0 );
		return mpropSystemBucketTotalCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty userLoadedCountProperty() {
		if( mpropUserLoadedCount == null ) mpropUserLoadedCount = new SimpleIntegerProperty( getInstance(), "User loaded count", 0 );
		return mpropUserLoadedCount;
	}
	//------------------------------------------------------------------------
	
	public static IntegerProperty userTotalCountProperty() {
		if( mpropUserTotalCount == null ) mpropUserTotalCount = new SimpleIntegerProperty( getInstance(), "User total count", 0 );
		return mpropUserTotalCount;
	}
	//------------------------------------------------------------------------
	
	public enum LoginProgressState {
		
		/**
		 * Each value is the fraction at which a stage begins; setProgress takes a stage's end from
		 * the next constant in declaration order, so the values must stay ascending in that order.
		 */
		CONNECTING( 0f ),
		INITIATE_BROADCAST( 0.2f ),
		/**
		 * As the last constant, this stage runs from 0.3 up to 1.
		 */
		LOAD_SYSTEM_SETUP( 0.3f );
		
		private float mfValue;
		
		//............................................................................
		private LoginProgressState( float fValue ) {
			
			mfValue = fValue;
			
		}
		//------------------------------------------------------------------------

		//............................................................................
		public float getValue() { return this.mfValue; }
		//------------------------------------------------------------------------

		
	}
	//------------------------------------------------------------------------
	
}
