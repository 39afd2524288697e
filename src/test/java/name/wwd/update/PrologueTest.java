package name.wwd.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import name.wwd.util.LhzUtil;

@RunWith(RobolectricTestRunner.class)
public class PrologueTest {
	@Test
	public void theLauncherFadesInTheLogoThenStartsTheUpdater() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Prologue.class.getName(), launch.getComponent().getClassName());

		Prologue prologue = Robolectric.buildActivity(Prologue.class, launch).setup().get();
		assertEquals("1:" + app.getPackageName(), LhzUtil.readTxt(prologue));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(UpdaterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prologue.isFinishing());
	}
}
