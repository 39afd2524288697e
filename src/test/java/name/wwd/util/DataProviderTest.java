package name.wwd.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;
import android.os.SystemClock;

import com.velverel.initerzhan.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	Application app = RuntimeEnvironment.getApplication();
	DataProvider data = DataProvider.getInstance();

	private void save(int i, String password) {
		SystemClock.sleep(5);
		LhzUtil.saveInfo(app, "acc" + i, password, "third" + i, false);
	}

	private void assertNewest(int... thirds) {
		data.readUserInfos();
		List<UserInfo> list = data.userInfos;
		assertEquals(Math.min(thirds.length, 10), list.size());
		for (int i = 0; i < list.size(); i++) {
			assertEquals("third" + thirds[i], list.get(i).getMessage());
		}
	}

	@Test
	public void keepsTheTenNewestInOrderReplacesAKnownOneAndAddsNewOnesAfterTheCut() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data.readUserInfos();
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
}
