// Stand-in for the Testin agent's BaseManager: the executor its managers run their work on.
package com.testin.agent.report.upload;

import java.util.concurrent.ExecutorService;

public abstract class BaseManager {

	protected ExecutorService executor;
}
