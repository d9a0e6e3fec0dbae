/*
 * Runs WWWManager's blocking GET, HEAD and POST calls against a loopback HttpServer. The handler
 * records each request's headers, method and body, and it always sends the current etag and a
 * fixed Last-Modified. It serves the ten bytes "0123456789" in one of four ways: from a Range
 * offset with 206 when If-Range matches the etag, whole with 200 otherwise, as headers only for
 * HEAD, or, under /slow, as three bytes and then three more once go is released. Each test reads
 * results back through the manager's getters for a handle from CreateObject.
 */
package net.lorvivik.www;

import static org.junit.Assert.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lorvivik.stub.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WWWManagerTest {
	HttpServer s;
	/**
	 * etag can change mid-test, so a saved ETag stops matching and the download starts over.
	 */
	String u, etag = "\"e1\"", method, body;
	Headers seen;
	/**
	 * Holds the slow response between its two halves; down() releases it so no handler is left
	 * waiting when the server stops.
	 */
	CountDownLatch go = new CountDownLatch(1);
	File dir;

	@Before
	public void up() throws Exception {
		s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", x -> {
			seen = x.getRequestHeaders();
			method = x.getRequestMethod();
			body = new String(x.getRequestBody().readAllBytes());
			x.getResponseHeaders().set("ETag", etag);
			// This date is 1000 seconds after the epoch, which GetLastModified reports as 1000.
			x.getResponseHeaders().set("Last-Modified", "Thu, 01 Jan 1970 00:16:40 GMT");
			byte[] b = "0123456789".getBytes();
			String r = seen.getFirst("Range");
			if (x.getRequestURI().getPath().equals("/slow")) {
				// A length of 0 makes the response chunked, so the client can read the first part
				// before the rest is written.
				x.sendResponseHeaders(200, 0);
				x.getResponseBody().write("abc".getBytes());
				x.getResponseBody().flush();
				try { go.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				x.getResponseBody().write("def".getBytes());
			} else if (method.equals("HEAD")) {
				// A length of -1 sends no body, as HEAD requires.
				x.sendResponseHeaders(200, -1);
			} else if (r != null && etag.equals(seen.getFirst("If-Range"))) {
				// Strips every non-digit from the Range header, so "bytes=4-" gives offset 4 and a
				// 6-byte reply of "456789".
				b = Arrays.copyOfRange(b, Integer.parseInt(r.replaceAll("\\D", "")), 10);
				x.sendResponseHeaders(206, b.length);
				x.getResponseBody().write(b);
			} else {
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
			}
			x.close();
		});
		s.start();
		// Port 0 at bind time picked a free port; the URL uses the port actually bound.
		u = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
		dir = Launcher.launch().getCacheDir();
	}

	@After
	public void down() {
		go.countDown();
		s.stop(0);
	}

	@Test
	public void getToMemoryPacksHeadersThenHeadAndReleasedIdIsUnknown() throws Exception {
		int id = WWWManager.CreateObject();
		assertEquals(200, WWWManager.GetMethod(id, u, ""));
		assertArrayEquals("0123456789".getBytes(), WWWManager.GetData(id));
		assertEquals(10, WWWManager.GetTotalSize(id));
		// In the packed header each name and value ends with a NUL; the leading NUL lets a pair be
		// matched as "\0Name\0value\0", and the block ends with further NULs.
		String h = "\0" + new String(WWWManager.GetHeader(id), "UTF-8");
		assertTrue(h, h.contains("\0Etag\0\"e1\"\0"));
		assertTrue(h.endsWith("\0\0\0"));
		assertEquals(200, WWWManager.HeadMethod(id, u));
		assertEquals("HEAD", method);
		// HEAD leaves the data empty instead of keeping the earlier GET body.
		assertEquals(0, WWWManager.GetData(id).length);
		assertEquals(1000, WWWManager.GetLastModified(id));
		assertEquals(0, WWWManager.ReleaseObject(id));
		assertEquals(-1, WWWManager.GetMethod(id, u, ""));
		assertNull(WWWManager.GetData(id));
		assertEquals(-1, WWWManager.ReleaseObject(id));
		id = WWWManager.CreateObject();
		// A new launch drops the objects created before it, so even the fresh handle is unknown.
		Launcher.launch();
		assertEquals(-1, WWWManager.GetTimeoutSec(id));
	}

	@Test
	public void fileResumesWithRangeWhileEtagHoldsElseStartsOver() throws Exception {
		File f = new File(dir, "d");
		File e = new File(f + ".etag");
		int id = WWWManager.CreateObject();
		// Given a file path, the body is written there and the ETag is saved beside it in a
		// ".etag" file.
		assertEquals(200, WWWManager.GetMethod(id, u, f.getPath()));
		assertEquals("0123456789", Files.readString(f.toPath()));
		assertEquals(etag, Files.readString(e.toPath()));
		// Leaves a 4-byte partial file, so the next GET asks from offset 4 and, with the ETag
		// unchanged, appends "456789".
		Files.writeString(f.toPath(), "ABCD");
		assertEquals(200, WWWManager.GetMethod(id, u, f.getPath()));
		assertEquals("ABCD456789", Files.readString(f.toPath()));
		assertEquals(10, WWWManager.GetTotalSize(id));
		assertEquals(10, WWWManager.GetSaveSize(id));
		// The total and saved sizes cover the whole file; the download size counts only the six
		// bytes fetched.
		assertEquals(6, WWWManager.GetDownloadSize(id));
		etag = "\"e2\"";
		Files.writeString(f.toPath(), "ABCD");
		// The ETag now differs, so If-Range fails, all ten bytes come back, the file is rewritten
		// and the new ETag is saved.
		assertEquals(200, WWWManager.GetMethod(WWWManager.CreateObject(), u, f.getPath()));
		assertEquals("0123456789", Files.readString(f.toPath()));
		assertEquals(etag, Files.readString(e.toPath()));
	}

	@Test
	public void postSendsHeadersAndBody() {
		// Extra headers are given as newline-separated Name:value pairs.
		assertEquals(200, WWWManager.PostMethod(WWWManager.CreateObject(), u, "X-A:1\nX-B:2", "q=1", ""));
		assertEquals("POST", method);
		assertEquals("1", seen.getFirst("X-A"));
		assertEquals("2", seen.getFirst("X-B"));
		assertEquals("q=1", body);
	}

	@Test
	public void cancelKeepsWhatWasRead() throws Exception {
		int id = WWWManager.CreateObject();
		int[] r = new int[1];
		Thread t = new Thread(() -> r[0] = WWWManager.GetMethod(id, u + "slow", ""));
		t.start();
		// Waits up to about five seconds for the first three bytes to arrive before cancelling.
		for (int i = 0; i < 500 && WWWManager.GetDownloadSize(id) < 3; i++) Thread.sleep(10);
		WWWManager.Cancel(id);
		// The server is released only after Cancel, so the cancel falls between the two halves.
		go.countDown();
		t.join(10000);
		// A canceled read still returns status 200 and keeps "abc", the part that had already
		// arrived.
		assertEquals(200, r[0]);
		assertTrue(WWWManager.GetCanceled(id));
		assertArrayEquals("abc".getBytes(), WWWManager.GetData(id));
	}
}
