/*
 * Checks two XML parsers against fixed input. The city search reads citylist.xml from the test
 * classpath and must return every matching city with a non-empty code, and an empty list when
 * nothing matches. The error parser runs on its own thread and posts one message per entry to a
 * Handler on a HandlerThread, then one last message marking the end.
 */
package com.welvero.jds.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.welvero.jds.pojo.CityCode;
import com.welvero.jds.pojo.ErrorLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

	private static InputStream citylist() {
		return XmlParsersTest.class.getClassLoader().getResourceAsStream("citylist.xml");
	}

	@Test
	public void searchMatchesBothLevelsAndGivesCodes() throws Exception {
		// The key 京 must match 北京 and 南京.
		List<CityCode> r = CityCodeXml.PullXMLByKey(citylist(), "京");
		List<String> names = new ArrayList<String>();
		for (CityCode c : r) {
			names.add(c.getName());
			assertTrue(c.getCode() != null && c.getCode().length() > 0);
		}
		assertTrue(names.contains("北京"));
		assertTrue(names.contains("南京"));
		// An unmatched key yields an empty list, not null.
		assertEquals(0, CityCodeXml.PullXMLByKey(citylist(), "nowhere").size());
	}

	@Test
	public void errorEntriesArriveInOrderThenTheEnd() throws Exception {
		HandlerThread t = new HandlerThread("errors");
		t.start();
		final List<String> got = new ArrayList<String>();
		final CountDownLatch end = new CountDownLatch(1);
		// Messages with what 0 carry one ErrorLog each, and any other what marks the end and
		// releases the latch.
		final Handler h = new Handler(t.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				removeMessages(msg.what);
				if (msg.what == 0)
					got.add(((ErrorLog) msg.obj).getCode());
				else {
					got.add("end");
					end.countDown();
				}
			}
		};
		final String xml = "<errorlist><error code=\"7\" name=\"a\"/><error code=\"3\" name=\"b\"/>"
				+ "<error code=\"101\" name=\"c\"/></errorlist>";
		// The parser runs off the test thread, so the latch waits below for the end message.
		new Thread(() -> new ErrorResultXML().errorHandler(
				new ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)), h)).start();
		assertTrue(end.await(10, TimeUnit.SECONDS));
		// The codes stay strings in document order: 7, 3, 101, then end.
		assertEquals(java.util.Arrays.asList("7", "3", "101", "end"), got);
		t.quit();
	}
}
