/*
 * Static entry points that pass each call, unchanged, to the object returned by a.b(). The only
 * state kept here is a_3.
 */
package com.instabug.survey.b;

public class c {

	public static long a_3 = 10000;

	public static void a(boolean paused) {
		a.b().a(paused);
	}

	public static boolean a() {
		return a.b().c();
	}

	public static void a(Runnable runnable) {
		a.b().a(runnable);
	}

	public static Runnable b() {
		return a.b().d();
	}

	public static void b(Runnable runnable) {
		a.b().b(runnable);
	}

	public static Runnable c() {
		return a.b().e();
	}

}
