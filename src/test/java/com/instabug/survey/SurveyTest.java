/*
 * Tests the survey fetch callbacks against a local server, and the stored pause flag and
 * runnables. fetch points the surveys URL at a file under that server, runs the fetch, and returns
 * whatever the success or error callback delivers first, or null on timeout.
 */
package com.instabug.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.instabug.library.core.InstabugCore;
import com.instabug.survey.a.c;
import com.instabug.survey.network.a_2;

import io.pribevex.stubs.NavServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

	private NavServer server;

	@After
	public void stop() {
		// The pause test never starts a server, hence the null check.
		if (server != null) server.stop();
	}

	private static Object fetch(String file) throws Exception {
		System.setProperty("instabug.surveys.url", "http://localhost:8089/" + file);
		// Capacity two lets both callbacks add without the queue's add throwing; only the first
		// result is taken.
		final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
		new a_2(new a_2.a() {
			@Override
			public void a(List<c> surveys) {
				results.add(surveys);
			}

			@Override
			public void a(Throwable th) {
				results.add(th);
			}
		}).a(RuntimeEnvironment.getApplication());
		// Waits 10 s once features were fetched before, but only 500 ms otherwise, so the case
		// with the flag off ends quickly.
		return results.poll(InstabugCore.isFeaturesFetchedBefore() ? 10000 : 500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void surveysAreDeliveredAndFailuresReachTheErrorCallback() throws Exception {
		File root = Files.createTempDirectory("surveys").toFile();
		Files.write(new File(root, "surveys.json").toPath(), "[{\"id\":7,\"title\":\"How was your visit?\"}]".getBytes("UTF-8"));
		Files.write(new File(root, "bad.json").toPath(), "[{\"title\":\"no id\"}]".getBytes("UTF-8"));
		server = NavServer.start(8089, root);

		List<?> surveys = (List<?>) fetch("surveys.json");
		assertEquals(1, surveys.size());
		assertEquals(7, ((c) surveys.get(0)).getId());
		assertEquals("How was your visit?", ((c) surveys.get(0)).getTitle());
		// A body without an id must reach the error callback as a JSONException; a file that was
		// never written only needs to produce some Throwable.
		assertTrue(fetch("bad.json") instanceof JSONException);
		assertTrue(fetch("missing.json") instanceof Throwable);
		// The flag is a static field, so finally restores it for the tests that follow.
		InstabugCore.featuresFetchedBefore = false;
		try {
			assertNull("nothing is fetched before the features are", fetch("surveys.json"));
		} finally {
			InstabugCore.featuresFetchedBefore = true;
		}
	}

	@Test
	public void pauseSettingsAndRunnablesAreKept() {
		Runnable first = () -> { }, second = () -> { };
		com.instabug.survey.b.c.a(true);
		assertTrue(com.instabug.survey.b.c.a());
		com.instabug.survey.b.c.a(false);
		assertFalse(com.instabug.survey.b.c.a());
		com.instabug.survey.b.c.a(first);
		com.instabug.survey.b.c.b(second);
		assertSame(first, com.instabug.survey.b.c.b());
		assertSame(second, com.instabug.survey.b.c.c());
		com.instabug.survey.b.c.a((Runnable) null);
		assertNull(com.instabug.survey.b.c.b());
	}
}
