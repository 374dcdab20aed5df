/*
 * Wraps the member server's HTTP endpoints behind one shared client: every call builds a URL under
 * a root path, sends it as a form POST and reads a JSON reply whose integer msgCode decides the
 * outcome. A msgCode of 0 means success and unlocks the "dto" or "list" payload, which is mapped
 * onto DTO classes. A msgCode of 10 is copied into MeiMeiApplication.sessionCode so other code can
 * see that the login expired. Login and registration store the returned user in the application
 * object, and login also starts a background thread that saves the head picture locally.
 * getInstance must be called first, because it sets the HTTP client and the root URL that every
 * other method uses.
 */
package com.mm.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.constant.Constants;
import com.mm.dto.AppVersionDto;
import com.mm.dto.ArrangeDto;
import com.mm.dto.ConsumeRecordDto;
import com.mm.dto.DianInfoDto;
import com.mm.dto.DianPostDto;
import com.mm.dto.DianUserInfoDto;
import com.mm.dto.LinkArrangeSetDto;
import com.mm.dto.PushMsgDto;
import com.mm.dto.ShopDto;
import com.mm.dto.TimeAxleDto;
import com.mm.dto.UserDto;
import com.mm.meimei.MeiMeiApplication;
import com.mm.tools.FileUtils;
import com.mm.tools.HttpFileUpTool;
import com.mm.tools.MD5;
import com.mm.tools.Tools;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class HttpMeiMeiClient {
	// http请求客户端
	private static HttpClient client;
	// 单例模式
	private static HttpMeiMeiClient instance;
	// 请求根路径
	private static String targerServerUrl;
	// log名称
	private String TAG = "HttpMeiMeiClient";

	private HttpMeiMeiClient() {

	}

	/**
	 * 获取对象实例
	 * 
	 * @return
	 */
	public static HttpMeiMeiClient getInstance() {
		// The client and the instance are created only when still null, so later calls reuse them;
		// only the root URL below is recomputed.
		if (client == null) {
			client = HttpClientManager.getHttpClient();
		}
		if (instance == null) {
			instance = new HttpMeiMeiClient();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("http://");
		sb.append(MeiMeiApplication.serverIpPort);
		sb.append("/meimei_member");
		targerServerUrl = sb.toString();
		return instance;
	}

	/**
	 * 获取httpResponse携带的json串
	 * 
	 * @param url请求地址
	 * @return
	 * @throws Exception
	 */
	private JSONObject getJsonObjectByUrl(String url) throws Exception {
		// 参数（手机号、密码等）放在请求体中提交，不出现在地址里
		int query = url.indexOf('?');
		// Splits at the first '?': "root/login.do?phoneNo=1&userPwd=2" is posted to
		// "root/login.do" with the body "phoneNo=1&userPwd=2". A URL without '?' is posted with no
		// body.
		HttpPost request = new HttpPost(query < 0 ? url : url.substring(0, query));
		if (query >= 0) {
			request.setEntity(new StringEntity(url.substring(query + 1),
					ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
		}
		// The body is read fully into a string before parsing, so the connection's content is
		// consumed here and callers only see the parsed object.
		HttpResponse response = client.execute(request);
		String result = EntityUtils.toString(response.getEntity());
		return JSONObject.parseObject(result);
	}

	/**
	 * 参数值按UTF-8编码，空格、&、#、%等字符不再打乱请求参数
	 */
	private static String encode(String value) throws Exception {
		// A null value stays null, and string concatenation then writes it into the URL as the
		// text "null". Encoded spaces become '+', which the form body decodes back to a space.
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * 获取httpResponse返回的HttpEntity
	 * 
	 * @param url请求地址
	 * @return HttpEntity实体类
	 * @throws Exception
	 */
	private HttpEntity getHttpEntityByUrl(String url) throws Exception {
		// Unlike getJsonObjectByUrl, the whole URL, query included, goes in the request line. The
		// entity is returned unread, so the caller owns reading its stream.
		HttpPost request = new HttpPost(url);
		HttpResponse response = client.execute(request);
		return response.getEntity();
	}

	/**
	 * 用户登录
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param userPwd
	 *            用户密码
	 * @return 操作状态
	 * @throws Exception
	 */
	public int login(String phoneNo, String userPwd) throws Exception {
		// The push registration id is read from shared preferences and defaults to an empty
		// string, so the parameter is still sent when no id has been saved.
		String regId = MeiMeiApplication.getInstance().sp
				.getString("regId", "");
		// The password is sent exactly as the caller passed it. register, updateUserPwd and
		// resetUserPwd hash theirs with MD5 first.
		String url = targerServerUrl + "/login.do?phoneNo=" + phoneNo
				+ "&userPwd=" + userPwd + "&registrationId=" + regId;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "login msgCode = " + json.getInteger("msgCode"));
		// Unboxing the Integer throws if the reply has no msgCode. The same pattern is used by
		// every JSON-based method below.
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 0) {
			JSONObject jsonObj = json.getJSONObject("dto");
			UserDto user = new UserDto();
			user.setPhoneNo(jsonObj.getString("phoneNo"));
			user.setUserPwd(jsonObj.getString("userPwd"));
			user.setUserName(jsonObj.getString("userName"));
			user.setUserSex(jsonObj.getString("userSex"));
			user.setPicPath(jsonObj.getString("picPath"));
			// The logged-in user is published to the application object, which getErpDianList and
			// uploadHeadPortrait later read from.
			MeiMeiApplication.getInstance().setUserData(user);
			if (user.getPicPath() != null && !"".equals(user.getPicPath())) {
				// The head picture is downloaded on a separate thread, so login returns without
				// waiting for it; an empty or null path skips the download.
				new WriteHeadInLocal(user.getPicPath()).start();
			}
		}
		return msgCode;
	}

	/**
	 * 获取最新版本信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public AppVersionDto getNewVersion() throws Exception {
		String url = targerServerUrl + "/getNewestAppVersion.do?appType=1&system=1";
		JSONObject root = getJsonObjectByUrl(url);
		Log.d(TAG, "app version root = " + root.toString());
		AppVersionDto version;
		// msgCode is compared here as the string "0", not as an integer. On any other code the
		// version already held by the application is returned, so callers get a value even when
		// the server refuses.
		if (root.getString("msgCode").equals("0")) {
			version = JSONObject.parseObject(root.getString("dto"),
					AppVersionDto.class);
		} else {
			version = MeiMeiApplication.appVersion;
		}
		return version;
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param phoneNo
	 *            手机号码
	 * @param picCode
	 *            图形验证码
	 * @return 状态码
	 * @throws Exception
	 */
	public int getPhoneCode(String phoneNo, String picCode) throws Exception {
		String url = targerServerUrl + "/getPhoneCode.do?phoneNo=" + phoneNo
				+ "&picCode=" + picCode;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getPhoneCode json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		return msgCode;
	}

	/**
	 * 获取图形验证码
	 * 
	 * @return
	 * @throws Exception
	 */
	public Bitmap getPicCode() throws Exception {
		String url = targerServerUrl + "/getPicCode.do";
		HttpEntity entity = getHttpEntityByUrl(url);
		InputStream is = entity.getContent();
		// BitmapFactory returns null when the stream is not a decodable image, so the caller must
		// handle a null picture.
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * 用户注册
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param userPwd
	 *            用户密码
	 * @param picCode
	 *            图形验证码
	 * @param phoneCode
	 *            手机验证码
	 * @return 操作状态
	 * @throws Exception
	 */
	public int register(String phoneNo, String userPwd, String picCode,
			String phoneCode) throws Exception {
		// The plain password is replaced by its MD5 digest before it goes into the request.
		userPwd = MD5.get32MD5(userPwd);
		String regId = MeiMeiApplication.getInstance().sp
				.getString("regId", "");
		String url = targerServerUrl + "/register.do?phoneNo=" + phoneNo
				+ "&userPwd=" + userPwd + "&picCode=" + picCode + "&phoneCode="
				+ phoneCode + "&registrationId=" + regId;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "register msgCode = " + json.getInteger("msgCode"));
		int msgCode = json.getInteger("msgCode");
		// On success the user is stored as in login, but no head-picture download is started here.
		if (msgCode == 0) {
			JSONObject jsonObj = json.getJSONObject("dto");
			UserDto user = new UserDto();
			user.setPhoneNo(jsonObj.getString("phoneNo"));
			user.setUserPwd(jsonObj.getString("userPwd"));
			user.setUserName(jsonObj.getString("userName"));
			user.setUserSex(jsonObj.getString("userSex"));
			user.setPicPath(jsonObj.getString("picPath"));
			MeiMeiApplication.getInstance().setUserData(user);
		}
		return msgCode;
	}

	/**
	 * 修改用户密码
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param usedPwd
	 *            旧密码
	 * @param userPwd
	 *            新密码
	 * @param picCode
	 *            图形验证码
	 * @return 操作状态
	 * @throws Exception
	 */
	public int updateUserPwd(String phoneNo, String usedPwd, String userPwd,
			String picCode) throws Exception {
		// Both the old and the new password are hashed the same way, so the server compares
		// digests.
		usedPwd = MD5.get32MD5(usedPwd);
		userPwd = MD5.get32MD5(userPwd);
		String url = targerServerUrl + "/updatePwd.do?phoneNo=" + phoneNo
				+ "&usedPwd=" + usedPwd + "&userPwd=" + userPwd + "&picCode="
				+ picCode;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "updateUserPwd json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		// Code 10 marks an expired session. The flag is only ever set here, never cleared; the
		// code is still returned to the caller.
		if (msgCode == 10) {
			// 登陆过期
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 重置用户密码
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param userPwd
	 *            新密码
	 * @param picCode
	 *            图形验证码
	 * @param phoneCode
	 *            手机验证码
	 * @return 操作状态
	 * @throws Exception
	 */
	public int resetUserPwd(String phoneNo, String userPwd, String picCode,
			String phoneCode) throws Exception {
		userPwd = MD5.get32MD5(userPwd);
		String url = targerServerUrl + "/resetPwd.do?phoneNo=" + phoneNo
				+ "&userPwd=" + userPwd + "&phoneCode=" + phoneCode
				+ "&picCode=" + picCode;
		// This method does not set the session flag on code 10, unlike most methods here.
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "updateUserPwd json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		return msgCode;
	}

	/**
	 * 获取推送消息列表
	 * 
	 * @param phoneNo
	 *            手机号码
	 * @param pageNo
	 *            页码
	 * @return
	 * @throws Exception
	 */
	public List<PushMsgDto> getMsgList(String phoneNo, int pageNo)
			throws Exception {
		String url = targerServerUrl + "/getPushMessageList.do?phoneNo="
				+ phoneNo + "&pageNo=" + pageNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getMsgList json = " + json.toString());
		// The result stays null for any non-zero msgCode, so callers must tell a null list apart
		// from an empty one.
		List<PushMsgDto> list = null;
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		if (msgCode == 0) {
			String listStr = json.getString("list");
			list = JSONArray.parseArray(listStr, PushMsgDto.class);
		}
		return list;
	}

	/**
	 * 根据消息ID删除消息
	 * 
	 * @param pushId
	 *            消息Id
	 * @return 处理结果
	 */
	public int removeMsgById(String pushId) throws Exception {
		String url = targerServerUrl + "/removeMsgByMsgId.do?pushId=" + pushId;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "removeMsgById json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 根据手机号删除所有消息
	 * 
	 * @param phoneNo
	 *            手机号码
	 * @return 删除状态
	 */
	public int removeMsgAll(String phoneNo) throws Exception {
		String url = targerServerUrl + "/removeAllMsg.do?phoneNo=" + phoneNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "removeMsgAll json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 获取该用户未读消息数量
	 * 
	 * @param phoneNo
	 *            手机号
	 * @return 未读消息数量
	 */
	public int getUnReadNum(String phoneNo) throws Exception {
		String url = targerServerUrl + "/getUnReadNum.do?phoneNo=" + phoneNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getUnReadNum json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		// Any failure, including an expired session, is reported as 0 unread messages.
		return msgCode == 0 ? json.getInteger("unReadNum") : 0;
	}

	/**
	 * 修改消息为已读
	 * 
	 * @param pushId
	 *            消息id
	 * @return 状态码
	 */
	public int updateToRead(String pushId) throws Exception {
		String url = targerServerUrl + "/updateToRead.do?pushId=" + pushId;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "updateToRead json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 全部设置为已读
	 * @param phoneNo
	 * @return
	 */
	public int updateAllToRead(String phoneNo) throws Exception {
		String url = targerServerUrl + "/updateAllToRead.do?phoneNo=" + phoneNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "updateToRead json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}
	
	/**
	 * 上传头像图片
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param bitmap
	 *            图片
	 * @return 状态码
	 */
	public int uploadHeadPortrait(String phoneNo, Bitmap bitmap)
			throws Exception {
		// 请求地址
		String host = targerServerUrl + "/updateHeadPortrait.do";
		// 配置上传参数
		Map<String, Bitmap> files = new HashMap<String, Bitmap>();
		// The upload is named after the current time in milliseconds, for example
		// "1700000000000.jpg", so each upload gets a distinct name.
		files.put(System.currentTimeMillis() + ".jpg", bitmap);
		Map<String, String> params = new HashMap<String, String>();
		params.put("phoneNo", phoneNo);
		params.put("fileType", "0");
		// http post 请求
		org.json.JSONObject json = HttpFileUpTool.postByBitmap(host, params,
				files);
		// -1 is returned when the upload helper gives back null, and the user record is left
		// untouched in that case.
		int msgCode = -1;
		if (json != null) {
			UserDto user = MeiMeiApplication.getInstance().user;
			// 失败（如登录过期）的应答可能不带picPath，此时保留原头像
			user.setPicPath(json.optString("picPath", user.getPicPath()));
			MeiMeiApplication.getInstance().setUserData(user);
			// 上传结果日志
			Log.d(TAG, "上传结果： " + json.toString());
			// getInt throws a JSONException if the reply lacks msgCode.
			msgCode = json.getInt("msgCode");
		}
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 修改用户名称
	 * 
	 * @param phoneNo
	 *            手机号码
	 * @param userName
	 *            用户名称
	 * @return 状态码
	 */
	public int updateUserName(String phoneNo, String userName) throws Exception {
		String url = targerServerUrl + "/updateUser.do?phoneNo=" + phoneNo
				+ "&userName=" + encode(userName);
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "updateUserName json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 修改用户性别
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param userSex
	 *            用户性别
	 * @return 状态码
	 */
	public int updateUserSex(String phoneNo, String userSex) throws Exception {
		String url = targerServerUrl + "/updateUser.do?phoneNo=" + phoneNo
				+ "&userSex=" + userSex;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "updateUserSex json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 获取消费记录
	 * 
	 * @param phoneNo
	 *            手机号
	 * @param pageNo
	 *            页码
	 * @return
	 */
	public List<ConsumeRecordDto> getConsumeList(String phoneNo, int pageNo)
			throws Exception {
		String url = targerServerUrl + "/getConsumeList.do?phoneNo=" + phoneNo
				+ "&pageNo=" + pageNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getConsumeList json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		List<ConsumeRecordDto> list = null;
		if (msgCode == 0) {
			String listStr = json.getString("list");
			list = JSONArray.parseArray(listStr, ConsumeRecordDto.class);
		}
		return list;
	}

	/**
	 * 获取卡券列表
	 * 
	 * @param phoneNo
	 *            手机号
	 * @return
	 */
	public List<ShopDto> getCardList(String phoneNo) throws Exception {
		String url = targerServerUrl + "/getCardList.do?phoneNo=" + phoneNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getCardList json = " + json.toString());
		List<ShopDto> shopList = null;
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		if (msgCode == 0) {
			String listStr = json.getString("list");
			shopList = JSONArray.parseArray(listStr, ShopDto.class);
		}
		return shopList;
	}

	/**
	 * 获取会客列表
	 * 
	 * @param phoneNo
	 *            手机号
	 * @return
	 */
	public List<ArrangeDto> getArrangeList(String phoneNo) throws Exception {
		String url = targerServerUrl + "/getArrangeList.do?phoneNo=" + phoneNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getCardList json = " + json.toString());
		List<ArrangeDto> arrList = null;
		int msgCode = json.getInteger("msgCode");
		// -1 returns null without touching the session flag. Every other non-zero code also ends
		// in null, but code 10 sets the flag first.
		if (msgCode == -1) {
			// -1 时直接返回null
		} else {
			if (msgCode == 10) {
				MeiMeiApplication.sessionCode = 10;
			}
			if (msgCode == 0) {
				String listStr = json.getString("list");
				arrList = JSONArray.parseArray(listStr, ArrangeDto.class);
			}
		}
		return arrList;
	}

	/**
	 * 会客明细
	 * 
	 * @param arrId
	 *            安排Id
	 * @return
	 */
	public ArrangeDto getArrangeDetail(String arrId) throws Exception {
		String url = targerServerUrl + "/getArrangeDetail.do?arrId=" + arrId;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getCardList json = " + json.toString());
		ArrangeDto dto = null;
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		if (msgCode == 0) {
			String dtoStr = json.getString("dto");
			dto = JSONObject.parseObject(dtoStr, ArrangeDto.class);
		}
		return dto;
	}
	
	/**
	 * 取消安排
	 * @param arrId 安排id
	 * @return
	 * @throws Exception
	 */
	public int cancelArrange(String arrId)throws Exception{
		String url = targerServerUrl + "/cancelArrange.do?arrId=" + arrId;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getCardList json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/**
	 * 获取联系会客列设置
	 * 
	 * @param dianNo
	 *            店号
	 * @return
	 */
	public LinkArrangeSetDto getArrangeSet(String dianNo) throws Exception {
		String url = targerServerUrl + "/getArrangeSet.do?dianNo=" + dianNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getArrangeSet json = " + json.toString());
		LinkArrangeSetDto dto = null;
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		if (msgCode == 0) {
			String dtoStr = json.getString("dto");
			dto = JSONObject.parseObject(dtoStr, LinkArrangeSetDto.class);
		}
		return dto;
	}

	/**
	 * 获取商户列表
	 * 
	 * @param pageNo
	 * @param condition
	 *            搜索条件
	 * @return 商户列表
	 * @throws Exception
	 */
	public List<DianInfoDto> getErpDianList(int pageNo, String condition)
			throws Exception {
		// The phone number comes from the logged-in user, so this needs login or register to have
		// stored a user first.
		String phoneNo = MeiMeiApplication.getInstance().user.getPhoneNo();
		String url = targerServerUrl + "/getErpDianList.do?phoneNo=" + phoneNo
				+ "&pageNo=" + pageNo;
		// 不为空才拼接
		if (condition != null && !"".equals(condition)) {
			url += "&condition=" + encode(condition);
		}
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getErpDianList json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		List<DianInfoDto> list = null;
		if (msgCode == 0) {
			String listStr = json.getString("list");
			list = JSONObject.parseArray(listStr, DianInfoDto.class);
		}
		return list;
	}

	/**
	 * 获取商户职务信息
	 * 
	 * @param dianNo
	 *            商户编号
	 * @return
	 * @throws Exception
	 */
	public List<DianPostDto> getDianPostList(String dianNo) throws Exception {
		String url = targerServerUrl + "/getDianPostList.do?dianNo=" + dianNo;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getDianPostList json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		List<DianPostDto> list = null;
		if (msgCode == 0) {
			String listStr = json.getString("list");
			list = JSONObject.parseArray(listStr, DianPostDto.class);
		}
		return list;
	}

	/**
	 * Fetches one page of a shop's staff. post and condition are optional filters and are added,
	 * encoded, only when non-empty; a null list means a non-zero msgCode.
	 */
	public List<DianUserInfoDto> getDianUserList(String dianNo, String post,
			String condition, int pageNo) throws Exception {
		String url = targerServerUrl + "/getDianUserList.do?dianNo=" + dianNo
				+ "&pageNo=" + pageNo;
		if (post != null && !"".equals(post)) {
			url += "&post=" + encode(post);
		}
		if (condition != null && !"".equals(condition)) {
			url += "&condition=" + encode(condition);
		}
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getDianUserList json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		List<DianUserInfoDto> list = null;
		if (msgCode == 0) {
			String listStr = json.getString("list");
			list = JSONObject.parseArray(listStr, DianUserInfoDto.class);
		}
		return list;
	}

	/**
	 * 获取安排空闲时间轴
	 * 
	 * @param userId
	 *            店员编号
	 * @param arrangeDate
	 *            安排日期
	 * @return
	 * @throws Exception
	 */
	public List<TimeAxleDto> getArrangeLocation(String userId,
			String arrangeDate) throws Exception {
		String url = targerServerUrl + "/getArrangeLocation.do?userId="
				+ userId + "&arrangeDate=" + arrangeDate;
		JSONObject json = getJsonObjectByUrl(url);
		Log.d(TAG, "getArrangeLocation json = " + json.toString());
		List<TimeAxleDto> list = null;
		int msgCode = json.getInteger("msgCode");
		if(msgCode == 10){
			MeiMeiApplication.sessionCode = 10;
		}
		// Codes 0 and 1 both carry a list here, so a list is parsed for either. Any other code
		// leaves the result null.
		if (msgCode == 0||msgCode == 1) {
			String listStr = json.getString("list");
			list = JSONObject.parseArray(listStr, TimeAxleDto.class);
		}
		return list;
	}

	/**
	 * 安排会客
	 * 
	 * @param dto
	 *            安排实体类
	 * @return
	 * @throws Exception
	 */
	public int addArrange(ArrangeDto dto) throws Exception {
		// Free-text fields (shop name, clerk name, post, remark) are encoded, while numbers, ids
		// and date-time values go in unencoded.
		String urlPara = targerServerUrl + "/addArrange.do?dianNo="
				+ dto.getDianNo() + "&phoneNo=" + dto.getPhoneNo()
				+ "&dianName=" + encode(dto.getDianName()) + "&userId="
				+ dto.getUserId() + "&clerkName=" + encode(dto.getClerkName())
				+ "&clerkPost=" + encode(dto.getClerkPost()) + "&remark="
				+ encode(dto.getRemark()) + "&allDateTime=" + dto.getAllDateTime()
				+ "&arrangeDate=" + dto.getArrangeDate() + "&startTime="
				+ dto.getStartTime() + "&endTime=" + dto.getEndTime();
		// 处理url参数空格问题
		urlPara = urlPara.replace(" ", "%20");
		JSONObject json = getJsonObjectByUrl(urlPara);
		Log.d(TAG, "addArrange json = " + json.toString());
		int msgCode = json.getInteger("msgCode");
		if (msgCode == 10) {
			MeiMeiApplication.sessionCode = 10;
		}
		return msgCode;
	}

	/*
	 * 写头像信息到本地(线程)
	 */
	class WriteHeadInLocal extends Thread {
		/**
		 * The remote path of the picture to download, fixed at construction.
		 */
		private String picPath;

		public WriteHeadInLocal(String picPath) {
			this.picPath = picPath;
		}

		@Override
		public void run() {
			// super.run() does nothing for a Thread built without a Runnable. The download and
			// save happen after it on this background thread.
			super.run();
			Bitmap bitmap = Tools.getBitmapByUrl(picPath);
			// The bitmap is saved to Constants.head_portrait only when one was fetched; a failed
			// download leaves any existing local file unchanged.
			if (bitmap != null) {
				FileUtils.saveBitmap(bitmap, Constants.head_portrait);
			}
		}
	}
}
