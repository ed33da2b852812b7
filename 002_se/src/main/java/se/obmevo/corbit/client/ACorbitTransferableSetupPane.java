package se.obmevo.corbit.client;

import com.pelbera.fx.ASetupPane;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.effect.DropShadow;
import javafx.scene.effect.Effect;
import javafx.scene.paint.Color;

import se.obmevo.corbit.common.CorbitTransferableSetup;
import se.obmevo.corbit.common.InputNode;
import se.obmevo.corbit.common.TransferContainer;

/**
 * Abstract implementation of a Corbit general client data UI.
 */
public abstract class ACorbitTransferableSetupPane<T extends TransferContainer> extends ASetupPane<T> implements CorbitTransferableSetup
{
    private ObjectProperty<Node>          mpropHighlightNode;                // Node to highlight
    private ObjectProperty<Effect>        mpropHighlightEffect;              // Effect to use on highlighted nodes
    private NameDescription               mpnlNameDescription;               // General name and description

    /**
     * Return transferable input list.
     * 
     * @return List of transferable input nodes
     */
    public final List<TransferableInputNode> getInputData()
    {
        return TransferUtil.getTransferList(this);
    }

    /**
     * Return the control containing the name and description transfer nodes.
     * 
     * @return Control for name and description transfer
     */
    protected NameDescription getNameAndDescription()
    {
        if (mpnlNameDescription == null)
        {
            mpnlNameDescription = new NameDescription();
            // Any later name or description edit fires the pane's invalidation listener.
            mpnlNameDescription.latestChangeTimeProperty().addListener(getInvalidationListener());
            
            // Register nodes and links
            CorbitClientUtil.registerGeneralTransferComponent(mpnlNameDescription.getInputName(), this, "general.name", null);
            // The description pane is passed along, presumably as the node to reveal or highlight
            // for this input; the name has none.
            CorbitClientUtil.registerGeneralTransferComponent(mpnlNameDescription.getInputDescription(), this, "general.description", mpnlNameDescription.getDescriptionPane());
        }
        return mpnlNameDescription;
    }

    /**
     * Set the node to highlight. This will set the map transfer node property
     * that will highlight the referenced node.
     * 
     * @param node Node to highlight on
     */
    public void highlight(Node node)
    {
        highlightNodeProperty().set(node);
    }

    protected void highlightChanged(Node nodeOld,
            Node nodeNew)
    {
        // Checked without the getter so a pane that was never built is not created just to be
        // collapsed.
        if (mpnlNameDescription != null)
        {
            boolean fDescriptionExpanded = false;
            // The check runs only when a new node is set, because the listener calls this only for
            // a non-null node.
            if (getNameAndDescription().getDescriptionPane().equals(nodeNew))
            {
                fDescriptionExpanded = true;
            }

            // Collapses the description pane whenever another node is highlighted, so only a
            // highlighted description stays open.
            getNameAndDescription().getDescriptionPane().setExpanded(fDescriptionExpanded);
        }
    }

    /**
     * Map transfer node highlight effect property.
     * 
     * @return Node effect property
     */
    public javafx.beans.property.ObjectProperty<Effect> highlightEffectProperty()
    {
        if (mpropHighlightEffect == null)
        {
            // Default effect is a firebrick drop shadow with radius 21.
            mpropHighlightEffect = new SimpleObjectProperty<Effect>(this, "highlight effect", new DropShadow(21, Color.FIREBRICK));
            mpropHighlightEffect.addListener((ChangeListener<Effect>) (observable,
                    oldEffect,
                    newEffect) ->
            {
                // Applies a new effect at once to the node already highlighted, so swapping
                // effects needs no re-highlight.
                if (highlightNodeProperty().get() != null)
                {
                    highlightNodeProperty().get().setEffect(newEffect);
                }
            });
        }
        return mpropHighlightEffect;
    }

    /**
     * Map transfer node property.
     * 
     * @return Node property
     */
    public javafx.beans.property.ObjectProperty<Node> highlightNodeProperty()
    {
        if (mpropHighlightNode == null)
        {
            mpropHighlightNode = new SimpleObjectProperty<>(this, "highlight node");
            mpropHighlightNode.addListener((ChangeListener<Node>) (observable,
                    oldNode,
                    newNode) ->
            {
                // The effect is cleared on the old node before the new one gets it, so at most one
                // node keeps the highlight.
                if (oldNode != null)
                {
                    oldNode.setEffect(null);
                }

                if (newNode != null)
                {
                    // Effect is read when the node is set, so a later effect change relies on the
                    // listener in highlightEffectProperty.
                    newNode.setEffect(highlightEffectProperty().get());
                    // Setting null clears the effect but skips highlightChanged, so the
                    // description pane keeps its expanded state.
                    highlightChanged(oldNode, newNode);
                }
            });

        }
        return mpropHighlightNode;
    }

    /**
     * Locate the control referenced by the inputReferenceUID.
     * 
     * @param strInputReferenceUID Input reference UID
     * @return Control referenced by the input reference UID
     */
    public InputNode locateInputReferenceUID(String strInputReferenceUID)
    {
        for(TransferableInputNode data : getInputData())
        {
            // Called on the argument, so a null reference UID throws instead of returning null.
            if(strInputReferenceUID.equals(data.getInputNode().getInputReferenceUID()))
            {
                return data.getInputNode();
            }
        }
        return null;
    }

}
