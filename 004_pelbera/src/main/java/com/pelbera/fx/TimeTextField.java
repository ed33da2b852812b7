/*
 * A JavaFX text field that holds a 24-hour time as "hh:mm" and edits it in overwrite mode. Typed
 * text replaces as many characters as it has, and the result is kept only if it still passes
 * validate. Deleting turns digits into '0' and leaves colons in place, so the text keeps its
 * length. Two read-only integer properties track the hours and minutes by re-parsing the text when
 * it changes. Event filters limit which characters can be typed, step the time on scroll, and move
 * the caret over the colon once both hour digits are typed.
 */
package com.pelbera.fx;

import java.util.Calendar;
import java.util.regex.Pattern;

import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.scene.control.IndexRange;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;

/**
 * A text field showing a time ("hh:mm").
 */

public class TimeTextField extends TextField {

    private final ReadOnlyIntegerWrapper hours;
    /**
     * Matches a one- or two-digit hour from 0 to 23, a colon and exactly two minute digits: "7:05"
     * and "23:59" match, while "24:00" and "12:5" do not. It is initialised after super(time)
     * returns and before validate runs in the constructor.
     */
    private final Pattern timePattern = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]");
    private final ReadOnlyIntegerWrapper minutes;
    /**
     * TimeUnitBinding uses the ordinal as the index into the colon-split text, so HOURS must stay
     * first (index 0) and MINUTES second (index 1).
     */
    private enum Unit { HOURS, MINUTES }

    public TimeTextField() {
        this("00:00");
    }

    /**
     * Throws IllegalArgumentException for any text that validate rejects, before the hour and
     * minute properties are created.
     */
    public TimeTextField(String time) {
        super(time);

        if (!validate(time))
        {
            throw new IllegalArgumentException("Invalid time: " + time);
        }

        hours = new ReadOnlyIntegerWrapper(this, "hours");
        minutes = new ReadOnlyIntegerWrapper(this, "minutes");

        // Each binding listens to the text property, so both values follow every text change; for
        // "07:45" hours is 7 and minutes is 45.
        hours.bind(new TimeUnitBinding(Unit.HOURS));
        minutes.bind(new TimeUnitBinding(Unit.MINUTES));

        // Scrolling steps the minutes, or the hours while Alt is held. The amount is the
        // horizontal text delta cast to int, which truncates it toward zero.
        addEventFilter(ScrollEvent.SCROLL, evt -> {
            final double dDelta = evt.getTextDeltaX();
            final boolean fAlt = evt.isAltDown();

            // Increment given text field (hours or minutes) by amount (negative for decrement)
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, this.getHours());
            cal.set(Calendar.MINUTE, this.getMinutes());

            // Calendar arithmetic wraps past midnight: adding one minute to 23:59 gives 00:00, and
            // taking one hour from 00:30 gives 23:30.
            cal.add(fAlt ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, (int) dDelta);

            final int iH = cal.get(Calendar.HOUR_OF_DAY);
            final int iM = cal.get(Calendar.MINUTE);

            // Pads each part to two digits, so hour 9 and minute 5 become "09:05".
            this.setText((iH < 10 ? "0" : "") + iH + ":" + (iM < 10 ? "0" : "") + iM);
        });

        // Only digits and colons are accepted, and only while the caret is within the first positions
        addEventFilter(KeyEvent.KEY_TYPED, evt -> {
            final int c = getCaretPosition();

            if (c <= 7) {
                if (!"1234567890:".contains(evt.getCharacter().toLowerCase())) {
                    evt.consume();
                }
            }
            else {
                evt.consume();
            }
        });
        addEventFilter(KeyEvent.KEY_RELEASED, evt -> {
            boolean withMinutes = false;
            // True when the first colon is at index 2, as in "12:34". A one-digit hour such as
            // "7:45" leaves it false, so the caret does not jump.
            if (getText() != null && getText().length() >= 5 && getText().indexOf(":") == 2) {
                withMinutes = true;
            }
            boolean withSeconds = false;
            if (getText() != null && getText().length() == 8 && getText().lastIndexOf(":") == 5) {
                withSeconds = true;
            }

            final int c = getCaretPosition();

            // Typing "1" then "4" over "00:00" leaves "14:00" with the caret at 2; forward() then
            // moves it to 3, onto the minutes. LEFT and BACK_SPACE are excluded so that moving or
            // deleting back to index 2 does not push the caret forward again.
            if (((c == 2 && withMinutes) || (c == 5 && withSeconds)) && evt.getCode() != KeyCode.LEFT && evt.getCode() != KeyCode.BACK_SPACE) {
                forward();
                evt.consume();
            }
        });
    }

    /**
     * Return read-only hours property
     * @return
     */
    public ReadOnlyIntegerProperty hoursProperty() { return hours.getReadOnlyProperty(); }

    /**
     * Return hours as an integer
     * @return
     */
    public int getHours() { return hours.get(); }

    /**
     * Return read-only minutes property
     * @return
     */
    public ReadOnlyIntegerProperty minutesProperty() { return minutes.getReadOnlyProperty(); }

    /**
     * Return minutes as an integer
     * @return
     */
    public int getMinutes() { return minutes.get(); }

    /**
     * Does nothing, so appended text is discarded and the hh:mm layout stays as it is.
     */
    @Override
    public void appendText(String text) {
        // Appending is not supported
    }

    /**
     * Forward delete here never shortens the text. It zeroes the selected digits, or else the
     * digit after the caret. It returns false only when nothing is selected and the caret is at
     * the end or just before a colon.
     */
    @Override
    public boolean deleteNextChar() {
        boolean success = false;
        final IndexRange selection = getSelection();

        if (selection.getLength() > 0) {
            // Remove the current selection; use overridden deleteText() instead of inherited.
            final int selectionEnd = selection.getEnd();
            deleteText(selection);
            positionCaret(selectionEnd); // caret moves automatically to selection start so we fix it
            success = true;
        }
        else {
            // Delete the next character
            final int caret = getCaretPosition();

            // Colons are left untouched, and a caret at the end of the text deletes nothing.
            final String currentText = getText();
            if (caret < currentText.length() && currentText.charAt(caret) != ':') {
                // With the caret at 0, "12:34" becomes "02:34".
                setText(currentText.substring(0, caret) + "0" + currentText.substring(caret + 1));
                success = true;
            }
            // The caret moves one place right even when nothing was zeroed, for example from 2
            // over the colon to 3.
            positionCaret(Math.min(caret + 1, getText().length()));
        }
        return success;
    }

    /**
     * Mirror of deleteNextChar working leftward. It returns false only when nothing is selected
     * and the caret is at 0 or just after a colon.
     */
    @Override
    public boolean deletePreviousChar() {
        boolean success = false;
        final IndexRange selection = getSelection();

        if (selection.getLength() > 0) {
            // Remove the current selection; use overridden deleteText() instead of inherited.
            final int selectionStart = selection.getStart();
            deleteText(selection);
            positionCaret(selectionStart); // caret moves automatically to selection start so we fix it
            success = true;
        }
        else {
            // Delete the previous character
            final int caret = getCaretPosition();

            // A caret at index 0, or just after a colon, deletes nothing and only moves
            // left.
            final String currentText = getText();
            if (caret > 0 && currentText.charAt(caret - 1) != ':') {
                // With the caret at 5, "12:34" becomes "12:30".
                setText(currentText.substring(0, caret - 1) + "0" + currentText.substring(caret));
                success = true;
            }
            // The caret moves one place left even when nothing was zeroed, and stops at 0.
            positionCaret(Math.max(caret - 1, 0));
        }
        return success;
    }

    public void deleteText(IndexRange range) {
        deleteText(range.getStart(), range.getEnd());
    }

    /**
     * Zeroes each non-colon character in [begin, end) in place, keeping the length and the colon
     * positions; over 0..2, "23:59" becomes "00:59". Zeroing a digit never raises the hour or the
     * minute, so a valid time stays valid.
     */
    public void deleteText(int begin, int end) {
        final StringBuilder builder = new StringBuilder(getText());

        for (int c = begin; c < end; ++c) {
            if (builder.charAt(c) != ':') {
                builder.replace(c, c + 1, "0");
            }
        }
        setText(builder.toString());
    }

    /**
     * Overwrites text.length() characters from index instead of inserting, so typing "5" at index
     * 4 of "12:34" gives "12:35". A result that fails validate is dropped, but the caret still
     * moves past the typed text.
     */
    public void insertText(int index, String text) {

        final StringBuilder builder = new StringBuilder(getText());
        builder.replace(index, index + text.length(), text);
        final String testText = builder.toString();

        if (validate(testText)) {
            setText(testText);
        }
        positionCaret(index + text.length());
    }

    /**
     * With no selection, the replacement overwrites from the caret. Otherwise the selected range
     * goes through replaceText and its same-length rule.
     */
    @Override
    public void replaceSelection(String replacement) {
        final IndexRange selection = getSelection();

        if (selection.getLength() == 0) {
            insertText(selection.getStart(), replacement);
        }
        else {
            replaceText(selection.getStart(), selection.getEnd(), replacement);
        }
    }

    public void replaceText(IndexRange range, String text) {
        replaceText(range.getStart(), range.getEnd(), text);
    }

    /**
     * Replaces a range only with text of exactly the same length; any other length leaves both the
     * text and the caret unchanged. Selecting "12" in "12:34" and typing "2" changes nothing,
     * while pasting "08" gives "08:34".
     */
    public void replaceText(int begin, int end, String text) {
        if (begin == end) {
            insertText(begin, text);
        }
        else {

            // We enforce a 1:1 text replacement
            if (text.length() == end - begin) {

                final StringBuilder builder = new StringBuilder(getText());
                builder.replace(begin, end, text);
                final String testText = builder.toString();

                if (validate(testText)) {
                    setText(testText);
                }
                // The caret goes to the end of the range whether or not validate accepted the
                // result.
                positionCaret(end);
            }
        }
    }

    /**
     * Returns true only for text that matches timePattern and whose tokens lie within 0–23 and
     * 0–59. Once the pattern matches, both tokens are digit strings, so the parse cannot throw.
     */
    private boolean validate(String time) {

        if (!timePattern.matcher(time).matches()) {
            return false;
        }
        final String[] tokens = time.split(":");
        assert tokens.length == 2;
        try {
            final int hours = Integer.parseInt(tokens[0]);
            final int mins = Integer.parseInt(tokens[1]);

            if (hours < 0 || hours > 23) {
                return false;
            }
            if (mins < 0 || mins > 59) {
                return false;
            }
            return true;
        }
        catch (NumberFormatException nfe) {
            assert false; // unexpected
            return false;
        }
    }

    /**
     * Integer view of one colon-separated part of the text. It is invalidated on each change of
     * the text property and re-parsed on the next get.
     */
    private final class TimeUnitBinding extends IntegerBinding {

        final Unit unit;

        TimeUnitBinding(Unit unit) {
            this.bind(textProperty());
            this.unit = unit;
        }

        @Override
        protected int computeValue() {
            final String token = getText().split(":")[unit.ordinal()];
            return Integer.parseInt(token);
        }
    }
}
