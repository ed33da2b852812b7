/*
 * Editor for a chain of nested macro items. A breadcrumb bar holds the path from the root macro to
 * the one being edited, and showMacro rebuilds the variant radios and parameter inputs for the
 * selected crumb. Parameter edits refresh the current-value label and, when its text changes,
 * start an EvaluateMacroThread whose result is posted back to the result label on the FX thread.
 * The use button writes the edited item back with flushToSource and steps up to the parent crumb;
 * with Alt held it repeats this up to the root and then hides the macro popup. setRootMacro has to
 * run before addMacro, because addMacro attaches to the selected crumb.
 */
package se.obmevo.fx.macro;


import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.control.PopOver;

import se.obmevo.LThread;
import se.obmevo.ThreadIDHolder;
import se.obmevo.corbit.common.util.CorbitMacroUtil;
import se.obmevo.fx.ALFXChangePane;
import se.obmevo.fx.InfoBox;
import se.obmevo.fx.control.MacroParameterTextField;
import se.obmevo.fx.skin.MacroUIUtil;
import se.obmevo.macro.MacroItem;

public class MacroSetupNode extends ALFXChangePane
    implements ThreadIDHolder
{
    private StringProperty mpropTextUse;
    private StringProperty mpropTextUseAll;
    /**
     * Tracks whether Alt is down anywhere in the scene; its listener switches the use button
     * between the single-step text and the use-all text.
     */
    private javafx.beans.property.BooleanProperty mpropAltPressed;
    private BreadCrumbBar<MacroItem> mbarMacro;
    private MacroInfoRegion mpnlMacroInfo;
    /**
     * Item of the selected crumb. showMacro replaces it, and every parameter listener and button
     * handler reads it through getMacro at the time it runs.
     */
    private MacroItem mmacro;
    private VBox mpnlContent;
    private GridPane mpnlVariant;
    private ToggleGroup mgroupVariant;
    /**
     * Radios of the shown macro's variants, rebuilt by showMacro in variant order.
     */
    private List<RadioButton> mlstVariantInput;
    private GridPane mpnlParameter;
    private StackPane mpnlCurrentContainer;
    private HBox mpnlCurrent;
    private Label mlblCurrentValue;
    private Button mbtnCopy;
    private Button mbtnUse;
    private StackPane mpnlResult;
    private Label mlblMacroResult;
    private PopOver mpopInfo;
    private InfoBox mpnlInfo;
    /**
     * Thread class name shared by startEvaluating and getCurrentThreadID; both must use this same
     * string for the id lookup to match.
     */
    private static final String CLASS_EVALUATE = "evaluate";
    /**
     * Count of evaluations started. startEvaluating raises it before creating each thread, so the
     * newest thread carries the highest id, and getCurrentThreadID reports this value.
     */
    private int ID_EVALUATE = 0;

    /**
     * setup and view macros and parameters as well as result
     */
    public MacroSetupNode()
    {
        super();
        getStyleClass().add("macro-view");
        getChildren().add(getPaneContent());
        // Key filters can only be added once the node sits in a scene, so they are registered
        // whenever a new scene is set. Filters run in the capture phase, so they see Alt before a
        // focused input can consume the event.
        sceneProperty().addListener(new ChangeListener<Scene>()
        {
            @Override
            public void changed(ObservableValue<? extends Scene> observable,
                                Scene oldValue,
                                Scene newValue)
            {
                if(newValue != null)
                {
                    newValue.addEventFilter(KeyEvent.KEY_PRESSED,
                                            new EventHandler<KeyEvent>( )
                                            {
                                                public void handle( KeyEvent evt )
                                                {
                                                    // Both press and release copy the Alt state.
                                                    // Releasing Alt therefore clears the flag, and
                                                    // pressing any key while Alt is held sets it.
                                                    altPressedProperty().set(evt.isAltDown());
                                                }
                                            });
                    newValue.addEventFilter(KeyEvent.KEY_RELEASED,
                                            new EventHandler<KeyEvent>( )
                                            {
                                                public void handle( KeyEvent evt )
                                                {
                                                    altPressedProperty().set(evt.isAltDown());
                                                }
                                            });
                }
            }
        });
    }

    /**
     * add/set current macro as selected curmb
     * @param macro
     *            Macro
     */
    public void addMacro( MacroItem macro )
    {
        // The new item becomes a child of the selected crumb, so the path grows one level for each
        // nested macro that is opened. A crumb must already be selected, as done by setRootMacro.
        TreeItem<MacroItem> item = new TreeItem<MacroItem>(macro);
        getBreadCrumbMacro().getSelectedCrumb().getChildren().add(item);
        getBreadCrumbMacro().setSelectedCrumb(item);
        showMacro(getBreadCrumbMacro().getSelectedCrumb());
    }

    /**
     * alt pressed
     */
    public BooleanProperty altPressedProperty()
    {
        if(mpropAltPressed == null)
        {
            mpropAltPressed = new SimpleBooleanProperty(this, "alt", false);
            // The listener calls get() on each run, which revalidates the property so the next
            // change fires again. Setting an unchanged value does not invalidate it, so repeated
            // key events while Alt is held do not rebind.
            mpropAltPressed.addListener(new InvalidationListener()
            {
                public void invalidated( Observable observable )
                {
                    // The button text follows exactly one of the two text properties at a time.
                    getButtonUse().textProperty().unbind();
                    if(altPressedProperty().get())
                    {
                        getButtonUse().textProperty().bind(textUseAllProperty());
                    }
                    else
                    {
                        getButtonUse().textProperty().bind(textUseProperty());
                    }
                }
            });
        }
        return mpropAltPressed;
    }

    /**
     * @return a default parameter input text input field
     * @param macro
     *            Macro for parameter
     * @param iParameterIndex
     *            Parameter index
     */
    private MacroParameterTextField createDefaultParameterInput( MacroItem macro,
                                                                 int iParameterIndex )
    {
        MacroParameterTextField tfParam = null;

        // No macros are passed to the constructor; the item's available macros are copied in on
        // the next line.
        tfParam = new MacroParameterTextField(null);
        // add access to macros
        tfParam.getAvailableMacros().setAll(macro.getAvailableMacros());
        // bind property
        tfParam.textProperty().bindBidirectional(macro.getParameters().get(iParameterIndex));
        return tfParam;
    }

    /**
     * flush all parent macros to its target input. Parents are only flushed
     * until the root macro is reached
     * @param fFlushAll
     *            flush recusively if TRUE, else only current is flushed
     */
    private void flushCurrentMacro( boolean fFlushAll )
    {
        // set text value
        getMacro().flushToSource();
        // get current selected crumb, which is set for current value
        TreeItem<MacroItem> crumb = getBreadCrumbMacro().getSelectedCrumb().getParent();
        // current selected, if parent is null then select root
        if(crumb == null)
        {
            // The selected crumb had no parent, so the root item was the one just written back and
            // the macro popup is hidden through MacroUIUtil.
            MacroUIUtil.hideMacroPopup();
        }
        else
        {
            // Moving up selects the parent crumb and rebuilds the view for it, so the next flush,
            // if any, writes back the parent.
            getBreadCrumbMacro().setSelectedCrumb(crumb);
            // show macro
            showMacro(crumb);
            // recursive
            if(fFlushAll)
            {
                // run in new cycle so state are set
                Platform.runLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Example: with root > A > B selected and Alt held, B is flushed and A is
                        // shown; the next pulse flushes A and shows root; the third flushes root
                        // and, finding no parent, hides the popup.
                        flushCurrentMacro(fFlushAll);
                    }
                });
            }
        }
    }

    /**
     * macro crumb
     */
    private BreadCrumbBar<MacroItem> getBreadCrumbMacro()
    {
        if(mbarMacro == null)
        {
            mbarMacro = new BreadCrumbBar<MacroItem>();
            // Auto navigation lets a crumb click change the selected crumb; the action handler
            // below then rebuilds the view for that crumb.
            mbarMacro.setAutoNavigationEnabled(true);
            // crumb buttons show the macro tag name
            mbarMacro.setCrumbFactory(new Callback<TreeItem<MacroItem>, Button>( )
            {
                @Override
                public Button call( TreeItem<MacroItem> crumb )
                {
                    // A crumb whose value is null is labelled with an empty string instead of a
                    // tag name.
                    BreadCrumbBar.BreadCrumbButton btn = new BreadCrumbBar.BreadCrumbButton(crumb.getValue() != null ? crumb.getValue().getMacro().getMacroTagName() : "");
                    // Crumbs are left out of focus traversal, so Tab skips them.
                    btn.setFocusTraversable(false);
                    return btn;
                }
            });
            mbarMacro.setOnCrumbAction(new EventHandler<BreadCrumbBar.BreadCrumbActionEvent<MacroItem>>( )
            {
                @Override
                public void handle( BreadCrumbBar.BreadCrumbActionEvent<MacroItem> evt )
                {
                    // show detail macro for crumb
                    showMacro(evt.getSelectedCrumb());
                }
            });
        }
        return mbarMacro;
    }

    /**
     * copy button
     */
    private Button getButtonCopy()
    {
        if(mbtnCopy == null)
        {
            mbtnCopy = new Button();
            mbtnCopy.setOnAction(new EventHandler<ActionEvent>( )
            {
                public void handle( ActionEvent evt )
                {
                    final ClipboardContent content = new ClipboardContent();
                    // Copies the macro text shown in the current-value label, not the evaluated
                    // result.
                    content.putString(getLabelCurrentValue().getText());
                    Clipboard.getSystemClipboard().setContent(content);
                }
            });
            mbtnCopy.getStyleClass().add("macro-copy-button");
        }
        return mbtnCopy;
    }

    /**
     * use button
     */
    private Button getButtonUse()
    {
        if(mbtnUse == null)
        {
            mbtnUse = new Button();
            // Starts bound to the single-step text; the Alt listener rebinds it from then on.
            mbtnUse.textProperty().bind(textUseProperty());
            mbtnUse.setOnMouseClicked(new EventHandler<MouseEvent>( )
            {
                public void handle( MouseEvent evt )
                {
                    // Only single clicks that are not popup triggers act. The Alt state read at
                    // click time picks a single step or a flush all the way up to the root.
                    if(evt.getClickCount() == 1 && !evt.isPopupTrigger())
                    {
                        flushCurrentMacro(altPressedProperty().get());
                    }
                }
            });
            mbtnUse.getStyleClass().add("macro-use-button");
        }
        return mbtnUse;
    }

    /*
     * get thread id (non-Javadoc)
     * @see se.obmevo.ThreadIDHolder#getCurrentThreadID(java.lang.String)
     */
    public int getCurrentThreadID( String strThreadClass )
    {
        // Reports the newest evaluation id for the evaluate class and 0 for any other class name,
        // null included.
        return CLASS_EVALUATE.equals(strThreadClass) ? ID_EVALUATE : 0;
    }

    /**
     * Label current value
     */
    private Label getLabelCurrentValue()
    {
        if(mlblCurrentValue == null)
        {
            mlblCurrentValue = new Label();
            // Unbounded max width together with the Hgrow set in getPaneCurrentValueContent lets
            // the label take all spare width.
            mlblCurrentValue.setMaxWidth(Double.MAX_VALUE);
            mlblCurrentValue.getStyleClass().add("current-value-label");
        }
        return mlblCurrentValue;
    }

    /**
     * result of macro
     */
    private Label getLabelResult()
    {
        if(mlblMacroResult == null)
        {
            mlblMacroResult = new Label();
            mlblMacroResult.getStyleClass().add("macro-result");
        }
        return mlblMacroResult;
    }

    /**
     * get current macro
     */
    private MacroItem getMacro()
    {
        return mmacro;
    }

    /**
     * macro info for tool tip
     */
    private MacroInfoRegion getMacroInfoRegion()
    {
        if(mpnlMacroInfo == null)
        {
            mpnlMacroInfo = new MacroInfoRegion();
            // Pressing the header icon shows the selected macro's tag name and long description in
            // the shared popover.
            mpnlMacroInfo.setOnMousePressed(new EventHandler<MouseEvent>( )
            {
                @Override
                public void handle( MouseEvent event )
                {
                    showMacroInfo();
                }
            });
        }
        return mpnlMacroInfo;
    }

    /**
     * content
     */
    private VBox getPaneContent()
    {
        if(mpnlContent == null)
        {
            mpnlContent = new VBox();
            mpnlContent.setFillWidth(true);
            mpnlContent.getStyleClass().add("macro-setup-container");
            // Top row holds the crumb path beside the macro info icon, 13 pixels apart; the rows
            // below are variants, parameters, current value and result, in that order.
            HBox hb1 = new HBox();
            hb1.setSpacing(13.0);
            hb1.getChildren().addAll(getBreadCrumbMacro(),
                                     getMacroInfoRegion());
            mpnlContent.getChildren().add(hb1);
            mpnlContent.getChildren().add(getPaneVariant());
            mpnlContent.getChildren().add(getPaneParameter());
            mpnlContent.getChildren().add(getPaneCurrentValueContainer());
            mpnlContent.getChildren().add(getPaneResult());
        }
        return mpnlContent;
    }

    /**
     * current value container
     */
    private StackPane getPaneCurrentValueContainer()
    {
        if(mpnlCurrentContainer == null)
        {
            mpnlCurrentContainer = new StackPane();
            mpnlCurrentContainer.setMaxWidth(Double.MAX_VALUE);
            mpnlCurrentContainer.getStyleClass().add("macro-current-value-outer-container");
            mpnlCurrentContainer.getChildren().add(getPaneCurrentValueContent());
        }
        return mpnlCurrentContainer;
    }

    /**
     * current macro
     */
    private HBox getPaneCurrentValueContent()
    {
        if(mpnlCurrent == null)
        {
            mpnlCurrent = new HBox();
            mpnlCurrent.setMaxWidth(Double.MAX_VALUE);
            mpnlCurrent.getStyleClass().add("macro-current-value-container");
            mpnlCurrent.getChildren().add(getLabelCurrentValue());
            // The label absorbs spare width, so the copy and use buttons stay at the right edge.
            HBox.setHgrow(getLabelCurrentValue(), Priority.ALWAYS);
            mpnlCurrent.getChildren().add(getButtonCopy());
            mpnlCurrent.getChildren().add(getButtonUse());
        }
        return mpnlCurrent;
    }

    /**
     * info box for tool tip
     */
    private InfoBox getPaneInfo()
    {
        if(mpnlInfo == null)
        {
            mpnlInfo = new InfoBox();
            mpnlInfo.getStyleClass().add("macro-info-container");
        }
        return mpnlInfo;
    }

    /**
     * pop over for info box
     */
    private PopOver getPopOverInfo()
    {
        if(mpopInfo == null)
        {
            mpopInfo = new PopOver();
            // The popover hides on its own when the user clicks away and can be detached by
            // dragging, but it opens attached to its owner.
            mpopInfo.setAutoHide(true);
            mpopInfo.setDetachable(true);
            mpopInfo.setDetached(false);
            mpopInfo.setAnimated(true);
            mpopInfo.setHeaderAlwaysVisible(true);
            // One InfoBox serves every info icon; showInfo rewrites its title and description
            // before each show.
            mpopInfo.setContentNode(getPaneInfo());
        }
        return mpopInfo;
    }

    /**
     * parameter
     */
    private GridPane getPaneParameter()
    {
        if(mpnlParameter == null)
        {
            mpnlParameter = new GridPane();
            mpnlParameter.setMaxWidth(Double.MAX_VALUE);
            mpnlParameter.getStyleClass().add("macro-parameter-container");
        }
        return mpnlParameter;
    }

    /**
     * current macro
     */
    private StackPane getPaneResult()
    {
        if(mpnlResult == null)
        {
            mpnlResult = new StackPane();
            mpnlResult.setMaxWidth(Double.MAX_VALUE);
            mpnlResult.getStyleClass().add("macro-result-value-outer-container");
            mpnlResult.getChildren().add(getLabelResult());
        }
        return mpnlResult;
    }

    /**
     * macro variants
     */
    private GridPane getPaneVariant()
    {
        if(mpnlVariant == null)
        {
            mpnlVariant = new GridPane();
            mpnlVariant.getStyleClass().add("macro-variant-container");
        }
        return mpnlVariant;
    }

    /**
     * Toggle group of variant
     */
    private ToggleGroup getRadioGroupVariant()
    {
        if(mgroupVariant == null)
        {
            mgroupVariant = new ToggleGroup();
            mgroupVariant
                .selectedToggleProperty()
                .addListener(new ChangeListener<Toggle>( )
                {
                    @Override
                    public void changed( ObservableValue<? extends Toggle> observable,
                                         Toggle oldValue,
                                         Toggle newValue )
                    {
                        // Finds the positions of the old and new toggles in the group; a null
                        // toggle, or one no longer in the group, stays at -1. Example: moving from
                        // the first radio to the third gives variantChange(0, 2).
                        int iIndexOld = -1;
                        int iIndexNew = -1;
                        int iIndex = 0;

                        for(Toggle toggle : getRadioGroupVariant().getToggles())
                        {
                            if(toggle.equals(oldValue))
                            {
                                iIndexOld = iIndex;
                            }
                            if(toggle.equals(newValue))
                            {
                                iIndexNew = iIndex;
                            }
                            iIndex++;
                        }
                        variantChange(iIndexOld, iIndexNew);
                    }
                });
        }
        return mgroupVariant;
    }

    /**
     * variant inputs
     */
    private List<RadioButton> getVariantInput()
    {
        if(mlstVariantInput == null)
        {
            mlstVariantInput = new ArrayList<RadioButton>();
        }
        return mlstVariantInput;
    }

    /**
     * set root macro and display
     * @param macro
     *            Root macro
     */
    public void setRootMacro( MacroItem macro )
    {
        // buildTreeModel turns the item into a crumb tree, and the returned item becomes the
        // selected crumb, which replaces any earlier path. addMacro then hangs nested macros below
        // it.
        getBreadCrumbMacro().setSelectedCrumb(BreadCrumbBar.buildTreeModel(macro));
        showMacro(getBreadCrumbMacro().getSelectedCrumb());
    }

    /**
     * show info
     * @param owner
     *            Owner
     * @param strTitle
     *            Title
     * @param strDescription
     *            Description
     */
    private void showInfo( Node owner, String strTitle, String strDescription )
    {
        // Hiding first lets a popover that is already open for another icon reopen at the new
        // owner with the new text.
        getPopOverInfo().hide();
        getPaneInfo().setTitle(strTitle);
        getPaneInfo().setDescription(strDescription);
        getPopOverInfo().show(owner);
    }

    /**
     * show a macro
     * @param treeMacro
     *            Macro tree item to be shown
     */
    private void showMacro( TreeItem<MacroItem> treeMacro )
    {
        RadioButton rbVariant = null;

        /* show macro */
        mmacro = treeMacro.getValue();
        /* clear old content */
        getVariantInput().clear();
        // Toggles are cleared along with the buttons, so the group's index lookup only sees the
        // radios of the macro being shown.
        getRadioGroupVariant().getToggles().clear();
        getPaneVariant().getChildren().clear();
        // Radios appear only for two or more variants. With one variant, none, or a null macro,
        // the parameters are built at once through variantChange(-1, 0).
        if(getMacro() != null && getMacro().getVariantCount() > 1)
        {
            int iRow = 0;
            int iVM = getMacro().getVariantCount();

            for(int iV = 0; iV < iVM; iV++)
            {
                rbVariant = new RadioButton(getMacro().getVariantName(iV));
                getVariantInput().add(rbVariant);
                getPaneVariant().add(rbVariant, 0, iRow);
                getRadioGroupVariant().getToggles().add(rbVariant);
                // Selecting the radio that matches the item's variant fires the toggle group
                // listener, which builds the parameter rows through variantChange. iRow always
                // equals iV in this loop.
                rbVariant.setSelected(getMacro().getVariant() == iRow);
                iRow++;
            }
        }
        else
        {
            // show directly
            variantChange(-1, 0);
        }
        // release
        rbVariant = null;
    }

    /**
     * show macro info
     */
    private void showMacroInfo()
    {
        // Falls back to an empty title and description when no macro is selected.
        showInfo(getMacroInfoRegion(),
                 getMacro() == null? "" : getMacro().getMacro().getMacroTagName(),
                 getMacro() == null? "" : getMacro().getMacro().getMacroLongDescription());
    }

    /**
     * start evaluating
     * @param strMacro
     *            Macro
     */
    private void startEvaluating( String strMacro )
    {
        // The counter rises before the thread is made, so this thread holds the newest id and
        // earlier threads hold smaller ones.
        ID_EVALUATE++;
        // processing
        getLabelResult().setText("...");
        // The "..." placeholder stays until a thread posts its result. This node is passed as the
        // ThreadIDHolder, so the newest id can be read back through getCurrentThreadID.
        new EvaluateMacroThread(ID_EVALUATE,
                                MacroSetupNode.this,
                                CLASS_EVALUATE,
                                strMacro).start();
    }

    /**
     * text
     */
    public StringProperty textCopyProperty()
    {
        // The copy button has no backing property of its own; its text property is exposed
        // directly.
        return getButtonCopy().textProperty();
    }

    /**
     * text of the use button while alt is held
     */
    public StringProperty textUseAllProperty()
    {
        if(mpropTextUseAll == null)
        {
            // Empty by default, so the use button shows no text while Alt is held until a caller
            // sets this.
            mpropTextUseAll = new SimpleStringProperty(this, "text use all", "");
        }
        return mpropTextUseAll;
    }

    /**
     * text
     */
    public StringProperty textUseProperty()
    {
        if(mpropTextUse == null)
        {
            mpropTextUse = new SimpleStringProperty(this, "text use", "");
        }
        return mpropTextUse;
    }

    /**
     * update show current value of current macro
     */
    private void updateCurrentValue()
    {
        // The label text before and after the update is compared, and evaluation starts only when
        // the macro text really changed. Example: switching to a variant that yields the same text
        // starts no thread. A null macro shows an empty string.
        String strCurrent = getLabelCurrentValue().getText();
        String strNew = getMacro() == null? "" : getMacro().getText();

        getLabelCurrentValue().setText(strNew);
        // auto evaluate current macro to be set
        if(!strCurrent.equals(getLabelCurrentValue().getText()))
        {
            startEvaluating(strNew);
        }
    }

    /**
     * @param macro
     *            Current macro
     * @return a constructed parameter input node for current macro 
     *         when using the specified parameter index
     * @param iParameter
     *            Current used parameter
     */
    public Region getParameterInputNode( MacroItem macro, int iParameter )
    {
        // Only an item that itself implements IMacroUI can supply its own input; it gets the
        // current variant, the parameter's property to bind and the available macros. Otherwise
        // null tells variantChange to build the default text field.
        if(macro instanceof IMacroUI)
        {
            return ((IMacroUI) macro).getVariantParameterInputNode(macro.getVariant(),
                                                                   iParameter,
                                                                   macro.getParameters().get(iParameter),
                                                                   macro.getAvailableMacros());
        }
        return null;
    }

    /**
     * variant change
     * @param iOld
     *            Old
     * @param iNew
     *            New
     */
    private void variantChange( int iOld, int iNew )
    {
        // Equal indices mean there is nothing to rebuild. showMacro passes -1 and 0 for macros
        // without a radio choice, so those calls are never skipped.
        if(iOld == iNew) { return; }

        Region nodeParamInput = null;
        Label lblParam = null;
        MacroInfoRegion info = null;

        /* show parameter input */
        getPaneParameter().getChildren().clear();
        // check if defined
        if(getMacro() != null)
        {
            // The variant is stored on the item before its parameters, names and info texts are
            // read in the loop below.
            getMacro().setVariant(iNew);
            int iParameterIndex = 0;
            int iM = getMacro().getParameters().size();

            for(; iParameterIndex < iM; iParameterIndex++)
            {
                // The default label is the 1-based position, so index 0 gives "#1"; a non-null
                // parameter name replaces it.
                lblParam = new Label(new StringBuilder().append("#").append(iParameterIndex + 1).toString());
                if(getMacro().getParameterName(iParameterIndex) != null)
                {
                    lblParam.setText(getMacro().getParameterName(iParameterIndex));
                }
                final Node parameterInputNode = getParameterInputNode(getMacro(),
                                                                      iParameterIndex);

                // check for specified node and use that one, else use default
                if(parameterInputNode != null)
                {
                    // use predefined from macro
                    nodeParamInput = (Region) parameterInputNode;
                }
                else
                {
                    // use default
                    nodeParamInput = createDefaultParameterInput(getMacro(),
                                                                 iParameterIndex);
                }
                // Unbounded max width together with the Hgrow below lets the input fill column 1.
                nodeParamInput.setMaxWidth(Double.MAX_VALUE);
                // listen to changes at text property and generate and display result
                getMacro().getParameters().get(iParameterIndex).addListener(new InvalidationListener()
                {
                    @Override
                    public void invalidated( Observable observable )
                    {
                        // Any parameter edit refreshes the current-value label, which may in turn
                        // start a new evaluation.
                        updateCurrentValue();
                    }
                });
                // The row is the item's visual index, not the loop index, so the item decides the
                // display order. Column 0 holds the label, column 1 the input and column 2 the
                // optional info icon.
                getPaneParameter().add(lblParam, 0,
                                       getMacro().getVisualParameterIndex(iParameterIndex));
                getPaneParameter().add(nodeParamInput, 1,
                                       getMacro().getVisualParameterIndex(iParameterIndex));
                GridPane.setHgrow(nodeParamInput, Priority.ALWAYS);
                // check and add info node
                if(getMacro().getParameterInfoTitle(iParameterIndex) != null &&
                   getMacro().getParameterInfoTitle(iParameterIndex).length() > 0)
                {
                    // An info icon is added only when the parameter has a non-empty title.
                    info = new MacroInfoRegion();
                    info.setTitle(getMacro().getParameterInfoTitle(iParameterIndex));
                    info.setDescription(getMacro().getParameterInfoDescription(iParameterIndex));
                    info.setOnMousePressed(new EventHandler<MouseEvent>( )
                    {
                        @Override
                        public void handle( MouseEvent evt )
                        {
                            // The handler reads the title and description from the pressed icon
                            // itself, so each icon shows its own text in the one shared popover.
                            showInfo((Node) evt.getSource(),
                                     ((MacroInfoRegion) evt.getSource()).getTitle(),
                                     ((MacroInfoRegion) evt.getSource()).getDescription());
                        }
                    });
                    getPaneParameter().add(info, 2,
                                           getMacro().getVisualParameterIndex(iParameterIndex));
                }
            }
        }
        // update current and generate and display result
        updateCurrentValue();
        // release resources
        nodeParamInput = null;
        lblParam = null;
        info = null;
    }

    /**
     * update current macro content in seperate thread
     */
    public class EvaluateMacroThread extends LThread
    {
        /**
         * Macro text to evaluate, fixed when the thread is constructed.
         */
        private String mstrMacro;

        /**
         * @param iThreadID
         *            Thread id used to manage multuple threads of a single type
         * @param manager
         *            Thread manager
         * @param strThreadClass
         *            Thread class used to manage multuple types of threads
         * @param strMacro
         *            Macro string
         */
        public EvaluateMacroThread( int iThreadID, ThreadIDHolder manager, String strThreadClass, String strMacro )
        {
            // The thread name carries the macro text; the id, manager and class are handed to
            // LThread unchanged.
            super(iThreadID, manager, strThreadClass, "Evaluate macro - " + strMacro);
            mstrMacro = strMacro;
        }

        /**
         * macro
         */
        private String getMacro()
        {
            return mstrMacro;
        }

        /*
         * (non-Javadoc)
         * @see se.obmevo.LThread#runImpl()
         */
        @Override
        protected void runImpl() throws InterruptedException
        {
            try
            {
                // Parsing runs on this worker with every context argument null, so evaluation does
                // not block the FX thread.
                final String strEvaluated = CorbitMacroUtil.parseMacroText(getMacro(),
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           null,
                                                                           null);

                // The wait runs on this worker, so the FX thread never sleeps
                sleepAndCheck(100L);
                // set the evaluated value
                Platform.runLater(new Runnable( )
                {
                    // The label is updated inside runLater because JavaFX scene nodes must only be
                    // changed on the FX application thread.
                    public void run()
                    {
                        try
                        {
                            // If a newer evaluation has started, the result is dropped and the
                            // label keeps its previous text.
                            check();
                            MacroSetupNode.this.getLabelResult().setText(strEvaluated);
                        }
                        catch(InterruptedException e)
                        {
                        // ignore
                        }
                    }
                });
            }
            catch(ParseException e1)
            {
            // ignore
            }
        }
    }
}
