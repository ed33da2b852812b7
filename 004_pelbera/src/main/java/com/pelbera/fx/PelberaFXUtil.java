package com.pelbera.fx;

import com.pelbera.util.CommonUtil;
import com.pelbera.util.LogUtil;

import java.awt.MouseInfo;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.Tab;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.PopOver;
import org.controlsfx.control.decoration.Decorator;

/**
 * Utility class for FX.
 */
public class PelberaFXUtil {

    private static Map<String, Object> mmapImage;
    /**
     * Static initializers run in textual order, so this field must stay above the static block
     * below, which reads from it; moving it lower would leave it null there.
     */
    private static final Text helper = new Text();

    /**
     * Values a fresh Text starts with, captured once so the shared helper can be put back after
     * each measuring call.
     */
    static final double DEFAULT_WRAPPING_WIDTH;
    static final double DEFAULT_LINE_SPACING;
    static final String DEFAULT_TEXT;
    static final TextBoundsType DEFAULT_BOUNDS_TYPE;
    static {
        DEFAULT_WRAPPING_WIDTH = helper.getWrappingWidth();
        DEFAULT_LINE_SPACING = helper.getLineSpacing();
        DEFAULT_TEXT = helper.getText();
        DEFAULT_BOUNDS_TYPE = helper.getBoundsType();
    }

    public static final float DEFAULT_SMALL_ROUND_BUTTON_SIZE = 16;
    public static final int DEFAULT_SMALL_ROUND_BUTTON_ICON_SIZE = 12;

    public static final PseudoClass PSEUDO_CLASS_COMPULSORY_VALUE_MISSING = PseudoClass.getPseudoClass("compulsory-value-missing");

    /**
     * Registers an image resource path under the given key.
     *
     * @param strIconKey the image key
     * @param strPath the resource path of the image
     */
    public static final void addImage(String strIconKey, String strPath) {
        getImages().put(strIconKey, strPath);
    }

    /**
     * Adjust the text.
     *
     * @param TEXT the text to modify
     * @param MAX_WIDTH the maximum width the text should have
     * @param fontSize the starting font size
     */
    public static final void adjustTextSize(Text TEXT, double MAX_WIDTH, double fontSize) {
        String FONT_NAME = TEXT.getFont().getName();
        // The text is measured at its current font first, so if it already fits, the font is left
        // unchanged even when fontSize differs. Each step is 0.005, so shrinking from 12 to 10
        // takes 400 iterations.
        while (TEXT.getLayoutBounds().getWidth() > MAX_WIDTH && fontSize > 0) {
            //while the rect length is greater than the text font size should be changed.
            fontSize -= 0.005;
            TEXT.setFont(new Font(FONT_NAME, fontSize));
        }
    }

    public static boolean checkCompulsory(TextInputControl node) {
        // Whitespace-only text counts as filled in.
        return !node.textProperty().isEmpty().get();
    }

    public static boolean checkCompulsory(ComboBox<?> node) {
        return !node.getSelectionModel().isEmpty();
    }

    /**
     * Compares through doubleValue, so the bound object itself is returned, and long values beyond
     * 2^53 may compare imprecisely.
     */
    public static final <T extends Number> T clamp(T MIN, T MAX, T VALUE) {
        if (VALUE.doubleValue() < MIN.doubleValue()) {
            return MIN;
        } else if (VALUE.doubleValue() > MAX.doubleValue()) {
            return MAX;
        }
        return VALUE;
    }

    /**
     * Computes the text to show when the given text is clipped to the given
     * width, using the given overrun style and ellipsis.
     */
    public static String computeClippedText(
            Font font, String text, double width,
            OverrunStyle type, String ellipsisString) {
        if (font == null) {
            throw new IllegalArgumentException("Must specify a font");
        }

        // CLIP runs the ELLIPSIS algorithm with an empty ellipsis, so the text is cut at a
        // character without a mark. A null type uses ELLIPSIS with the given ellipsis string.
        final OverrunStyle style =
                (type == null || type == OverrunStyle.CLIP) ?
                        OverrunStyle.ELLIPSIS : type;
        final String ellipsis = (type == OverrunStyle.CLIP) ? "" : ellipsisString;

        if (text == null || "".equals(text)) {
            return text;
        }
        final double stringWidth = computeTextWidth(font, text, 0);

        // abort early if the text is already short enough to not be clipped.
        if ((stringWidth - width) < 0.001f /* rounding error */) {
            return text;
        }
        double ellipsisWidth;
        ellipsisWidth = computeTextWidth(font, ellipsis, 0);

        final double availableWidth = width - ellipsisWidth;
        // Not even the ellipsis fits, so nothing is shown.
        if (width < ellipsisWidth) {
            return "";
        }

        boolean complexLayout = false;
        if (style == OverrunStyle.ELLIPSIS ||
                style == OverrunStyle.WORD_ELLIPSIS ||
                style == OverrunStyle.LEADING_ELLIPSIS ||
                style == OverrunStyle.LEADING_WORD_ELLIPSIS) {
            final boolean wordTrim = style == OverrunStyle.WORD_ELLIPSIS ||
                    style == OverrunStyle.LEADING_WORD_ELLIPSIS;

            // Mixed-direction text is visually reordered, so a hit-test index would not mark a
            // logical prefix. Such text takes the character-by-character loop instead.
            if (style == OverrunStyle.ELLIPSIS) {
                Bidi bidi = new Bidi(text, Bidi.DIRECTION_LEFT_TO_RIGHT);
                complexLayout = bidi.isMixed();
            }
            if (style == OverrunStyle.ELLIPSIS && !complexLayout) {
                int idx = computeTruncationIndex(font, text, width - ellipsisWidth);
                // An index outside the text means the hit test found no cut point inside it.
                if (idx < 0 || idx >= text.length()) {
                    return text;
                } else {
                    return text.substring(0, idx) + ellipsis;
                }
            }

            double width1 = 0f;
            int lastBreakChar = -1;
            int index = 0;
            int n, start, end, inc;
            // Leading styles scan from the last character backwards, trailing ones from the first
            // forwards.
            start = style == OverrunStyle.LEADING_ELLIPSIS ||
                    style == OverrunStyle.LEADING_WORD_ELLIPSIS ?
                    (text.length() - 1) : 0;
            end = start == 0 ? text.length() - 1 : 0;
            inc = start == 0 ? 1 : -1;
            boolean done = start == 0 ? (start > end) : start < end;
            for (n = start; !done; n += inc) {
                index = n;
                char c = text.charAt(n);
                // The whole prefix or suffix is measured each step, not summed per character, so
                // kerning counts. The cost grows with the square of the length.
                width1 = computeTextWidth(font,
                        start == 0 ? text.substring(0, n + 1)
                                : text.substring(n, start + 1), 0);
                if (Character.isWhitespace(c)) {
                    lastBreakChar = n;
                }
                if (width1 > availableWidth) {
                    break;
                }
                done = start == 0 ? (n >= end) : n <= end;
            }
            // Without word trimming, or with no whitespace seen before the overflow, the cut falls
            // at the first character that did not fit. Otherwise it falls at the last whitespace,
            // which is itself dropped.
            boolean tooWide = !wordTrim || lastBreakChar == -1;
            String substring = start == 0
                    ? text.substring(0, tooWide ? index : lastBreakChar)
                    : text.substring((tooWide ? index : lastBreakChar) + 1);
            assert !text.equals(substring);
            if (style == OverrunStyle.ELLIPSIS || style == OverrunStyle.WORD_ELLIPSIS) {
                return substring + ellipsis;
            } else { //(style == LEADING_ELLIPSIS || style == LEADING_WORD_ELLIPSIS)
                return ellipsis + substring;
            }

        } else {
            // center ellipsis
            int leadingCharIndex = 0;
            int trailingCharIndex = 0;
            int lastLeadingBreakChar = -1;
            int lastTrailingBreakChar = -1;
            int n;
            leadingCharIndex = -1;
            trailingCharIndex = -1;
            double width2 = 0f;
            // Takes one character from the front, then one from the back, summing single-character
            // widths until the space minus the ellipsis is used up.
            for (int i = 0; i <= text.length() - 1; i++) {
                n = i;
                char c = text.charAt(n);
                width2 += computeTextWidth(font, "" + c, 0);
                if (width2 > availableWidth) {
                    break;
                }
                leadingCharIndex = n;
                if (Character.isWhitespace(c)) {
                    lastLeadingBreakChar = leadingCharIndex;
                }
                n = text.length() - 1 - n;
                c = text.charAt(n);
                width2 += computeTextWidth(font, "" + c, 0);
                if (width2 > availableWidth) {
                    break;
                }
                trailingCharIndex = n;
                if (Character.isWhitespace(c)) {
                    lastTrailingBreakChar = trailingCharIndex;
                }
            }
            // Not even the first character fits beside the ellipsis.
            if (leadingCharIndex < 0) {
                return ellipsis;
            }
            if (style == OverrunStyle.CENTER_ELLIPSIS) {
                if (trailingCharIndex < 0) {
                    return text.substring(0, leadingCharIndex + 1) + ellipsis;
                } else {
                    return text.substring(0, leadingCharIndex + 1)
                            + ellipsis
                            + text.substring(trailingCharIndex);
                }
            } else {
                // If the character after the kept head is whitespace, the head already ends on a
                // whole word. Otherwise it is cut back to before its last whitespace.
                boolean leadingIndexIsLastLetterInWord = Character.isWhitespace(text.charAt(leadingCharIndex + 1));
                int index = (lastLeadingBreakChar != -1) && !leadingIndexIsLastLetterInWord ?
                        lastLeadingBreakChar : leadingCharIndex + 1;
                String leading = text.substring(0, index);

                if (trailingCharIndex < 0) {
                    return leading + ellipsis;
                } else {
                    // The same rule for the tail: keep it whole if it starts a word, else drop up
                    // to and including its first whitespace.
                    boolean trailingIndexIsFirstLetterInWord = Character.isWhitespace(text.charAt(trailingCharIndex - 1));
                    index = lastTrailingBreakChar != -1 && !trailingIndexIsFirstLetterInWord
                            ? lastTrailingBreakChar + 1
                            : trailingCharIndex;
                    String trailing = text.substring(index);
                    return leading + ellipsis + trailing;
                }
            }
        }

    }

    public static String computeClippedWrappedText(Font font, String text, double width, double height, OverrunStyle truncationStyle, String ellipsisString, TextBoundsType boundsType) {
        if (font == null) {
            throw new IllegalArgumentException("Must specify a font");
        }
        final String ellipsis = (truncationStyle == OverrunStyle.CLIP) ? "" : ellipsisString;
        int eLen = ellipsis.length();
        double eWidth = computeTextWidth(font, ellipsis, 0);
        double eHeight = computeTextHeight(font, ellipsis, 0, boundsType);

        // When the box cannot hold even the ellipsis, the text comes back unclipped, unlike
        // computeClippedText, which returns "".
        if (width < eWidth || height < eHeight) {
            return text;
        }

        helper.setText(text);
        helper.setFont(font);
        // The wrap width is rounded up to a whole number, so 99.2 wraps at 100.
        helper.setWrappingWidth((int) Math.ceil(width));
        helper.setBoundsType(boundsType);
        helper.setLineSpacing(0);

        final boolean leading = truncationStyle == OverrunStyle.LEADING_ELLIPSIS ||
                truncationStyle == OverrunStyle.LEADING_WORD_ELLIPSIS;
        final boolean center = truncationStyle == OverrunStyle.CENTER_ELLIPSIS ||
                truncationStyle == OverrunStyle.CENTER_WORD_ELLIPSIS;
        final boolean trailing = !center && !leading;
        final boolean wordTrim = truncationStyle == OverrunStyle.WORD_ELLIPSIS ||
                truncationStyle == OverrunStyle.LEADING_WORD_ELLIPSIS ||
                truncationStyle == OverrunStyle.CENTER_WORD_ELLIPSIS;

        String result = text;
        int len = result != null ? result.length() : 0;
        int centerLen = -1;
        Point2D centerPoint = null;

        if (center) {
            //center the text horizontally and vertically
            centerPoint = new Point2D((width - eWidth) / 2, (height / 2) - helper.getBaselineOffset());
        }
        //left edge of the last line that fits into the height
        Point2D endPoint = new Point2D(0, height - helper.getBaselineOffset());

        int hit = helper.hitTest(endPoint).getCharIndex();

        if (hit >= len) {
            //no need to truncate
            helper.setBoundsType(TextBoundsType.LOGICAL);
            return text;
        }

        if (center) {
            hit = helper.hitTest(centerPoint).getCharIndex();
        }

        if (hit <= 0 || hit >= len) {
            //no need to truncate
            helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
            helper.setLineSpacing(DEFAULT_LINE_SPACING);
            helper.setText(DEFAULT_TEXT);
            helper.setBoundsType(DEFAULT_BOUNDS_TYPE);
            return result;
        }

        if (center || trailing) {
            int ind = hit;
            if (center) {
                if (wordTrim) {
                    //assure that part of the word at the truncation point is also removed
                    int brInd = lastBreakCharIndex(text, ind + 1);
                    if (brInd >= 0) {
                        ind = brInd + 1;
                    } else {
                        brInd = firstBreakCharIndex(text, ind);
                        if (brInd >= 0) {
                            ind = brInd + 1;
                        }
                    }
                }
                centerLen = ind + eLen;
            }
            result = result.substring(0, ind) + ellipsis;
        }

        if (leading || center) {
            // A starting tail of hit + 10 characters that the loop below trims. For example, len
            // 200 and hit 120 give ind 70, keeping the last 130 characters.
            int ind = Math.max(0, len - hit - 10);
            if (ind > 0 && wordTrim) {
                //remove the whole word from the truncated text
                int brInd = lastBreakCharIndex(text, ind + 1);
                if (brInd >= 0) {
                    ind = brInd + 1;
                } else {
                    brInd = firstBreakCharIndex(text, ind);
                    if (brInd >= 0) {
                        ind = brInd + 1;
                    }
                }
            }
            if (center) {
                result += text.substring(ind);
            } else {
                result = ellipsis + text.substring(ind);
            }
        }

        int hit2 = 0;
        // Re-lays out the candidate and hit-tests the last line that fits. Each pass removes at
        // least one character next to the ellipsis, and the loop ends once the hit is at or past
        // the end of the text, meaning everything fits.
        for (;;) {
            helper.setText(result);
            hit2 = helper.hitTest(endPoint).getCharIndex();
            // The head before the ellipsis no longer fits on its own, so the tail is dropped and
            // the head is cut at the hit. Stepping back over a newline keeps the ellipsis from
            // starting a new line.
            if (center && hit2 < centerLen) {
                if (hit2 > 0 && result.charAt(hit2 - 1) == '\n') {
                    --hit2;
                }
                result = text.substring(0, hit2) + ellipsis;
                break;
            }
            if (hit2 <= 0 || hit2 >= result.length()) {
                //done
                break;
            }
            if (leading) {
                int ind = eLen + 1;
                if (wordTrim) {
                    //make sure to remove part of the word at the truncation point
                    int brInd = firstBreakCharIndex(result, ind);
                    if (brInd >= 0) {
                        ind = brInd + 1;
                    }
                }
                result = ellipsis + result.substring(ind);
            } else if (center) {
                int ind = centerLen + 1;
                if (wordTrim) {
                    //make sure to remove part of the word at the truncation point
                    int brInd = firstBreakCharIndex(result, ind);
                    if (brInd >= 0) {
                        ind = brInd + 1;
                    }
                }
                result = result.substring(0, centerLen) + result.substring(ind);
            } else /* trailing */ {
                int ind = result.length() - eLen - 1;
                if (wordTrim) {
                    //make sure to remove part of the word at the truncation point
                    int brInd = lastBreakCharIndex(result, ind);
                    if (brInd >= 0) {
                        ind = brInd;
                    }
                }
                result = result.substring(0, ind) + ellipsis;
            }
        }

        // The font is not among the captured defaults and stays as last set.
        helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
        helper.setLineSpacing(DEFAULT_LINE_SPACING);
        helper.setText(DEFAULT_TEXT);
        helper.setBoundsType(DEFAULT_BOUNDS_TYPE);
        return result;
    }

    /**
     * Returns the width of the specified string in the specified font.
     *
     * @param font font with which to perform the computation
     * @param text text to process
     * @param wrappingWidth wrap at width
     *
     * @return the width of the specified string in the specified font
     */
    public static double computeTextWidth(Font font, String text, double wrappingWidth) {
        // A null text is measured as "". A wrapping width of 0 lays the text out without wrapping.
        helper.setText(text != null ? text : "");
        helper.setFont(font);
        helper.setWrappingWidth(wrappingWidth);
        double w = helper.getLayoutBounds().getWidth();
        helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
        helper.setText(DEFAULT_TEXT);
        return w;
    }

    /**
     * Returns the height of the specified string in the specified font.
     *
     * @param font font with which to perform the computation
     * @param text text to process
     * @param wrappingWidth wrap at width
     * @param boundsType text bounds type
     * @return the height of the specified string in the specified font
     */
    public static double computeTextHeight(Font font, String text, double wrappingWidth, TextBoundsType boundsType) {
        return computeTextHeight(font, text, wrappingWidth, 0, boundsType);
    }

    /**
     * Returns the height of the specified string in the specified font.
     *
     * @param font font with which to perform the computation
     * @param text text to process
     * @param wrappingWidth wrap at width
     * @param lineSpacing line spacing, additional or reduced space between lines, positive or negative
     * @param boundsType text bounds type
     * @return the height of the specified string in the specified font
     */
    public static double computeTextHeight(Font font, String text, double wrappingWidth,
            double lineSpacing, TextBoundsType boundsType) {
        helper.setText(text != null ? text : "");
        helper.setFont(font);
        helper.setWrappingWidth(wrappingWidth);
        helper.setLineSpacing(lineSpacing);
        // Only LOGICAL_VERTICAL_CENTER changes the bounds mode. Every other type, including
        // VISUAL, is measured as LOGICAL.
        helper.setBoundsType(boundsType == TextBoundsType.LOGICAL_VERTICAL_CENTER ? boundsType : TextBoundsType.LOGICAL);
        double h = helper.getLayoutBounds().getHeight();
        helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
        helper.setLineSpacing(DEFAULT_LINE_SPACING);
        helper.setText(DEFAULT_TEXT);
        helper.setBoundsType(DEFAULT_BOUNDS_TYPE);
        return h;
    }

    /**
     * Compute the truncation index.
     *
     * @param font the font
     * @param text the text
     * @param width the width
     * @return the index of the text with the given width
     */
    public static int computeTruncationIndex(Font font, String text, double width) {
        helper.setText(text);
        helper.setFont(font);
        helper.setWrappingWidth(0);
        helper.setLineSpacing(0);
        final Bounds bounds = helper.getLayoutBounds();
        //shrink width by 2, so if <width> spans over 2 chars, only first will be included
        Point2D endPoint = new Point2D(width - 2,
                bounds.getMinY() + bounds.getHeight()/2);
        int index = helper.hitTest(endPoint).getCharIndex();
        helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
        helper.setLineSpacing(DEFAULT_LINE_SPACING);
        helper.setText(DEFAULT_TEXT);
        return index;
    }

    public static double computeXOffset(double width, double contentWidth, HPos hpos) {
        if (hpos == null) {
            return 0;
        }
        switch(hpos) {
            case LEFT:
                return 0;
            case CENTER:
                // Negative when the content is wider than the space. Width 100 and content 40 give
                // 30.
                return (width - contentWidth) / 2;
            case RIGHT:
                return width - contentWidth;
            default:
                return 0;
        }
    }

    public static double computeYOffset(double height, double contentHeight, VPos vpos) {
        if (vpos == null) {
            return 0;
        }
        switch(vpos) {
            case TOP:
                return 0;
            case CENTER:
                return (height - contentHeight) / 2;
            case BOTTOM:
                return height - contentHeight;
            default:
                return 0;
        }
    }

    /**
     * Convert colors.
     *
     * @param clr the AWT Color
     * @return the FX Color
     */
    public static Color convertColor(java.awt.Color clr) {
        // Maps alpha from 0–255 to 0–1, so 128 becomes about 0.502.
        return Color.rgb(clr.getRed(), clr.getGreen(), clr.getBlue(), 1.0F * clr.getAlpha() / 255);
    }

    public static StackPane createCircleIconPane(int iAreaSize, String... styleClass) {
        // The icon is three quarters of the area, truncated, so 22 gives 16 and 16 gives 12,
        // matching the round-button size constants.
        return createCircleIconPane(iAreaSize, (int)(iAreaSize * .75), styleClass);
    }
    public static StackPane createCircleIconPane(int iAreaSize, int iIconSize, String... styleClass) {
        StackPane pnlGraphic = new StackPane();
        pnlGraphic.getStyleClass().addAll("b-icon", "circle-icon");
        pnlGraphic.getStyleClass().addAll(styleClass);
        Region region = new Region();
        region.getStyleClass().addAll("graphic");
        region.getStyleClass().addAll(styleClass);
        pnlGraphic.setStyle("icon-size: " + iAreaSize + ";");
        region.setStyle("icon-graphic-size: " + iIconSize + ";");
        pnlGraphic.getChildren().add(region);
        return pnlGraphic;
    }

    public static final Label createDayLabel(int iDay) {
        Label lbl = new Label();
        lbl.getStyleClass().addAll("weekday-label", "weekday-" + iDay);
        Calendar cal = Calendar.getInstance();
        // iDay uses the Calendar constants, SUNDAY = 1 to SATURDAY = 7, set within the current
        // week.
        cal.set(Calendar.DAY_OF_WEEK, iDay);
        lbl.setText(CommonUtil.getTime(cal.getTime(), "EEE"));
        return lbl;
    }

    /**
     * Creates an icon pane whose icon is three quarters of the area size.
     *
     * @param iAreaSize the area size
     * @param styleClass the style classes
     * @return the icon pane
     */
    public static StackPane createIconPane(int iAreaSize, String... styleClass) {
        return createIconPane(iAreaSize, (int)(iAreaSize * .75), styleClass);
    }

    /**
     * Creates an icon pane.
     *
     * @param iAreaSize the area size
     * @param iIconSize the icon size
     * @param styleClass the style classes
     * @return the icon pane
     */
    public static StackPane createIconPane(int iAreaSize, int iIconSize, String... styleClass) {
        StackPane pnlGraphic = new StackPane();
        pnlGraphic.getStyleClass().addAll("b-icon");
        pnlGraphic.getStyleClass().addAll(styleClass);
        Region region = new Region();
        region.getStyleClass().addAll("graphic");
        region.getStyleClass().addAll(styleClass);
        // Called after the region is added, so the region gets its icon-graphic-size too.
        pnlGraphic.getChildren().add(region);
        sizeIcon(pnlGraphic, iAreaSize, iIconSize);
        return pnlGraphic;
    }

    /**
     * Creates a month label.
     *
     * @param iMonth the month
     * @return the label
     */
    public static final Label createMonthLabel(int iMonth) {
        Label lbl = new Label();
        lbl.getStyleClass().addAll("month-label", "month-" + iMonth);
        Calendar cal = Calendar.getInstance();
        // iMonth is zero-based as in Calendar, so 0 is January and its style class is "month-0".
        cal.set(Calendar.MONTH, iMonth);
        lbl.setText(CommonUtil.getTime(cal.getTime(), "MMM"));
        return lbl;
    }

    public static PopOver createPopOver(boolean fDetachable) {
        PopOver pop = new PopOver();
        pop.setAutoHide(true);
        // The click that hides the popover still reaches the node beneath it.
        pop.setConsumeAutoHidingEvents(false);
        pop.setDetachable(fDetachable);
        pop.setDetached(false);
        pop.setAnimated(true);
        // The header is shown only when the popover can be detached.
        pop.setHeaderAlwaysVisible(fDetachable);
        return pop;
    }

    /**
     * Cross fade.
     *
     * @param parent the parent panel whose center is replaced
     * @param pnlTo the to panel
     * @param lOutMillis the out-millis
     * @param lInMillis the in-millis
     */
    public static void crossFade(final BorderPane parent, final Node pnlTo, long lOutMillis, final long lInMillis) {
        FadeTransition ftOut = null;
        if (parent.getCenter() != null) {
            ftOut = new FadeTransition(Duration.millis(lOutMillis),
                    parent.getCenter());
            ftOut.setFromValue(1.0);
            ftOut.setToValue(0.0);
        }
        if (ftOut != null) {
            // The new panel replaces the old centre only after the old one has faded out. With no
            // current centre it is set and faded in at once, and if both are null nothing happens.
            ftOut.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    FadeTransition ftIn = new FadeTransition(Duration.millis(lInMillis), pnlTo);
                    ftIn.setFromValue(0.0);
                    ftIn.setToValue(1.0);
                    ftIn.play();
                    parent.setCenter(pnlTo);
                }
            });
            ftOut.play();
        } else if (pnlTo != null) {
            FadeTransition ftIn = new FadeTransition(Duration.millis(lInMillis), pnlTo);
            ftIn.setFromValue(0.0);
            ftIn.setToValue(1.0);
            ftIn.play();
            parent.setCenter(pnlTo);
        }
        ftOut = null;
    }

    public static void decorateCompulsory(Node node, boolean fError) {
        // Removal happens at once, while adding is deferred to the FX thread via runLater.
        Decorator.removeAllDecorations(node);

        if (fError) {
            Platform.runLater(() -> Decorator.addDecoration(node, new PseudoClassDecoration(PSEUDO_CLASS_COMPULSORY_VALUE_MISSING)));
        }
    }

    /**
     * Decorate compulsory.
     *
     * @param tab the tab
     * @param fError the error flag
     */
    public static void decorateCompulsory(Tab tab, boolean fError) {
        tab.setGraphic(fError ? createCircleIconPane(12, 12, "error") : null);
    }

    public static void enableNode(Node NODE, boolean ENABLE) {
        // Unmanaged nodes take no layout space, so disabling hides the node and closes its gap.
        NODE.setManaged(ENABLE);
        NODE.setVisible(ENABLE);
    }

    /**
     * Searches forward from start inclusive and returns -1 when start is at or past the end.
     */
    private static int firstBreakCharIndex(String str, int start) {
        final char[] chars = str.toCharArray();
        for (int i = start; i < chars.length; ++i) {
            if (isPreferredBreakCharacter(chars[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the background.
     *
     * @param clr the clr
     * @return the background
     */
    public static Background getBackground(Color clr) {
        return new Background(new BackgroundFill(clr, CornerRadii.EMPTY, Insets.EMPTY));
    }

    /**
     * Gets the child of class.
     *
     * @param <E> the element type
     * @param parent the parent
     * @param cls the class
     * @return the child
     */
    public static <E> E getChildOfClass(Parent parent, Class<E> cls) {
        ObservableList<Node> lst = parent.getChildrenUnmodifiable();
        for (Node node : lst ) {
            // Needs an exact class match, so subclasses are skipped. Only direct children are
            // searched, and the first match wins.
            if (node.getClass().equals(cls)) {
                return (E) node;
            }
        }
        return null;
    }

    /**
     * Gets the css.
     *
     * @param strCSSName the name of css
     * @return file name
     */
    public static String getCSS(String strCSSName) {
        File fileCSS = new File(strCSSName);
        // An existing file path takes precedence over a class-path resource. Backslashes become
        // slashes and spaces become %20 to form a URL.
        if (fileCSS.exists()) {
            //Name of stylesheet has to start with "file:" to be recognized as file.
            String strName = fileCSS.getAbsolutePath().replace("\\", "/").replace(" ", "%20");
            return "file:" + strName;
        } else {
            return ClassLoader.getSystemResource(strCSSName).toExternalForm();
        }
    }

    /**
     * Gets the image.
     *
     * @param strImageKey the name of image key
     * @return image
     */
    public static Image getImage(String strImageKey) {
        Object obj = getImages().get(strImageKey);
        Image img = null;
        // A stored path is loaded once and replaced in the map by its Image. A failed load leaves
        // the path in place, so the next call retries, and an unknown key or missing resource
        // yields null.
        if (obj != null && obj instanceof Image) {
            img = (Image)obj;
        } else if (obj != null) {
            try {
                URL urlImage = ClassLoader.getSystemResource(obj.toString());
                if (urlImage != null) {
                    img = new Image(urlImage.toString());
                    getImages().put(strImageKey, img);
                }
            } catch (Exception e) {
                LogUtil.log(Level.WARNING, "Could not load image ", strImageKey, e);
            }
            obj = null;
        }
        return img;
    }

    private static Map<String, Object> getImages() {
        if (mmapImage == null) {
            mmapImage = new HashMap<>();
        }
        return mmapImage;
    }

    /**
     * Checks if is mouse over.
     *
     * @param node the node
     * @return true, if is mouse over
     */
    public static boolean isMouseOver(Node node) {
        Point p = MouseInfo.getPointerInfo().getLocation();
        Bounds boundsInScreen = node.localToScreen(node.getBoundsInLocal());
        return boundsInScreen.contains(new Point2D(p.getX(), p.getY()));
    }

    public static final void init(Stage stage) {
        if (stage != null) {
            // Event filters see presses and releases before any handler can consume them, so the
            // flag tracks the primary button for the whole stage.
            stage.addEventFilter(MouseEvent.MOUSE_PRESSED, evt -> LEFT_MOUSE_PRESSED = evt.isPrimaryButtonDown());
            stage.addEventFilter(MouseEvent.MOUSE_RELEASED, evt -> LEFT_MOUSE_PRESSED = evt.isPrimaryButtonDown());
        }
    }

    /**
     * Whitespace, ':', ';' and '.' break words here. Commas do not, and computeClippedText breaks
     * on whitespace only.
     */
    private static boolean isPreferredBreakCharacter(char ch) {
        if (Character.isWhitespace(ch)) return true;
        switch(ch) {
            case ':':
            case ';':
            case '.':
                return true;
        }
        return false;
    }

    /**
     * Searches backward from start inclusive, so start must be below str.length().
     */
    private static int lastBreakCharIndex(String str, int start) {
        final char[] chars = str.toCharArray();
        for (int i = start; i >= 0; --i) {
            if (isPreferredBreakCharacter(chars[i])) {
                return i;
            }
        }
        return -1;
    }

    // Resets the style classes of the given icon pane, keeping only the icon related ones
    public static void resetIconPane(StackPane pnl, String... styleClass) {
        List<String> lstKeep = new ArrayList<>();
        for (String strClass : pnl.getStyleClass()) {
            // Keeps classes such as "b-icon" and "circle-icon". A class containing both "icon-"
            // and "-icon" is kept twice.
            if (strClass.indexOf("icon-") != -1) {
                lstKeep.add(strClass);
            }
            if (strClass.indexOf("-icon") != -1) {
                lstKeep.add(strClass);
            }
        }
        pnl.getStyleClass().clear();
        pnl.getStyleClass().addAll(lstKeep);
        pnl.getStyleClass().addAll(styleClass);
        if (pnl.getChildren().size() > 0) {
            pnl.getChildren().get(0).getStyleClass().clear();
            pnl.getChildren().get(0).getStyleClass().add("graphic");
            pnl.getChildren().get(0).getStyleClass().addAll(styleClass);
        }
    }

    /**
     * Size an icon.
     *
     * @param pnlGraphic the graphic
     * @param dAreaSize the area size
     * @param dIconSize the icon size
     */
    public static void sizeIcon(StackPane pnlGraphic, double dAreaSize, double dIconSize) {
        // Replaces the pane's whole inline style. Doubles print with a fraction, for example
        // "icon-size: 22.0;".
        pnlGraphic.setStyle("icon-size: " +  dAreaSize + ";");
        // If it is a plain icon, styling can be applied directly
        if (pnlGraphic.getChildren().size() > 0) {
            pnlGraphic.getChildren().get(0).setStyle("icon-graphic-size: " +  dIconSize + ";");
        }
    }

    public static boolean LEFT_MOUSE_PRESSED = false;
    public static final float DEFAULT_ROUND_BUTTON_SIZE = 22f;
    public static final int DEFAULT_ROUND_BUTTON_ICON_SIZE = 16;
}
