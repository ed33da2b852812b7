/*
 * Edits the query part of a database action: a multi-line query text in the centre, with a button
 * below that opens a pop-over listing result buckets as key/value rows. importData fills the text
 * and rows from an ActionDatabaseModel, exportData writes them back, and clearImpl empties both.
 * The bucket list is not part of the main layout and appears only as the pop-over's content.
 * importData and clearImpl may create the list before the pop-over exists. Query edits and
 * bucket-list changes reach the inherited invalidation listener.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.PelberaBorderPane;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.controlsfx.control.PopOver;

import se.obmevo.corbit.common.BucketModel;
import se.obmevo.corbit.common.wcomponent.action.ActionDatabaseModel;
import se.obmevo.fx.control.MacroTextArea;

public class DatabaseCallSetupQueryPane extends AChangePane {
	
	private ACorbitTransferableSetupPane<?> mpnlSetup;

	private PelberaBorderPane mpnlMain;

	private MacroTextArea mtaQuery;

	private Button mbtnResultBucket;
	private PopOver mpopResultBucket;
	/**
	 * Row holder for the pop-over. It is created on first use by the list getter, independently of
	 * the pop-over itself.
	 */
	private DatabaseQueryResultBucketListPane mpnlResultBucketList;

	public DatabaseCallSetupQueryPane(ACorbitTransferableSetupPane<?> pnlSetup) {
		mpnlSetup = pnlSetup;
		getStyleClass().addAll("database-call-type-container", "query");
		getChildren().add(getPaneMain());
	}

	@Override
	protected void clearImpl() {
		getTextAreaQuery().clear();
		// This clears the rows even if the pop-over has never been opened, creating the list pane
		// if needed.
		getPaneResultBucketList().getItems().clear();
	}

	public void exportData(ActionDatabaseModel mod) {
		mod.setQuery(getTextAreaQuery().getText());

		// Rows with an empty key are skipped. For example, rows ("a","1") and ("","2") export the
		// single bucket "a".
		mod.getDatabaseQueryResultBuckets().clear();
		for (DatabaseResultBucketRow row : getPaneResultBucketList().getItems() ) {
			if (row.getKey().length() > 0)
				mod.getDatabaseQueryResultBuckets().add(new BucketModel(row.getKey(), row.getValue()));
		}
	}

	private Button getButtonResultBucket() {
		if (mbtnResultBucket == null) {
			mbtnResultBucket = new Button(TextUtil.get("resultBucket"));
			mbtnResultBucket.setOnAction(evt -> {
				// The same pop-over instance is shown each time, anchored to this button.
				getPopOverResultBucket().show(getButtonResultBucket());
			});
		}
		return mbtnResultBucket;
	}

	private PelberaBorderPane getPaneMain() {
		if (mpnlMain == null) {
			mpnlMain = new PelberaBorderPane();
			mpnlMain.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
			mpnlMain.getStyleClass().add("data-container");
			mpnlMain.setCenter(getTextAreaQuery());
			
			HBox hb = new HBox();
			hb.getStyleClass().add("bottom-container");
			hb.getChildren().add(getButtonResultBucket());
			mpnlMain.setBottom(hb);
		}
		return mpnlMain;
	}

	private DatabaseQueryResultBucketListPane getPaneResultBucketList() {
		if (mpnlResultBucketList == null) {
			mpnlResultBucketList = new DatabaseQueryResultBucketListPane(getSetupPane());
			// These minimums set a floor of 650 by 50 for the list inside the pop-over.
			mpnlResultBucketList.setMinHeight(50d);
			mpnlResultBucketList.setMinWidth(650d);
			mpnlResultBucketList.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlResultBucketList;
	}

	private PopOver getPopOverResultBucket() {
		if (mpopResultBucket == null) {
			mpopResultBucket = PelberaFXUtil.createPopOver(true);
			mpopResultBucket.setTitle(TextUtil.get("resultBucket"));
			// The list pane becomes the pop-over content only here, on the first button press.
			mpopResultBucket.setContentNode(getPaneResultBucketList());
		}
		return mpopResultBucket;
	}

	private ACorbitTransferableSetupPane<?> getSetupPane() {
		return mpnlSetup;
	}

	private MacroTextArea getTextAreaQuery() {
		if (mtaQuery == null) {
			mtaQuery = new MacroTextArea(CorbitClientUtil.getMacroListFull());
			GridPane.setFillWidth(mtaQuery, true);
			GridPane.setFillHeight(mtaQuery, true);
			// Each edit of the query text reaches the invalidation listener, marking this pane as
			// changed.
			mtaQuery.textProperty().addListener(getInvalidationListener());
		}
		return mtaQuery;
	}

	public void importData(ActionDatabaseModel mod) {
		getTextAreaQuery().setText(mod.getDatabaseQuery());

		// mod must not be null. The row count is set first so that get(iRow) exists for every
		// bucket in the model.
		getPaneResultBucketList().setRowCount(mod.getDatabaseQueryResultBuckets().size());
		
		DatabaseResultBucketRow row = null;
		int iRow = 0;
		for (BucketModel entry : mod.getDatabaseQueryResultBuckets() ) {
			row = getPaneResultBucketList().getItems().get(iRow);
			row.setKey(entry.getKey());
			// A null bucket value is shown as an empty string, and any other value by its toString
			// text.
			row.setValue(entry.getValue() == null ? "" : entry.getValue().toString());
			iRow++;
		}
	}
}
