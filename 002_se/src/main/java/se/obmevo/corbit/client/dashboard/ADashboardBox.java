/*
 * Builds a dashboard tile as a two-row grid: a styled title bar on row 0, and content supplied by
 * a subclass on row 1 that grows to take all spare space. The title text and the title colour live
 * in lazily created string properties. The title label is bound to the first, and a listener on
 * the second restyles both the bar and the label. The constructor calls createPaneContent through
 * getPaneContent, so that method runs before any subclass constructor body or field initializer.
 */
package se.obmevo.corbit.client.dashboard;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public abstract class ADashboardBox extends GridPane {

	private BorderPane mpnlTitle;
	private Label mlblTitle;
	private Node mpnlContent;
	private StringProperty mpropTitle;
	private StringProperty mpropTitlePaint;

	public ADashboardBox() {
		// Unbounded maximum sizes let a parent layout stretch the tile beyond its preferred size.
		setMaxWidth(Double.MAX_VALUE);
		setMaxHeight(Double.MAX_VALUE);
		add(getPaneTitle(), 0, 0);
		GridPane.setHalignment(getPaneTitle(), HPos.CENTER);
		GridPane.setFillWidth(getPaneTitle(), true);

		add(getPaneContent(), 0, 1);
		GridPane.setHalignment(getPaneContent(), HPos.CENTER);
		GridPane.setValignment(getPaneContent(), VPos.TOP);

		GridPane.setHgrow(getPaneContent(), Priority.ALWAYS);
		GridPane.setVgrow(getPaneContent(), Priority.ALWAYS);
		GridPane.setFillWidth(getPaneContent(), true);
		GridPane.setFillHeight(getPaneContent(), true);

		getStyleClass().addAll("dashboard-box");
	}

	/**
	 * Called once, from the superclass constructor, so implementations must build their nodes from
	 * lazy getters rather than from subclass fields set in a constructor.
	 */
	protected abstract Node createPaneContent();

	protected Label getLabelTitle() {
		if (mlblTitle == null) {
			mlblTitle = new Label("");
			mlblTitle.getStyleClass().addAll("header", "centered");
			// Because the text is bound, title changes must go through setTitle or titleProperty;
			// setting the label text directly would throw.
			mlblTitle.textProperty().bind(titleProperty());
		}
		return mlblTitle;
	}

	protected Node getPaneContent() {
		if (mpnlContent == null) {
			mpnlContent = createPaneContent();
			mpnlContent.getStyleClass().addAll("dashboard-content");
		}
		return mpnlContent;
	}

	protected BorderPane getPaneTitle() {
		if (mpnlTitle == null) {
			mpnlTitle = new BorderPane();
			mpnlTitle.getStyleClass().addAll("dashboard-title");
			mpnlTitle.setCenter(getLabelTitle());
		}
		return mpnlTitle;
	}

	public void setTitle(final String strTitle) {
		titleProperty().set(strTitle);
	}

	public void setTitlePaint(final String strCSSPaint) {
		titlePaintProperty().set(strCSSPaint);
	}

	public StringProperty titlePaintProperty() {
		if (mpropTitlePaint == null) {
			mpropTitlePaint = new SimpleStringProperty(this, "title paint");
			// Apply the paint to both the title border and the title text
			mpropTitlePaint.addListener((observable, oldValue, newValue) -> {
				// Each call replaces the node's whole inline style. Nothing is applied until the
				// property first changes from its initial null.
				getPaneTitle().setStyle("-fx-border-color: " + newValue + ";");
				getLabelTitle().setStyle("-fx-text-fill: " + newValue + ";");
			});
		}
		return mpropTitlePaint;
	}

	public StringProperty titleProperty() {
		if (mpropTitle == null) {
			mpropTitle = new SimpleStringProperty(this, "title");
		}
		return mpropTitle;
	}

}
