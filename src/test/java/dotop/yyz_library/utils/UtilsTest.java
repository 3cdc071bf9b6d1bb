package dotop.yyz_library.utils;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.velvevex.zkb.TestSupport;
import com.zhy.utils.http.okhttp.OkHttpClientManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void md5IsThirtyTwoLowercaseHexWithLeadingZeros() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", SystemUtils.md5("abc"));
		assertEquals("0000000018e6137ac2caab16074784a6", SystemUtils.md5("jk8ssl"));
		assertEquals("a7bac2239fcdcb3a067903d8077c4a07", SystemUtils.md5("\u4e2d\u6587"));
	}

	@Test
	public void fileNameIsPartAfterLastSlashOrNull() {
		assertEquals("zkb-2.apk", PackageUtils.getFileName("http://127.0.0.1:18080/files/zkb-2.apk"));
		assertNull(PackageUtils.getFileName("http://127.0.0.1:18080/files/"));
		assertNull(PackageUtils.getFileName(null));
	}

	@Test
	public void decodeUnicodeTurnsPageEscapesIntoText() {
		assertEquals("{\"text\":\"\u9080\u8bf7 $5\\x\",\"url\":\"a\\/b\"}",
				SystemUtils.decodeUnicode("{\"text\":\"\\u9080\\u8BF7 \\u00245\\u005cx\",\"url\":\"a\\/b\"}"));
	}

	@Test
	public void lockStoreClearKeepsAppSettings() {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtils.putBoolean(ctx, "lockScreen", true);
		PreferencesUtils.putString(ctx, "uid", "42");
		com.velvevex.lock.priv.PreferencesUtils.putInt(ctx, "load_count", 7);
		com.velvevex.lock.priv.PreferencesUtils.putLong(ctx, "time", 9L);
		com.velvevex.lock.priv.PreferencesUtils.clearData(ctx);
		assertEquals(0, com.velvevex.lock.priv.PreferencesUtils.getInt(ctx, "load_count", 0));
		assertEquals(0L, com.velvevex.lock.priv.PreferencesUtils.getLong(ctx, "time"));
		assertTrue(PreferencesUtils.getBoolean(ctx, "lockScreen", false));
		assertEquals("42", PreferencesUtils.getString(ctx, "uid"));
	}

	@Test
	public void downloadSavesUnderUrlNameWithProgressAndErrorLeavesNoFile() throws Exception {
		TestSupport.startServer();
		String dir = tmp.getRoot().getAbsolutePath(), url = "http://127.0.0.1:18080/files/ad-301.png";
		final List<String> loading = new ArrayList<>(), done = new ArrayList<>();
		final List<Exception> errors = new ArrayList<>();
		OkHttpClientManager.ResultCallback<String> cb = new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				errors.add(e);
			}

			@Override
			public void onResponse(String path) {
				done.add(path);
			}

			@Override
			public void onLoading(String progress) {
				loading.add(progress);
			}
		};
		OkHttpClientManager.getDownloadDelegate().downloadAsyn(url, dir, cb);
		assertTrue(TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return done.size() + errors.size() > 0;
			}
		}));
		assertEquals("[]", errors.toString());
		File f = new File(dir, PackageUtils.getFileName(url));
		assertEquals(f.getAbsolutePath(), done.get(0));
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/ad-301.png").toPath()), Files.readAllBytes(f.toPath()));
		for (String p : loading) {
			assertTrue(p, p.matches("\\d{1,3}%"));
		}
		assertEquals("100%", loading.get(loading.size() - 1));

		OkHttpClientManager.getDownloadDelegate().downloadAsyn("http://127.0.0.1:18080/files/none.png", dir, cb);
		assertTrue(TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return errors.size() > 0;
			}
		}));
		assertEquals(1, done.size());
		assertFalse(new File(dir, "none.png").exists());
	}
}
