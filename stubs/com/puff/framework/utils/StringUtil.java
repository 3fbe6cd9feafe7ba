// Stand-in for the Puff framework's StringUtil, which no registry serves.
package com.puff.framework.utils;

public class StringUtil {

	public static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
