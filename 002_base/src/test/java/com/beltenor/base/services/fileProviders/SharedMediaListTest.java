package com.beltenor.base.services.fileProviders;

import static com.beltenor.base.services.fileProviders.ShareTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.beltenor.base.ProviderRemoteService;
import com.beltenor.base.android.util.IgrsType.FileType;
import com.beltenor.base.android.util.ResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The share's media as the media store knows them: by type, newest first, paged and filtered by suffix. */
@RunWith(RobolectricTestRunner.class)
public class SharedMediaListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ServiceController<ProviderRemoteService> stack;
	private IgrsResourceManager manager = IgrsResourceManager.getInstance();

	@Before
	public void setUp() throws Exception {
		File share = newShare(tmp);
		String root = share.getPath();
		MediaStoreStandIn media = MediaStoreStandIn.install();
		// The third value is the size and the fourth the order key: v2 (300), v3 (200) and v1
		// (100) are listed in that order.
		media.add(root + "/v1.mp4", "video/mp4", 10, 100);
		media.add(root + "/sub/v2.mkv", "video/x-matroska", 20, 300);
		media.add(root + "/v3.MP4", "video/mp4", 30, 200);
		media.add(root + "/a.mp3", "audio/mpeg", 40, 50);
		media.add(root + "/p.jpg", "image/jpeg", 50, 60);
		media.add(root + "/doc.txt", "text/plain", 60, 70);
		// not in the share: elsewhere, and a folder the LIKE pattern of "my_share..." would match
		media.add("/elsewhere/v4.mp4", "video/mp4", 70, 400);
		// This sibling folder's name differs from the share's only where the share's name has "_",
		// and neither it nor v4 appears in any list below.
		media.add(share.getParent() + "/" + share.getName().replace("my_share", "myXshare") + "/v5.mp4",
				"video/mp4", 80, 500);
		stack = startStack();
	}

	@After
	public void tearDown() {
		stack.destroy();
	}

	private static List<String> names(List<ResourceInfo> list) {
		List<String> names = new ArrayList<String>();
		for (ResourceInfo info : list)
			names.add(info.getName());
		return names;
	}

	@Test
	public void listsTheSharedMediaByTypeNewestFirstWithTheirUrls() {
		List<ResourceInfo> videos = manager.getLocalResourceList(FileType.video, 0, 0, null, null);
		assertEquals(Arrays.asList("v2.mkv", "v3.MP4", "v1.mp4"), names(videos));
		ResourceInfo first = videos.get(0);
		// The path is the share URL of the file's path inside the share, which is exposed under
		// /outer.
		assertEquals(manager.getUrlBySharePath("/outer/sub/v2.mkv"), first.getPath());
		assertEquals(FileType.video.getTypeValue(), first.getType());
		assertEquals(20, first.getSize());
		assertEquals(Arrays.asList("a.mp3"), names(manager.getLocalResourceList(FileType.music, 0, 0, null, null)));
		assertEquals(Arrays.asList("p.jpg"), names(manager.getLocalResourceList(FileType.picture, 0, 0, null, null)));
		assertEquals(Arrays.asList("doc.txt"), names(manager.getLocalResourceList(FileType.text, 0, 0, null, null)));

		// This lists every type at once in no asserted order, so the names are sorted before
		// comparing.
		List<String> all = names(manager.getSharedFilesByMediaStore());
		Collections.sort(all);
		assertEquals(Arrays.asList("a.mp3", "doc.txt", "p.jpg", "v1.mp4", "v2.mkv", "v3.MP4"), all);
	}

	@Test
	public void pagesAndSuffixFilter() {
		// The second and third arguments are a start index and a count, with 0, 0 meaning all:
		// from 1 take 1 gives v3, from 2 take 5 leaves only v1, and from 3 gives nothing.
		assertEquals(Arrays.asList("v3.MP4"), names(manager.getLocalResourceList(FileType.video, 1, 1, null, null)));
		assertEquals(Arrays.asList("v1.mp4"), names(manager.getLocalResourceList(FileType.video, 2, 5, null, null)));
		assertEquals(Arrays.asList(), names(manager.getLocalResourceList(FileType.video, 3, 1, null, null)));

		List<String> mp4 = Arrays.asList("mp4");
		// Suffixes match regardless of case, so v3.MP4 passes "mp4"; paging applies after the
		// filter, so from 1 take 1 gives v1.
		assertEquals(Arrays.asList("v3.MP4", "v1.mp4"), names(manager.getLocalResourceList(FileType.video, 0, 0, mp4, null)));
		assertEquals(Arrays.asList("v1.mp4"), names(manager.getLocalResourceList(FileType.video, 1, 1, mp4, null)));
		// The last argument is a further selection: "_size <> 30" drops v3, whose size is 30.
		assertEquals(Arrays.asList("v2.mkv", "v1.mp4"), names(manager.getLocalResourceList(FileType.video, 0, 0,
				Arrays.asList("mkv", "mp4"), "_size <> 30")));
		assertEquals(Arrays.asList(), names(manager.getLocalResourceList(FileType.video, 0, 0, Arrays.asList("avi"), null)));
	}
}
