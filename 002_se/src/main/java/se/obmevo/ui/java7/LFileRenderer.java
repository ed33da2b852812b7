/*
 * Renders list cells with LListRenderer's settings, then shows just the last name component for
 * File values, dropping their directories.
 */
package se.obmevo.ui.java7;

import java.awt.Component;
import java.io.File;

import javax.swing.JList;

public class LFileRenderer extends LListRenderer
{
  // Renderer for file names in a JList

    public Component getListCellRendererComponent(JList lst, Object objValue, int iIndex, boolean fSelected, boolean fFocus)
    {
        super.getListCellRendererComponent(lst, objValue, iIndex, fSelected, fFocus);
        if (objValue instanceof File)
            setText(((File)objValue).getName());
        return this;
    }
    private static final long serialVersionUID = 1L;
}//LFileRenderer
