/*
 * Robolectric tests for AppHelper: parsing lists from local files and the test server, downloads
 * from a working and an unreachable server, the pack-loaded check over the cached assets, and the
 * blocking yes/no question answered through TestApp.
 */
package biz.welretia.rzrrm;

import static biz.welretia.rzrrm.TestApp.cache;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsAreParsedWithTheirIdsAndVersions() throws Exception {
		String list = "file:src/main/content/assets/maindatalist.xml";
		// The element with id 3 is found only because getXMLDocument marks id attributes as IDs.
		assertEquals("Cars", AppHelper.getXMLDocument(list).getElementById("3")
				.getElementsByTagName("name").item(0).getTextContent());
		assertEquals(1, AppHelper.getXMLVersion(list));
		// The server's copy carries version 2, the bundled list version 1.
		assertEquals(2, AppHelper.getXMLVersion(TestApp.server() + "/maindatalist.xml"));
		assertEquals(-1, AppHelper.getXMLVersion("file:src/main/content/assets/missing.xml"));
		// A PNG fails to parse and a down server fails to connect; like a missing file, both give
		// -1.
		assertEquals(-1, AppHelper.getXMLVersion("file:src/main/content/res/drawable/bg.png"));
		assertEquals(-1, AppHelper.getXMLVersion(TestApp.SERVER_DOWN + "/maindatalist.xml"));
	}

	@Test
	public void aFailedDownloadLeavesNoFile() throws Exception {
		File dir = new File(tmp.getRoot(), "app01");
		AppHelper.DownloadFromURL(TestApp.SERVER_DOWN + "/app01/listdata.xml", dir.getPath(), "listdata.xml");
		AppHelper.DownloadFromURL(TestApp.server() + "/app01/missing.xml", dir.getPath(), "missing.xml");
		// DownloadFromURL created the folder even though both downloads failed, so list() is not
		// null, and no .part or final file was left.
		assertEquals(0, dir.list().length);

		AppHelper.DownloadFromURL(TestApp.server() + "/app01/listdata.xml", dir.getPath(), "listdata.xml");
		// A good download matches the server's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/content/app01/listdata.xml").toPath()),
				Files.readAllBytes(new File(dir, "listdata.xml").toPath()));
	}

	@Test
	public void aPackIsLoadedWhenEveryListedLessonStandsBesideItsList() throws Exception {
		AppHelper mtools = new AppHelper(TestApp.mainList(TestApp.server()));
		// mainList caches pack 1 fully but not pack 3; removing one lesson folder is enough to
		// make pack 1 count as not loaded.
		assertTrue(mtools.isLoaded(1));
		assertFalse(mtools.isLoaded(3));
		mtools.DeleteRecursive(cache("assets/app01/lesson04"));
		assertFalse(mtools.isLoaded(1));
	}

	@Test
	public void theBlockingQuestionReturnsTheAnswer() throws Exception {
		AppHelper mtools = new AppHelper(TestApp.mainList(TestApp.server()));
		// The answer is queued before asking because the call does not return until a button is
		// pressed.
		TestApp.answerNextQuestion(true);
		assertTrue(mtools.getYesNoWithExecutionStop("Title", "Yes?"));
		TestApp.answerNextQuestion(false);
		assertFalse(mtools.getYesNoWithExecutionStop("Title", "No?"));
	}
}
