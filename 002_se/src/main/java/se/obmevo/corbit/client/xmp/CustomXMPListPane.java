/*
 * Lists the custom XMP definitions held by the custom XMP manager, sorted by name without regard
 * to case, and lets the user search, sort, add and edit them. Each row is a CustomXMPListCell; its
 * edit action or a double click calls startEdit with that row's item. The superclass receives a
 * factory lambda that builds a new CustomXMPSetupPane on each call. Editing runs in its own scene,
 * built by CorbitClientUtil, and the stage title follows the setup pane's window title. The search
 * predicate is rebuilt from the filter text field and matches on name only.
 */
package se.obmevo.corbit.client.xmp;

import com.pelbera.fx.ASetupListView;
import com.pelbera.fx.ASetupPane;
import com.pelbera.fx.OkCancelListener;
import com.pelbera.util.TextUtil;

import java.util.Comparator;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.util.Callback;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.client.CorbitTransferNavigatorContent;
import se.obmevo.corbit.common.xmp.XMPModel;

public class CustomXMPListPane extends ASetupListView<XMPModel> implements CorbitTransferNavigatorContent
{
	public CustomXMPListPane()
	{
		// The SortedList is a view over the manager's model list, so added or removed models show
		// up in name order, e.g. "beta" and "Alpha" appear as Alpha, then beta.
		super(new SortedList<XMPModel>(CorbitClientUtil.getCustomXMPManager().getDataModels(), new Comparator<XMPModel>()
		{
			@Override
			public int compare(XMPModel o1, XMPModel o2)
			{
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		}),

		data -> new CustomXMPSetupPane());

		// NO SHOW IN CONTROL BAR
		hasControlNodeProperty().set(false);

		// SORTING
		getComboSorting().addSortingColumn(TextUtil.get("name"), "name");
		// For nested sort keys the label joins the group text and the field text with " - ", so
		// each dotted key reads as group, then field.
		getComboSorting().addSortingColumn(TextUtil.get("XMPSetupNamespace") + " - " + TextUtil.get("XMPSetupNamespaceURI"), "namespace.uri");
		getComboSorting().addSortingColumn(TextUtil.get("XMPSetupNamespace") + " - " + TextUtil.get("XMPSetupNamespacePrefix"), "namespace.prefix");
		getComboSorting().addSortingColumn(TextUtil.get("XMPSetupNamespace") + " - " + TextUtil.get("XMPSetupNamespaceHuman"), "namespace.human");
		getComboSorting().addSortingColumn(TextUtil.get("XMPSetupProperty") + " - " + TextUtil.get("XMPSetupPropertyName"), "property.name");
		getComboSorting().addSortingColumn(TextUtil.get("XMPSetupProperty") + " - " + TextUtil.get("XMPSetupPropertyHuman"), "property.human");
		getComboSorting().addSortingColumn(TextUtil.get("XMPSetupValueType"), "valueType");

		getStyleClass().addAll("xmp-list");

		textAddProperty().set(TextUtil.get("addNew"));
		textSaveProperty().set(TextUtil.get("save"));
		textCancelProperty().set(TextUtil.get("cancel"));
		textEditProperty().set(TextUtil.get("edit"));
		textSetupTitleProperty().set(TextUtil.get("XMPSetup"));
		textSearchProperty().set(TextUtil.get("search"));
		textSortingProperty().set(TextUtil.get("sorting"));
		// An empty prompt leaves the search field with no hint text.
		textSearchPromptProperty().set("");

		setFilterVisible(true, false, true);
	}

	@Override
	protected Callback<ListView<XMPModel>, ListCell<XMPModel>> createCellFactory()
	{
		return new Callback<ListView<XMPModel>, ListCell<XMPModel>>()
		{
			@Override
			public ListCell<XMPModel> call(ListView<XMPModel> param)
			{
				CustomXMPListCell renderer = new CustomXMPListCell();

				// The item is read when the event fires, not when the cell is built, so a reused
				// cell edits whatever item it shows at that moment.
				renderer.setOnEditAction(e ->
				{
					startEdit(renderer.getItem(), null);
				});

				renderer.addEventHandler(MouseEvent.MOUSE_CLICKED, evt ->
				{
					// Only a double click that is not a popup trigger starts editing, so single
					// clicks and context-menu clicks do nothing here.
					if (evt.getClickCount() == 2 && !evt.isPopupTrigger())
					{
						startEdit(renderer.getItem(), null);
					}
				});

				return renderer;
			}
		};
	}

	@Override
	public XMPModel createDefaultModel(String strTypeID)
	{
		// Every new model is a fresh empty XMPModel, and the type ID is not used.
		return new XMPModel();
	}

	@Override
	protected XMPModel createNewModel(String strTypeID)
	{
		return createDefaultModel(strTypeID);
	}

	@Override
	protected Predicate<XMPModel> createPredicate()
	{
		final String strText = getTextFieldFilter().getText();
		// A null or empty search text gives a null predicate instead of one that accepts all
		// items. The text is captured once, when the predicate is built.
		return (strText == null || strText.isEmpty())
				? null
				: new Predicate<XMPModel>()
				{
					@Override
					public boolean test(XMPModel t)
					{
						// This is a substring test on the name alone that ignores case, e.g.
						// filter "tool" matches name "CreatorTool". The filter is lowercased again
						// on each test call.
						String strLowerCaseFilter = strText.toLowerCase();

						if (t.getName().toLowerCase().contains(strLowerCaseFilter))
						{
							return true;
						}
						return false;
					}
				};
	}

	@Override
	protected Node createNodeEmpty()
	{
		return createEmptyLabel(TextUtil.get("noItemCreated"));
	}

	@Override
	protected Scene createSceneForEdit(String strStageUID, ASetupPane<XMPModel> pnlSetup, OkCancelListener listenerOC)
	{
		return CorbitClientUtil.createEditScene(strStageUID, pnlSetup, listenerOC);
	}

	@Override
	public Node getControllerNode()
	{
		return getPaneControl();
	}

	@Override
	protected boolean isEditingInOwnScene()
	{
		return true;
	}

	@Override
	protected void stageCreated(Stage stage, ASetupPane<XMPModel> pnlSetup)
	{
		CorbitClientUtil.modifyStageHeight(stage);
		stage.titleProperty().unbind();
		// The title reads "customXMP text - window title" and is recomputed whenever the pane's
		// window title changes, which the setup pane binds to the entered name.
		stage.titleProperty().bind(Bindings.createStringBinding(() -> {
			return (TextUtil.get("customXMP") + " - " + pnlSetup.windowTitleProperty().get());
		}, pnlSetup.windowTitleProperty()));
	}
}
