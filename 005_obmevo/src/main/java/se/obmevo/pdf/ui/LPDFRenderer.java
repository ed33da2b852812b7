package se.obmevo.pdf.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Constructor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.PageDrawerParameters;
import org.apache.pdfbox.rendering.RenderDestination;

/**
 * Renders PDF pages into transparent images.
 */
public class LPDFRenderer extends PDFRenderer
{


    /**
     * Constructor.
     * 
     * @param document
     *            The document to render.
     */
	public LPDFRenderer (PDDocument document)
	{
		super (document);
	}
	
	
	/**
	 * Renders the given page area at the given scale into a new ARGB image whose pixel size is the
	 * area size times the scale, e.g. 200 by 100 points at 1.5 gives 300 by 150 pixels.
	 */
	public BufferedImage doRenderImage(final int iPageIndex, final PDRectangle rectPaint, final float fScale)
	{
		PDPage page = document.getPage(iPageIndex);
		float widthPt = rectPaint.getWidth();
		float heightPt = rectPaint.getHeight();
		int widthPx = Math.round(widthPt * fScale);
		int heightPx = Math.round(heightPt * fScale);
		// Brings the page rotation into the range 0 to 359 with one step either way, so 450
		// becomes 90 and -90 becomes 270; values further out stay out of range.
		int rotationAngle = page.getRotation();
		if (rotationAngle < 0)
		{
			rotationAngle += 360;
		}
		else if (rotationAngle >= 360)
		{
			rotationAngle -= 360;
		}

		// swap width and height
		BufferedImage image;
		// A quarter turn lays the page on its side, so the image takes the height as its width.
		if (rotationAngle == 90 || rotationAngle == 270)
		{
			image = new BufferedImage(heightPx, widthPx, BufferedImage.TYPE_INT_ARGB);
		}
		else
		{
			image = new BufferedImage(widthPx, heightPx, BufferedImage.TYPE_INT_ARGB);
		}

		Graphics2D g = image.createGraphics();

		// A fully transparent background makes the later clearRect leave the image transparent
		// instead of filled.
		g.setBackground(new Color(0, 0, 0, 0));
		renderPage(page, g, image.getWidth(), image.getHeight(), fScale, fScale, rectPaint);
		g.dispose();

		return image;
	}
	

    /**
     * This will render a page into a buffered image on a separate thread and
     * hand the image to the listener as the new value of the "image" property.
     * 
     * @param iPageIndex
     *            The page to convert to an image.
     * @param rectPaint
     *            The area of the page to render.
     * @param fScale
     *            The scale to render the image at.
     * @param listener
     *            The listener receiving the image, may be null.
     * 
     * @throws IOException
     *             If the rectangle is null.
     */
    public void renderImage(final int       iPageIndex,
                                 final PDRectangle rectPaint,
                                 final float       fScale,
                                 final PropertyChangeListener listener) throws IOException
    {
    	// The rectangle is checked here because the render thread would otherwise fail on it with
    	// no caller to report to.
    	if (rectPaint == null)
    	{
    		throw new IOException("The document rectangle was null");
    	}
    	
        // Each call starts its own thread, so several calls can be pending at once, though their
        // renders run one at a time per document, and their listener calls may come in any order,
        // never on the event dispatch thread.
        new Thread (new Runnable()
        {
            public void run()
            {
                try
                {
                    // An interrupted sleep is ignored and the render goes on.
                    Thread.sleep(25);
                }
                catch (Exception e)
                {
                    // ignore
                }

                BufferedImage img;
                synchronized (document)
                {
                    img = doRenderImage(iPageIndex, rectPaint, fScale);
                }
                if (listener != null)
                {
                	// The event source is the Runnable, not this renderer, and the old value is
                	// always null.
                	listener.propertyChange(new PropertyChangeEvent(this,
                														"image",
                														null,
                														img));
                }
                
                img = null;
            }
            
        }).start();
    }

    /**
     * The rotation here uses the raw page rotation, so a value outside 0 to 359 still rotates but
     * gets no translation.
     */
    private void renderPage(PDPage page, Graphics2D graphics, int width, int height, float scaleX, float scaleY,
                             PDRectangle rectPaint)
    {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Clearing comes before the scale so that width and height stay in pixels.
        graphics.clearRect(0, 0, width, height);
        // Scale comes first, so the translations below are in page points, not pixels.
        graphics.scale(scaleX, scaleY);
        int rotationAngle = page.getRotation();
        if (rotationAngle != 0)
        {
            float translateX = 0;
            float translateY = 0;
            switch (rotationAngle)
            {
                // After rotating, the page would be drawn outside the image, so the origin is
                // moved by the rotated page size to bring it back into view.
                case 90:
                    translateX = rectPaint.getHeight();
                    break;
                case 180:
                    translateX = rectPaint.getWidth();
                    translateY = rectPaint.getHeight();
                    break;
                case 270:
                    translateY = rectPaint.getWidth();
                    break;
                default:
                    break;
            }
            graphics.translate(translateX, translateY);
            graphics.rotate((float) Math.toRadians(rotationAngle));
        }
        try
        {
        	// A new drawer is made for every render and draws only the given area.
        	// PDFBox keeps the parameters' constructor to its own package; they are made with the
        	// renderer's current settings as its own render methods do.
        	Constructor<PageDrawerParameters> ctor = PageDrawerParameters.class.getDeclaredConstructor(PDFRenderer.class, PDPage.class, boolean.class, RenderDestination.class, RenderingHints.class, float.class);
        	ctor.setAccessible(true);
        	LPageDrawer drawer = new LPageDrawer(ctor.newInstance(this, page, isSubsamplingAllowed(), getDefaultDestination() == null ? RenderDestination.VIEW : getDefaultDestination(), getRenderingHints(), getImageDownscalingOptimizationThreshold()));
            drawer.drawPage(graphics, rectPaint);
        }
        catch (IOException | ReflectiveOperationException e)
        {
            // A failed page draw is only printed; the caller still gets the image, possibly blank
            // or partly drawn.
            e.printStackTrace();
        }
        LPageDrawer drawer = null;
    }
    
}
