package name.wwd.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class JsontrUtilTest {
	@Test
	public void sortsNewestFirstMovingEachIdWithItsTimeAndKeepingTies() {
		long[] times = { 100, 300, 200, 300, 100 };
		int[] ids = { 1, 2, 3, 4, 5 };
		JsontrUtil.doChooseSortDown(times, ids);
		assertArrayEquals(new long[] { 300, 300, 200, 100, 100 }, times);
		assertArrayEquals(new int[] { 2, 4, 3, 1, 5 }, ids);
	}
}
