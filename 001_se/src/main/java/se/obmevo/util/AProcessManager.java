/*
 * Starts, stops and queries named services by building shell commands and running them through
 * LUtil.runCommandInFile, using sc on Windows and launchctl elsewhere as chosen by LUtil.WIN.
 * Commands quote their arguments with quoteArg or quoteWinArg. When a user name is given, the
 * command is wrapped in Runas on Windows or in an echo-fed sudo elsewhere. controlService reads
 * output only to decide on a launchctl load or unload retry, while getServiceState parses the
 * output into a map with "pid" and "state" keys.
 */
package se.obmevo.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import se.obmevo.LogListener;
import se.obmevo.ProcessResponse;
import se.obmevo.core.LUtil;

public class AProcessManager implements IProcessManager {
    @Override
	public void controlService(String strServer, String strUser, String strPassword, String strServiceName, String strAgentFilePath, int iControlType, LogListener logger) throws IOException, InterruptedException {
		// A control type other than START_SERVICE or STOP_SERVICE matches no branch, so no command
		// runs and only the log line is written.
		String strQ = null;
		ProcessResponse response = null;

		if ((logger != null) && (logger.isLogging(Level.FINE)) ) {
			logger.log(Level.FINE, new StringBuilder()
					.append("Service control for <b>").append(strServiceName)
					.append("</b>: <b>").append(iControlType).append("</b>")
					.toString());
		}

		if (LUtil.WIN) {
			if (iControlType == START_SERVICE) {
				// Example: server "srv1" and service "My Svc" give sc \\srv1 start "My Svc"; a
				// null or localhost server leaves the server part empty.
				strQ = new StringBuilder().append("sc ")
					.append(getServerName(strServer)).append(" start ")
					.append(quoteWinArg(strServiceName)).toString();
				// With a user, the inner double quotes are doubled and the sc command becomes one
				// quoted Runas argument, e.g. Runas /user:"bob" "sc  start ""My Svc""".
				if ( (strUser != null) && (strUser.length() > 0) )
					response = LUtil.runCommandInFile(logger,new StringBuilder().append("Runas /user:")
							.append(quoteWinArg(strUser)).append(" \"").append(strQ.replace("\"", "\"\"")).append("\"")
							.toString());
				else
					response = LUtil.runCommandInFile(logger, strQ);
			}
			else if (iControlType == STOP_SERVICE) {
				strQ = new StringBuilder().append("sc ")
					.append(getServerName(strServer)).append(" stop ")
					.append(quoteWinArg(strServiceName)).toString();
				if ( (strUser != null) && (strUser.length() > 0) )
					response = LUtil.runCommandInFile(logger,new StringBuilder().append("Runas /user:")
							.append(quoteWinArg(strUser)).append(" \"").append(strQ.replace("\"", "\"\"")).append("\"")
							.toString());
				else
					response = LUtil.runCommandInFile(logger, strQ);
			}
		}
		else {
			if (iControlType == START_SERVICE) {
				strQ = new StringBuilder().append("launchctl start ")
					.append(quoteArg(strServiceName)).toString();
				// sudo -S takes the password from standard input, which is fed by echoing the
				// quoted password.
				if ( (strUser != null) && (strUser.length() > 0) )
					response = LUtil.runCommandInFile(logger, new StringBuilder()
							.append("echo ").append(quoteArg(strPassword))
							.append(" | sudo -u ").append(quoteArg(strUser))
							.append(" -S ").append(strQ).toString());
				else
					response = LUtil.runCommandInFile(logger, strQ);

				// When the error text of the start contains the marker "WHAT???", the agent file
				// at strAgentFilePath is loaded with launchctl load; the start itself is not
				// repeated. The stop branch uses the same check to unload the file.
				if ( (response != null) && (response.getError() != null) && 
						(response.getError().indexOf("WHAT???") != -1) ) {
					// Load the agent first
					strQ = new StringBuilder().append("launchctl load ")
						.append(quoteArg(strAgentFilePath)).toString();
					if ( (strUser != null) && (strUser.length() > 0) )
						response = LUtil.runCommandInFile(logger, new StringBuilder()
								.append("echo ").append(quoteArg(strPassword))
								.append(" | sudo -u ").append(quoteArg(strUser))
								.append(" -S ").append(strQ).toString());
					else
						response = LUtil.runCommandInFile(logger, strQ);
				}
			}
			else if (iControlType == STOP_SERVICE) {
				strQ = new StringBuilder().append("launchctl stop ")
					.append(quoteArg(strServiceName)).toString();
				if ( (strUser != null) && (strUser.length() > 0) )
					response = LUtil.runCommandInFile(logger, new StringBuilder()
							.append("echo ").append(quoteArg(strPassword))
							.append(" | sudo -u ").append(quoteArg(strUser))
							.append(" -S ").append(strQ).toString());
				else
					response = LUtil.runCommandInFile(logger, strQ);

				if ( (response != null) && (response.getError() != null) && 
						(response.getError().indexOf("WHAT???") != -1) ) {
					strQ = new StringBuilder().append("launchctl unload ")
						.append(quoteArg(strAgentFilePath)).toString();
					if ( (strUser != null) && (strUser.length() > 0) )
						response = LUtil.runCommandInFile(logger, new StringBuilder()
								.append("echo ").append(quoteArg(strPassword))
								.append(" | sudo -u ").append(quoteArg(strUser))
								.append(" -S ").append(strQ).toString());
					else
						response = LUtil.runCommandInFile(logger, strQ);
				}
			}
		}

		strQ = null;
		response = null;
	}

	/**
	 * Single-quotes the text for a POSIX shell, turning each inner single quote into '\'' to
	 * close, escape and reopen the quoting, so it's becomes 'it'\''s'. A null becomes 'null'
	 * through String.valueOf.
	 */
	private static String quoteArg(String str) {
		return new StringBuilder().append('\'')
			.append(String.valueOf(str).replace("'", "'\\''"))
			.append('\'').toString();
	}

	/**
	 * Drops inner double quotes and wraps the rest in double quotes, so a"b becomes "ab".
	 */
	private static String quoteWinArg(String str) {
		return new StringBuilder().append('"')
			.append(String.valueOf(str).replace("\"", ""))
			.append('"').toString();
	}

	/**
	 * null or localhost in any letter case means the local machine and yields an empty string; on
	 * Windows any other name gets a leading \\ unless it already has one, so srv1 becomes \\srv1.
	 */
	private String getServerName(String strServer) {
		String strRealServer = (strServer == null) || ("localhost".equalsIgnoreCase(strServer)) ? "" : strServer;
		if ( LUtil.WIN && (strRealServer.length() > 0) && !strRealServer.startsWith("\\\\") )
			strRealServer = new StringBuilder().append("\\\\").append(strRealServer).toString();
		return strRealServer;
	}

	@Override
	public Map<String, String> getServiceState(String strServer, String strUser, String strPassword, String strServiceName, LogListener logger) {
		ProcessResponse response = null;
		String strQ = null;
		StringTokenizer token = null;
		String strState = null;
		// These defaults are returned unchanged when any step below throws, because the catch only
		// logs; a null response or null output ends up here too.
		Map<String, String> mapResult = new HashMap<String, String>();
		int iIndex = 0;

		mapResult.put("pid", "");
		mapResult.put("state", SERVICE_UNKNOWN);

		try {
			if (LUtil.WIN) {
				strQ = new StringBuilder().append("sc ")
					.append(getServerName(strServer)).append(" query ")
					.append(quoteWinArg(strServiceName)).toString();
				if ( (strUser != null) && (strUser.length() > 0) )
					response = LUtil.runCommandInFile(logger, new StringBuilder()
							.append("Runas /user:").append(quoteWinArg(strUser))
							.append(" \"").append(strQ.replace("\"", "\"\"")).append("\"").toString());
				else
					response = LUtil.runCommandInFile(logger, strQ);

				// Cuts the sc query output from the service name past two colons and one space.
				// For "SERVICE_NAME: Spool\n TYPE : 10 OWN\n STATE : 4 RUNNING\n EXIT : 0" that
				// leaves "RUNNING\n EXIT : 0", and the loop keeps the text before the line break.
				// A name not found makes substring(-1) throw, and a state word with no following
				// line break is not stored; both cases leave UNKNOWN.
				strState = response.getOutput();
				iIndex = strState.indexOf(new StringBuilder().append(" ").append(strServiceName).toString());
				strState = strState.substring(iIndex).trim();
				strState = strState.substring(strState.indexOf(":") + 1).trim();
				strState = strState.substring(strState.indexOf(":") + 1).trim();
				strState = strState.substring(strState.indexOf(" ") + 1).trim();
				for (int i = 0, iM = strState.length(); i < iM; i++) {
					if ( (strState.charAt(i) == '\n') || (strState.charAt(i) == '\r') ) {
						mapResult.put("state", strState.substring(0, i).trim());
						break;
					}
				}
			}
			else {
				strQ = new StringBuilder().append("launchctl list | grep ").append(quoteArg(strServiceName)).toString();
				if ( (strUser != null) && (strUser.length() > 0) )
					response = LUtil.runCommandInFile(logger, new StringBuilder()
							.append("echo ").append(quoteArg(strPassword))
							.append(" | sudo -u ").append(quoteArg(strUser))
							.append(" -S ").append(strQ).toString());
				else
					response = LUtil.runCommandInFile(logger, strQ);

				// The first tab-separated field is the process id column: a number is stored as
				// pid with RUNNING, any other first field gives PAUSED, and empty output from grep
				// gives STOPPED.
				token = new StringTokenizer(response.getOutput(), "\t");
				if ( (token != null) && (token.hasMoreTokens()) ) {
					strState = token.nextToken();
					try {
						Integer.parseInt(strState);
						mapResult.put("pid", strState);
						mapResult.put("state", SERVICE_RUNNING);
					}
					catch (Exception e) {
						mapResult.put("state", SERVICE_PAUSED);
					}
				}
				else {
					mapResult.put("state", SERVICE_STOPPED);
				}
			}
		}
		catch (Exception e) {
			if ( (logger != null) && (logger.isLogging(Level.SEVERE)) ) {
				logger.log(Level.SEVERE, new StringBuilder()
						.append("Could not query service <b>")
						.append(strServiceName).append("</b>").toString(), e);
			}
		}

		if ( (logger != null) && (logger.isLogging(Level.FINER)) ) {
			logger.log(Level.FINER, new StringBuilder()
					.append("Service state for <b>").append(strServiceName)
					.append("</b>: <b>").append(LUtil.mapToHTMLTable(mapResult))
					.append("</b>").toString());
		}

		response = null;
		strQ = null;
		token = null;
		strState = null;

		return mapResult;
	}
}
