/*
 * Shows HTML in a tooltip through a web view that is created once and set as the only graphic.
 * Each change of the text property reloads the page from that text. After each successful load,
 * the view measures the rendered page by script and resizes itself to fit. Showing the tooltip
 * then clears the popup scene's fill so that the transparent page is what shows.
 */
package com.pelbera.fx;


import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.scene.control.ContentDisplay;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * An html tooltip.
 */
public class HTMLTooltip extends BTooltip {

    /**
     * Construct HTMLToolTip.
     */
    public HTMLTooltip() {
        this(null);
    }

    /**
     * Construct HTMLToolTip.
     * @param str Text message.
     */
    public HTMLTooltip(String str) {
        // The text is not passed to the superclass. With the graphic-only display, the text serves
        // only as the page source that the listener below loads.
        super(null);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        setGraphic(getView());
        textProperty().addListener((InvalidationListener)observable -> {
                getView().getEngine().loadContent(getText());
            });
        
        // The text is set after the listener is registered, so a string given at construction is
        // loaded too. A null string skips that first load.
        if (str != null) {
        	setText(str);
        }
    }

    /**
     * Get the web view showing the html content.
     * @return the WebView.
     */
    public WebView getView() {
        // The first call, made in the constructor, builds the view with a 300 by 200 preferred
        // size. Every later call returns that same view. The stylesheet resource must exist,
        // because a missing resource makes getResource return null and toString then throws.
        if (mview == null) {
            mview = new WebView();
            mview.setPrefWidth(300);
            mview.setPrefHeight(200);
            mview.getStyleClass().add("tooltip-view");
            mview.getEngine().setUserStyleSheetLocation(getClass().getResource("/resources/html-tooltip.css").toString());
            WebEngine webEngine = mview.getEngine();
            // The listener stays for the tooltip's lifetime, so every load that succeeds, one per
            // text change, resizes the view again.
            webEngine.getLoadWorker().stateProperty().addListener((ChangeListener<Worker.State>) (observable, oldState, newState) -> {
                if (newState == Worker.State.SUCCEEDED ) {
                    // A transparent page fill makes the page background transparent, so the tooltip
                    // shape comes from the styles.
                    mview.setPageFill(javafx.scene.paint.Color.TRANSPARENT);
                    // The computed size comes back as text such as "250px". Removing "px" and
                    // parsing gives 250.0, and a size of zero or less leaves the previous
                    // preferred size in place.
                    String strComputedWidth = getView().getEngine().executeScript("window.getComputedStyle(document.body, null).getPropertyValue('width')").toString();
                    String strComputedHeight = getView().getEngine().executeScript("window.getComputedStyle(document.body, null).getPropertyValue('height')").toString();
                    double dMinimumHeight = Double.valueOf(strComputedHeight.replace("px", ""));
                    double dMinimumWidth = Double.valueOf(strComputedWidth.replace("px", ""));

                    if (dMinimumWidth > 0) {
                        getView().setPrefWidth(dMinimumWidth);
                    }
                    if (dMinimumHeight > 0) {
                        getView().setPrefHeight(dMinimumHeight);
                    }
                    // The second measure takes the largest of the body and document scroll, offset
                    // and client sizes. setPrefSize then replaces the size set just above. The
                    // script result must print as a whole number, or Integer.parseInt throws.
                    String strHeight = webEngine.executeScript("var body = document.body, html = document.documentElement; Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );").toString();
                    String strWidth = webEngine.executeScript("var body = document.body, html = document.documentElement; Math.max( body.scrollWidth, body.offsetWidth, html.clientWidth, html.scrollWidth, html.offsetWidth );").toString();
                    int nHeight =  Integer.parseInt(strHeight);
                    int nWidth = Integer.parseInt(strWidth);
                    getView().setPrefSize(nWidth, nHeight);
                }
            });
        }
        return mview;
    }

    @Override
    public void show() {
        // The fill is cleared after showing, so the popup scene does not paint behind the
        // transparent page.
        super.show();
        getScene().setFill(null);
    }

    /* The web view */
    private WebView mview;
}
