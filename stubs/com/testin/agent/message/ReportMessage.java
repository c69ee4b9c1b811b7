// Stand-in for the Testin agent's ReportMessage: one text report (JSON) of a type and time, holding the
// cached entries ("a,b," as the Lastsave file keeps them) as its data array.
package com.testin.agent.message;

import com.testin.agent.core.AgentContext;

public class ReportMessage {

	private final String type;

	private final long time;

	private final StringBuilder data = new StringBuilder();

	public ReportMessage(String type, long time) {
		this.type = type;
		this.time = time;
	}

	/** 加入以逗号分隔的条目; 没有条目时不接受 */
	public boolean addContent(String content) {
		if (content == null) {
			return false;
		}
		String entries = content.trim();
		while (entries.endsWith(",")) {
			entries = entries.substring(0, entries.length() - 1);
		}
		if (entries.length() == 0) {
			return false;
		}
		if (data.length() > 0) {
			data.append(',');
		}
		data.append(entries);
		return true;
	}

	public String build() {
		return "{\"type\":\"" + type + "\",\"time\":" + time
				+ ",\"appkey\":\"" + AgentContext.appKey + "\",\"channel\":\"" + AgentContext.channel
				+ "\",\"data\":[" + data + "]}";
	}
}
