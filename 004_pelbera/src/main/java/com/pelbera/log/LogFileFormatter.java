package com.pelbera.log;

import com.pelbera.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * The formatter of the log files: an HTML page with one table row a log record (time, level,
 * message). Messages are HTML already and are written as they are; the CSS classes are those
 * LogUtil gives its log levels and exceptions.
 */
public class LogFileFormatter extends Formatter {

	/**
	 * The CSS of a log page.
	 * @return the styles
	 */
	protected String getDefaultStyles() {
		return "body, td, th { font-family: Verdana, Geneva, sans-serif; font-size: 10px; }" +
		" td { vertical-align: top; }" +
		" .danger, .exception { color: #aa0000; font-weight: bold; }" +
		" .warning { color: #aaaa00; font-weight: bold; }" +
		" .fine, .finer, .finest { color: #898989; font-style: italic; }";
	}

	@Override
	public String getHead(Handler h) {
		return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><style type=\"text/css\">")
				.append(getDefaultStyles())
				.append("</style></head>\n<body>\n<table class=\"table table-sm\">\n")
				.toString();
	}

	@Override
	public String getTail(Handler h) {
		return "</table>\n</body></html>\n";
	}

	@Override
	public String format(LogRecord rec) {
		StringBuilder str = new StringBuilder("<tr class=\"").append(LogUtil.getLogLevelClass(rec.getLevel())).append("\"><td><nobr>");
		str.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(rec.getMillis())));
		str.append("</nobr></td><td>").append(rec.getLevel().getName()).append("</td><td>");
		str.append(formatMessage(rec));
		if (rec.getThrown() != null) {
			str.append("<div class=\"exception\">").append(LogUtil.createExceptionString(rec.getThrown())).append("</div>");
		}
		return str.append("</td></tr>\n").toString();
	}
}
