package se.obmevo.pdf.ui;

import java.io.IOException;

import org.apache.pdfbox.rendering.PageDrawer;
import org.apache.pdfbox.rendering.PageDrawerParameters;

/**
 * Page drawer used by the renderer.
 */
public class LPageDrawer extends PageDrawer
{
    /**
     * Constructor.
     * 
     * @param parameters
     *            The parameters used.
     * 
     * @throws IOException
     *             If the drawer cannot be created.
     */
	public LPageDrawer (PageDrawerParameters parameters) throws IOException
	{
		// Adds nothing to the base drawer; the parameters are passed through unchanged.
		super (parameters);
	}

}
