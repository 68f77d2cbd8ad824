/*
 * Runs each call to the app's remote service as a background load. Each public static method
 * creates a new KukeLoaderManager and an anonymous KukeRequire that carries the caller's callback,
 * then passes both to executeLoader together with a params array. When the load runs, getResponse
 * builds a string map from its own params argument and the current user (from CommonUtils). It
 * sends that map with SoapClient.execute, or with HttpClientUtil.postFile for the two image
 * uploads, and turns the reply into a ResultInfo, mostly through a KKJsonAnalysis parser. Caught
 * failures become a ResultInfo with success false, usually carrying the localized error_data text.
 * A few list calls also store the raw reply with CacheUtils, keyed by the request URL constant
 * plus an optional suffix.
 */
package com.telmetix.business;

import android.content.Context;
import android.util.Log;

import com.telmetix.GlobalContanst;
import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.business.KukeLoaderManager.MyAsyncLoaderCallBack;
import com.telmetix.data.ResultInfo;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.data.User;
import com.telmetix.data.UserInfo;
import com.telmetix.util.CacheUtils;
import com.telmetix.util.CommonUtils;
import com.telmetix.util.CustomLog;
import com.telmetix.util.StringUtil;
import com.milara.soap.SoapClient;
import com.milara.testtools.utils.HttpClientUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static factory methods and no fields, so calls do not depend on each other or on
 * their order. The user-specific requests need CommonUtils.getUserInfo() to return a non-null User
 * at the moment getResponse runs.
 */
public class KukeManager {
	/**
	 * 发现页面
	 */
	public static KukeLoaderManager getFmTypeList(Context context,String[] paramas,
			final MyAsyncLoaderCallBack callBack) {
		// A new manager is created on each call, so two requests started here never share one
		// loader object.
		KukeLoaderManager manager = new KukeLoaderManager(context);
		// The anonymous KukeRequire keeps the callback given to its constructor, and its
		// getResponse is the work handed to the loader. Inside it, the context and params
		// parameters hide the enclosing method's arguments of the same names.
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				// Starts as an empty ResultInfo so the catch block has an object to mark as
				// failed. On a normal reply it is replaced by the instance the parser returns.
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// The code and vcode pair is sent by the catalogue queries in this class. vcode is
				// read from CommonUtils.getVcode() when the request is built, not when the loader
				// is created.
				maps.put("code", GlobalContanst.CODE);
				maps.put("vcode", CommonUtils.getVcode());
				String response = "";
				try {
					// The raw reply is cached under the GETFMTYPELIST key before parsing. A reply
					// the parser then rejects has still replaced the cached copy.
					response = SoapClient.execute(URLConstant.GETFMTYPELIST,
							maps);
					CacheUtils.setCache(URLConstant.GETFMTYPELIST, response,
							context);
					info = KKJsonAnalysis.analysisFmType(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance()
							.getResources().getString(R.string.error_data));
				}
				// On failure the message comes from the application instance's resources rather
				// than the context argument; both resolve the same error_data string.
				return info;
			}
		};
		// The caller's params go to executeLoader. getResponse reads its inputs only from its own
		// params argument.
		return manager.executeLoader(context, paramas, require);
	}

	/**
	 * 电台列表
	 */
	public static KukeLoaderManager getFmList(Context context, String[] paramas,
			final MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("code", GlobalContanst.CODE);
				maps.put("vcode", CommonUtils.getVcode());
				// params[0] is the class id and must exist. It is read before the try, so an empty
				// array throws ArrayIndexOutOfBoundsException out of getResponse.
				maps.put("classid", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETFMLIST, maps);
					// Logs the whole raw reply through CustomLog before any caching or parsing.
					CustomLog.i("response---"+response);
					// Two separate if-chains pick cache keys. In this first chain, "189" is stored
					// under the bare GETFMLIST key and "210" under GETFMLIST plus "hot".
					if("189".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST, response,
								context);
					}else if("210".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"hot", response,
								context);
					}
					// This second chain is checked whatever the first chain did, and stores each
					// listed id under GETFMLIST plus the id itself. For example, classid "214" is
					// cached under GETFMLIST+"214". An id that appears in neither chain is sent
					// and parsed but never cached.
					if("212".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"212", response,
								context);
					}else if("214".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"214", response,
								context);
					}else if("220".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"220", response,
								context);
					}else if("222".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"222", response,
								context);
					}else if("223".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"223", response,
								context);
					}else if("213".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"213", response,
								context);
					}else if("202".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"202", response,
								context);
					}else if("218".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"218", response,
								context);
					}else if("221".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"221", response,
								context);
					}else if("209".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"209", response,
								context);
					}else if("210".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"210", response,
								context);
					}else if("215".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"215", response,
								context);
					}else if("256".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"256", response,
								context);
					}else if("216".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"216", response,
								context);
					}else if("219".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"219", response,
								context);
					}else if("257".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"257", response,
								context);
					}else if("205".equals(params[0])){
						CacheUtils.setCache(URLConstant.GETFMLIST+"205", response,
								context);
					}
					// Parsing happens after any cache write, for every class id, so the callback's
					// result does not depend on whether the id was cached.
					info = KKJsonAnalysis.analysisFmList(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance()
							.getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, paramas, require);
	}

	/**
	 * 获取音乐列表
	 */
	public static KukeLoaderManager getMusicList(Context context, String[] paramas,
			final MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("code", GlobalContanst.CODE);
				maps.put("vcode", CommonUtils.getVcode());
				// Sends the same request shape as getFmInfo (code, vcode and a themeid from
				// params[0]) but to GETMUSICLIST, with a different parser and no caching.
				maps.put("themeid", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETMUSICLIST, maps);
					info = KKJsonAnalysis.analysisMusicList(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance()
							.getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, paramas, require);
	}

	/**
	 * qq登录接口
	 */
	public static KukeLoaderManager loginQQUserByAccessToken(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// If a stored user has a non-empty ssoid, that ssoid is sent. With no user, or
					// an ssoid for which isNullString is true, the field goes as an empty string,
					// so the ssoid key is present in every request.
					User user = CommonUtils.getUserInfo();
					String ssoid = "";
					if (null != user) {
						if (!StringUtil.isNullString(user.getSsoid())) {
							ssoid = user.getSsoid();
						} else {
							ssoid = "";
						}
					} else {
						ssoid = "";
					}
					// Expected params: 0 pay_token, 1 pf, 2 pfkey, 3 access_token, 4 snsid, 5
					// expires_in, 6 and 7 the two figure URLs, 8 nickname, 9 gender, 10 province.
					// At least eleven entries are needed; a shorter array throws inside the try
					// and is reported as error_data.
					maps.put("pay_token", params[0]);
					maps.put("pf", params[1]);
					maps.put("pfkey", params[2]);
					maps.put("access_token", params[3]);
					maps.put("snsid", params[4]);
					maps.put("expires_in", params[5]);
					maps.put("figureurl_qq_1", params[6]);
					maps.put("figureurl_qq_2", params[7]);
					// Only the free-text fields (nickname, gender, province) are URL-encoded as
					// UTF-8; tokens and URLs go as given. A null entry here makes
					// URLEncoder.encode throw NullPointerException, which the generic catch turns
					// into error_data.
					String nick_name = URLEncoder.encode(params[8], "UTF-8");
					maps.put("nickname", nick_name);
					String gender = URLEncoder.encode(params[9], "UTF-8");
					maps.put("gender", gender);
					String province = URLEncoder.encode(params[10], "UTF-8");
					maps.put("province", province);
					// from_client is the same fixed literal as in the Weibo login below.
					maps.put("from_client", "31");
					maps.put("ssoid", ssoid);
					String response = SoapClient.execute(
							URLConstant.USERLOGINBYACCESSTOKEN, maps);
					// The QQ and Weibo logins both parse their reply with getBindInfo, so callers
					// get the same result shape from either.
					info = KKJsonAnalysis.getBindInfo(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 新浪微博登录接口
	 */
	public static KukeLoaderManager loginWeiboUserByAccessToken(
			Context context, String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					User user = CommonUtils.getUserInfo();
					String ssoid = "";
					if (null != user) {
						if (!StringUtil.isNullString(user.getSsoid())) {
							ssoid = user.getSsoid();
						} else {
							ssoid = "";
						}
					} else {
						ssoid = "";
					}
					// Expected params: 0 snsid, 1 access_token, 2 expires_in, 3 refresh_token, 4
					// id, 5 nickname, 6 name, 7 location, 8 description, 9 profile_image_url, 10
					// gender, 11 avatar_large, 12 avatar_hd, 13 lang. The array needs fourteen
					// entries.
					maps.put("snsid", params[0]);
					maps.put("access_token", params[1]);
					maps.put("expires_in", params[2]);
					maps.put("refresh_token", params[3]);
					maps.put("id", params[4]);
					// nickname, name, location, description and gender are URL-encoded as UTF-8;
					// ids, tokens, image URLs and lang are sent raw.
					String nickname = URLEncoder.encode(params[5], "UTF-8");
					maps.put("nickname", nickname);
					String name = URLEncoder.encode(params[6], "UTF-8");
					maps.put("name", name);
					String location = URLEncoder.encode(params[7], "UTF-8");
					maps.put("location", location);
					String description = URLEncoder.encode(params[8], "UTF-8");
					maps.put("description", description);
					maps.put("profile_image_url", params[9]);
					String gender = URLEncoder.encode(params[10], "UTF-8");
					maps.put("gender", gender);
					maps.put("avatar_large", params[11]);
					maps.put("avatar_hd", params[12]);
					maps.put("lang", params[13]);
					maps.put("from_client", "31");
					// The ssoid worked out above is sent last, with the same empty-string fallback
					// as the QQ login.
					maps.put("ssoid", ssoid);

					String response = SoapClient.execute(
							URLConstant.SINAUSERLOGINBYACCESSTOKEN, maps);
					info = KKJsonAnalysis.getBindInfo(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 账号密码登录接口
	 */
	public static KukeLoaderManager login(Context context, String[] params,
			MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// Username and password are sent unencoded under the short keys u and p;
					// params needs two entries.
					maps.put("u", params[0]);
					maps.put("p", params[1]);
					String response = SoapClient.execute(URLConstant.KUKELOGIN,
							maps);
					// The User is built directly from the raw reply text. Success means the
					// constructor returned without throwing. Any exception from the request or the
					// constructor goes to the catch below and yields error_data.
					User user = new User(response);
					if (null != user) {
						info.setSuccess(true);
						info.setObject(user);
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 获取用户信息
	 */
	public static KukeLoaderManager getUserInfo(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// The uid comes from the stored user, not from params. A null user throws
					// NullPointerException inside the try, which becomes the error_data failure.
					maps.put("userId", CommonUtils.getUserInfo().getUid());
					String response = SoapClient.execute(
							URLConstant.GETUSERINFO, maps);
					// As in login, the object is built straight from the reply. Success means the
					// UserInfo constructor did not throw.
					UserInfo userInfo = new UserInfo(response);
					if (null != userInfo) {
						info.setSuccess(true);
						info.setObject(userInfo);
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：退出登录
	 */
	public static KukeLoaderManager logout(Context context, String[] params,
			MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					User user = CommonUtils.getUserInfo();
					// The logout ticket is the current user's ssoid. A null user throws here and
					// is reported as error_data.
					maps.put("ticket", user.getSsoid());
					String response = SoapClient.execute(URLConstant.LOGOUT,
							maps);
					// An empty reply, as judged by isNullString, fails with error_data; otherwise
					// the reply is read as JSON with a status field.
					if (!StringUtil.isNullString(response)) {
						JSONObject obj = new JSONObject(response);
						String status = obj.optString("status");
						// SUCCESS succeeds. FAILED and NOMALLOGIN fail with that literal as the
						// message, so callers can tell them apart from error_data. For example,
						// {"status":"NOMALLOGIN"} gives success false with message "NOMALLOGIN".
						// Any other status, including a missing one (optString gives ""), gives
						// error_data.
						if ("SUCCESS".equals(status)) {
							info.setSuccess(true);
						} else if ("FAILED".equals(status)) {
							info.setSuccess(false);
							info.setErrorMessage("FAILED");
						} else if ("NOMALLOGIN".equals(status)) {
							info.setSuccess(false);
							info.setErrorMessage("NOMALLOGIN");
						} else {
							info.setSuccess(false);
							info.setErrorMessage(context.getResources()
									.getString(R.string.error_data));
						}
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：上传头像
	 */
	public static KukeLoaderManager uploadHeadImg(Context context,
			String[] params, final Map<String, File> files,
			MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> map = new HashMap<String, String>();
				// params[0] is sent as a form field named uploadPhoto. The file map comes from the
				// enclosing method and must be final so the anonymous class can read it.
				map.put("uploadPhoto", params[0]);
				String response = "";
				try {
					// The upload uses HttpClientUtil.postFile, not SoapClient, with uploadPhoto as
					// the part name for the files.
					response = HttpClientUtil.postFile(
							URLConstant.UPLOADHEADIMG, "uploadPhoto", map, files);
					// getUploadFile parses the reply. The four catch branches below all give the
					// same error_data failure.
					info = KKJsonAnalysis.getUploadFile(response);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;

			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：修改用户信息
	 */
	public static KukeLoaderManager uploadUserInfo(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// Expects seven entries in params, though each may be empty. Fields for which
					// isNullString is true are left out of the map entirely rather than sent
					// empty.
					maps.put("userId", CommonUtils.getUserInfo().getUid());
					if (!StringUtil.isNullString(params[0])) {
						maps.put("sex", params[0]);
					}

					if (!StringUtil.isNullString(params[1])) {
						maps.put("email", params[1]);
					}

					if (!StringUtil.isNullString(params[2])) {
						maps.put("birthday", params[2]);
					}
					if (!StringUtil.isNullString(params[3])) {
						// province, city and nickName are URL-encoded as UTF-8; sex, email,
						// birthday and headImg are sent as given.
						String provice = URLEncoder.encode(params[3], "UTF-8");
						maps.put("province", provice);
					}

					if (!StringUtil.isNullString(params[4])) {
						String city = URLEncoder.encode(params[4], "UTF-8");
						maps.put("city", city);
					}

					if (!StringUtil.isNullString(params[5])) {
						String nickName = URLEncoder.encode(params[5], "UTF-8");
						maps.put("nickName", nickName);
					}
					if (!StringUtil.isNullString(params[6])) {
						maps.put("headImg", params[6]);
					}
					String response = SoapClient.execute(
							URLConstant.UPLOADUSERINFO, maps);
					// Only the first line of the reply is compared. For example, "SUCCESS\nextra"
					// is cut to "SUCCESS" and succeeds. A null reply throws NullPointerException
					// here, which is caught as error_data.
					if (response.contains("\n")) {
						response = response.split("\n")[0];
					}
					if (response.equals("SUCCESS")) {
						info.setSuccess(true);
					} else {
						info.setSuccess(false);
						info.setErrorMessage(response);
					}
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：查询绑定状态
	 */
	public static KukeLoaderManager getBindStatus(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// Both ssoid and bind type come from params here, whereas cancelBind reads the
					// ssoid from the stored user.
					maps.put("ssoid", params[0]);
					maps.put("type", params[1]);
					String response = SoapClient.execute(
							URLConstant.CHECKBINDSTATUS, maps);
					if (response.contains("\n")) {
						response = response.split("\n")[0];
					}
					// BINDED and UNBIND are both successful lookups, and the status word is stored
					// as the result object. Callers must therefore tell the two apart by that
					// object, not by the success flag. Any other first line fails with error_data.
					if (response.equals("BINDED")) {
						info.setSuccess(true);
						info.setObject(response);
					} else if (response.equals("UNBIND")) {// 未绑定
						info.setSuccess(true);
						info.setObject(response);
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：取消绑定
	 */
	public static KukeLoaderManager cancelBind(Context context, String[] params,
			MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// The ssoid comes from the stored user, and params[0] carries only the bind
					// type.
					maps.put("ssoid", CommonUtils.getUserInfo().getSsoid());
					maps.put("type", params[0]);
					String response = SoapClient.execute(URLConstant.CANCELBIND,
							maps);
					if (response.contains("\n")) {
						response = response.split("\n")[0];
					}
					// Only a first line of exactly SUCCESS succeeds. Other replies fail with
					// error_data rather than the server's text, unlike uploadUserInfo.
					if (response.equals("SUCCESS")) {
						info.setSuccess(true);
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：查询单个音乐播放地址
	 */
	public static KukeLoaderManager getMusicPath(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("code", GlobalContanst.CODE);
				// vcode here comes from getPlayVcode using the lcode in params[0], not from
				// getVcode. params[1] is the item code and snid is the device id. These lines run
				// before the try, so an exception from them is not caught.
				maps.put("vcode", CommonUtils.getPlayVcode(params[0]));
				maps.put("lcode", params[0]);
				maps.put("itemcode", params[1]);
				maps.put("snid", CommonUtils.getDeviceId());
				String response = "";
				try {
					response = SoapClient.execute(
							URLConstant.GETMUSICPLAYPATH, maps);
					// The play URL is read from the playAddress field. optString returns "" when
					// the key is absent, so a missing address and an empty reply both fail with
					// error_data.
					if (!StringUtil.isNullString(response)) {
						JSONObject obj = new JSONObject(response);
						String playUrl = obj.optString("playAddress");
						if (!StringUtil.isNullString(playUrl)) {
							info.setSuccess(true);
							// On success the result object is the plain URL string, not a parsed
							// bean.
							info.setObject(playUrl);
						} else {
							info.setSuccess(false);
							info.setErrorMessage(context.getResources()
									.getString(R.string.error_data));
						}
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;

			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：意见反馈
	 */
	public static KukeLoaderManager uploadFeedbackInfo(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				try {
					// belong is a fixed literal. Only the feedback content is URL-encoded; email
					// (params[1]) and phone (params[2]) are sent raw, so three entries are needed.
					maps.put("belong", "tt");
					String content = URLEncoder.encode(params[0], "UTF-8");
					maps.put("content", content);
					maps.put("email", params[1]);
					maps.put("phone", params[2]);
					String response = SoapClient.execute(URLConstant.FEEDBACK,
							maps);
					CustomLog.i("response---"+response);
					// The reply is judged by its first line. On success the stored object is the
					// string "SUCCESS" itself.
					if (response.contains("\n")) {
						response = response.split("\n")[0];
					}
					if (response.equals("SUCCESS")) {
						info.setSuccess(true);
						info.setObject(response);
					} else {
						info.setSuccess(false);
						info.setErrorMessage(context.getResources().getString(
								R.string.error_data));
					}
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：查询广告列表
	 */
	public static KukeLoaderManager getAdvertisementList(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// slotIds is passed through from params[0] unchanged. Any joining of several slot
				// ids is left to the caller.
				maps.put("slotIds", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.ADVERTISELIST,
							maps);
					info = KKJsonAnalysis.getAdvertisementList(response);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;

			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：查询问卷内容
	 */
	public static KukeLoaderManager getInvstigateInfo(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// The product id is a fixed literal, also used by getNotifications, and params are
				// never read here.
				maps.put("productId", "YOUR_PRODUCT_ID");
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETINVEST, maps);
					// Writes the raw reply to the debug log under the tag Result before parsing.
					android.util.Log.d("Result", response);
					info = KKJsonAnalysis.analysisInvestigationInfo(response);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;

			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：查询更新地址
	 */
	public static KukeLoaderManager getUpdateInfo(Context context,
			MyAsyncLoaderCallBack callBack) {
		// Takes no params: executeLoader receives null, and getResponse never reads its params
		// argument.
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				UpdateInfo update = new UpdateInfo();
				try {
					// The request is sent with a null parameter map.
					String response = SoapClient.execute(URLConstant.UPDATEURL,
							null);
					info = KKJsonAnalysis.getUpdateInfo(response);
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
				}
				return info;
			}
		};
		return manager.executeLoader(context, null, require);
	}

	/**
	 * 上传提交问卷结果
	 */
	public static KukeLoaderManager uploadInvestigationResult(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// The question ids go as one value from params[0], so the caller builds the
				// combined string.
				maps.put("ids", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.UPLOADINVEST,
							maps);
					info = KKJsonAnalysis.analysisUploadResult(response);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 收藏当前电台
	 */
	public static KukeLoaderManager collectCurrentFm(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// The uid is read before the try, so a null stored user throws out of getResponse
				// instead of producing a failed result. params[0] is the FM id.
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				maps.put("fmId", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.COLLECTFM, maps);
					Log.d("KukeManager", "collectCurrentFm==" + response);
					// analysisCollectResult also parses the replies of cancelCollcetCurrentFm and
					// collectMusicAlbum, so all three give results of the same shape.
					info = KKJsonAnalysis.analysisCollectResult(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 取消收藏当前电台
	 */
	public static KukeLoaderManager cancelCollcetCurrentFm(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// Same request shape as collectCurrentFm, sent to CANCELCOLLECTFM. The uid is also
				// read outside the try.
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				maps.put("fmId", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.CANCELCOLLECTFM, maps);
					info = KKJsonAnalysis.analysisCollectResult(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 获取信息通知
	 */
	public static KukeLoaderManager getNotifications(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// Unlike the other user calls, the user id here comes from params[0], not the
				// stored user. params[1] is the startTime, so two entries are needed.
				maps.put("productId", "YOUR_PRODUCT_ID");
				maps.put("userId", params[0]);
				maps.put("startTime", params[1]);
				String response = "";
				try {
					response = SoapClient.execute(
							URLConstant.GETNOTIFICATIONS, maps);
					info = KKJsonAnalysis.getNotification(response);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 功能：获取收藏类别列表
	 */
	public static KukeLoaderManager getCollectedTypeList(Context context,
			String[] params, final MyAsyncLoaderCallBack callback) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callback) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				String response = "";
				try {
					// The raw reply is cached under the GETCOLLECTEDTYPELIST key before it is
					// parsed, as in getFmTypeList.
					response = SoapClient.execute(URLConstant.GETCOLLECTEDTYPELIST, maps);
					CacheUtils.setCache(URLConstant.GETCOLLECTEDTYPELIST, response, context);
					info = KKJsonAnalysis.getCollectedTypeList(response);
					// Forcing success to true replaces whatever flag the parser set, so any reply
					// that parses without throwing is reported as success. Only an IOException
					// gives failure.
					info.setSuccess(true);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance().getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 添加收藏分类
	 */
	public static KukeLoaderManager addCollectType(Context context,
			String[] params, final MyAsyncLoaderCallBack callback) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callback) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				String response = "";
				try {
					// The class name from params[0] is sent raw, not URL-encoded.
					String name = params[0];
					maps.put("className", name);
					response = SoapClient.execute(URLConstant.ADDCOLLECTEDTYPELIST, maps);
					info = KKJsonAnalysis.addCollectType(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance().getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 删除收藏分类
	 */
	public static KukeLoaderManager deleteCollectType(Context context,
			String[] params, final MyAsyncLoaderCallBack callback) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callback) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				// classIds is one value from params[0], so several ids must already be joined by
				// the caller.
				maps.put("classIds", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.DELETECOLLECTEDTYPELIST, maps);
					info = KKJsonAnalysis.deleteCollectType(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance().getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：获取收藏电台列表
	 */
	public static KukeLoaderManager getCollectedFMList(Context context,
			String[] params, MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// pageNo and pageSize are always sent as empty strings, as in
				// getCollectedMusicList.
				maps.put("pageNo", "");
				maps.put("pageSize", "");
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.COLLECTEDFMLIST,
							maps);
					info = KKJsonAnalysis.getCollectedFMList(response);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;

			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 收藏单一音乐
	 */
	public static KukeLoaderManager collectSingleMusic(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				// A null classId is sent as "" rather than left out. params must still have two
				// entries, because params[1] is the lcode.
				if(params[0]==null){
					maps.put("classId", "");
				}else {
					maps.put("classId", params[0]);
				}
				maps.put("lcode", params[1]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.ADDSINGLEMUSICLIST,
							maps);
					info = KKJsonAnalysis.analysisCollectedSingleInfo(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 取消收藏单一音乐
	 */
	public static KukeLoaderManager cancelCollcetSingleMusic(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				// classId and lcodes are passed through unchanged. The plural key suggests several
				// codes in one string, but this code joins nothing itself.
				maps.put("classId", params[0]);
				maps.put("lcodes", params[1]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.DELETESINGLEMUSICLIST,
							maps);
					info = KKJsonAnalysis.analysisDeleteSingleMusicInfo(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 功能：获取收藏单一音乐列表
	 */
	public static KukeLoaderManager getCollectedMusicList(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				// A null params array is allowed here: classId is then simply left out. A non-null
				// empty array would still throw when params[0] is read.
				if(params!=null){
					maps.put("classId", params[0]);
				}
				// Sends code and vcode like the catalogue calls, plus empty paging values.
				maps.put("code", GlobalContanst.CODE);
				maps.put("vcode", CommonUtils.getVcode());
				maps.put("pageNo", "");
				maps.put("pageSize", "");
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.COLLECTSINGLEMUSICLIST,
							maps);
					info = KKJsonAnalysis.analysisCollectedSingleMusicList(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 获取用户制作的专辑列表
	 */
	public static KukeLoaderManager getUserMadeMusicAlbumList(Context context,
			final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// Takes no params: executeLoader receives null, and only the stored user's uid is
				// sent.
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETUSERMADEMUSICALBUMLIST,
							maps);
					info = KKJsonAnalysis.getUserMadeMusicAlbumList(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, null, require);
	}

	/**
	 * 增加电台人气
	 */
	public static KukeLoaderManager addFMPopularity(Context context,
			String[] paramas, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// Only the FM id is sent; no user id is needed to raise the popularity count.
				maps.put("fmId", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.ADDPOPULARITY,
							maps);
					// The raw reply is printed to standard output before parsing.
					System.out.println("人气="+response);
					info = KKJsonAnalysis.addPopularity(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, paramas, require);
	}
	
	/**
	 * 获取电台人气
	 */
	public static KukeLoaderManager getFMPopularity(Context context,
			String[] paramas, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// Same single fmId request as addFMPopularity, sent to GETPOPULARITY with its own
				// parser.
				maps.put("fmId", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETPOPULARITY,
							maps);
					info = KKJsonAnalysis.getPopularity(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, paramas, require);
	}
	
	/**
	 * 获取用户收藏的专辑列表
	 */
	public static KukeLoaderManager getUserCollectionMusicAlbumList(Context context,
			final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// The uid is read outside the try, so a null stored user escapes getResponse.
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETUSERCOLLECTIONMUSICALBUMLIST,
							maps);
					// This reuses the parser for user-made albums, so both album lists come back
					// in the same result shape.
					info = KKJsonAnalysis.getUserMadeMusicAlbumList(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, null, require);
	}

	/**
	 * 功能：保存音乐专辑
	 */
	public static KukeLoaderManager addMusicAlbum(Context context,
			String[] params, MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// The uid is read before the try, like the other collection calls. The params
				// layout is described in the comment that follows.
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				// params: 0 name, 1 albumDesc, 2 coverImgs, 3 lCodes, 4 playType (optional, "" when
				// absent or null), all sent raw.
				maps.put("name", params[0]);
				maps.put("albumDesc", params[1]);
				maps.put("coverImgs", params[2]);
				maps.put("lCodes", params[3]);
				maps.put("playType", params.length > 4 && params[4] != null ? params[4] : "");
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.ADDMUSICALBUM,
							maps);
					// addMusicAlbum parses the reply. Only IOException is turned into a failed
					// result.
					info = KKJsonAnalysis.addMusicAlbum(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 功能：上传专辑封面图片
	 */
	public static KukeLoaderManager uploadMusicAlbumImg(Context context,
			String[] params, final Map<String, File> files,
			MyAsyncLoaderCallBack callBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callBack) {
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> map = new HashMap<String, String>();
				// Same multipart upload as uploadHeadImg, but the part and form field are both
				// named coverImg and the target URL differs.
				map.put("coverImg", params[0]);
				String response = "";
				try {
					response = HttpClientUtil.postFile(
							URLConstant.UPLOADMUSICALBUMIMG, "coverImg", map, files);
					CustomLog.i("response---"+response);
					info = KKJsonAnalysis.uploadMusicAlbumImg(response);
					// Logs the parsed ResultInfo through its toString after the raw reply has been
					// logged.
					CustomLog.i("info---"+info);
				} catch (ProtocolException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				} catch (Exception e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;

			}
		};
		return manager.executeLoader(context, params, require);
	}

	/**
	 * 获取电台详情
	 */
	public static KukeLoaderManager getFmInfo(Context context, String[] paramas,
			final MyAsyncLoaderCallBack callback) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callback) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("code", GlobalContanst.CODE);
				maps.put("vcode", CommonUtils.getVcode());
				// themeid comes from params[0] with the same code and vcode pair as getMusicList,
				// but the reply is parsed by analysisFmInfo.
				maps.put("themeid", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETFMINFO, maps);
					info = KKJsonAnalysis.analysisFmInfo(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					// The failure text comes from the application's resources, as in the other
					// early catalogue calls.
					info.setErrorMessage(TelmeTixApplication.getInstance()
							.getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, paramas, require);
	}

	/**
	 * 删除音乐专辑
	 */
	public static KukeLoaderManager deleteMusicAlbum(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				// Only albumIds from params[0] is sent, with no user id, unlike
				// cancelCollectMusicAlbum, which adds the stored uid.
				maps.put("albumIds", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.DELETEMUSICALBUM,
							maps);
					info = KKJsonAnalysis.deleteMusicAlbum(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 取消收藏专辑
	 */
	public static KukeLoaderManager cancelCollectMusicAlbum(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				// albumIds is one value, so several ids must already be joined by the caller.
				maps.put("albumIds", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.CANCELCOLLECTMUSICALBUM,
							maps);
					info = KKJsonAnalysis.cancelCollectMusicAlbum(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
	
	/**
	 * 获取专辑详情
	 */
	public static KukeLoaderManager getMusicAlbumDetail(Context context,
			String[] paramas, final MyAsyncLoaderCallBack callback) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(callback) {
			
			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				Map<String, String> maps = new HashMap<String, String>();
				// Only the album id is sent, so no stored user is needed for this call.
				maps.put("albumId", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.GETMUSICALBUMDETAIL, maps);
					// Logs the raw reply at error level through CustomLog before parsing.
					CustomLog.e("response=="+response);
					info = KKJsonAnalysis.getMusicAlbumDetail(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(TelmeTixApplication.getInstance()
							.getResources().getString(R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, paramas, require);
	}
	
	/**
	 * 收藏专辑
	 */
	public static KukeLoaderManager collectMusicAlbum(Context context,
			String[] params, final MyAsyncLoaderCallBack myAsyncLoaderCallBack) {
		KukeLoaderManager manager = new KukeLoaderManager(context);
		KukeRequire require = new KukeRequire(myAsyncLoaderCallBack) {

			@Override
			public ResultInfo getResponse(Context context, String[] params) {
				ResultInfo info = new ResultInfo();
				HashMap<String, String> maps = new HashMap<String, String>();
				maps.put("userId", CommonUtils.getUserInfo().getUid());
				maps.put("albumId", params[0]);
				String response = "";
				try {
					response = SoapClient.execute(URLConstant.COLLECTMUSICALBUM,
							maps);
					// Parsed with the same analysisCollectResult used for FM collection, so the
					// callback handles both collection results the same way.
					info = KKJsonAnalysis.analysisCollectResult(response);
				} catch (IOException e) {
					e.printStackTrace();
					info.setSuccess(false);
					info.setErrorMessage(context.getResources().getString(
							R.string.error_data));
				}
				return info;
			}
		};
		return manager.executeLoader(context, params, require);
	}
}
