/*
 * Holds the server's registry of filter restriction implementations and uses it to decide whether
 * a handled item passes a station filter. init registers the built-in restrictions. filter looks
 * up the implementation for each restriction model by ID and combines the results with AND or OR,
 * as the filter model asks. Along the way it writes an HTML trace of each check into the caller's
 * log buffer.
 */
package se.obmevo.corbit.core.util;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import se.obmevo.corbit.common.AStationFilterModel;
import se.obmevo.corbit.common.FilterRestrictionModel;
import se.obmevo.corbit.common.HandlingModel;
import se.obmevo.corbit.core.ServerFilterRestriction;
import se.obmevo.corbit.core.filterrestriction.AllowAllRestriction;
import se.obmevo.corbit.core.filterrestriction.BucketRestriction;
import se.obmevo.corbit.core.filterrestriction.ColorspaceRestriction;
import se.obmevo.corbit.core.filterrestriction.EmailAttachmentCountRestriction;
import se.obmevo.corbit.core.filterrestriction.EmailAttachmentNameRestriction;
import se.obmevo.corbit.core.filterrestriction.EmailBodyRestriction;
import se.obmevo.corbit.core.filterrestriction.EmailSenderRestriction;
import se.obmevo.corbit.core.filterrestriction.EmailSentRestriction;
import se.obmevo.corbit.core.filterrestriction.EmailSubjectRestriction;
import se.obmevo.corbit.core.filterrestriction.FileExistsRestriction;
import se.obmevo.corbit.core.filterrestriction.FileNameRestriction;
import se.obmevo.corbit.core.filterrestriction.FileSizeRestriction;
import se.obmevo.corbit.core.filterrestriction.FolderNameRestriction;
import se.obmevo.corbit.core.filterrestriction.FolderSizeRestriction;
import se.obmevo.corbit.core.filterrestriction.IPTCRestriction;
import se.obmevo.corbit.core.filterrestriction.ImageDimensionRestriction;
import se.obmevo.corbit.core.filterrestriction.ImageResolutionRestriction;
import se.obmevo.corbit.core.filterrestriction.MP3IntRestriction;
import se.obmevo.corbit.core.filterrestriction.MP3StringRestriction;
import se.obmevo.corbit.core.filterrestriction.ModificationTimeRestriction;
import se.obmevo.corbit.core.filterrestriction.PDFFormatRestriction;
import se.obmevo.corbit.core.filterrestriction.PDFVersionRestriction;
import se.obmevo.corbit.core.filterrestriction.PageCountRestriction;
import se.obmevo.corbit.core.filterrestriction.TimeFromDiscoveryRestriction;
import se.obmevo.corbit.core.filterrestriction.XMPRestriction;

public class ServerFilterUtil
{
	private ObservableList<ServerFilterRestriction> mlstRestriction;
	
	public boolean filter( AStationFilterModel mod, HandlingModel handler, StringBuffer strLog )
	{
		return filterRestrictions( mod, handler, strLog );
	}
	
	/**
	 * An empty restriction list passes. The first result is taken as is, and later ones are ANDed
	 * or ORed in. In all-must-match mode the loop stops at the first failure; in any-match mode
	 * every restriction still runs and is logged. For example, any-match with results false, true,
	 * false gives false, true, true, so the item passes.
	 */
	private boolean filterRestrictions( AStationFilterModel mod, HandlingModel handler, StringBuffer strLog )
	{
		boolean fPass = true;
		int iRestrictionIndex = 0;
		ServerFilterRestriction restrictionImpl = null;
		
		strLog.append( "General restriction check; " )
			.append( mod.getRestrictions().size() ).append( " restrictions to check. " )
			.append( mod.isAllRestrictionsMustMatch() ? "All restrictions must match" 
				: "Enough with one match of the restrictions" )
			.append( "<ul>" );
		
		fPass = mod.getRestrictions().size() == 0;
		
		for ( FilterRestrictionModel restriction : mod.getRestrictions() )
		{
			// An ID with no registered implementation is logged as -null- and counts as a match.
			restrictionImpl = getRestriction( restriction.getRestrictionID() );
			strLog.append( "<li>Restriction " ).append( restrictionImpl == null ? "-null-" : restrictionImpl.getRestrictionID() ).append( "<div>" );
			boolean fTmp = restrictionImpl == null ? true : restrictionImpl.filter( handler, restriction, strLog );
			strLog.append( "</div></li>" );
			fPass = iRestrictionIndex == 0 ? fTmp : ( mod.isAllRestrictionsMustMatch() ? fPass && fTmp : fPass || fTmp );
			iRestrictionIndex++;
			
			if ( mod.isAllRestrictionsMustMatch() && !fPass )
				break;
		}
		
		strLog.append( "</ul>" ).append( "Final result from general restriction check: " ).append( fPass );
		return fPass;
	}

	/**
	 * Tries an exact ID match first. Failing that, an ID starting with "mp3string." or "mp3int."
	 * falls back to the restriction registered exactly as mp3string or mp3int; for example,
	 * "mp3int.year" resolves to mp3int. strID must not be null. Among duplicate IDs the earliest
	 * registered wins, and the method returns null when nothing matches.
	 */
	public ServerFilterRestriction getRestriction( String strID )
	{
		for ( ServerFilterRestriction restriction : getRestrictions() )
		{
			if ( strID.equals( restriction.getRestrictionID() ) )
				return restriction;
		}
		
		if ( strID.startsWith( "mp3string." ) )
		{
			for ( ServerFilterRestriction restriction : getRestrictions() )
			{
				if ( "mp3string".equals( restriction.getRestrictionID() ) )
					return restriction;
			}
		}
		
		if ( strID.startsWith( "mp3int." ) )
		{
			for ( ServerFilterRestriction restriction : getRestrictions() )
			{
				if ( "mp3int".equals( restriction.getRestrictionID() ) )
					return restriction;
			}
		}
				
		return null;
	}
	
	public ObservableList<ServerFilterRestriction> getRestrictions()
	{
		if ( mlstRestriction == null )
			mlstRestriction = FXCollections.observableArrayList();
		
		return mlstRestriction;
	}

	/**
	 * Registration order is the lookup order in getRestriction. Repeated calls append duplicates,
	 * because registerRestriction does not check for them.
	 */
	public void init()
	{
		registerRestriction( new AllowAllRestriction() );
		registerRestriction( new BucketRestriction() );
		registerRestriction( new ColorspaceRestriction() );
		registerRestriction( new EmailAttachmentCountRestriction() );
		registerRestriction( new EmailAttachmentNameRestriction() );
		registerRestriction( new EmailBodyRestriction() );
		registerRestriction( new EmailSenderRestriction() );
		registerRestriction( new EmailSentRestriction() );
		registerRestriction( new EmailSubjectRestriction() );
		registerRestriction( new FileExistsRestriction() );
		registerRestriction( new FileNameRestriction() );
		registerRestriction( new FileSizeRestriction() );
		registerRestriction( new FolderNameRestriction() );
		registerRestriction( new FolderSizeRestriction() );
		registerRestriction( new ImageDimensionRestriction() );
		registerRestriction( new ImageResolutionRestriction() );
		registerRestriction( new IPTCRestriction() );
		registerRestriction( new ModificationTimeRestriction() );
		registerRestriction( new MP3IntRestriction() );
		registerRestriction( new MP3StringRestriction() );
		registerRestriction( new PageCountRestriction() );
		registerRestriction( new PDFFormatRestriction() );
		registerRestriction( new PDFVersionRestriction() );
		registerRestriction( new TimeFromDiscoveryRestriction() );
		registerRestriction( new XMPRestriction() );
	}
	
	public void registerRestriction( ServerFilterRestriction restriction )
	{
		getRestrictions().add( restriction );
	}
	
	/**
	 * Has nothing to release.
	 */
	public void shutdown() {}
}
