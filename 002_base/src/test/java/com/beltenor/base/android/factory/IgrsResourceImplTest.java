/*
 * Tests P2P file work between a started core and a tv device bound to its user. The peer side is a
 * plain XMPP session: tv() adds service discovery and a file transfer listener that records each
 * offer and saves the file into received/ under its name. In the first test the peer answers
 * browse and download requests by hand while the core browses, gets and puts. In the second the
 * peer pushes a file that a core listener accepts. In the third a folder is shared through
 * ShareTestSupport, and the peer browses and downloads from it.
 */
package com.beltenor.base.android.factory;

import static com.beltenor.base.services.fileProviders.ShareTestSupport.shareWithoutStack;
import static com.beltenor.base.services.fileProviders.ShareTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beltenor.base.android.IgrsResource;
import com.beltenor.base.android.resource.P2pBrowse;
import com.beltenor.base.android.resource.P2pDownLoad;
import com.beltenor.base.android.util.IgrsUtil;
import com.beltenor.base.android.util.ResourceInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.packet.SyncPacketSend;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * P2P between the core and a device bound to its user: browse, get and put of the peer's files by
 * the core, and of the core's share by the peer; files travel as XEP-0096 transfers.
 */
public class IgrsResourceImplTest {
	/**
	 * The bound peer's device id, passed as both its id and its context in the resource calls.
	 */
	private static final String TV = "d.peer.tv.1";

	@Rule
	public Wan wan = new Wan();
	/**
	 * Holds the peer's files, the core's files and received/; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/** the files the peer was offered, each received into received/ under its name */
	private final BlockingQueue<FileTransferRequest> offers = new LinkedBlockingQueue<FileTransferRequest>();
	/**
	 * Set by tv(); any test that checks received files must call tv() first.
	 */
	private File received;

	@After
	public void unshare() {
		// Passes null to shareWithoutStack after each test, pairing with the share that
		// thePeerBrowsesAndGetsTheCoresShare sets.
		shareWithoutStack(null);
	}

	/** the device, taking every file it is offered */
	private Wan.Peer tv() throws Exception {
		Wan.Peer tv = wan.boundDevice(TV);
		received = tmp.newFolder("received");
		// The discovery manager is created on the connection before the file transfer manager,
		// which uses it for feature negotiation.
		new ServiceDiscoveryManager(tv.conn);
		new FileTransferManager(tv.conn).addFileTransferListener(request -> {
			offers.add(request);
			try {
				// Every offer is accepted and written into received/ under the offered file name.
				request.accept().recieveFile(new File(received, request.getFileName()));
			} catch (XMPPException e) {
				throw new AssertionError(e);
			}
		});
		return tv;
	}

	@Test
	public void theCoreBrowsesGetsAndPutsThePeersFiles() throws Exception {
		wan.startCore();
		IgrsResource res = wan.core.getIgrsResource();
		final Wan.Peer tv = tv();
		// write creates the file with the given text; "movie bytes" is 11 bytes, the size the peer
		// reports in its browse answer.
		final File movie = write(new File(tmp.newFolder("tv"), "movie.mp4"), "movie bytes");
		// the peer answers a browse with its files, a get with a transfer described by the get's id
		tv.conn.addPacketListener(p -> {
			// A browse GET is answered with one entry under the request's packet id, so the core
			// can pair the reply with its request.
			if (p instanceof P2pBrowse && ((IQ) p).getType() == IQ.Type.GET)
				tv.conn.sendPacket(new P2pBrowse(p.getFrom(), p.getPacketID(), "/", Arrays.asList(new ResourceInfo("movie.mp4", "/movie.mp4", 1, 11))));
			else if (p instanceof P2pDownLoad && "/movie.mp4".equals(((P2pDownLoad) p).getRemotePath()))
				send(new FileTransferManager(tv.conn), movie, p.getFrom(), p.getPacketID());
		}, null);

		BlockingQueue<List<ResourceInfo>> browsed = new LinkedBlockingQueue<List<ResourceInfo>>();
		// The browse result comes back through the listener, so it is polled from browsed.
		assertEquals(2000, res.igrs_Resource_P2P_Browse(TV, TV, "/", browsed::add));
		ResourceInfo file = browsed.poll(10, TimeUnit.SECONDS).get(0);
		// The size 11 checked here comes from the ResourceInfo the peer sent.
		assertEquals("movie.mp4 /movie.mp4 11", file.getName() + " " + file.getPath() + " " + file.getSize());

		File got = new File(tmp.getRoot(), "got.mp4");
		BlockingQueue<Integer> getStatus = new LinkedBlockingQueue<Integer>();
		// The get's progress goes to getStatus; awaitDone waits for 100 before the file is read.
		res.igrs_Resource_P2p_Get(TV, TV, "/movie.mp4", got.getPath(), getStatus::add);
		awaitDone(getStatus);
		assertEquals("movie bytes", read(got));

		// a put returns once the file is sent
		List<Integer> putStatus = new ArrayList<Integer>();
		// A plain list is enough because the put returns after sending; its last progress value
		// must be 100.
		res.igrs_Resource_P2P_Put(TV, TV, movie.getPath(), putStatus::add);
		assertEquals(100, (int) putStatus.get(putStatus.size() - 1));
		// the sender is done when the receiver has the last block; the receiver writes it then
		awaitContent(new File(received, "movie.mp4"), "movie bytes");
	}

	@Test
	public void thePeerPutsAFileTheCoreAccepts() throws Exception {
		wan.startCore();
		IgrsResource res = wan.core.getIgrsResource();
		final File pushed = new File(tmp.getRoot(), "pushed.txt");
		final BlockingQueue<Integer> status = new LinkedBlockingQueue<Integer>();
		final BlockingQueue<String> from = new LinkedBlockingQueue<String>();
		// accept returns when the file is in: not in the listener, which the transfer's packets pass
		res.addIgrsP2pListener((igrsId, context, request) -> {
			from.add(igrsId + " " + context);
			new Thread(() -> request.accept(pushed.getPath(), status::add)).start();
		});
		Wan.Peer tv = tv();
		// The peer sends to the core's device session; the description here is just text.
		send(new FileTransferManager(tv.conn), write(tmp.newFile("note.txt"), "a note"), IgrsUtil.getFullID(Wan.DEVICE, Wan.DEVICE), "a note");
		// The tv's id is expected as both the igrs id and the context.
		assertEquals(TV + " " + TV, from.poll(10, TimeUnit.SECONDS));
		awaitDone(status);
		assertEquals("a note", read(pushed));
	}

	@Test
	public void thePeerBrowsesAndGetsTheCoresShare() throws Exception {
		File share = tmp.newFolder("share");
		File song = write(new File(share, "song.mp3"), "song bytes");
		// The share is set before the core starts.
		shareWithoutStack(share.getPath());
		wan.startCore();
		IgrsResource res = wan.core.getIgrsResource();
		Wan.Peer tv = tv();
		String core = IgrsUtil.getFullID(Wan.USER, Wan.DEVICE);

		// Browsing / in the share lists song.mp3 with its size, 10 bytes.
		List<ResourceInfo> files = ((P2pBrowse) SyncPacketSend.getReply(tv.conn, new P2pBrowse(core, "/"))).getFileList();
		assertEquals("song.mp3 /song.mp3 10", files.get(0).getName() + " " + files.get(0).getPath() + " " + files.get(0).getSize());
		P2pDownLoad get = new P2pDownLoad(core, "/song.mp3");
		tv.conn.sendPacket(get);
		// The core's offer carries the download request's packet id as its description, which ties
		// the transfer to the request.
		assertEquals(get.getPacketID(), offers.poll(10, TimeUnit.SECONDS).getDescription());
		awaitContent(new File(received, "song.mp3"), "song bytes");

		// A file in the share maps to a URL ending in /outer/ plus its name; the temp root, which
		// is outside the share, gives null.
		assertTrue(res.getUrlBypath(song.getPath()).endsWith("/outer/song.mp3"));
		assertNull(res.getUrlBypath(tmp.getRoot().getPath()));
		// no more share: nothing to browse
		assertEquals(2000, res.igrs_Resource_Remove_Share());
		// After the share is removed, the same browse returns an empty list.
		assertEquals(0, ((P2pBrowse) SyncPacketSend.getReply(tv.conn, new P2pBrowse(core, "/"))).getFileList().size());
	}

	/**
	 * Starts an outgoing transfer to the full id; the receiver sees the description, which may be
	 * a get's packet id.
	 */
	private static void send(FileTransferManager manager, File file, String to, String description) {
		try {
			manager.createOutgoingFileTransfer(to).sendFile(file, description);
		} catch (XMPPException e) {
			throw new AssertionError(e);
		}
	}

	/** waits for the 100 of a listener's progress */
	private static void awaitDone(BlockingQueue<Integer> status) throws Exception {
		// Returns at the first 100 and fails once 10 s pass with no new progress value, so a long
		// transfer passes as long as it keeps reporting.
		for (Integer percent; (percent = status.poll(10, TimeUnit.SECONDS)) != null;) {
			if (percent == 100)
				return;
		}
		throw new AssertionError("not done");
	}

	private static void awaitContent(File file, String expected) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		// The file may exist before its last block is written, so its content is compared every 50
		// ms for up to 10 s.
		while (!(file.exists() && read(file).equals(expected))) {
			assertTrue(file + " not received", System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	private static String read(File file) throws Exception {
		// Decoded as UTF-8 to compare with the strings the files were written from.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
