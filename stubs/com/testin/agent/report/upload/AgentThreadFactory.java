// Stand-in for the Testin agent's AgentThreadFactory: named daemon threads for the agent's work.
package com.testin.agent.report.upload;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AgentThreadFactory implements ThreadFactory {

	private static final AtomicInteger count = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "TestinAgent-" + count.incrementAndGet());
		t.setDaemon(true);
		return t;
	}
}
