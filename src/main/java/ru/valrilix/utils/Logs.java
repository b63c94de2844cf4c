/*
 * Logging entry points whose bodies are empty, so calls to d, i and e produce no output.
 */
package ru.valrilix.utils;

public class Logs {

	private static final boolean	DEBUG	= false;

	public static void d(final Object source, final String message) {
	}

	public static void i(final Object source, final String message) {
	}

	public static void e(final Object source, final Exception e) {
	}

}
