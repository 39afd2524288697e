package com.velverel.ww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WWApplicationTest {
	@Test
	public void startsFromTheManifestWithItsResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof WWApplication);
		assertEquals("com.velverel.ww2.zhihuiguan", app.getPackageName());
		assertEquals("二战指挥官", app.getString(com.velverel.gamealipay.R.string.app_name));
	}
}
