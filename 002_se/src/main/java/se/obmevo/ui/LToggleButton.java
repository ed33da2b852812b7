/*
 * Toggle button whose icon setter also installs a disabled icon from LGUtil.getDisabledIcon and
 * reuses the same icon as the pressed icon; every constructor only passes its arguments to
 * JToggleButton.
 */
package se.obmevo.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class LToggleButton extends JToggleButton
{

    public LToggleButton()
    {
        super();
    }


    public LToggleButton(Icon icon)
    {
        super(icon);
    }


    public LToggleButton(String text)
    {
        super(text);
    }


    public LToggleButton(Action a)
    {
        super(a);
    }


    public LToggleButton(Icon icon, boolean selected)
    {
        super(icon, selected);
    }


    public LToggleButton(String text, boolean selected)
    {
        super(text, selected);
    }


    public LToggleButton(String text, Icon icon)
    {
        super(text, icon);
    }


    public LToggleButton(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
    }

    @Override
    public void setIcon(Icon icon)
    {
        // Constructors given an icon also pass through here, since AbstractButton sets its initial
        // icon through setIcon; because the pressed icon equals the normal one, pressing does not
        // change the image.
        super.setIcon(icon);
        setDisabledIcon(LGUtil.getDisabledIcon(this, icon));
        setPressedIcon(icon);
    }

    
    private static final long serialVersionUID = 1L;

}

/* EOF */
