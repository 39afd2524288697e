package name.wwd.util;

import com.velverel.initerzhan.bean.VelverelServer;

import java.util.ArrayList;

public class JsontrUtil {
	/** 服务器列表（版本索引的应答填入） */
	public static ArrayList<VelverelServer> dataserverList = new ArrayList<VelverelServer>();

	/**
	 * 选择排序，按时间从新到旧；每个 id 随它的时间移动，时间相同的保持原来的先后。
	 */
	public static void doChooseSortDown(long[] times, int[] ids) {
		for (int i = 0; i < times.length - 1; i++) {
			int max = i;
			for (int j = i + 1; j < times.length; j++) {
				if (times[j] > times[max]) {
					max = j;
				}
			}
			long time = times[max];
			int id = ids[max];
			for (int j = max; j > i; j--) {
				times[j] = times[j - 1];
				ids[j] = ids[j - 1];
			}
			times[i] = time;
			ids[i] = id;
		}
	}
}
