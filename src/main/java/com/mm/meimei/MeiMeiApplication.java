/*
 * Application subclass that runs once at process start and holds app-wide state. onCreate stores
 * the singleton, starts JPush, records the installed version, opens the "config" preferences,
 * restores a saved login if a password is stored, reads the server address from a raw properties
 * resource and configures the image loader. setUserData and getUserData write and read the same
 * five preference keys, and both update the user field. Static fields hold the server address,
 * location and version data for any class to read.
 */
package com.mm.meimei;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import cn.jpush.android.api.JPushInterface;

import com.mm.dto.AppVersionDto;
import com.mm.dto.UserDto;
import com.mm.tools.Tools;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 自定义Application
 * 
 * 
 */
public class MeiMeiApplication extends Application {
	
	/** 单例 */
	private static MeiMeiApplication instance;
	
	/** 用户数据 */
	public SharedPreferences sp;
	public SharedPreferences.Editor editor;
	
	/** 当前登录的用户信息  */
	public UserDto user = null;
	
	/**
	 * 错误码
	 * 大于0，正确；小于等于0，有错误
	 */
	public static int sessionCode = 0;
	
	/**
	 * 服务器路径
	 */
	public static String serverIpPort;
	
	/** 位置 */
	public static double latitude;
	public static double longitude;
	
	/** app的版本信息 */
	public static AppVersionDto appVersion;
	/** 新版本信息  */
	public static AppVersionDto newVersion;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static MeiMeiApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		/** 极光推送 初始化 */
		JPushInterface.setDebugMode(true); 	
        // JPush is put in debug mode before init, so its logging applies from start-up.
        JPushInterface.init(this);  
        
        /** 版本信息初始化*/
        appVersion = new AppVersionDto();
        appVersion.setVersionCode(Tools.getVersionCode(this));
        appVersion.setVersionName(Tools.getVersionName(this));
        
        /** 配置文件 */
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// One editor is created here and shared by setUserData and setPushData, which both commit
		// through it.
		editor = sp.edit();
		
		/** 读取用户存储在config文件夹中的数据，也就是最后一次登陆().存储在本地数据的原因：只安装一次程序后，若不卸载。只点击登陆。不用再输入用户名和密码 */
		String userPwd = sp.getString("userPwd", null);
		// Only a non-empty stored password triggers restoring the user; otherwise user stays null.
		if(userPwd!=null&&!"".equals(userPwd)){
			getUserData();
		}
		
		//获取服务器的路径    在res/raw下的配置文件config中读取
		Properties p = new Properties();
		// If the raw resource is absent the id is 0, openRawResource throws NotFoundException, and
		// serverIpPort stays null.
		int id = getResources().getIdentifier("config", "raw", this.getPackageName());
		try (InputStream in = getResources().openRawResource(id)) {
			p.load(in);
			serverIpPort = p.getProperty("server.ip.port");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		/** 初始化图片加载类 */
		initImageLoader(getApplicationContext());
	}
	
	@Override
	public void onTerminate() {
	}
	
	/**
	 * 初始化图片加载工具 
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you may tune some of them,
		// or you can create default configuration by
		//  ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .discCacheFileNameGenerator(new Md5FileNameGenerator())
		        .tasksProcessingOrder(QueueProcessingType.LIFO)
		        .writeDebugLogs() // Remove for release app
		        .build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	
	
	/**
	 * 设置用户数据缓存
	 * @param user
	 */
	public void setUserData(UserDto user){
		// A null user writes nothing and leaves the current user unchanged.
		if(user!=null){
			editor.putString("phoneNo", user.getPhoneNo());
			editor.putString("userPwd", user.getUserPwd());
			editor.putString("userName", user.getUserName());
			editor.putString("userSex", user.getUserSex());
			editor.putString("picPath", user.getPicPath());
			// commit writes synchronously, so the values are on disk before user is replaced.
			editor.commit();
			
			this.user = user;
		}
	}
	
	/**
	 * 得到用户数据缓存
	 */
	private UserDto getUserData(){
		// Any key that was never written reads back as null.
		UserDto user = new UserDto();
		user.setPhoneNo(sp.getString("phoneNo", null));
		user.setUserPwd(sp.getString("userPwd", null));
		user.setUserName(sp.getString("userName", null));
		user.setUserSex(sp.getString("userSex", null));
		user.setPicPath(sp.getString("picPath", null));
		
		this.user = user;
		return user;
	}
	
	/**
	 * 配置极光推送用
	 */
	public void setPushData(String regId){
		// Saved in the same "config" file as the login data.
		editor.putString("regId", regId);
		editor.commit();
	}
}
