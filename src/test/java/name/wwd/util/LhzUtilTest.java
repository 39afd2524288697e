package name.wwd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import com.velverel.dev.R;
import com.velverel.initerzhan.jiaoming.DiffTool;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LhzUtilTest {
	@Test
	public void textFilesAreKeptOnStorageAndAFailedReadClearsThemAndClosesTheScreen() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(LhzUtil.saveTxt(activity, "1:com.velverel.ww2.zhihuiguan"));
		assertTrue(LhzUtil.saveoldTxt("1:old"));
		assertTrue(LhzUtil.saveserverTxt("[servers]"));
		assertEquals("1:com.velverel.ww2.zhihuiguan", LhzUtil.readTxt(activity));
		assertEquals("1:old", LhzUtil.readOldTxt());
		assertEquals("[servers]", LhzUtil.readserverTxt());
		assertFalse(activity.isFinishing());

		LhzUtil.deletemyFile("erzhan.txt");
		assertNull(LhzUtil.readTxt(activity));
		assertTrue(activity.isFinishing());
		assertEquals("系统异常请重新启动游戏", ShadowToast.getTextOfLatestToast());
		assertNull(LhzUtil.readOldTxt());
		assertNull(LhzUtil.readserverTxt());
	}

	@Test
	public void nameAndPasswordAreLettersAndDigitsAndAPhoneIsElevenDigits() {
		assertTrue(LhzUtil.isNull(null));
		assertTrue(LhzUtil.isNull(""));
		assertFalse(LhzUtil.isNull(" "));
		assertTrue(LhzUtil.isLetterDigit("Ab12"));
		assertFalse(LhzUtil.isLetterDigit("ab_12"));
		assertFalse(LhzUtil.isLetterDigit("账号1"));
		assertTrue(LhzUtil.isMobileNO("13800138000"));
		assertFalse(LhzUtil.isMobileNO("1380013800"));
		assertFalse(LhzUtil.isMobileNO("1380013800a"));
	}

	@Test
	public void theMd5SentToTheServerKeepsItsLeadingZeros() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		FileUtils.writeStringToFile(file, "erzhan2", "UTF-8");
		assertEquals("0b18ff47eaf573f781c75fa437c774f3", LhzUtil.getFileMD5(file));
	}

	@Test
	public void theNoticeOpensInAWebPageDialogThatCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HTTPWaiGua.getInstance().traJsonnew("{\"dangqian\":2,\"notice\":\"http://gate.example/notice.html\"}");
		LhzUtil.showWebview(activity);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("公 告", ((TextView) dialog.findViewById(R.id.dk_tv_title)).getText());
		WebView web = (WebView) dialog.findViewById(R.id.webView1);
		assertEquals("http://gate.example/notice.html", shadowOf(web).getLastLoadedUrl());
		dialog.findViewById(R.id.dk_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
