package se.obmevo.macro;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * MacroItem is a handler of a macro instance <b>in</b> text. It exposes the macro for
 * manipulation, changes to the item is forwarded to the source text, hence changing the
 * text. This is mostly used in macro editors to modify specific text macros.
 */
public class MacroItem {
	/** List of macros that can be displayed on request for conversion. */
	private List<IMacro> 		mlstMacroAvailable;
	/** The macro to manipulate. */
	private IMacro 				mmacro;
	/** The property with a unique ID. */
	private StringProperty		mpropUID;
	/** List of the current parameter values. These can be observed with for example
	 * {@code addListener}. */
	private List<StringProperty> mlstParameter;
	/** The start location of the macro in the source text. */
	private int 				miStartLocation;
	/** The end location of the macro in the source text. */
	private int 				miEndLocation;
	/** The index of the currently selected macro variant. */
	private Integer				miVariant;
	/** Text manipulation delegate. */
	private IMacroTextDelegate	mdelegateText;

	
	/**
	 * The end location is stored as given and not updated when the text changes length, so a
	 * delegate must allow for that.
	 */
	public MacroItem(IMacro macro, int iStartLocation, int iEndLocation, List<String> lstParameter, List<IMacro> lstMacroAvailable) {
		mmacro = macro;
		miStartLocation = iStartLocation;
		miEndLocation = iEndLocation;
		mlstMacroAvailable = lstMacroAvailable;
		if (lstParameter != null) {
			int							iIndex = 1;
			
			for (String strParam : lstParameter) {
				// Property names count from 1 while list indexes count from 0.
				getParameters().add(new SimpleStringProperty(this, "parameter " + iIndex, strParam));
				iIndex++;
			}
		}
		// If no variant matches the parameters, variant 0 is forced. Because miVariant is then not
		// null, setVariant converts the parameters from the negative index to 0.
		miVariant = getMacro().getVariant(getParameterTexts());
		if (miVariant < 0) {
			setVariant(0);
		}
	}

	
	/**
	 * The MacroItem {@code equals} method returns {@code true} if and only if the UIDs of the
	 * MacroItem and the object compared to are equal. The method returns {@code false} for
	 * any non-MacroItem object and for {@code null}.
	 * 
	 * @param obj the other object to compare the MacroItem to.
	 * @return {@code true} if the MacroItem is equal to {@code obj}.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality goes only by UID, so two items with the same macro and text are still
		// different; hashCode is not overridden to match.
		if ((obj != null) && (obj instanceof MacroItem)) {
			if (((MacroItem)obj).getUID().equals(getUID())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Without a delegate this does nothing, so changes stay only in the item.
	 */
	public void flushToSource() {
		if (getTextDelegate() != null) {
			getTextDelegate().replaceText(getStartLocation(), getEndLocation(), getText());
		}
	}

	/**
	 * List of the current, available macros.
	 * @return available macros.
	 */
	public List<IMacro> getAvailableMacros() {
		return mlstMacroAvailable;
	}
	
	/**
	 * Return the end location of the macro in the source text.
	 * 
	 * @return end index.
	 */
	public int getEndLocation() {
		return miEndLocation;
	}
	
	public IMacro getMacro() {
		return mmacro;
	}
	
	public String getParameterInfoDescription(int iParameter) {
		return getMacro().getVariantParameterInfoDescription(getVariant(), iParameter); 
	}
	public String getParameterInfoTitle(int iParameter) {
		return getMacro().getVariantParameterInfoTitle(getVariant(), iParameter);
	}
	
	public String getParameterName(int iParameter) {
		return getMacro().getVariantParameterName(getVariant(), iParameter);
	}
	
	/**
	 * Return the list of parameters currently set. Each parameter property can be observed
	 * for changes.
	 * 
	 * @return currently set parameters.
	 */
	public List<StringProperty> getParameters() {
		if (mlstParameter == null) {
			mlstParameter = new ArrayList<>();
		}
		return mlstParameter;
	}
	
	/**
	 * Gives a snapshot copy; changing the list does not change the parameters.
	 */
	public List<String> getParameterTexts() {
		List<String>				lst = new ArrayList<>();
				
		for (StringProperty prop : getParameters()) {
			lst.add(prop.get());
		}
		return lst;
	}

	/**
	 * Return the start location of the macro in the source text.
	 * 
	 * @return start index.
	 */
	public int getStartLocation() {
		return miStartLocation;
	}
	
	/**
	 * Return the full text of the macro, incl. all parameters.
	 * @return macro text.
	 */
	public String getText() {
		return getMacro().getMacroText(getParameterTexts());
	}
	public IMacroTextDelegate getTextDelegate() { return mdelegateText; }

	/**
	 * Return the UID of the macro item. The UID can be used to determine whether one item
	 * is equal to another one, regardless of what their parameter texts say.
	 * 
	 * @return macro instance UID.
	 */
	public String getUID() {
		return uidProperty().get();
	}
	
	/**
	 * A null variant reads as 0.
	 */
	public int getVariant() {
		return miVariant == null ? 0 : miVariant;
	}
	public int getVariantCount() {
		return getMacro().getVariantCount();
	}
	/**
	 * Return the display name of the macro variant indicated. 
	 * @param iVariant the index of the variant in question.
	 * @return the macro display variant name; may be <code>null</code>.
	 */
	public String getVariantName(int iVariant) {
		return getMacro().getVariantName(iVariant);
	}
	/**
	 * Return the number of parameter for the indicated macro variant, incl. mandatory and
	 * optional.<br/>
	 * <br/>
	 * Note that a variant which takes six parameters may have four mandatory and two optional
	 * variants; the two optional ones are <i>added</i> to the indicated count.
	 *  
	 * @param iVariant the index of the variant in question.
	 * @return the number of parameters for the variant indicated.
	 */
	public int getVariantParameterCount(int iVariant) {
		return getMacro().getVariantParameterCount(iVariant); 
	}

	/**
	 * There are situations in which the parameter index presented to the end-user is
	 * different from that used in implementations of an IMacro. This may for example
	 * apply to a variant that introduces a new parameter as its first one, which does
	 * not exist as a parameter in other variants. If {@code getVisualParameterIndex} is
	 * different from the default logic used by GUI's like linked boxes etc., there is
	 * information for that GUI to override its logic, for example by offsetting it by 1 (one).
	 * 
	 * @param iParameter the parameter index to resolve into a visual parameter index.
	 * @return the equivalent visual parameter index.
	 */
	public int getVisualParameterIndex(int iParameter) {
		return getMacro().getVisualParameterIndex(getVariant(), iParameter);
	}
	
	
	/**
	 * An index out of range is ignored silently, and no new parameter is added.
	 */
	public void setParameter(int iParameterIndex, String strParameter) {
		if ((iParameterIndex >= 0) && (iParameterIndex < getParameters().size())) {
			getParameters().get(iParameterIndex).set(strParameter);
		}
	}

	public void setTextDelegate(IMacroTextDelegate delegate) { mdelegateText = delegate; }
	
	public void setVariant(int iVariant) {
		// Selecting the current variant again is a no-op, so the parameters are not converted or
		// rebuilt.
		if ((miVariant != null) && (miVariant == iVariant)) {
			return;
		}
		
		// The conversion must run before miVariant changes, since it needs the old index and the
		// old parameter texts.
		List<String>				lstNewParam = getMacro().convertVariant(getVariant(), getParameterTexts(), iVariant);
		
		miVariant = iVariant;
		// The old properties are dropped, so listeners attached to them get no more updates and
		// must be attached again to the new list.
		getParameters().clear();
		if (lstNewParam != null) {
			int							iIndex = 1;
			
			for (String strParam : lstNewParam) {
				getParameters().add(new SimpleStringProperty(this, "parameter " + iIndex, strParam));
				iIndex++;
			}
		}
	}

	/**
	 * Return a description of the item with the macro tag name and its location.
	 * @return item description.
	 */
	public String toString() {
		return new StringBuilder("Macro[").append(getMacro().getMacroTagName()).append(", location: ").append(getStartLocation()).append("-").append(getEndLocation()).append("]").toString();
	}
	
	/**
	 * The UID is created lazily on first use and then stays fixed for the life of the item.
	 */
	private StringProperty uidProperty() {
		if (mpropUID == null) {
			mpropUID = new SimpleStringProperty(this, "uid", UUID.randomUUID().toString());
		}
		return mpropUID;
	}
}
