/*
 * Holds thirty-seven string fields, each set by a StringDecoder.decode call. As interface fields
 * they are implicitly public static final. Their initializers call a method, so they are not
 * compile-time constants: callers read them at run time rather than inlining them, and they cannot
 * serve as switch case labels or annotation values.
 */
package app.util;

import decoder.StringDecoder;

public interface StringConstants {
	/**
	 * The fields are set in textual order when the interface is first initialized. If any decode
	 * call throws, initialization fails with ExceptionInInitializerError, and later accesses fail
	 * with NoClassDefFoundError.
	 */
	String constant01 = StringDecoder.decode("", "");
	String constant02 = StringDecoder.decode("", "");
	String constant03 = StringDecoder.decode("", "");
	String constant04 = StringDecoder.decode("", "");
	String constant05 = StringDecoder.decode("", "");
	String constant06 = StringDecoder.decode("", "");
	String constant07 = StringDecoder.decode("", "");
	String constant08 = StringDecoder.decode("", "");
	String constant09 = StringDecoder.decode("", "");
	String constant10 = StringDecoder.decode("", "");
	String constant11 = StringDecoder.decode("", "");
	String constant12 = StringDecoder.decode("", "");
	String constant13 = StringDecoder.decode("", "");
	String constant14 = StringDecoder.decode("", "");
	String constant15 = StringDecoder.decode("", "");
	String constant16 = StringDecoder.decode("", "");
	String constant17 = StringDecoder.decode("", "");
	String constant18 = StringDecoder.decode("", "");

	String constant19 = StringDecoder.decode("", "");

	String constant20 = StringDecoder.decode("", "");
	String constant21 = StringDecoder.decode("", "");
	String constant22 = StringDecoder.decode("", "");
	String constant23 = StringDecoder.decode("", "");
	String constant24 = StringDecoder.decode("", "");
	String constant25 = StringDecoder.decode("", "");
	String constant26 = StringDecoder.decode("", "");
	String constant27 = StringDecoder.decode("", "");
	String constant28 = StringDecoder.decode("", "");
	String constant29 = StringDecoder.decode("", "");
	String constant30 = StringDecoder.decode("", "");
	String constant31 = StringDecoder.decode("", "");
	String constant32 = StringDecoder.decode("", "");
	String constant33 = StringDecoder.decode("", "");
	String constant34 = StringDecoder.decode("", "");
	String constant35 = StringDecoder.decode("", "");
	String constant36 = StringDecoder.decode("", "");
	String constant37 = StringDecoder.decode("", "");
}
