/*
 * Renders log4j events as rows of an HTML table. getHeader supplies the page head, style sheet and
 * column headings, format emits one row per event, and getFooter closes the table and page. Each
 * cell's CSS class comes from getTDClass, chosen by event level.
 */
package se.obmevo.log;

import java.util.Date;

import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import se.obmevo.core.LUtil;

public class LLogFileLayout extends HTMLLayout {
	
	public LLogFileLayout() {
	}

	/**
	 * Builds three cells: the formatted time followed by the raw millisecond timestamp, then the
	 * level, then the message with any exception details.
	 */
	public String format(LoggingEvent evt) {
		String						strTDClass = getTDClass(evt);
		StackTraceElement			rgstack[] = null;
		StringBuffer				strLogRow = new StringBuffer(1000);

		strLogRow.append("<tr>");
		strLogRow.append("<td class=\"").append(strTDClass).append("\"><nobr>");
		strLogRow.append(LUtil.getTime(new Date(evt.timeStamp), "yyyy-MM-dd HH:mm:ss"));
		strLogRow.append(" (").append(evt.timeStamp).append(")");
		strLogRow.append("</nobr></td>");
		strLogRow.append("<td class=\"").append(strTDClass).append("\"><nobr>");
		strLogRow.append("  ").append(evt.getLevel()).append("  ");
		strLogRow.append("</nobr></td>");
		strLogRow.append("\n\t<td class=\"").append(strTDClass).append("\">");
		// Escaping '<' keeps message text from being read as tags, and newlines become <br> so
		// that multi-line messages keep their breaks.
		strLogRow.append(evt.getMessage().toString().replaceAll("<", "&lt;").replaceAll("\n", "<br>"));
        // The exception block is added only when throwable information holds a throwable; it lists
        // the localized message and then one stack frame per line.
        if ((evt.getThrowableInformation() != null) && (evt.getThrowableInformation().getThrowable() != null)) {
            rgstack = evt.getThrowableInformation().getThrowable().getStackTrace();
            strLogRow.append("<p class=\"").append("exception").append("\">--- Exception ---");
            // String.valueOf prints a null localized message as "null" instead of failing.
            strLogRow.append("<br>").append(String.valueOf(evt.getThrowableInformation().getThrowable().getLocalizedMessage()).replaceAll("<", "&lt;"));
            // A null stack array is treated as empty.
            for (int i=0; i < (rgstack==null ? 0 : rgstack.length); i++) {
            	strLogRow.append("<br>");
            	strLogRow.append(rgstack[i].toString());
            }
            strLogRow.append("</p>");
        }
		strLogRow.append("</td>");
		strLogRow.append("</tr>\n");
		
		return strLogRow.toString();
	}
	
	
	/**
	 * Closes the table and body that getHeader opened.
	 */
	public String getFooter() {
		return "</table>\n</BODY>\n</HTML>";
	}

	/**
	 * Row cells refer to these CSS class names, so renaming one here means changing getTDClass or
	 * format to match.
	 */
	public String getHeader() {
		return "<HTML>\n<HEAD><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">" + 
			"<style type=\"text/css\">\n" + 
			"body,td,th {\n" + 
			"font-family: Verdana, Geneva, sans-serif;\n" + 
			"font-size: 10px;\n" + 
			"}\n" + 
			".exception {\n" + 
			"color: #aa0000;\n" + 
			"font-weight: bold;\n" + 
			"}\n" + 
			".severe {\n" + 
			"color: #ff0000;\n" + 
			"font-weight: bolder;\n" + 
			"}\n" + 
			".warning {\n" + 
			"color: #aaaa00;\n" + 
			"font-weight: bold;\n" + 
			"}\n" + 
			".info {\n" + 
			"}\n" + 
			".imageInfo {\n" + 
			"color: #009cff;\n" + 
			"}\n" + 
			".fine,.finer,.finest {\n" + 
			"color: #898989;\n" + 
			"font-style: italic;\n" + 
			"}\n" + 
			"</style></HEAD>\n<BODY>\n<table cellpadding=0 cellspacing=2>\n" + 
			"  <tr><th align=left width=\"150\">Time</th><th align=left width=\"100\">Level</th>" + 
			"<th align=left>Log Message</th></tr>\n";
	}

	/**
	 * Compares by identity with the log4j constants. ERROR and FATAL share 'severe', and any other
	 * level keeps the 'info' default.
	 */
	private String getTDClass(LoggingEvent evt) {
		Level						level = evt.getLevel();
		String						strClass = "info";

            if (level == Level.DEBUG) {
                strClass = "finer";
            }
            else if (level == Level.ERROR) {
                strClass = "severe";
            }
            else if (level == Level.FATAL) {
                strClass = "severe";
            }
            else if (level == Level.INFO) {
                strClass = "info";
            }
            else if (level == Level.TRACE) {
                strClass = "finest";
            }
            else if (level == Level.WARN) {
                strClass = "warning";
            }
            level = null;

            return strClass;
	}
}
