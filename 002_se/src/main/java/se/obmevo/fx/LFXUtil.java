/*
 * Builds a circular icon: a StackPane holding one Region, both carrying the given style classes,
 * with their sizes passed as the inline CSS values icon-size and icon-graphic-size.
 */
package se.obmevo.fx;

import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

public class LFXUtil
{	
	public static StackPane createCircleIconPane(int iAreaSize, String... styleClass)
	{
		// The icon takes three quarters of the area, truncated: 16 gives 12, and 10 gives 7.
		return createCircleIconPane(iAreaSize, (int) (iAreaSize * 0.75), styleClass);
	}

	public static StackPane createCircleIconPane(int iAreaSize, int iIconSize, String... styleClass)
	{
		StackPane pnlGraphic = new StackPane();
		pnlGraphic.getStyleClass().addAll("b-icon", "circle-icon");
		pnlGraphic.getStyleClass().addAll(styleClass);
		
		Region region = new Region();
		region.getStyleClass().add("graphic");
		region.getStyleClass().addAll(styleClass);
		
		pnlGraphic.setStyle("icon-size: " + iAreaSize + ";");
		region.setStyle("icon-graphic-size: " + iIconSize + ";");
		
		pnlGraphic.getChildren().add(region);
		
		return pnlGraphic;
	}
}
