// A stand-in for the Instabug survey settings object that com.instabug.survey.b.c forwards to.
package com.instabug.survey.b;

public class a {

	private static final a instance = new a();

	private boolean paused;
	private Runnable first;
	private Runnable second;

	public static a b() {
		return instance;
	}

	public void a(boolean paused) {
		this.paused = paused;
	}

	public boolean c() {
		return paused;
	}

	public void a(Runnable runnable) {
		first = runnable;
	}

	public Runnable d() {
		return first;
	}

	public void b(Runnable runnable) {
		second = runnable;
	}

	public Runnable e() {
		return second;
	}

}
