package com.pelbera.fx;

import javafx.beans.property.LongProperty;

/**
 * A node whose size changes by itself (a section opens or closes): it stamps the time of each
 * change, so the window showing it can size itself to it again.
 */
public interface SizeChangeNotifyer {

	LongProperty sizeChangedTimeProperty();
}
