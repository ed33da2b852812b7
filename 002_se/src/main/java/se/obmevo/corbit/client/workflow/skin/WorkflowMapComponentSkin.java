/*
 * Lays out a workflow map component: a title pane, optional static content and optional hideable
 * content are stacked from the top, and connector nodes are spread along the four border edges.
 * updateChildren rebuilds the child list and the per-side connector lists from the control, and
 * layoutChildren positions them. A visibility fraction from 0 to 1 scales the hideable pane in
 * both sizing and layout, and it decides whether that pane is a child at all. Changes to the
 * control's hideable-visible flag go through setHideableContentExpanded, which either runs a
 * Timeline on that fraction or sets it directly.
 */
package se.obmevo.corbit.client.workflow.skin;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.SkinBase;
import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.util.Duration;

import se.obmevo.corbit.client.behavior.StationComponentBehavior;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentOutput;
import se.obmevo.corbit.client.workflow.control.WorkflowMapComponentView;

public class WorkflowMapComponentSkin extends SkinBase<WorkflowMapComponentView> {


    /**
     * Read once from a system property; when true, the hideable pane is cached for the length of
     * each transition, set at the first key frame and cleared at the last.
     */
    private static final boolean CACHE_ANIMATION = Boolean.getBoolean("com.sun.javafx.isEmbedded");
    private static final double GAP = 5;
    /**
     * After resetConnectors all four sides map to a list, so the sizing and layout code can call
     * get on any side without a null check.
     */
    private Map<Side, List<Node>> mmapConnector;

    /**
     * Expanding takes 850 ms and collapsing 170 ms when a transition starts from rest.
     */
    private static final Duration HIDEABLE_CONTENT_EXPAND_DURATION		= new Duration(850);
    private static final Duration HIDEABLE_CONTENT_COLLAPSE_DURATION	= new Duration(170);

    private Timeline            mtimelineHideableContentTransition		;
    private double              mdHideableContentStartValue				;
    /**
     * Null until first requested; getHideableContentVisibility reads null as 0, so the hideable
     * content starts collapsed.
     */
    private DoubleProperty      mpropHideableContentVisibility			;


    public WorkflowMapComponentSkin(WorkflowMapComponentView control) {
        super(control);
        // The behavior object is not kept in a field.
        new StationComponentBehavior(control);
        // Fills the connector map before listeners are registered, so sizing and layout never see
        // an empty map.
        updateChildren();
        registerChangeListener(getSkinnable().componentModelProperty(), o -> handleControlPropertyChanged("MODEL"));
        registerChangeListener(getSkinnable().hideableContentVisibleProperty(), o -> handleControlPropertyChanged("HIDEABLE_CONTENT_VISIBLE"));
        // A control that starts with hideable content visible is expanded right away, animated or
        // not.
        if(getSkinnable().isHideableContentVisible()) {
            setHideableContentExpanded(true);
        }
    }

    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The widest edge sets the width: with connector size 12, three top and one bottom
        // connector, this gives 10 + 12 * 3 = 46.
        double dConnectorWidth = 10 + (getConnectorSize() * Math.max(getMapConnectors().get(Side.TOP).size(), getMapConnectors().get(Side.BOTTOM).size()));
        double dContentWidth = Math.max(
                getSkinnable().getPaneStaticContent() == null ? 0.0d : getSkinnable().getPaneStaticContent().prefWidth(-1),
                getSkinnable().getPaneTitle().prefWidth(-1));
        if(getPaneHideableContent() != null){
            // Hideable width is scaled by visibility, so at 0.5 a 200 px wide pane counts as 100
            // px.
            dContentWidth = Math.max(dContentWidth, getPaneHideableContent().prefWidth(-1) * getHideableContentVisibility());
        }


        // The same fixed 21 px padding is added to the content height.
        dContentWidth += 21.0;

        return leftInset + rightInset + Math.max(dConnectorWidth, dContentWidth);
    }

    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        double dConnectorHeight = 10 + (getConnectorSize() * Math.max(getMapConnectors().get(Side.RIGHT).size(), getMapConnectors().get(Side.LEFT).size()));
        double dContentHeight =
                getSkinnable().getPaneTitle().prefHeight(-1) +
                        (getSkinnable().getPaneStaticContent() == null ? 0.0d : getSkinnable().getPaneStaticContent().prefHeight(-1)) +
                        (getPaneHideableContent() == null ? 0.0d : getPaneHideableContent().prefHeight(-1)  * getHideableContentVisibility());

        dContentHeight += 21.0;

        return topInset + bottomInset + Math.max(dConnectorHeight, dContentHeight);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The preferred size is at least 170 by 35 plus insets, or the minimum if that is larger.
        return Math.max(leftInset + 170 + rightInset, computeMinWidth(height, topInset, rightInset, bottomInset, leftInset));
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return Math.max(topInset + 35 + bottomInset, computeMinHeight(width, topInset, rightInset, bottomInset, leftInset));
    }

    private void doHideableContentAnimationTransition() {
        if (getPaneHideableContent() == null) {
            return;
        }

        final Duration duration;
        // If a transition is still running, the new one reuses its elapsed time as its length: an
        // expand stopped at 300 ms is reversed in 300 ms. It starts from
        // mdHideableContentStartValue, the visibility captured just before this call.
        if ((null != mtimelineHideableContentTransition) && (mtimelineHideableContentTransition.getStatus() != Animation.Status.STOPPED)) {
            duration = mtimelineHideableContentTransition.getCurrentTime();
            mtimelineHideableContentTransition.stop();
        } else {
            if(getSkinnable().isHideableContentVisible()){
                duration = HIDEABLE_CONTENT_EXPAND_DURATION;
            }else{
                duration = HIDEABLE_CONTENT_COLLAPSE_DURATION;
            }

        }

        // A new Timeline is built on every call, replacing the reference to the stopped one.
        mtimelineHideableContentTransition = new Timeline();
        mtimelineHideableContentTransition.setCycleCount(1);


        final KeyFrame k1;
        final KeyFrame k2;
        // The target comes from the control's flag at this moment. Expanding eases to 1, and
        // collapsing runs linearly to 0.
        if(getSkinnable().isHideableContentVisible()){
            k1 = new KeyFrame(Duration.ZERO, event -> {
                if (CACHE_ANIMATION) {
                    getPaneHideableContent().setCache(true);
                }
            }, new KeyValue(hideableContentVisibilityProperty(),mdHideableContentStartValue));
            k2 = new KeyFrame(duration, event -> {
                if (CACHE_ANIMATION) {
                    getPaneHideableContent().setCache(false);
                }
            }, new KeyValue(hideableContentVisibilityProperty(), 1d, Interpolator.EASE_BOTH));
        }else{
            k1 = new KeyFrame(Duration.ZERO, event -> {
                if (CACHE_ANIMATION) {
                    getPaneHideableContent().setCache(true);
                }
            }, new KeyValue(hideableContentVisibilityProperty(),mdHideableContentStartValue));
            k2 = new KeyFrame(duration, event -> {
                if (CACHE_ANIMATION) {
                    getPaneHideableContent().setCache(false);
                }
            }, new KeyValue(hideableContentVisibilityProperty(), 0, Interpolator.LINEAR));
        }
        mtimelineHideableContentTransition.getKeyFrames().setAll(k1, k2);
        mtimelineHideableContentTransition.play();
    }

    /**
     * Uses the preferred width of the first connector found, checking RIGHT, TOP, LEFT and BOTTOM
     * in that order; a side is skipped while the size is still 0. Returns 0 when no side has a
     * connector. Every connector is laid out as a square of this size.
     */
    private double getConnectorSize() {
        double dSize = 0.0;
        for(Node child : getMapConnectors().get(Side.RIGHT)) {
            dSize = child.prefWidth(-1);
            break;
        }
        if(dSize == 0.0) {
            for(Node child : getMapConnectors().get(Side.TOP)) {
                dSize = child.prefWidth(-1);
                break;
            }
        }
        if(dSize == 0.0) {
            for(Node child : getMapConnectors().get(Side.LEFT)) {
                dSize = child.prefWidth(-1);
                break;
            }
        }
        if(dSize == 0.0) {
            for(Node child : getMapConnectors().get(Side.BOTTOM)) {
                dSize = child.prefWidth(-1);
                break;
            }
        }
        return dSize;
    }

    private double getHideableContentVisibility(){
        return mpropHideableContentVisibility == null ? 0.0d : mpropHideableContentVisibility.get();
    }

    Map<Side, List<Node>> getMapConnectors(){
        // Created lazily so that resetConnectors can use it during construction.
        if(mmapConnector == null) {
            mmapConnector = new HashMap<>();
        }
        return mmapConnector;
    }

    private Node getPaneHideableContent(){
        return getSkinnable().getPaneHideableContent();
    }

    /**
     * Handles only the two keys passed by the constructor's listeners; any other string does
     * nothing.
     */
    protected void handleControlPropertyChanged(String property) {
        if( "MODEL".equals(property)) {
            updateChildren();
            getSkinnable().requestLayout();
        } else if("HIDEABLE_CONTENT_VISIBLE".equals(property)){
            setHideableContentExpanded(getSkinnable().isHideableContentVisible());
        }
    }

    public DoubleProperty hideableContentVisibilityProperty() {
        if (null == mpropHideableContentVisibility) {
            // Every change marks the control dirty and requests layout. At exactly 0 the hideable
            // pane is removed from the children, and any positive value adds it back once. A
            // collapsing pane therefore stays a child until the animation reaches 0.
            mpropHideableContentVisibility = new SimpleDoubleProperty(this, "hideable content visibility", 0) {
                @Override protected void invalidated() {
                    getSkinnable().setDirty(true);
                    getSkinnable().requestLayout();
                    if(get() == 0.0d){
                        getChildren().remove(getPaneHideableContent());
                    }else if(!getChildren().contains(getPaneHideableContent())){
                        getChildren().add(getPaneHideableContent());
                    }
                };
            };
        }
        return mpropHideableContentVisibility;
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        // The title is placed at the content top with its preferred height, and each following
        // pane starts where the previous one ends.
        super.layoutChildren(contentX, contentY, contentWidth, contentHeight);
        int iIndex = 0;
        double dH = 0;


        dH = getSkinnable().getPaneTitle().prefHeight(-1);
        double dY = contentY;
        getSkinnable().getPaneTitle().resizeRelocate(contentX, dY, contentWidth, dH);
        dY += dH;

        if(getSkinnable().getPaneStaticContent() != null){
            dH = getSkinnable().getPaneStaticContent().prefHeight(-1);
            getSkinnable().getPaneStaticContent().resizeRelocate(contentX, dY, contentWidth, dH);
            dY += dH;
        }

        if(getPaneHideableContent() != null){
            // The pane's height is scaled by visibility plus 4 px: a pane with preferred height
            // 100 at visibility 0.5 gets 54. It is the last pane stacked, so dY is not advanced.
            dH = getPaneHideableContent().prefHeight(-1) * getHideableContentVisibility() + 4.0;
            getPaneHideableContent().resizeRelocate(contentX, dY, contentWidth, dH);
        }

        double dW = getConnectorSize();
        // Gaps are equal along each edge: space = (length - n * size) / (n + 1). With height 100
        // and two 10 px connectors, space is 80 / 3 ≈ 26.67, so the connectors start at 26.67 and
        // 63.33. Subtracting half the size centres each one on the border.
        double dSpace = (contentHeight - (getMapConnectors().get(Side.LEFT).size() * dW)) / (getMapConnectors().get(Side.LEFT).size() + 1);
        iIndex = 1;
        for(Node child : getMapConnectors().get(Side.LEFT)) {
            child.resizeRelocate(contentX - (dW / 2), contentY + (dSpace * iIndex) + (dW * (iIndex - 1)), dW, dW);
            iIndex++;
        }
        dSpace = (contentHeight - (getMapConnectors().get(Side.RIGHT).size() * dW)) / (getMapConnectors().get(Side.RIGHT).size() + 1);
        iIndex = 1;
        for(Node child : getMapConnectors().get(Side.RIGHT)) {
            child.resizeRelocate(contentX + contentWidth - (dW / 2), contentY + (dSpace * iIndex) + (dW * (iIndex - 1)), dW, dW);
            iIndex++;
        }
        dSpace = (contentWidth - (getMapConnectors().get(Side.TOP).size() * dW)) / (getMapConnectors().get(Side.TOP).size() + 1);
        iIndex = 1;
        for(Node child : getMapConnectors().get(Side.TOP)) {
            child.resizeRelocate(contentX + (dSpace * iIndex) + (dW * (iIndex - 1)), contentY - (dW / 2), dW, dW);
            iIndex++;
        }
        dSpace = (contentWidth - (getMapConnectors().get(Side.BOTTOM).size() * dW)) / (getMapConnectors().get(Side.BOTTOM).size() + 1);
        iIndex = 1;
        for(Node child : getMapConnectors().get(Side.BOTTOM)) {
            child.resizeRelocate(contentX + (dSpace * iIndex) + (dW * (iIndex - 1)), contentY + contentHeight - (dW / 2), dW, dW);
            iIndex++;
        }
    }

    /**
     * All four sides get fresh empty lists; updateChildren depends on these keys existing before
     * it adds connectors.
     */
    private void resetConnectors() {
        getMapConnectors().clear();
        getMapConnectors().put(Side.LEFT,   new ArrayList<>());
        getMapConnectors().put(Side.BOTTOM, new ArrayList<>());
        getMapConnectors().put(Side.RIGHT,  new ArrayList<>());
        getMapConnectors().put(Side.TOP,    new ArrayList<>());
    }


    private void setHideableContentExpanded(final boolean expanded) {
        // In the animated branch the expanded argument is not used; the target is read again from
        // the control inside the transition.
        if(getSkinnable().isHideableContentAnimated()){
            mdHideableContentStartValue = getHideableContentVisibility();
            doHideableContentAnimationTransition();
        }else{
            if(expanded){
                // In the plain branch the value jumps straight to 1 or 0, and the property's
                // invalidation adds or removes the pane.
                setHideableContentVisibility(1.0d);
            }else{
                setHideableContentVisibility(0.0d);
            }
            getSkinnable().requestLayout();
        }
    }

    private void setHideableContentVisibility(final double value) {
        hideableContentVisibilityProperty().set(value);
    }

    /**
     * Children are ordered title, static content, hideable content (only while its visibility is
     * above 0), input node, then outputs. The connector lists are rebuilt each time.
     */
    private void updateChildren() {
        resetConnectors();
        // setAll drops every previous child, including connectors from an earlier model.
        getChildren().setAll(getSkinnable().getPaneTitle());
        if(getSkinnable().getPaneStaticContent() != null){
            getChildren().add(getSkinnable().getPaneStaticContent());
        }

        if(getPaneHideableContent() != null){
            if(getHideableContentVisibility() > 0.0d){
                getChildren().add(getPaneHideableContent());
            }
        }

        if(getSkinnable().getInputNode() != null) {
            getChildren().add(getSkinnable().getInputNode());
            // The input node is always a connector on the left edge.
            getMapConnectors().get(Side.LEFT).add(getSkinnable().getInputNode());
        }

        getChildren().addAll(getSkinnable().getOutputNodes());
        for(WorkflowMapComponentOutput out : getSkinnable().getOutputNodes()) {
            // Each output is listed under the side it reports and is placed along that edge during
            // layout.
            getMapConnectors().get(out.getSide()).add(out);
        }
    }
}
