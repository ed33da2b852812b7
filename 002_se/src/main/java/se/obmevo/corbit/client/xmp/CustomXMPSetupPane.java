/*
 * Edits one custom XMP definition: its name and description, the namespace URI, prefix and display
 * name, the property name and display name, and the value type. Each widget is created lazily by
 * its getter. Layout happens once, when the constructor asks for the content pane, which stacks
 * the name-and-description part above a two-column grid of labels and inputs. dataModelChanged
 * copies a model into the widgets, updateToDataModel copies them back, and clearImpl empties them.
 * Every input reports changes to the listener from getInvalidationListener, and saving hands the
 * model to CorbitClientUtil.
 */
package se.obmevo.corbit.client.xmp;

import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.TooltipBinding;
import com.pelbera.util.TextUtil;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.NameDescription;
import se.obmevo.corbit.client.XMPValueTypeComboBox;
import se.obmevo.corbit.common.xmp.XMPModel;

public class CustomXMPSetupPane extends ASetupPane<XMPModel>
{
	/**
	 * Each widget field starts null and is built on the first call to its getter, so code must use
	 * the getters rather than the fields.
	 */
	private NameDescription mpnlNameDescription;

	private VBox mpnlContent;

	private GridPane mpnlMainInput;

	private Label mlblNamespace;

	private Label mlblNamespaceURI;
	private CustomTextField mtfNamespaceURI;

	private Label mlblNamespacePrefix;
	private CustomTextField mtfNamespacePrefix;

	private Label mlblNamespaceHuman;
	private CustomTextField mtfNamespaceHuman;

	private Label mlblProperty;

	private Label mlblPropertyName;
	private CustomTextField mtfPropertyName;

	private Label mlblPropertyHuman;
	private CustomTextField mtfPropertyHuman;

	private Label mlblValue;

	private Label mlblValueType;
	private XMPValueTypeComboBox mcmbValueType;

	private Label mlblValueLimit;
	private CustomTextField mtfValueLimit;

	public CustomXMPSetupPane()
	{
		getStyleClass().addAll("xmp-setup");

		// Asking for the content pane here builds every widget in the layout through the lazy
		// getters, and the window title then tracks the typed name.
		getChildren().add(getPaneContent());
		windowTitleProperty().bind(getNameAndDescription().nameProperty());
	}

	@Override
	public boolean checkCanSave()
	{
		return super.checkCanSave();
	}

	@Override
	protected void clearImpl()
	{
		// Text inputs are emptied and the combo only loses its selection.
		getNameAndDescription().clear();
		getTextFieldNamespaceURI().clear();
		getTextFieldNamespacePrefix().clear();
		getTextFieldNamespaceHuman().clear();
		getTextFieldPropertyName().clear();
		getTextFieldPropertyHuman().clear();
		getComboValueType().getSelectionModel().clearSelection();
	}

	@Override
	protected void dataModelChanged(XMPModel model)
	{
		// This is the reverse of updateToDataModel, field by field. Because the widgets report
		// changes to the invalidation listener, loading a model can fire that listener too.
		getNameAndDescription().setName(model.getName());
		getNameAndDescription().setDescription(model.getDescription());
		getTextFieldNamespaceURI().setText(model.getNamespaceURI());
		getTextFieldNamespacePrefix().setText(model.getPrefix());
		getTextFieldNamespaceHuman().setText(model.getNamespaceHuman());
		getTextFieldPropertyName().setText(model.getPropertyName());
		getTextFieldPropertyHuman().setText(model.getPropertyHumanName());
		getComboValueType().setValue(model.getValueType());
	}

	private XMPValueTypeComboBox getComboValueType()
	{
		if (mcmbValueType == null)
		{
			mcmbValueType = new XMPValueTypeComboBox();
			// Value changes are reported to the same invalidation listener as the text fields.
			mcmbValueType.valueProperty().addListener(getInvalidationListener());
		}
		return mcmbValueType;
	}

	/**
	 * Labels are built once, with localized text looked up at creation.
	 */
	public Label getLabelNamespaceHuman()
	{
		if (mlblNamespaceHuman == null)
		{
			mlblNamespaceHuman = new Label(TextUtil.get("XMPSetupNamespaceHuman"));
		}
		return mlblNamespaceHuman;
	}

	public Label getLabelNamespacePrefix()
	{
		if (mlblNamespacePrefix == null)
		{
			mlblNamespacePrefix = new Label(TextUtil.get("XMPSetupNamespacePrefix"));
		}
		return mlblNamespacePrefix;
	}

	public Label getLabelNamespaceURI()
	{
		if (mlblNamespaceURI == null)
		{
			mlblNamespaceURI = new Label(TextUtil.get("XMPSetupNamespaceURI"));
		}
		return mlblNamespaceURI;
	}

	public Label getLabelPropertyHuman()
	{
		if (mlblPropertyHuman == null)
		{
			mlblPropertyHuman = new Label(TextUtil.get("XMPSetupPropertyHuman"));
		}
		return mlblPropertyHuman;
	}

	public Label getLabelPropertyName()
	{
		if (mlblPropertyName == null)
		{
			mlblPropertyName = new Label(TextUtil.get("XMPSetupPropertyName"));
		}
		return mlblPropertyName;
	}

	public Label getLabelValueType()
	{
		if (mlblValueType == null)
		{
			mlblValueType = new Label(TextUtil.get("XMPSetupValueType"));
		}
		return mlblValueType;
	}

	protected NameDescription getNameAndDescription()
	{
		if (mpnlNameDescription == null)
		{
			mpnlNameDescription = new NameDescription();
			mpnlNameDescription.setMaxWidth(Double.MAX_VALUE);
			// NameDescription changes are watched through its latest-change-time property rather
			// than through the name and description text.
			mpnlNameDescription.latestChangeTimeProperty().addListener(getInvalidationListener());
		}
		return mpnlNameDescription;
	}

	protected VBox getPaneContent()
	{
		if (mpnlContent == null)
		{
			mpnlContent = new VBox();
			mpnlContent.getStyleClass().add("item-setup-root-view");
			mpnlContent.setMaxWidth(Double.MAX_VALUE);
			mpnlContent.setMaxHeight(Double.MAX_VALUE);

			// The name-and-description part goes first, so it sits above the input grid.
			mpnlContent.getChildren().add(getNameAndDescription());
			mpnlContent.getChildren().add(getPaneMainInput());
		}
		return mpnlContent;
	}

	protected GridPane getPaneMainInput()
	{
		if (mpnlMainInput == null)
		{
			mpnlMainInput = new GridPane();
			mpnlMainInput.getStyleClass().add("input-grid");
			mpnlMainInput.setMaxWidth(Double.MAX_VALUE);
			mpnlMainInput.setMaxHeight(Double.MAX_VALUE);

			// iRow is the next free grid row. The post-increment on the field column keeps each
			// label and its field on one row. Traced: the Namespace title takes row 0, URI 1,
			// prefix 2, namespace display name 3, the Property title 4, name 5, property display
			// name 6, the Value title 7 and the value type 8.
			int iRow = 0;

			// NAMESPACE
			mpnlMainInput.add(getTitleNamespace(), 0, iRow++, 2, 1);
			{
				mpnlMainInput.add(getLabelNamespaceURI(), 0, iRow, 1, 1);
				mpnlMainInput.add(getTextFieldNamespaceURI(), 1, iRow++, 1, 1);
				GridPane.setHgrow(getTextFieldNamespaceURI(), Priority.ALWAYS);

				mpnlMainInput.add(getLabelNamespacePrefix(), 0, iRow, 1, 1);
				mpnlMainInput.add(getTextFieldNamespacePrefix(), 1, iRow++, 1, 1);
				// The prefix field does not stretch, so it keeps its six-column preferred width
				// while the other fields grow.
				GridPane.setHgrow(getTextFieldNamespacePrefix(), Priority.NEVER);

				mpnlMainInput.add(getLabelNamespaceHuman(), 0, iRow, 1, 1);
				mpnlMainInput.add(getTextFieldNamespaceHuman(), 1, iRow++, 1, 1);
				GridPane.setHgrow(getTextFieldNamespaceHuman(), Priority.ALWAYS);
			}

			// PROPERTY
			mpnlMainInput.add(getTitleProperty(), 0, iRow++, 2, 1);
			{
				mpnlMainInput.add(getLabelPropertyName(), 0, iRow, 1, 1);
				mpnlMainInput.add(getTextFieldPropertyName(), 1, iRow++, 1, 1);
				GridPane.setHgrow(getTextFieldPropertyName(), Priority.ALWAYS);

				mpnlMainInput.add(getLabelPropertyHuman(), 0, iRow, 1, 1);
				mpnlMainInput.add(getTextFieldPropertyHuman(), 1, iRow++, 1, 1);
				GridPane.setHgrow(getTextFieldPropertyHuman(), Priority.ALWAYS);
			}

			// VALUE
			mpnlMainInput.add(getTitleValue(), 0, iRow++, 2, 1);
			{
				mpnlMainInput.add(getLabelValueType(), 0, iRow, 1, 1);
				mpnlMainInput.add(getComboValueType(), 1, iRow++, 1, 1);
			}
		}
		return mpnlMainInput;
	}

	protected CustomTextField getTextFieldNamespaceHuman()
	{
		if (mtfNamespaceHuman == null)
		{
			mtfNamespaceHuman = new CustomTextField();
			mtfNamespaceHuman.textProperty().addListener(getInvalidationListener());
			mtfNamespaceHuman.setPromptText(TextUtil.get("prompt-XMPSetupNamespaceHuman"));
			// The tooltip is bound to the prompt text through TooltipBinding, so the two stay
			// tied.
			mtfNamespaceHuman.tooltipProperty().bind(new TooltipBinding(mtfNamespaceHuman.promptTextProperty()));
		}
		return mtfNamespaceHuman;
	}

	protected CustomTextField getTextFieldNamespacePrefix()
	{
		if (mtfNamespacePrefix == null)
		{
			mtfNamespacePrefix = new CustomTextField();
			mtfNamespacePrefix.textProperty().addListener(getInvalidationListener());
			// The preferred width is six columns, which suits a short prefix.
			mtfNamespacePrefix.setPrefColumnCount(6);
			mtfNamespacePrefix.setPromptText(TextUtil.get("prompt-XMPSetupNamespacePrefix"));
			mtfNamespacePrefix.tooltipProperty().bind(new TooltipBinding(mtfNamespacePrefix.promptTextProperty()));
		}
		return mtfNamespacePrefix;
	}

	protected CustomTextField getTextFieldNamespaceURI()
	{
		if (mtfNamespaceURI == null)
		{
			mtfNamespaceURI = new CustomTextField();
			mtfNamespaceURI.textProperty().addListener(getInvalidationListener());
			mtfNamespaceURI.setPromptText(TextUtil.get("prompt-XMPSetupNamespaceURI"));
			mtfNamespaceURI.tooltipProperty().bind(new TooltipBinding(mtfNamespaceURI.promptTextProperty()));
		}
		return mtfNamespaceURI;
	}

	protected CustomTextField getTextFieldPropertyHuman()
	{
		if (mtfPropertyHuman == null)
		{
			mtfPropertyHuman = new CustomTextField();
			mtfPropertyHuman.textProperty().addListener(getInvalidationListener());
			mtfPropertyHuman.setPromptText(TextUtil.get("prompt-XMPSetupPropertyHuman"));
			mtfPropertyHuman.tooltipProperty().bind(new TooltipBinding(mtfPropertyHuman.promptTextProperty()));
		}
		return mtfPropertyHuman;
	}

	protected CustomTextField getTextFieldPropertyName()
	{
		if (mtfPropertyName == null)
		{
			mtfPropertyName = new CustomTextField();
			mtfPropertyName.textProperty().addListener(getInvalidationListener());
			mtfPropertyName.setPromptText(TextUtil.get("prompt-XMPSetupPropertyName"));
			mtfPropertyName.tooltipProperty().bind(new TooltipBinding(mtfPropertyName.promptTextProperty()));
		}
		return mtfPropertyName;
	}

	public Label getTitleNamespace()
	{
		if (mlblNamespace == null)
		{
			mlblNamespace = new Label(TextUtil.get("XMPSetupNamespace"));
			// The title1 style class marks section headers in the grid.
			mlblNamespace.getStyleClass().add("title1");
		}
		return mlblNamespace;
	}

	public Label getTitleProperty()
	{
		if (mlblProperty == null)
		{
			mlblProperty = new Label(TextUtil.get("XMPSetupProperty"));
			mlblProperty.getStyleClass().add("title1");
		}
		return mlblProperty;
	}

	public Label getTitleValue()
	{
		if (mlblValue == null)
		{
			mlblValue = new Label(TextUtil.get("XMPSetupValue"));
			mlblValue.getStyleClass().add("title1");
		}
		return mlblValue;
	}

	@Override
	public void saveToBackend(XMPModel mod)
	{
		// Saving is delegated entirely to CorbitClientUtil.
		CorbitClientUtil.saveCustomizedXMPToBackend(mod);
	}

	@Override
	protected void sceneCreated()
	{
		super.sceneCreated();
	}

	@Override
	protected void updateToDataModel(XMPModel model)
	{
		// Each widget's current content is written into the model in the same field order used by
		// dataModelChanged, with the value type taken as whatever the combo currently holds.
		model.setName(getNameAndDescription().getName());
		model.setDescription(getNameAndDescription().getDescription());
		model.setNamespaceURI(getTextFieldNamespaceURI().getText());
		model.setPrefix(getTextFieldNamespacePrefix().getText());
		model.setNamespaceHuman(getTextFieldNamespaceHuman().getText());
		model.setPropertyName(getTextFieldPropertyName().getText());
		model.setPropertyHumanName(getTextFieldPropertyHuman().getText());
		model.setValueType(getComboValueType().getValue());
	}
}
