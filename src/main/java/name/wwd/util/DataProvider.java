/*
 * Keeps one shared, lazily created list of saved accounts and persists it as a JSON array in an
 * account file in the app's private files directory. readUserInfos must run first: it sets the
 * file and fills userInfos, which every other method reads or writes. It also moves an older copy
 * from external storage the first time. Adds, updates and deletes match accounts by their message
 * field and rewrite the whole file after each change.
 */
package name.wwd.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velverel.initerzhan.bean.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataProvider {

	/**
	 * Null until readUserInfos assigns it. inUserList, addUserList and deleteUserList dereference
	 * it without a check.
	 */
	public List<UserInfo> userInfos = null; // 初始值

	private File file = null; // 应用私有目录中的账号文件，readUserInfos 时取得

	private DataProvider() {
	}

	private static class DataProviderHolder {
		static DataProvider instance = new DataProvider();
	}

	public static DataProvider getInstance() {
		return DataProviderHolder.instance;
	}

	/**
	 * Writes only when external storage reports mounted; otherwise it returns false and writes
	 * nothing. The target file is the one set by readUserInfos.
	 */
	public boolean saveUserInfos(List<UserInfo> userList) {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// 判断有没内存卡
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < userList.size(); i++) {
				JSONObject jsonObject = new JSONObject();

				// A failed put is caught per account, so a partly filled object is still added to
				// the array.
				try {
					jsonObject.put("id", userList.get(i).getId());
					jsonObject.put("message", userList.get(i).getMessage());
					jsonObject.put("isBind", userList.get(i).isBind());
					jsonObject.put("velverelId", userList.get(i).getVelverelId());
					jsonObject.put("cipher", userList.get(i).getCipher());
					jsonObject.put("logTime", userList.get(i).getLogTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonObject);
			}
			try {
				// Replaces the file's whole content with the full list.
				FileUtils.writeStringToFile(file, jsonArray.toString());

				return true;
			} catch (Exception e) {
				// On a write failure the file is deleted, so the next read finds no file and
				// starts with an empty list.
				file.delete();
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public void readUserInfos(Context context) {
		List<UserInfo> list1 = new ArrayList<UserInfo>();
		List<UserInfo> list2 = new ArrayList<UserInfo>();
		// 文件路径
		file = new File(context.getFilesDir(), "erzhanuserinfo.txt");
		File old = new File(Environment.getExternalStorageDirectory(), "erzhanuserinfo.txt");
		try {
			// The external file is moved only when the private file is absent, so an existing
			// private copy is never overwritten.
			if (!file.exists() && old.exists()) {// 存储卡上的旧账号文件移进私有目录
				FileUtils.moveFile(old, file);
			}
			String content = FileUtils.readFileToString(file);
			Log.e("Contents", "Contents of file, length: " + content.length());
			JSONArray jsonArray = new JSONArray(content);
			int liseszie = jsonArray.length();
			// No more than ten accounts are kept in memory, although every entry is parsed.
			if (jsonArray.length() > 10) {
				liseszie = 10;
			}
			int ids[] = new int[jsonArray.length()];
			long times[] = new long[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				UserInfo userInfo = new UserInfo();
				userInfo.setId(jsonObject.getInt("id"));
				userInfo.setBind(jsonObject.getBoolean("isBind"));
				userInfo.setMessage(jsonObject.getString("message"));
				userInfo.setVelverelId(jsonObject.getString("velverelId"));
				userInfo.setCipher(jsonObject.getString("cipher"));
				userInfo.setLogTime(jsonObject.getLong("logTime"));
				ids[i] = userInfo.getId();
				times[i] = userInfo.getLogTime();
				list2.add(userInfo);
			}
			Log.e("test12", "test12---" + list2.size());
			// times and ids are parallel arrays filled from the same entries. After this call, ids
			// is read in its resulting order to choose which accounts to keep.
			JsontrUtil.doChooseSortDown(times, ids);

			for (int i = 0; i < liseszie; i++) {
				addList1(list2, list1, ids, i);

			}

		} catch (Exception e) {
			// Any failure deletes the file, including a missing file on first run, malformed JSON
			// or a missing key, so the next run starts from nothing.
			deletErrorFile(context);
			e.printStackTrace();
		}
		
		// Runs even after a failure, so userInfos holds whatever list1 had gathered, usually an
		// empty list.
		getInstance().userInfos = list1;

		Log.e("test12", "test12---" + getInstance().userInfos.size());
	}

	/**
	 * Appends the first account in list2 whose id equals ids[i]. If two entries share id 7, both
	 * occurrences of 7 in ids select the same first entry.
	 */
	public void addList1(List<UserInfo> list2, List<UserInfo> list1, int[] ids,
			int i) {
		for (int j = 0; j < list2.size(); j++) {

			if (ids[i] == list2.get(j).getId()) {
				list1.add(list2.get(j));
				break;
			}
		}
	}

	public boolean inUserList(UserInfo userInfo) {
		boolean result = false;
		for (int i = 0; i < getInstance().userInfos.size(); i++) {
			// Accounts are matched by message, not by id.
			if (userInfo.getMessage().equals(
					getInstance().userInfos.get(i).getMessage())) {
				result = true;
				break;
			}
		}

		return result;
	}

	public void addUserList(UserInfo userInfo) {

		if (inUserList(userInfo)) {
			updateUserList(userInfo);
		} else {
			getInstance().userInfos.add(userInfo);
		}

		// The whole list is saved after every add or update.
		saveUserInfos(getInstance().userInfos);

	}

	public void deleteUserList(UserInfo userInfo) {
		
		for(Iterator<UserInfo> iter = getInstance().userInfos.iterator(); iter.hasNext();) {
		    UserInfo info= iter.next();
		    // Removes every account with the same message, not just the first.
		    if(info.getMessage().equals(userInfo.getMessage())){
		    	iter.remove();
		    }
		}
		
		saveUserInfos(getInstance().userInfos);

	}

	public void updateUserList(UserInfo userInfo) {

		// deleteUserList already saves the list without this account. The re-added account is
		// saved only by a later save, such as the one in addUserList.
		deleteUserList(userInfo);
		getInstance().userInfos.add(userInfo);

	}
	
	public void deletErrorFile(Context context) {
		new File(context.getFilesDir(), "erzhanuserinfo.txt").delete();

	}
}
