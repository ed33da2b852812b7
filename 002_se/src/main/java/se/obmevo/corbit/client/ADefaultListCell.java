/*
 * Abstract list cell that shows each item as a main content pane next to a hover panel, which is
 * expanded only while the pointer is over the cell. The constructor builds the row from lazily
 * created containers, and subclasses fill them by overriding initMainContainer and
 * initHoverContent. Deleting first asks the user to confirm and then passes the item to the server
 * bridge. updateItem refreshes the title only for rows that are not empty.
 */
package se.obmevo.corbit.client;

import com.pelbera.IVersionModel;
import com.pelbera.fx.ADeletableListCell;
import com.pelbera.fx.SlideBox;
import com.pelbera.fx.TitleSubtitleVBox;
import com.pelbera.util.TextUtil;

import java.util.Collections;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

/** Default list cell */
public abstract class ADefaultListCell<T extends IVersionModel> extends ADeletableListCell<T>
{
    private StringProperty          mpropTextDelete; // Text shown on delete button
    private StringProperty          mpropTextEdit; // Text shown on edit button

    private TitleSubtitleVBox       mpnlTitleSubtitle; // Title with subtitle
    private Pane                    mpnlContent; // Main container for content

    private SlideBox                mpnlHoverContainer; // Hover container
    private Node                    mpnlHover; // Hover view

    /**
     * The getters called here invoke the overridable init methods, so subclass overrides run
     * before the subclass's own field initializers and cannot rely on those fields.
     */
    public ADefaultListCell()
    {
        getStyleClass().add("default-cell");
        
        HBox pnlC = new HBox();
        pnlC.getChildren().add(getMainContainer());
        pnlC.getChildren().add(getHoverContainer());
        
        // getMainContainer caches its pane, so the grow rule applies to the same instance added
        // above and the content takes all spare width.
        HBox.setHgrow(getMainContainer(), Priority.ALWAYS);
        
        getRendererContent().getChildren().add(pnlC);

        // Because expansion is bound to hover, the hover panel opens and closes with the pointer.
        getHoverContainer().expandedFlagProperty().bind(hoverProperty());
    }

    @Override
    public void deleteRenderer()
    {
        // Show a confirmation dialog
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, TextUtil.get("reallyDeleteItem") + CorbitClientUtil.getPrettyList(Collections.singletonList((IVersionModel) getItem())), ButtonType.OK, ButtonType.CANCEL);
        alert.setHeaderText("");
        alert.setTitle(TextUtil.get("confirmDelete"));
        // Needs the cell to be in a scene, since getScene() is dereferenced to find the owner
        // window.
        alert.initOwner(getScene().getWindow());

        Optional<ButtonType> result = alert.showAndWait();
        // Only OK deletes; Cancel or closing the dialog leaves an empty or non-OK result and
        // nothing happens.
        result.filter(response -> response == ButtonType.OK)
                .ifPresent(response -> doDeleteItem());
    }

    protected void doDeleteItem()
    {
        try
        {
            // Any failure is only printed, so neither the user nor the caller learns that the
            // delete failed.
            ServerBridge.getCommonInstance().doDelete(getItem());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private SlideBox getHoverContainer()
    {
        if (mpnlHoverContainer == null)
        {
            mpnlHoverContainer = new SlideBox();
            mpnlHoverContainer.setSide(SlideBox.ExpandSource.RIGHT);
            mpnlHoverContainer.getStyleClass().add("hover-container");
            mpnlHoverContainer.setContent(getHoverContent());
        }
        return mpnlHoverContainer;
    }

    private Node getHoverContent()
    {
        if (mpnlHover == null)
        {
            mpnlHover = initHoverContent();
            // If initHoverContent returns null, no style is added and the field stays null, so
            // each later call runs initHoverContent again.
            if (mpnlHover != null)
                mpnlHover.getStyleClass().add("hover-box");
        }
        return mpnlHover;
    }

    private Pane getMainContainer()
    {
        if (mpnlContent == null)
        {
            mpnlContent = initMainContainer();
            // Same rule as the hover content: a null pane gets no style and is built again on the
            // next call.
            if (mpnlContent != null)
                mpnlContent.getStyleClass().add("content-view");
        }
        return mpnlContent;
    }

    public TitleSubtitleVBox getPaneTitleSubtitle()
    {
        if (mpnlTitleSubtitle == null)
            mpnlTitleSubtitle = new TitleSubtitleVBox();
        return mpnlTitleSubtitle;
    }

    /**
     * Hover content. The content is automatically revealed when hovering the
     * cell.
     * 
     * @return Hover content
     */
    protected Node initHoverContent()
    {
        HBox pnl = new HBox();
        pnl.setAlignment(Pos.CENTER_RIGHT);
        pnl.setFillHeight(true);
        
        pnl.getChildren().addAll(getEditButton(), getClearButton());
        
        // Both buttons grow with ALWAYS, so they share the hover panel's spare width.
        HBox.setHgrow(getEditButton(), Priority.ALWAYS);
        HBox.setHgrow(getClearButton(), Priority.ALWAYS);
        
        return pnl;
    }

    /**
     * Main content with the main data for the cell.
     * 
     * @return Main container
     */
    protected Pane initMainContainer()
    {
        HBox pnl = new HBox();
        pnl.getStyleClass().add("cell-renderer");
        pnl.getChildren().addAll(getPaneTitleSubtitle());
        
        HBox.setHgrow(getPaneTitleSubtitle(), Priority.ALWAYS);
        
        return pnl;
    }

    @Override
    protected StringProperty textDeleteProperty()
    {
        // Created on first use with the localized default label.
        if (mpropTextDelete == null)
            mpropTextDelete = new SimpleStringProperty(this, "Delete text", TextUtil.get("delete"));
        return mpropTextDelete;
    }

    @Override
    protected StringProperty textEditProperty()
    {
        if (mpropTextEdit == null)
            mpropTextEdit = new SimpleStringProperty(this, "Edit text", TextUtil.get("edit"));
        return mpropTextEdit;
    }
    
    @Override
    protected void updateItem(T item,
            boolean empty)
    {
        super.updateItem(item, empty);
        
        // Empty rows skip the refresh, so this method does not clear their title.
        if (!empty)
        {
            updateItemImpl(item);
        }
    }

    protected void updateItemImpl(T item)
    {
        
        // Unbinding first matters because JavaFX rejects set() on a bound property; a null item
        // shows an empty title.
        getPaneTitleSubtitle().titleProperty().unbind();
        getPaneTitleSubtitle().titleProperty().set(item == null ? "":item.getName());
    }

}
