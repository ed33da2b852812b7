/*
 * Abstract APitStopChangePane subtype that declares no fields or methods of its own.
 */
package se.obmevo.external.pitstop.ui.java7;

public abstract class APitStopProfileExtraErrorPane extends APitStopChangePane {
    private static final long serialVersionUID = 1L;
}
