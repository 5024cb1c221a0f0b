package com.welvero.jds.xml;

import android.os.Handler;
import android.util.Xml;

import com.welvero.jds.pojo.ErrorLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Reads errorcode.xml (&lt;error code=".." name=".."/&gt; entries) and posts each entry to the
 * handler as what 0 with the ErrorLog as obj, then what 1 at the end.
 */
public class ErrorResultXML {
	// Each entry is sent only after the one before it has been handled, PAUSE apart, so the list
	// and its progress bar fill step by step.
	private static final long PAUSE = 150;

	/**
	 * Blocks until every entry is handled, so it must run off the handler's looper. On that thread
	 * the latch would never open.
	 */
	public void errorHandler(InputStream in, Handler handler) {
		// A second handler on the same looper: its message runs after the entry, and the screen's
		// removeMessages does not touch it.
		Handler after = new Handler(handler.getLooper());
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && "error".equals(parser.getName())) {
					ErrorLog log = new ErrorLog(parser.getAttributeValue(null, "code"),
							parser.getAttributeValue(null, "name"));
					handler.sendMessage(handler.obtainMessage(0, log));
					final CountDownLatch handled = new CountDownLatch(1);
					after.post(new Runnable() {
						public void run() {
							handled.countDown();
						}
					});
					// The looper runs messages in order, so the runnable runs only after the
					// entry's message.
					handled.await();
					Thread.sleep(PAUSE);
				}
				type = parser.next();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even after a parse error, so the screen always gets its end signal.
		handler.sendEmptyMessage(1);
	}
}
