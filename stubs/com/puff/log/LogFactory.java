// Stand-in for the Puff framework's LogFactory, which no registry serves.
package com.puff.log;

import java.util.logging.Logger;

public class LogFactory {

	/** The logger named after the class that calls this. */
	public static Log get() {
		Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		return new Log(Logger.getLogger(caller.getName()));
	}
}
