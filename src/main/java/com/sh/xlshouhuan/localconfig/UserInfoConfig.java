/*
 * Holds the key names for the user's profile in the app store, and a reset that deletes the saved
 * avatar file and then blanks every profile key. The reset also marks the user as logged out and
 * sets the sync flag, so data is synced with the server after the next login.
 */
package com.sh.xlshouhuan.localconfig;

import android.content.Context;

import java.io.File;

public class UserInfoConfig {
	private static String TAG = "UserInfoConfig";
	
	public static String id			= "id";
	public static String account	= "account";
	public static String pwd		= "pwd";
	public static String email		= "email";
	public static String nickName	= "nickName";
	public static String height		= "height";
	public static String weight		= "weight";
	public static String birthday	= "birthday";
	public static String sexIsMan	= "sexIsMan";
	
	public static String header		= "header";	//头像保存地址
	
	//需要与服务器进行同步数据的标志
	public static String needSync	= "needSync";
	
	//重置所有SP中用户信息字段
	public static void retsetAllUserInfo(Context context){
		
		//先删除原来的头像图片
		String oriHeaderPath = MyGlobalConfig.getUserDataAtApp(context).read(UserInfoConfig.header);
		// The avatar is deleted before the header key is cleared, because clearing it first would
		// lose the path to the file.
		File file = new File(oriHeaderPath);
		if (file.exists()) {
			// The result of delete is ignored; a file that cannot be removed stays on disk while
			// its key is still cleared.
			file.delete();
		}
		
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.id, 		"");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.account, 	"");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.pwd, 		"");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.email, 	"");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.nickName, "");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.height, 	"");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.weight, 	"");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.birthday, "");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.sexIsMan, "");
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.header, 	"");
		// "is_login" is a literal key that is not defined among the constants here; needSync is
		// then set to "true" so the next login syncs.
		MyGlobalConfig.getUserDataAtApp(context).write("is_login", 	"no");
		//登录后，需要同步数据
		MyGlobalConfig.getUserDataAtApp(context).write(UserInfoConfig.needSync, 	"true");
	}
}
