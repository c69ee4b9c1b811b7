// Stand-in for the Testin agent's AgentConstants: where the agent keeps its files (set by Bugout.init) and
// where it sends its reports.
package com.testin.agent.report;

public class AgentConstants {

	public static String rootDir;

	public static String reportUrl = "http://report.example/agent/report";
}
