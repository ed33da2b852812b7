package se.obmevo.icon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.ImageIcon;

/**
 * Abstract class for a scalable status icon. 
 * Supports retina.
 */
public abstract class StatusIcon2 extends RetinaIcon
{
  private static final long serialVersionUID = 1L;

  /**
   * Creates a status icon
   * 
   * @param iW Width
   * @param iH Height
   * @param clr Colour
   */
  public StatusIcon2( int iW, int iH, Color clr )
  {
    // The scale factor multiplies the logical size, so on a screen with scale 2, a 10 by 12 icon
    // is drawn as 20 by 24 pixels.
    super( StatusIcon2.getDeviceScaleFactor());
    mclr         = clr;

    int iIconW = (int)(iW * StatusIcon2.getDeviceScaleFactor());
    int iIconH = (int)(iH * StatusIcon2.getDeviceScaleFactor());

    // The area is cleared before the subclass adds its shape.
    getArea().reset();

    // Subclasses are called from this constructor, so their own fields are not yet set; constants
    // must be static.
    paintIconImpl( getArea(), iIconW, iIconH );

    BufferedImage img = new BufferedImage( iIconW, iIconH, BufferedImage.TYPE_INT_ARGB );
    Graphics2D    g2  = img.createGraphics();

    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    g2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
    g2.setColor( getColor());
    g2.fill( getArea());
    g2.dispose();

    setImage( img );
  }


  /**
   * Conveniently create a status icon
   * 
   * @param iW Width
   * @param iH Height
   * @param strType Type name. Example <code>circle</code> for a circle.
   * @param clr Colour.
   */
  public static ImageIcon createIcon(int iW, int iH, String strType, Color clr )
  {
    // Unknown or null type names give null.
    if( "circle".equals( strType ))
    {
      return( new StatusIconCircle( iW, iH, clr ));
    }
    else
    if( "diamond".equals( strType ))
    {
      return( new StatusIconDiamond( iW, iH, clr ));
    }
    else
    if( "square".equals( strType ))
    {
      return( new StatusIconSquare( iW, iH, clr ));
    }
    else
    if( "arrowUp".equals( strType ))
    {
      return( new StatusIconTriangleUp( iW, iH, clr ));
    }
    else
    if( "arrowDown".equals( strType ))
    {
      return( new StatusIconTriangleDown( iW, iH, clr ));
    }
    else
    if( "arrowLeft".equals( strType ))
    {
      return( new StatusIconTriangleLeft( iW, iH, clr ));
    }
    else
    if( "arrowRight".equals( strType ))
    {
      return( new StatusIconTriangleRight( iW, iH, clr ));
    }
    else
    if( "hexagon".equals( strType ))
    {
      return( new StatusIconHexagon( iW, iH, clr ));
    }
    else
    if( "pentagram".equals( strType ))
    {
      return( new StatusIconPentagram( iW, iH, clr ));
    }
    else
    if( "plus".equals( strType ))
    {
      return( new StatusIconPlus( iW, iH, clr ));
    }
    else
    if( "minus".equals( strType ))
    {
      return( new StatusIconMinus( iW, iH, clr ));
    }
    else
    if( "check".equals( strType ))
    {
      return( new StatusIconCheck( iW, iH, clr ));
    }
    else
    if( "cross".equals( strType ))
    {
      return( new StatusIconCross( iW, iH, clr ));
    }

    return( null );
  }


  /**
   * Gets the shape to paint. 
   * @return Shape.
   */
  protected Area getArea()
  {
    if( mareaPaint == null )
    {
      mareaPaint = new Area();
    }
    return( mareaPaint );
  }


  /**
   * Gets the paint colour
   * @return Colour
   */
  public Color getColor()
  {
    return( mclr );
  }


  /**
   * Gets the device scale factor based on internal <code>scale</code> field
   * 
   * @return Scale factor.
   */
  static public double getDeviceScaleFactor()
  {
    // Read once and cached for the whole program. Any failure, or a device without a "scale"
    // field, leaves 1.0.
    if( mdDeviceScaleFactor == null )
    {
      mdDeviceScaleFactor = new Double( 1.0 );
      try
      {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();
        // Reads a private field of the platform screen device by reflection.
        Field field = device.getClass().getDeclaredField( "scale" );

        if( field != null )
        {
          field.setAccessible( true );
          Object scale = field.get( device );

          if( scale != null )
          {
            mdDeviceScaleFactor = Double.parseDouble( scale.toString() );
          }
        }
      }
      catch( Exception e ){}
    }

    return( mdDeviceScaleFactor );
  }


  /**
   * Method to implement in child classes. Use <code>getArea()</code> to add the correct shape.
   * 
   * @param area Shape to add to.
   * @param iIconW Width.
   * @param iIconH Height.
   */
  abstract protected void paintIconImpl( Area area, int iIconW, int iIconH );

  private static Double mdDeviceScaleFactor;
  private              Area  mareaPaint;
  private       Color mclr;
}
