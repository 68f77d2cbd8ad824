/*
 * Collects the app's server addresses as public static String fields, grouped by the host each
 * endpoint lives on. Most endpoint fields are built by concatenating one of the BASE fields with a
 * path, and Java evaluates these static initializers once, in textual order, when the class is
 * first loaded. The fields are not final, so code can reassign them at runtime. A later change to
 * a BASE field does not flow into endpoints already concatenated from it, so those must be
 * reassigned as well.
 */
package com.telmetix;

public class URLConstant {

	/**
	 * Root for third-party login binding, single sign-on, user profile read and update, logout,
	 * avatar upload and the avatar image base.
	 */
	public static String BASEAUTHURL= "http://auths.fmservice.example/";
	
	/**
	 * Root for the .json music endpoints: FM type list, FM list, theme track list, play address,
	 * and the identical track-list path held in GETFMINFO.
	 */
	public static String BASEAPIURL = "http://api.fmservice.example/";
	
	/**
	 * Root for feedback, advertisements and their image base, survey fetch and submit, and the
	 * push message list.
	 */
	public static String BASEPONENTURL = "http://ponent.fmservice.example/";
	
	/**
	 * Root for listen counts, collecting and uncollecting FMs, tracks and types, and album cover
	 * upload.
	 */
	public static String BASEURL	= "http://appapi.fmservice.example/";
	
	/**
	 * Holds the same literal as BASEURL but is a separate field, so the shared-page links and most
	 * album endpoints follow this one if the two are ever set apart.
	 */
	public static String BASEWAPURL	= "http://appapi.fmservice.example/";
	
	/**
	 * IMGPATH and FMIMAGEBASE copy this value when the class loads, so reassigning it afterwards
	 * leaves them unchanged.
	 */
	public static String BASEWAPIMGURL	= "http://img.fmservice.example/images/app/";
	
	public static String BASERENQIURL = "http://ponent.fmservice.example/";
	
	/**
	 * Root for the three SHARE fields at the end of the class.
	 */
	public static String BASESHAREURL = "http://share.fmservice.example/";
	
	//QQ登录url
	public static String USERLOGINBYACCESSTOKEN = BASEAUTHURL +"kuke/sns/bind/qq/app";
	
	//新浪微博登录
	public static String SINAUSERLOGINBYACCESSTOKEN = BASEAUTHURL +"kuke/sns/bind/sina/app";
	
	//同步用户信息
	public static String KUKELOGIN = BASEAUTHURL +"kuke/ssouser/authuser";
	
	//获取用户详细信息
	public static String GETUSERINFO = BASEAUTHURL +"kuke/auth/userinfo/getById";
	//注销登录
	public static String LOGOUT = BASEAUTHURL +"kuke/ssouser/authout";
	//上传用户头像
	public static String UPLOADHEADIMG = BASEAUTHURL +"kuke/auth/userinfo/uploadHeadImg";
	//头像访问基本地址
	public static String IMAGEBASE = BASEAUTHURL +"images/upload/photo/";
	//修改用户自己个人信息
	public static String UPLOADUSERINFO = BASEAUTHURL +"kuke/auth/userinfo/update";
	
	
	//第三方绑定查询
	public static String CHECKBINDSTATUS = BASEAUTHURL+"kuke/sns/bind/check";
	//取消绑定
	public static String CANCELBIND = BASEAUTHURL+"kuke/sns/bind/remove";
	
	//*********************FM***************************//
	//获取FM类型列表
	public static String GETFMTYPELIST = BASEAPIURL +"api/music/pack/theme/class/list.json";
	//获取FM列表
	public static String GETFMLIST = BASEAPIURL +"api/music/pack/theme/list.json";
	//获取音乐列表(大盒子)
	public static String GETMUSICLIST = BASEAPIURL +"api/music/theme/track/list.json";
	//获取播放地址
	public static String GETMUSICPLAYPATH = BASEAPIURL +"api/music/play/address.json";
	//添加人气值
	public static String ADDPOPULARITY = BASEURL +"kuke/classicat/fm/listencount/increase";
	//获取人气值
	public static String GETPOPULARITY = BASEURL +"kuke/classicat/fm/listencount/getListenCount";
	//收藏FM
	public static String COLLECTFM = BASEURL +"kuke/classicat/collect/fm/add";
	//取消收藏FM
	public static String CANCELCOLLECTFM = BASEURL +"kuke/classicat/collect/fm/delete";
	//收藏音乐
	public static String COLLECTMUSIC = BASEURL +"kuke/classicat/collect/track/add";
	//取消收藏音乐
	public static String CANCELCOLLECTMUSIC = BASEURL +"kuke/classicat/collect/track/delete";
	//我收藏的音乐列表
	public static String COLLECTEDMUSICLIST = BASEURL +"kuke/classicat/collect/track/list";
	//我收藏的FM列表
	public static String COLLECTEDFMLIST = BASEURL +"kuke/classicat/collect/fm/list";
	//意见反馈
	public static String FEEDBACK = BASEPONENTURL +"kuke/feedback/add";
	//彩蛋链接
	public static String FMWAPADDRESS = BASEWAPURL +"kuke/share/theme?share_src=tt&&themeId=";
	//停停喵链接
	public static String TINGTINGURL = BASEWAPURL +"duiyanmao.html";
	//广告接口
	public static String ADVERTISELIST = BASEPONENTURL +"kuke/ad/get_App_Advertise";
	//调研信息获取接口
	public static String GETINVEST = BASEPONENTURL +"kuke/invest/getInvest";
	//调研结果提交
	public static String UPLOADINVEST = BASEPONENTURL +"kuke/invest/addResult";
	//更新接口
	public static String UPDATEURL = "http://static.fmservice.example/android/kukefm/androidupdate.txt";
	//广告图片接口
	public static String ADVERTISEMENTIMAGEBASE = BASEPONENTURL +"images/component/";
	//消息列表获取接口
	public static String GETNOTIFICATIONS = BASEPONENTURL+"kuke/push/list";
	
	/**
	 * A standalone literal equal to BASEWAPIMGURL, not derived from it, so the two can drift apart
	 * if either is reassigned.
	 */
	public static String MUSICALBUMIMGURL = "http://img.fmservice.example/images/app/";
	//获取登录用户自己制作的音乐专辑列表
	public static String GETUSERMADEMUSICALBUMLIST = BASEWAPURL +"kuke/classicat/album/albumList";
	//获取登录用户自己收藏的音乐专辑列表
	public static String GETUSERCOLLECTIONMUSICALBUMLIST = BASEWAPURL +"/kuke/classicat/album/collectAlbumList";
	//创建新的音乐专辑
	public static String ADDMUSICALBUM = BASEWAPURL +"kuke/classicat/album/addAlbum";
	//上传音乐专辑图片
	public static String UPLOADMUSICALBUMIMG = BASEURL +"kuke/classicat/album/uploadCoverImg";
	//删除音乐专辑
	public static String DELETEMUSICALBUM = BASEWAPURL +"kuke/classicat/album/deleteAlbums";
	//取消收藏音乐专辑
	public static String CANCELCOLLECTMUSICALBUM = BASEWAPURL +"kuke/classicat/album/deleteCollects";
	//音乐专辑内容
	public static String GETMUSICALBUMDETAIL = BASEWAPURL +"kuke/classicat/album/albumDetail";
	//音乐专辑wap链接
	public static String MUSICALBUMWAPADDRESS = BASEWAPURL +"kuke/classicat/album/index?albumId=";
	//收藏音乐专辑
	public static String COLLECTMUSICALBUM = BASEWAPURL +"kuke/classicat/album/addCollect";
	
	/** 图片地址 */
	public static String IMGPATH =BASEWAPIMGURL;
	
	//获取收藏的音乐类型列表
	public static String GETCOLLECTEDTYPELIST = BASEURL+"kuke/classicat/collect/class/list";
	//添加收藏的音乐类型
	public static String ADDCOLLECTEDTYPELIST = BASEURL+"kuke/classicat/collect/class/add";
	//取消收藏的音乐类型
	public static String DELETECOLLECTEDTYPELIST = BASEURL+"kuke/classicat/collect/class/delete";
	//添加收藏的单首音乐
	public static String ADDSINGLEMUSICLIST = BASEURL+"kuke/classicat/collect/track/add";
	//取消收藏的单首音乐
	public static String DELETESINGLEMUSICLIST = BASEURL+"kuke/classicat/collect/track/delete";
	//收藏的单首音乐列表
	public static String COLLECTSINGLEMUSICLIST = BASEURL+"kuke/classicat/collect/track/list";
	
	/**
	 * Built from the same base and path as GETMUSICLIST, yet each field can be reassigned without
	 * affecting the other.
	 */
	public static String GETFMINFO = BASEAPIURL +"api/music/theme/track/list.json";
	
	/**
	 * Copied from BASEWAPIMGURL at class load rather than linked to it.
	 */
	public static String FMIMAGEBASE = BASEWAPIMGURL;

	/** 播放音乐图片地址 */
	public static String PLAYMUSICIMAGEBASE ="http://img.fmservice.example/images/audio/cata/";
	/**
	 * Differs from PLAYMUSICIMAGEBASE only in its last directory segment, so the same image file
	 * name can be appended to either.
	 */
	public static String PLAYMUSICIMAGEBASEBig ="http://img.fmservice.example/images/audio/cata500/";
	
	/** 分享地址 */
	public static String SHARE_FM = BASESHAREURL+"kuke/classicat/fm/";
	/**
	 * Like the other two SHARE fields, this ends with a slash, so a further path segment can be
	 * appended without adding one.
	 */
	public static String SHARE_MUSIC = BASESHAREURL+"kuke/classicat/track/";
	public static String SHARE_POSTCARD = BASESHAREURL+"kuke/classicat/musicalbum/";
}
