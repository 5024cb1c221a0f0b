package com.beltenor.base.util;

/**
 * Debug switch of the stack.
 */
public class IgrsTag {
	/**
	 * Static and not final, so it can be switched at run time.
	 */
	public static boolean isDebug = false;
}
