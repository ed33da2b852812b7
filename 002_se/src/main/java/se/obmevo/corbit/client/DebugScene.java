/*
 * Hosts the debug window and turns log messages into list entries. Static factories build
 * LogRecords at fixed levels. debug() prints each record to the console and, while the window is
 * showing, appends it to the list view. The layout is built lazily on the first getPaneRoot call:
 * a scroll pane wrapping the DebugListView in the centre, and a bottom bar whose button closes the
 * stage registered as "debug".
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.StageUtil;
import com.pelbera.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class DebugScene extends AppScene
{
	private PelberaBorderPane mpnlRoot;
	private DebugListView mlst;
	private ScrollPane mscroll;

	public DebugScene()
	{
		super(new AppMenuRoot(CorbitClientUtil.createMenuBarDebug(), 
				null,
				false,
				false));

		// Building the root also creates the scroll pane and the list view through their lazy
		// getters.
		setRoot(getPaneRoot());
	}

	public static LogRecord createErrLogRecord(String strMessage)
	{
		return createErrLogRecord(strMessage, null);
	}

	public static LogRecord createErrLogRecord(String strMessage, Throwable e)
	{
		LogRecord rec = new LogRecord(Level.SEVERE, strMessage);
		rec.setThrown(e);
		return rec;
	}

	public static LogRecord createLogRecord(Level level, String strMessage, Throwable e)
	{
		LogRecord rec = new LogRecord(level, strMessage);
		rec.setThrown(e);
		return rec;
	}

	public static LogRecord createFineLogRecord(String strMessage)
	{
		return new LogRecord(Level.FINE, strMessage);
	}

	public static LogRecord createInfoLogRecord(String strMessage)
	{
		return new LogRecord(Level.INFO, strMessage);
	}

	public void debug(LogRecord rec)
	{
		// A record carrying a Throwable is printed to the error stream, followed by its stack
		// trace. Any other record is printed to standard output.
		if (rec.getThrown() != null)
		{
			System.err.println(format(rec));
			rec.getThrown().printStackTrace();
		}
		else
		{
			System.out.println(format(rec));
		}
		
		// Records are added to the list only while the window is showing, so records that arrive
		// while it is hidden never appear. Platform.runLater is used because JavaFX controls must
		// be changed on the application thread.
		if (getWindow() != null && getWindow().isShowing())
			Platform.runLater(() -> getView().getItems().add(rec));
	}

	private String format(LogRecord rec)
	{
		StringBuffer buffer = new StringBuffer();
		// The line is the time text made from the record's millis, followed by the raw message,
		// with no level and no throwable.
		buffer.append(CommonUtil.getTime(rec.getMillis(), "HH:mm:ss   "));
		buffer.append(rec.getMessage());
		return buffer.toString();
	}

	private PelberaBorderPane getPaneRoot()
	{
		if (mpnlRoot == null)
		{
			mpnlRoot = new PelberaBorderPane();
			mpnlRoot.setCenter(getScroll());

			HBox pnlButton = new HBox();
			pnlButton.setSpacing(13);
			pnlButton.setAlignment(Pos.CENTER_RIGHT);

			Button btnClose = new Button();
            btnClose.setGraphic(PelberaFXUtil.createCircleIconPane(24, 20, "error"));
            btnClose.setOnAction(evt -> 
            {
				// Looks up the stage by the key "debug" and closes it. Nothing happens if the
				// lookup returns null.
				Stage stageC = StageUtil.getStage("debug", false, null);
				if (stageC!= null)
				{
					stageC.close();
				}
            });
            
			pnlButton.getChildren().addAll(btnClose);

			AnchorPane pnlB = new AnchorPane();
			pnlB.getStyleClass().addAll("setup-button-container");

			PelberaBorderPane pnlDB = new PelberaBorderPane();

			pnlB.getChildren().add(pnlDB);
			pnlB.getChildren().add(pnlButton);

			// The empty pane sits at the top-left and the button bar is pinned to the right, with
			// 8 px above and below it.
			AnchorPane.setLeftAnchor(pnlDB, 13.0);
			AnchorPane.setTopAnchor(pnlDB, 13.0);
			AnchorPane.setRightAnchor(pnlButton, 13.0);
			AnchorPane.setTopAnchor(pnlButton, 8.0);
			AnchorPane.setBottomAnchor(pnlButton, 8.0);

			mpnlRoot.setBottom(pnlB);
		}
		return mpnlRoot;
	}

	private ScrollPane getScroll()
	{
		if (mscroll == null)
		{
			mscroll = new ScrollPane();
			mscroll.getStyleClass().addAll("setup-scroll");
			// Fitting to both width and height makes the list fill the scroll viewport.
			mscroll.setContent(getView().getList());
			mscroll.setFitToWidth(true);
			mscroll.setFitToHeight(true);
		}

		return mscroll;
	}

	/**
	 * Creates the single list view on first use. The scroll pane and debug() share that same
	 * instance.
	 */
	public DebugListView getView()
	{
		if (mlst == null)
		{
			mlst = new DebugListView();
		}
		return mlst;
	}
}
