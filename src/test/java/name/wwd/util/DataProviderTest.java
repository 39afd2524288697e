package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;

import com.velverel.initerzhan.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	Application app = RuntimeEnvironment.getApplication();
	DataProvider data = DataProvider.getInstance();

	private void save(int i, String password) {
		SystemClock.sleep(5);
		LhzUtil.saveInfo(app, "acc" + i, password, "third" + i, false);
	}

	private void assertNewest(int... thirds) {
		data.readUserInfos(app);
		List<UserInfo> list = data.userInfos;
		assertEquals(Math.min(thirds.length, 10), list.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals("third" + thirds[i], list.get(i).getMessage());
		}
	}

	@Test
	public void keepsTheTenNewestInOrderReplacesAKnownOneAndAddsNewOnesAfterTheCut() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data.readUserInfos(app);
		for (int i = 0; i < 12; i++) {
			save(i, "pw");
		}
		assertNewest(11, 10, 9, 8, 7, 6, 5, 4, 3, 2);

		save(5, "new");
		assertNewest(5, 11, 10, 9, 8, 7, 6, 4, 3, 2);
		assertEquals("new", data.userInfos.get(0).getCipher());

		save(12, "pw");
		save(13, "pw");
		assertNewest(13, 12, 5, 11, 10, 9, 8, 7, 6, 4);
	}

	@Test
	public void keepsTheAccountsInTheAppsOwnFolderAndMovesAnOldCardFileThere() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = new File(Environment.getExternalStorageDirectory(), "erzhanuserinfo.txt");
		File own = new File(app.getFilesDir(), "erzhanuserinfo.txt");
		FileUtils.writeStringToFile(card, "[{\"id\":0,\"message\":\"third0\",\"isBind\":false,"
				+ "\"velverelId\":\"acc0\",\"cipher\":\"pw\",\"logTime\":1}]");
		assertNewest(0);
		assertFalse(card.exists());

		save(1, "pw");
		assertFalse(card.exists());
		assertTrue(FileUtils.readFileToString(own).contains("acc1"));
		assertNewest(1, 0);
	}
}
