/*
 * Stores a macro's display text: a short and a long description, one name per variant, and per
 * variant and parameter a name, a title and a description. The lists are created on first use.
 * Each setter pads the lists up to the requested index with placeholder entries, then overwrites
 * that slot and returns this so calls can be chained. Getters return null for any index outside
 * the current lists instead of throwing.
 */
package se.obmevo.macro;

import java.util.ArrayList;
import java.util.List;

public class MacroStrings {
	private String	mstrShortDescription	;
	private String	mstrLongDescription		;
	/**
	 * Indexed by variant; the nested lists below are indexed first by variant, then by parameter.
	 */
	private List<String> mlstVariantName;
	private List<List<String>> mlstVariantParameterName;
	/**
	 * Titles and descriptions are only grown together in setVariantParameterInfo, so both keep the
	 * same shape.
	 */
	private List<List<String>> mlstVariantParameterInfoTitle;
	private List<List<String>> mlstVariantParameterInfoDescription;

	public String getLongDescription(){
		return mstrLongDescription;
	}
	public String getShortDescription() {
		return mstrShortDescription;
	}

	/**
	 * Lazy creation means callers never see a null list.
	 */
	private List<String> getVariantNames(){
		if(mlstVariantName==null){
			mlstVariantName=new ArrayList<>();
		}
		return mlstVariantName;
	}
	public String getVariantName(int iVariant){
		// Negative or past-end indexes yield null, including for variants never set.
		if(iVariant<0 || iVariant>=getVariantNames().size()){
			return null;
		}
		return getVariantNames().get(iVariant);
	}

	public String getVariantParameterInfoDescription(int iVariant, int iParameter){
		if(iVariant<0 || iVariant>=getVariantParameterInfoDescriptions().size()){
			return null;
		}
		// Checks the inner list of this variant, so a variant padded with an empty list returns
		// null for every parameter.
		if(iParameter<0 || iParameter>=getVariantParameterInfoDescriptions().get(iVariant).size()){
			return null;
		}
		return getVariantParameterInfoDescriptions().get(iVariant).get(iParameter);
	}
	private List<List<String>> getVariantParameterInfoDescriptions(){
		if(mlstVariantParameterInfoDescription==null){
			mlstVariantParameterInfoDescription=new ArrayList<>();
		}
		return mlstVariantParameterInfoDescription;
	}

	public String getVariantParameterInfoTitle(int iVariant, int iParameter){
		if(iVariant<0 || iVariant>=getVariantParameterInfoTitles().size()){
			return null;
		}
		if(iParameter<0 || iParameter>=getVariantParameterInfoTitles().get(iVariant).size()){
			return null;
		}
		return getVariantParameterInfoTitles().get(iVariant).get(iParameter);
	}
	private List<List<String>> getVariantParameterInfoTitles(){
		if(mlstVariantParameterInfoTitle==null){
			mlstVariantParameterInfoTitle=new ArrayList<>();
		}
		return mlstVariantParameterInfoTitle;
	}

	public String getVariantParameterName(int iVariant, int iParameter){
		if(iVariant<0 || iVariant>=getVariantParameterNames().size()){
			return null;
		}
		if(iParameter<0 || iParameter>=getVariantParameterNames().get(iVariant).size()){
			return null;
		}
		return getVariantParameterNames().get(iVariant).get(iParameter);
	}
	private List<List<String>> getVariantParameterNames(){
		if(mlstVariantParameterName==null){
			mlstVariantParameterName=new ArrayList<>();
		}
		return mlstVariantParameterName;
	}

	public MacroStrings setLongDescription(String str){
		mstrLongDescription=str;
		return this;
	}
	public MacroStrings setShortDescription(String str){
		mstrShortDescription=str;
		return this;
	}

	public MacroStrings setVariantName(int iIndexVariant, String strName){
		// Fill any gap with placeholder names before setting the requested one
		while(getVariantNames().size()<=iIndexVariant){
			// Example: setting index 2 on an empty list adds "V 1", "V 2" and "V 3", then replaces
			// index 2 with strName.
			getVariantNames().add("V "+(getVariantNames().size()+1));
		}
		getVariantNames().set(iIndexVariant,strName);
		return this;
	}

	public MacroStrings setVariantParameterInfo(int iIndexVariant, int iIndexParameter,String strTitle, String strDescription){
		// Growth is keyed on the titles list alone, relying on the descriptions list having the
		// same length. A negative index skips the loops and makes set throw
		// IndexOutOfBoundsException.
		while(getVariantParameterInfoTitles().size()<=iIndexVariant) {
			getVariantParameterInfoTitles().add(new ArrayList<>());
			getVariantParameterInfoDescriptions().add(new ArrayList<>());
		}
		while (getVariantParameterInfoTitles().get(iIndexVariant).size()<=iIndexParameter){
			// Example: parameter 1 on an empty variant adds titles "#1" and "#2" with empty
			// descriptions, then index 1 is overwritten.
			getVariantParameterInfoTitles().get(iIndexVariant).add("#" + (getVariantParameterInfoTitles().get(iIndexVariant).size() + 1));
			getVariantParameterInfoDescriptions().get(iIndexVariant).add("");
		}
		getVariantParameterInfoTitles().get(iIndexVariant).set(iIndexParameter,strTitle);
		getVariantParameterInfoDescriptions().get(iIndexVariant).set(iIndexParameter, strDescription);
		return this;
	}

	public MacroStrings setVariantParameterName(int iIndexVariant, int iIndexParameter, String strName){
		// Pads the same way as setVariantParameterInfo, but only for names.
		while(getVariantParameterNames().size()<=iIndexVariant){
			getVariantParameterNames().add(new ArrayList<>());
		}
		while (getVariantParameterNames().get(iIndexVariant).size()<=iIndexParameter){
			getVariantParameterNames().get(iIndexVariant).add("#" + (getVariantParameterNames().get(iIndexVariant).size() + 1));
		}
		getVariantParameterNames().get(iIndexVariant).set(iIndexParameter,strName);
		return this;
	}

}
