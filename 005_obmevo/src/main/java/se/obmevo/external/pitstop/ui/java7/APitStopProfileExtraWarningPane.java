/*
 * Abstract APitStopChangePane subtype, adding nothing beyond a serial version field.
 */
package se.obmevo.external.pitstop.ui.java7;

public abstract class APitStopProfileExtraWarningPane extends APitStopChangePane {
    private static final long serialVersionUID = 1L;
}
