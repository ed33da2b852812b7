/*
 * Builds an editor for a name and a description: a text field above a collapsible titled pane that
 * holds a wrapping text area, stacked in one grid. Each control is created on first use by its
 * getter and cached in a field, so the constructor only has to ask for the main grid. Text edits
 * in either control are reported through the superclass's invalidation listener. The name and
 * description properties are the controls' own text properties, so this class keeps no separate
 * state.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BTitledPane;
import com.pelbera.util.StringUtil;
import com.pelbera.util.TextUtil;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class NameDescription extends AChangePane {

	//==================================================
	// Fields.
	//--------------------------------------------------
	private GridPane mpnlMain;

	private TextField mtfName;
	private BTitledPane mpnlDescription;
	private TextArea mtaDescription;

	//==================================================
	// Constructors.
	//--------------------------------------------------
	public NameDescription()
	{
		super();
		// Lets this pane stretch across the full width of a parent grid instead of keeping its
		// preferred width.
		setMaxWidth(Double.MAX_VALUE);
		GridPane.setFillWidth(this, true);
		GridPane.setHgrow(this, Priority.ALWAYS);
		getStyleClass().add("name-description-container");

		// Fetching the main grid creates both inputs and the description pane. Collapsing the pane
		// afterwards means the description starts hidden, with only its one-line subtitle showing.
		getChildren().add(getPaneMain());
		getDescriptionPane().setExpanded(false);
	}

	//==================================================
	// Overridden/Implemented methods.
	//--------------------------------------------------
	@Override
	protected void clearImpl()
	{
		// Clearing the controls' text also fires the invalidation listeners attached in the
		// getters.
		getInputName().clear();
		getInputDescription().clear();
	}

	//==================================================
	// Methods.
	//--------------------------------------------------
	public TextArea getInputDescription()
	{
		// The listener is attached only when the control is created, so repeated calls don't add
		// more listeners.
		if (mtaDescription == null)
		{
			mtaDescription = new TextArea();
			mtaDescription.setPrefRowCount(5);
			mtaDescription.setWrapText(true);
			mtaDescription.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mtaDescription, Priority.ALWAYS);
			mtaDescription.setPromptText(TextUtil.get("descriptionPrompt"));
			mtaDescription.textProperty().addListener(getInvalidationListener());
		}
		return mtaDescription;
	}

	public TextField getInputName()
	{
		if (mtfName == null)
		{
			mtfName = new TextField();
			mtfName.getStyleClass().add("name-field");
			// A preferred width of 600 sets the starting size, and the unbounded max width with
			// ALWAYS growth lets the field widen further in the grid.
			mtfName.setPrefWidth(600);
			mtfName.setMaxWidth(Double.MAX_VALUE);
			GridPane.setHgrow(mtfName, Priority.ALWAYS);
			mtfName.setPromptText(TextUtil.get("namePrompt"));
			mtfName.textProperty().addListener(getInvalidationListener());
		}
		return mtfName;
	}

	private GridPane getPaneMain()
	{
		if (mpnlMain == null)
		{
			mpnlMain = new GridPane();
			mpnlMain.setMaxWidth(Double.MAX_VALUE);
			mpnlMain.setHgap(13);
			mpnlMain.setVgap(2);
			mpnlMain.getStyleClass().add("content");
			// iRow++ hands out the current row before increasing it, so the name goes in row 0 and
			// the description pane in row 1 of a single column.
			int iRow = 0;

			mpnlMain.add(getInputName(), 0, iRow++, 1, 1);

			mpnlMain.add(getDescriptionPane(), 0, iRow++, 1, 1);
		}
		return mpnlMain;
	}

	public StringProperty descriptionProperty()
	{
		// Returns the text area's own property, so binding to it or setting it changes the visible
		// text directly.
		return getInputDescription().textProperty();
	}

	public String getDescription()
	{
		return descriptionProperty().get();
	}

	public TitledPane getDescriptionPane()
	{
		if (mpnlDescription == null)
		{
			mpnlDescription = CorbitClientUtil.createTitledPane();
			mpnlDescription.setTextOverrun(OverrunStyle.ELLIPSIS);
			mpnlDescription.getStyleClass().remove("titled-content");
			mpnlDescription.getStyleClass().add("description-field");
			mpnlDescription.setText(TextUtil.get("descriptionPrompt"));
			mpnlDescription.setContent(getInputDescription());

			// The subtitle is recomputed on every description change from
			// StringUtil.getSingleRowTextPart. An empty description gives an empty subtitle. The
			// expanded subtitle mirrors the collapsed one, so both states show the same line.
			mpnlDescription.collapsedSubtitleProperty().bind(Bindings.createStringBinding(() ->
			{
				return getDescription().length() > 0 ? StringUtil.getSingleRowTextPart(getDescription()) : "";
			}, descriptionProperty()));
			mpnlDescription.expandedSubtitleProperty().bind(mpnlDescription.collapsedSubtitleProperty());

			// Hovering over the pane shows the full description, which the binding keeps in step.
			Tooltip tip = new Tooltip();
			tip.textProperty().bind(descriptionProperty());
			Tooltip.install(mpnlDescription, tip);
		}
		return mpnlDescription;
	}

	public String getName()
	{
		return nameProperty().get();
	}

	public StringProperty nameProperty()
	{
		return getInputName().textProperty();
	}

	public void setDescription(String description)
	{
		// Writing into the control's text fires the same change listener as typing.
		descriptionProperty().set(description);
	}

	public void setName(String name)
	{
		nameProperty().set(name);
	}
}
