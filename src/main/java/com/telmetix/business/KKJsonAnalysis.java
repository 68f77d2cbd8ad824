/*
 * Turns server replies into ResultInfo objects for the app's screens. Each static method parses
 * one reply shape with org.json, or with an XML pull parser for the update check, and copies its
 * fields into data beans. The beans go into the ResultInfo object slot (a few methods also fill
 * the second slot through setmObject), along with a success flag and, on failure, a message. The
 * class keeps no fields, so calls share no state; the outside reads are the application instance
 * for the error_data string, StringUtil, the log helpers and URLConstant for one image prefix.
 * Most methods return null for null or empty input, treat the exact bodies "[]" and "[]\n" as an
 * empty answer, and turn a JSONException into success false with the error_data text. Fields are
 * read with optString, so a missing key gives an empty string rather than a failure; getString,
 * getJSONArray, getBoolean and the casts are what can fail.
 */
package com.telmetix.business;

import android.text.TextUtils;

import com.telmetix.TelmeTixApplication;
import com.telmetix.R;
import com.telmetix.URLConstant;
import com.telmetix.data.AdvertisementInfo;
import com.telmetix.data.ClipBitmap;
import com.telmetix.data.CollectedFMInfo;
import com.telmetix.data.FMInfo;
import com.telmetix.data.FMTypeInfo;
import com.telmetix.data.InvestigationInfo;
import com.telmetix.data.InvestigationResult;
import com.telmetix.data.MusicAlbum;
import com.telmetix.data.MusicInfo;
import com.telmetix.data.MusicTypeInfo;
import com.telmetix.data.NotificationInfo;
import com.telmetix.data.RecommendFMInfo;
import com.telmetix.data.ResultInfo;
import com.telmetix.javabeans.UpdateInfo;
import com.telmetix.data.UploadInvestResult;
import com.telmetix.util.CustomLog;
import com.telmetix.util.StringUtil;
import com.milara.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static methods and no fields; each call builds and returns its own ResultInfo.
 */
public class KKJsonAnalysis {

    /**
     * 分析FM的JSON
     */
    public static ResultInfo analysisFmType(String fmType) {
        // Returns null for null or empty input. Otherwise the success flag and message come from
        // whichever of the three branches below matches the parsed object.
        ResultInfo result = new ResultInfo();
        if (TextUtils.isEmpty(fmType)) {
            result = null;
        } else {
            try {
                JSONObject fmTypeJsonObject = new JSONObject(fmType);
                // Success depends only on whether classList is present, so an empty classList
                // array gives success true with an empty list.
                if (fmTypeJsonObject.has("classList")) {
                    JSONArray fmTypeJsonArray = fmTypeJsonObject.getJSONArray("classList");
                    List<FMTypeInfo> list = new ArrayList<FMTypeInfo>();
                    for (int i = 0; i < fmTypeJsonArray.length(); i++) {
                        JSONObject object = (JSONObject) fmTypeJsonArray.get(i);
                        // Entries whose id is the string 189 are left out of the list. An entry
                        // with no id reads as the empty string through optString and is kept.
                        if (!object.optString("id").equals("189")) {
                            FMTypeInfo info = new FMTypeInfo();
                            info.setId(object.optString("id"));
                            info.setCname(object.optString("cname"));
                            info.setEname(object.optString("ename"));
                            info.setImg_max(object.optString("img_max"));
                            info.setImg_min(object.optString("img_min"));
                            info.setImg_com(object.optString("img_com"));
                            list.add(info);
                        }
                    }
                    result.setSuccess(true);
                    // This is the only success path in the class that sets the message to an empty
                    // string; the other list parsers leave it at whatever ResultInfo holds by
                    // default.
                    result.setErrorMessage("");
                    result.setObject(list);
                } else if (fmTypeJsonObject.has("error_code")
                        || fmTypeJsonObject.has("error")) {
                    result.setSuccess(false);
                    // Both keys are read with getString, so a body carrying only one of them
                    // throws here and the catch below reports the error_data text instead. With
                    // both keys present, the parts are joined with no separator:
                    // {"error_code":"7","error":"x"} gives error_code:7error:x.
                    String errorCode = "error_code:"
                            + fmTypeJsonObject.getString("error_code");
                    String error = "error:" + fmTypeJsonObject.getString("error");
                    result.setErrorMessage(errorCode + error);
                } else {
                    // The reply parsed as an object but has neither the list key nor an error key,
                    // so the generic resource message is used.
                    result.setSuccess(false);
                    result.setErrorMessage(TelmeTixApplication.getInstance()
                            .getResources().getString(R.string.error_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // This catch covers text that is not a JSON object, and a classList value that
                // getJSONArray cannot read as an array.
                result.setSuccess(false);
                result.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return result;
    }

    /**
     * 分析FM的JSON
     */
    public static ResultInfo analysisFmList(String fmList) {
        // Uses the same contract as analysisFmType, but reads themeList into FMInfo beans. It has
        // no id filter and does not clear the message on success.
        ResultInfo result = new ResultInfo();
        if (TextUtils.isEmpty(fmList)) {
            result = null;
        } else {
            try {
                JSONObject fmListJsonObject = new JSONObject(fmList);
                if (fmListJsonObject.has("themeList")) {
                    JSONArray fmListJSONArray = (JSONArray) fmListJsonObject
                            .get("themeList");
                    List<FMInfo> list = new ArrayList<FMInfo>();
                    for (int i = 0; i < fmListJSONArray.length(); i++) {
                        JSONObject object = (JSONObject) fmListJSONArray.get(i);
                        FMInfo info = new FMInfo();
                        info.setId(object.optString("id"));
                        info.setcName(object.optString("cname"));
                        info.seteName(object.optString("ename"));
                        info.setImg_max(object.optString("img_max"));
                        info.setImg_com(object.optString("img_com"));
                        info.setImg_min(object.optString("img_min"));
                        info.setRemark(object.optString("remark"));
                        list.add(info);
                    }
                    result.setSuccess(true);
                    result.setObject(list);
                } else if (fmListJsonObject.has("error_code")
                        || fmListJsonObject.has("error")) {
                    result.setSuccess(false);
                    // As in analysisFmType, both error keys must exist, or the catch path takes
                    // over with the generic message.
                    String errorCode = "error_code:"
                            + fmListJsonObject.getString("error_code");
                    String error = "error:" + fmListJsonObject.getString("error");
                    result.setErrorMessage(errorCode + error);
                } else {
                    result.setSuccess(false);
                    result.setErrorMessage(TelmeTixApplication.getInstance()
                            .getResources().getString(R.string.error_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return result;
    }

    /**
     * 分析单曲列表JSON
     */
    public static ResultInfo analysisMusicList(String musicList) {
        // Reads trackList into MusicInfo beans. The same key mapping is repeated in
        // analysisCollectedSingleMusicList and analysisFmInfo, which also read classId, and in
        // getMusicAlbumDetail, which uses renamed keys. A change to MusicInfo fields has to be
        // made in all four places.
        ResultInfo result = new ResultInfo();
        if (TextUtils.isEmpty(musicList)) {
            result = null;
        } else {
            try {
                JSONObject musicListJsonObject = new JSONObject(musicList);
                if (musicListJsonObject.has("trackList")) {
                    JSONArray musicListJSONArray = (JSONArray) musicListJsonObject
                            .get("trackList");
                    List<MusicInfo> list = new ArrayList<MusicInfo>();
                    for (int i = 0; i < musicListJSONArray.length(); i++) {
                        JSONObject object = (JSONObject) musicListJSONArray
                                .get(i);
                        MusicInfo info = new MusicInfo();
                        info.setLcode(object.optString("l_code"));
                        info.setWorkId(object.optString("workid"));
                        info.setWorkTitle(object.optString("work_title"));
                        info.setWorkCtitle(object.optString("work_ctitle"));
                        info.setItemCode(object.optString("item_code"));
                        info.setComposer(object.optString("composer"));
                        info.setArtist(object.optString("artist"));
                        info.setConductor(object.optString("conductor"));
                        info.setTitle(object.optString("title"));
                        info.setCtitle(object.optString("ctitle"));
                        info.setTiming(object.optString("timing"));
                        info.setTrack(object.optString("track"));
                        // JSON keys are case-sensitive, so this reads the uppercase key CD only.
                        info.setCd(object.optString("CD"));
                        list.add(info);
                    }
                    result.setSuccess(true);
                    result.setObject(list);
                } else if (musicListJsonObject.has("error_code")
                        || musicListJsonObject.has("error")) {
                    result.setSuccess(false);
                    String errorCode = "error_code:"
                            + musicListJsonObject.getString("error_code");
                    // The same pairing rule applies here: a body with only error_code or only
                    // error fails on getString and ends in the catch block.
                    String error = "error:" + musicListJsonObject.getString("error");
                    result.setErrorMessage(errorCode + error);
                } else {
                    result.setSuccess(false);
                    result.setErrorMessage(TelmeTixApplication.getInstance()
                            .getResources().getString(R.string.error_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return result;
    }

    public static ResultInfo getBindInfo(String jsonStr) {

        // The ResultInfo is created only after the empty check, so null or empty input yields null
        // with no object allocated.
        ResultInfo result = null;
        if (TextUtils.isEmpty(jsonStr)) {
            result = null;
        } else {
            result = new ResultInfo();
            try {
                JSONObject respObj = new JSONObject(jsonStr);
                // Both objects start from the same text. Only bindObj is read for the flag, and
                // respObj is replaced by the parse of the inner data field.
                JSONObject bindObj = new JSONObject(jsonStr);
                // The flag must equal SUCCESS exactly, with case mattering. The data value is
                // parsed a second time. Because optString turns a nested object into its JSON
                // text, data may be either an object or a string holding JSON:
                // {"flag":"SUCCESS","data":{"name":"a","password":"b"}} yields a map with name=a
                // and password=b.
                if (bindObj != null && bindObj.has("flag") && bindObj.optString("flag").equals("SUCCESS")) {
                    jsonStr = bindObj.optString("data");
                    // If data is missing, optString returns an empty string, which the JSONObject
                    // constructor rejects. The catch then reports error_data.
                    respObj = new JSONObject(jsonStr);
                    Map<String, String> accountInfoMap = new HashMap<String, String>();
                    accountInfoMap.put("name", respObj.optString("name"));
                    accountInfoMap.put("password", respObj.optString("password"));
                    result.setSuccess(true);
                    result.setObject(accountInfoMap);
                } else if (bindObj != null && bindObj.has("flag")) {
                    result.setSuccess(false);
                    result.setErrorMessage(bindObj.optString("flag"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result.setSuccess(false);
                result.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }

        return result;
    }

    public static ResultInfo getUploadFile(String result) {
        // Returns null for null or empty input. Success requires the result field to equal
        // upload_success exactly.
        ResultInfo uploadResult = null;
        if (TextUtils.isEmpty(result)) {
            uploadResult = null;
        } else {
            uploadResult = new ResultInfo();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("result")
                        && jsonObject.getString("result").equals("upload_success")) {
                    uploadResult.setSuccess(true);
                    // The file name is stored only when present and not rejected by
                    // StringUtil.isNullString, so success can be true while the object slot stays
                    // unset.
                    if (jsonObject.has("fileName")
                            && !StringUtil.isNullString(jsonObject.getString("fileName"))) {
                        uploadResult.setObject(jsonObject.getString("fileName"));
                    }
                } else {
                    uploadResult.setSuccess(false);
                    uploadResult.setErrorMessage(TelmeTixApplication.getInstance()
                            .getResources().getString(R.string.error_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                uploadResult.setSuccess(false);
                uploadResult.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return uploadResult;
    }

    public static ResultInfo getPreViewCode(String result) {
        ResultInfo previewResult = null;
        if (TextUtils.isEmpty(result)) {
            previewResult = null;
        } else {
            // lCode and itemCode are checked independently. lCode fills the main object slot and
            // itemCode fills the second slot through setmObject.
            previewResult = new ResultInfo();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("lCode")) {
                    previewResult.setSuccess(true);
                    previewResult.setObject(jsonObject.getString("lCode"));
                }
                // The final success flag follows itemCode alone. For {"lCode":"x"}, the object
                // still holds x, but success ends false with the error_data message. For
                // {"itemCode":"y"} alone, success is true with only the second slot set.
                if (jsonObject.has("itemCode")) {
                    previewResult.setSuccess(true);
                    previewResult.setmObject(jsonObject.getString("itemCode"));
                } else {
                    previewResult.setSuccess(false);
                    previewResult.setErrorMessage(TelmeTixApplication.getInstance()
                            .getResources().getString(R.string.error_data));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                previewResult.setSuccess(false);
                previewResult.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return previewResult;
    }


	public static ResultInfo getAdvertisementList(
			String result) {
		// Returns null for null or empty input. Otherwise the body must be a top-level JSON array
		// of ad objects.
		ResultInfo adResult = null;
		if (!TextUtils.isEmpty(result)) {
			adResult = new ResultInfo();
			try {
				// Only these exact strings short-circuit to success with a null object, so callers
				// must treat null as having no ads. A body such as "[ ]" or "[]\r\n" goes to the
				// parser instead and returns success with an empty list.
				if(result.equals("[]")||result.equals("[]\n")){
					adResult.setSuccess(true);
					adResult.setObject(null);
				}else{
					JSONArray jsonArray = new JSONArray(result);
					List<AdvertisementInfo> list = new ArrayList<AdvertisementInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						AdvertisementInfo info = new AdvertisementInfo();
						// Every field, including width, height and the dates, is kept as the raw
						// string. Nothing is converted or checked here.
						info.setWidth(object.optString("width"));
						info.setType(object.optString("type"));
						info.setUrl(object.optString("url"));
						info.setValidflag(object.optString("validflag"));
						info.setImg_src(object.optString("img_src"));
						info.setContent(object.optString("content"));
						info.setSlot_id(object.optString("slot_id"));
						info.setEnd_date(object.optString("end_date"));
						info.setHeight(object.optString("height"));
						info.setAd_name(object.optString("ad_name"));
						info.setPut_date(object.optString("put_date"));
						info.setDescr(object.optString("descr"));
						info.setLastDate(object.optString("last_date"));
						list.add(info);
					}
					adResult.setSuccess(true);
					adResult.setObject(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adResult.setSuccess(false);
				adResult.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return adResult;
	}
	
	public static ResultInfo getInvstigateInfo(
			String result) {
		// Expects an object whose investigation array holds the survey. Only the first element of
		// that array is read.
		ResultInfo adResult = null;
		if (!TextUtils.isEmpty(result)) {
			adResult = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					adResult.setSuccess(true);
					adResult.setObject(null);
				}else{
					// The body is parsed as a JSONObject only after the "[]" comparison above.
					JSONObject jsonObject2 = new JSONObject(result);
					if(jsonObject2.has("investigation")){
						JSONArray jsonArray = jsonObject2.getJSONArray("investigation");
						// If the investigation array is present but empty, both this block and the
						// else below are skipped. The ResultInfo then reaches the final return
						// with success and message left unset by this method.
						if (jsonArray != null && jsonArray.length() > 0) {
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							InvestigationInfo investigationInfo = new InvestigationInfo();
							investigationInfo.setId(jsonObject.optString("id"));
							investigationInfo.setContent(jsonObject.optString("content"));
							investigationInfo.setUserId(jsonObject.optString("user_id"));
							investigationInfo.setTitle(jsonObject.optString("title"));
							investigationInfo.setProductId(jsonObject.optString("product_id"));
							String multiple = jsonObject.optString("multiple");
							boolean multipleFlag = false;
							// Only the exact string 1 marks the survey as multiple choice. 0, a
							// missing key or any other value leaves it false. A numeric 1 also
							// matches, because optString renders it as 1.
							if ("1".equals(multiple)) {
								multipleFlag = true;
							}
							investigationInfo.setMultiple(multipleFlag);
							List<InvestigationResult> resultList = new ArrayList<InvestigationResult>();
							// getJSONArray throws when results is missing or not an array, so the
							// catch discards the whole survey and reports error_data.
							JSONArray investigationResultArray = jsonObject.getJSONArray("results");
							for (int i = 0; i < investigationResultArray.length(); i++) {
								JSONObject result2 = investigationResultArray.getJSONObject(i);
								String answer = result2.optString("answer");
								// Options whose answer StringUtil.isNullString rejects are
								// dropped. resultList can therefore be shorter than the results
								// array, and each kept entry keeps the server's op_index.
								if (!StringUtil.isNullString(answer)) {
									InvestigationResult investigationResult = new InvestigationResult();
									investigationResult.setId(result2.optString("id"));
									investigationResult.setNumber(result2.optString("number"));
									investigationResult.setInvestId(result2.optString("invest_id"));
									investigationResult.setAnswer(result2.optString("answer"));
									investigationResult.setOpIndex(result2.optString("op_index"));
									resultList.add(investigationResult);
								}
							}
							investigationInfo.setResultList(resultList);
							adResult.setSuccess(true);
							adResult.setObject(investigationInfo);
							// This early return is the only success path. Reaching the final
							// return means one of the other branches set the outcome, or the
							// empty-array case left it unset.
							return adResult;
						}
					}else {
						adResult.setSuccess(false);
						adResult.setErrorMessage(TelmeTixApplication.getInstance()
								.getResources().getString(R.string.error_data));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adResult.setSuccess(false);
				adResult.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return adResult;
	}

    public static ResultInfo getUpdateInfo(String result) {
        // Only null is rejected here; an empty string is handed to the XML parser. Unlike the JSON
        // methods, this reads an XML update description.
        ResultInfo updateResult = null;
        if (result == null) {
            updateResult = null;
        } else {
            updateResult = new ResultInfo();
            UpdateInfo updateInfo = null;
            XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                // With namespace awareness on, getName returns the local name, so a prefixed tag
                // still matches by its local part.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(result));
                int eventType = xpp.getEventType();
                // The parser walks events until END_DOCUMENT. Only start tags carry meaning below;
                // end tags and text events are passed over.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tag = xpp.getName();
                            Log.e("AccountJson", "tag : " + tag);
                            // A kuke start tag opens a fresh UpdateInfo with both section flags
                            // false. Every other tag is ignored until one has been seen, and a
                            // second kuke tag discards what the first collected.
                            if (tag.equalsIgnoreCase("kuke")) {
                                updateInfo = new UpdateInfo();
                                updateInfo.setHasLastversionInfo(false);
                                updateInfo.setHasUrgency(false);
                            } else if (updateInfo != null) {
                                // kuke and lastversion are matched ignoring case; number, url,
                                // forceupdate and urgency must match case exactly.
                                if (tag.equalsIgnoreCase("lastversion")) {
                                    updateInfo.setHasLastversionInfo(true);
                                } else if (tag.equals("number")) {
                                    // nextText returns the element's text and leaves the parser on
                                    // its end tag; the next() call at the bottom of the loop then
                                    // moves past it.
                                    updateInfo.setNumber(xpp.nextText());
                                } else if (tag.equals("url")
                                        && updateInfo.isHasLastversionInfo()
                                        && !updateInfo.isHasUrgency()) {
                                    // A url is routed by the two flags. After lastversion and
                                    // before urgency it becomes the main URL. Once urgency has
                                    // been seen, it goes to the branch below as the urgency URL. A
                                    // url before both sections is ignored. The flags are never
                                    // cleared when a section ends, so the order of tags in the
                                    // document decides, not their nesting.
                                    updateInfo.setUrl(xpp.nextText());
                                } else if (tag.equals("forceupdate")) {
                                    String forceupdateStr = xpp.nextText();
                                    // Only the text 1 turns forced update on; any other text,
                                    // including an empty element, turns it off.
                                    if ("1".equals(forceupdateStr)) {
                                        updateInfo.setForceupdate(true);
                                    } else {
                                        updateInfo.setForceupdate(false);
                                    }
                                } else if (tag.equals("urgency")) {
                                    updateInfo.setHasUrgency(true);
                                } else if (tag.equals("url") && updateInfo.isHasUrgency()) {
                                    updateInfo.setUrgencyUrl(xpp.nextText());
                                }
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }
                // Success means only that a kuke tag was found. There is no check that number or
                // either URL was filled in.
                if (updateInfo != null) {
                    updateResult.setSuccess(true);
                    updateResult.setObject(updateInfo);
                } else {
                    updateResult.setSuccess(false);
                }

            } catch (UnsupportedEncodingException e) {
                // The XML failure paths set success false but leave the message empty, unlike the
                // JSON parsers.
                updateResult.setSuccess(false);
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                updateResult.setSuccess(false);
                e.printStackTrace();
            } catch (IOException e) {
                updateResult.setSuccess(false);
                e.printStackTrace();
            }
        }
        return updateResult;
    }

    /**
     * 分析调查问题数组
     */
    public static ResultInfo analysisInvestigationInfo(String result) {
        // Parses a top-level array of surveys. The ResultInfo is created before the empty check
        // and replaced by null for empty input.
        ResultInfo resultInfo = new ResultInfo();
        InvestigationInfo investigationInfo = null;
        Log.d("Result", result);

        if (TextUtils.isEmpty(result)) {
            resultInfo = null;
        } else {
            // This early return matters: for an array with no elements, investigationInfo stays
            // null and would be dereferenced when the result list is attached below.
            if (result.equals("[]") || result.equals("[]\n")) {
                resultInfo.setSuccess(true);
                resultInfo.setObject(null);
                return resultInfo;
            }
            try {
                JSONArray jsonArray = new JSONArray(result);
                List<InvestigationResult> investigationResultList = new ArrayList<InvestigationResult>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element overwrites investigationInfo, so only the last survey's fields
                    // survive. The options of every survey are appended to the single shared list
                    // attached to it. Two surveys with 3 and 2 results give the second survey
                    // carrying all 5.
                    investigationInfo = new InvestigationInfo();
                    investigationInfo.setId(jsonObject.optString("id"));
                    investigationInfo.setContent(jsonObject.optString("content"));
                    investigationInfo.setLastTime(jsonObject.optString("last_time"));
                    investigationInfo.setUserId(jsonObject.optString("user_id"));
                    investigationInfo.setCreateTime(jsonObject.optString("create_time"));
                    investigationInfo.setTitle(jsonObject.optString("title"));
                    investigationInfo.setProductId(jsonObject.optString("product_id"));
                    String multiple = jsonObject.optString("multiple");
                    // Values other than 1 and 0 call neither setter, so multiple keeps the bean's
                    // default.
                    if ("1".equals(multiple)) {
                        investigationInfo.setMultiple(true);
                    } else if ("0".equals(multiple)) {
                        investigationInfo.setMultiple(false);
                    }
                    Log.d("Result", "有results");
                    // Every survey element must have a results array; one missing array sends the
                    // whole parse to the catch block.
                    JSONArray investigationResultArray = jsonObject.getJSONArray("results");
                    for (int j = 0; j < investigationResultArray.length(); j++) {
                        Log.d("Result", "length" + investigationResultArray.length());
                        JSONObject result2 = investigationResultArray.getJSONObject(j);
                        InvestigationResult investigationResult = new InvestigationResult();
                        // Unlike getInvstigateInfo, options with an empty answer are kept here,
                        // and the time and user fields are copied as well.
                        investigationResult.setId(result2.optString("id"));
                        investigationResult.setNumber(result2.optString("number"));
                        investigationResult.setInvestId(result2.optString("invest_id"));
                        investigationResult.setLastTime(result2.optString("last_time"));
                        investigationResult.setUserId(result2.optString("user_id"));
                        investigationResult.setCreateTime(result2.optString("create_time"));
                        investigationResult.setAnswer(result2.optString("answer"));
                        investigationResult.setOpIndex(result2.optString("op_index"));
                        investigationResultList.add(investigationResult);
                    }
                }
                investigationInfo.setResultList(investigationResultList);
                resultInfo.setSuccess(true);
                resultInfo.setObject(investigationInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                resultInfo.setSuccess(false);
                resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }

        }

        return resultInfo;
    }

    /**
     * 分析调查问卷上传结果
     */
    public static ResultInfo analysisUploadResult(String result) {
        // Any body that parses as a JSON object gives success true. The server's own outcome is
        // carried in the bean's flag (optBoolean, false when missing) and code fields, so callers
        // must read those rather than ResultInfo's success.
        ResultInfo resultInfo = new ResultInfo();
        UploadInvestResult uploadInvestResult = null;

        if (TextUtils.isEmpty(result)) {
            resultInfo = null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                uploadInvestResult = new UploadInvestResult();
                uploadInvestResult.setData(jsonObject.optString("data"));
                uploadInvestResult.setMsg(jsonObject.optString("msg"));
                uploadInvestResult.setCode(jsonObject.optString("code"));
                uploadInvestResult.setFlag(jsonObject.optBoolean("flag"));
                uploadInvestResult.setCodeDesc(jsonObject.optString("codeDesc"));
                resultInfo.setSuccess(true);
                resultInfo.setObject(uploadInvestResult);
            } catch (JSONException e) {
                e.printStackTrace();
                resultInfo.setSuccess(false);
                resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return resultInfo;
    }

    /**
     * 收藏单曲
     */
    public static ResultInfo analysisCollectResult(
            String result) {
        // Returns null for null or empty input. It differs from the other flag-based parsers in
        // two ways: the failure message comes from the code field, and "[]" does not count as
        // success.
        ResultInfo collectResult = new ResultInfo();
        if (TextUtils.isEmpty(result)) {
            collectResult = null;
        } else {
            // This check does not return. "[]" then fails the JSONObject parse below because it is
            // an array, so the catch overwrites the result with success false and the error_data
            // message.
            if (result.equals("[]") || result.equals("[]\n")) {
                collectResult.setSuccess(false);
                collectResult.setObject(null);
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing flag reads as false through optBoolean, so such a reply is a failure
                // carrying whatever code holds, possibly an empty string.
                if (jsonObject.optBoolean("flag")) {
                    collectResult.setSuccess(true);
                    collectResult.setObject(jsonObject.optString("data"));
                } else {
                    collectResult.setSuccess(false);
                    collectResult.setErrorMessage(jsonObject.optString("code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                collectResult.setSuccess(false);
                collectResult.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return collectResult;
    }

    /**
     * 收藏列表的FM信息
     */
    public static ResultInfo analysisCollectedFmInfo(String result) {
        // Returns null for null or empty input. Otherwise the body must be a top-level array of
        // collected FM entries with camelCase keys.
        ResultInfo collectResult = new ResultInfo();
        if (TextUtils.isEmpty(result)) {
            collectResult = null;
        } else {
            // This check does not return either. "[]" then parses as an empty JSONArray, so the
            // null set here is replaced by an empty list, and callers see an empty list rather
            // than null.
            if (result.equals("[]") || result.equals("[]\n")) {
                collectResult.setSuccess(true);
                collectResult.setObject(null);
            }
            try {
                JSONArray jsonArray = new JSONArray(result);
                List<CollectedFMInfo> collectedFmList = new ArrayList<CollectedFMInfo>();
                for(int i = 0; i<jsonArray.length();i++){
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    CollectedFMInfo collectedFMInfo = new CollectedFMInfo();
                    collectedFMInfo.setId(jsonObject.optString("id"));
                    collectedFMInfo.setUserId(jsonObject.optString("userId"));
                    collectedFMInfo.setFmId(jsonObject.optString("fmId"));
                    collectedFMInfo.setFmName(jsonObject.optString("fmName"));
                    collectedFMInfo.setFmDesc(jsonObject.optString("fmDesc"));
                    collectedFMInfo.setCreateTime(jsonObject.optString("createTime"));
                    collectedFMInfo.setLastTime(jsonObject.optString("lastTime"));
                    collectedFmList.add(collectedFMInfo);
                }
                collectResult.setSuccess(true);
                collectResult.setObject(collectedFmList);
            } catch (JSONException e) {
                e.printStackTrace();
                collectResult.setSuccess(false);
                collectResult.setErrorMessage(TelmeTixApplication.getInstance()
                        .getResources().getString(R.string.error_data));
            }
        }
        return collectResult;
    }

	public static ResultInfo getNotification(String result) {
		// Returns null for null or empty input. The list is allocated up front but is stored only
		// on the parse path; the "[]" case stores null.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			List<NotificationInfo> notificationInfoList = new ArrayList<NotificationInfo>();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element must be a JSON object. All notification fields, including
						// push_time and cur_time, are kept as raw strings.
						JSONObject object = (JSONObject) jsonArray.get(i);
						NotificationInfo notificationInfo = new NotificationInfo();
						notificationInfo.setId(object.optString("id"));
						notificationInfo.setProductId(object.optString("product_id"));
						notificationInfo.setName(object.optString("name"));
						notificationInfo.setDesc(object.optString("desc"));
						notificationInfo.setCode(object.optString("code"));
						notificationInfo.setPushTime(object.optString("push_time"));
						notificationInfo.setUserId(object.optString("user_id"));
						notificationInfo.setContent(object.optString("content"));
						notificationInfo.setCreateTime(object.optString("create_time"));
						notificationInfo.setLastTime(object.optString("last_time"));
						notificationInfo.setCurTime(object.optString("cur_time"));
						notificationInfoList.add(notificationInfo);
					}
					resultInfo.setSuccess(true);
					resultInfo.setObject(notificationInfoList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo getCollectedTypeList(String result) {
		// Reads the user's collection folders from a top-level array. The server key className
		// fills the name field, and trackNum is kept as a string.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			List<MusicTypeInfo> typeList = new ArrayList<MusicTypeInfo>();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					// The whole reply body is written to the log before it is parsed.
					CustomLog.i("收藏单曲的JSON="+result);
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						MusicTypeInfo musicTypeInfo = new MusicTypeInfo();
						musicTypeInfo.setId(object.optString("id"));
						musicTypeInfo.setName(object.optString("className"));
						musicTypeInfo.setUserId(object.optString("userId"));
						musicTypeInfo.setCreateTime(object.optString("createTime"));
						musicTypeInfo.setLastTime(object.optString("lastTime"));
						musicTypeInfo.setTrackNum(object.optString("trackNum"));
						typeList.add(musicTypeInfo);
					}
					resultInfo.setSuccess(true);
					resultInfo.setObject(typeList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo addCollectType(String result) {
		// Handles the common shape for flag replies. "[]" counts as success with a null object.
		// Otherwise, a true flag gives the data string, and a false or missing flag gives msg as
		// the error. deleteCollectType, analysisCollectedSingleInfo,
		// analysisDeleteSingleMusicInfo, addMusicAlbum, uploadMusicAlbumImg, deleteMusicAlbum and
		// cancelCollectMusicAlbum follow the same steps and differ only in which key fills the
		// success object.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					// optBoolean returns false for a missing flag, so a reply without flag is
					// treated as a failure rather than an exception.
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("data"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo deleteCollectType(String result) {
		// Follows the flag-reply steps of addCollectType, but on success stores codeDesc rather
		// than data.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("codeDesc"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo getCollectedFMList(String result) {
		// Maps collected FM entries into the same FMInfo bean that themeList entries use: fmId
		// fills id, fmName fills cName and fmDesc fills remark.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONArray jsonArray = new JSONArray(result);
					List<FMInfo> list = new ArrayList<FMInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						FMInfo info = new FMInfo();
						info.setId(object.optString("fmId"));
						info.setcName(object.optString("fmName"));
						// eName is set to an empty string rather than left at the bean default; no
						// key is read for it.
						info.seteName("");
						info.setImg_max(object.optString("img_max"));
						info.setImg_com(object.optString("img_com"));
						info.setImg_min(object.optString("img_min"));
						info.setRemark(object.optString("fmDesc"));
						list.add(info);
					}
					resultInfo.setSuccess(true);
					resultInfo.setObject(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo analysisCollectedSingleInfo(String result) {
		// Follows the flag-reply steps; msg fills the object on success and the error message on
		// failure.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("msg"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo analysisDeleteSingleMusicInfo(String result) {
		// Follows the flag-reply steps; codeDesc is the success object and msg the failure
		// message.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("codeDesc"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo analysisCollectedSingleMusicList(String result) {
		// Uses the analysisMusicList key mapping plus classId, but the reply is a bare top-level
		// array rather than an object holding trackList.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONArray jsonArray = new JSONArray(result);
					List<MusicInfo> list = new ArrayList<MusicInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						MusicInfo info = new MusicInfo();
						info.setLcode(object.optString("l_code"));
						info.setWorkId(object.optString("workid"));
						info.setWorkTitle(object.optString("work_title"));
						info.setWorkCtitle(object.optString("work_ctitle"));
						info.setItemCode(object.optString("item_code"));
						info.setComposer(object.optString("composer"));
						info.setArtist(object.optString("artist"));
						info.setConductor(object.optString("conductor"));
						info.setTitle(object.optString("title"));
						info.setCtitle(object.optString("ctitle"));
						info.setTiming(object.optString("timing"));
						info.setTrack(object.optString("track"));
						info.setCd(object.optString("CD"));
						info.setClassId(object.optString("classId"));
						// Each parsed track is logged through its toString as it is added.
						Log.d("KKJsonAnalysis", "musicInfo" + info.toString());
						list.add(info);
					}
					resultInfo.setSuccess(true);
					resultInfo.setObject(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo getUserMadeMusicAlbumList(String result) {
		// There is no "[]" special case here. An empty array parses to success with an empty list,
		// where the sibling list parsers store null.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				JSONArray jsonArray = new JSONArray(result);
				if(jsonArray!= null){
					List<MusicAlbum> list = new ArrayList<MusicAlbum>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.get(i);
						MusicAlbum info = new MusicAlbum();
						info.setId(object.optString("id"));
						String img = object.optString("defaultCover");
						// A relative cover path gets URLConstant.BASEWAPIMGURL prepended, so a
						// defaultCover of a.jpg becomes BASEWAPIMGURL followed by a.jpg. A missing
						// or empty cover stays empty, so a bare prefix is never stored.
						if(TextUtils.isEmpty(img)){
							info.setCoverImg("");
						}else{
							info.setCoverImg(URLConstant.BASEWAPIMGURL+img);
						}
						info.setCreateTime(object.optString("createTime"));
						// optInt yields 0 when isPass or state is missing or not numeric, which
						// cannot be told apart from a real 0.
						info.setIsPass(object.optInt("isPass"));
						info.setState(object.optInt("state"));
						info.setName(object.optString("name"));
						info.setPlayType(object.optString("playType"));
						info.setAlbumDesc(object.optString("albumDesc"));
						list.add(info);
					}
					resultInfo.setSuccess(true);
					resultInfo.setObject(list);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo addMusicAlbum(String result) {
		// Follows the flag-reply steps; data is the success object.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("data"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo uploadMusicAlbumImg(String result) {
		// Follows the flag-reply steps; data is the success object, and msg the failure message.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("data"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo analysisFmInfo(String result) {
		// The ResultInfo is created first. "[]" is compared with the literal on the left, so null
		// input does not throw before the emptiness check. Here "[]" means failure with no
		// message, unlike the flag parsers.
		ResultInfo resultInfo = new ResultInfo();
		if("[]".equals(result)||"[]\n".equals(result)){
			resultInfo.setSuccess(false);
			resultInfo.setObject(null);
		}else{
			if (TextUtils.isEmpty(result)) {
				resultInfo = null;
			} else {
				try {
					JSONObject fmListJsonObject = new JSONObject(result);
					RecommendFMInfo info = new RecommendFMInfo();
					// Both theme and trackList are required; a reply missing either gets the
					// generic error.
					if (fmListJsonObject.has("theme") && fmListJsonObject.has("trackList")) {
						JSONObject themeObject = (JSONObject) fmListJsonObject.get("theme");
						if (themeObject != null) {
							FMInfo fmInfo = new FMInfo();
							fmInfo.setId(themeObject.optString("id"));
							fmInfo.setcName(themeObject.optString("cname"));
							fmInfo.seteName(themeObject.optString("ename"));
							fmInfo.setImg_max(themeObject.optString("img_max"));
							fmInfo.setImg_com(themeObject.optString("img_com"));
							fmInfo.setImg_min(themeObject.optString("img_min"));
							fmInfo.setRemark(themeObject.optString("remark"));
							info.setFmInfo(fmInfo);
						} else {
							resultInfo.setSuccess(false);
							resultInfo.setErrorMessage(TelmeTixApplication.getInstance().getResources().getString(R.string.error_data));
							return resultInfo;
						}
						// getJSONArray throws if trackList is not an array, so the catch replaces
						// the success path with error_data.
						JSONArray musicListJSONArray = fmListJsonObject.getJSONArray("trackList");
						List<MusicInfo> musicList = new ArrayList<MusicInfo>();
						for (int i = 0; i < musicListJSONArray.length(); i++) {
							JSONObject object = (JSONObject) musicListJSONArray.get(i);
							MusicInfo musicInfo = new MusicInfo();
							// The track mapping matches analysisCollectedSingleMusicList,
							// including classId.
							musicInfo.setLcode(object.optString("l_code"));
							musicInfo.setWorkId(object.optString("workid"));
							musicInfo.setWorkTitle(object.optString("work_title"));
							musicInfo.setWorkCtitle(object.optString("work_ctitle"));
							musicInfo.setItemCode(object.optString("item_code"));
							musicInfo.setComposer(object.optString("composer"));
							musicInfo.setArtist(object.optString("artist"));
							musicInfo.setConductor(object.optString("conductor"));
							musicInfo.setTitle(object.optString("title"));
							musicInfo.setCtitle(object.optString("ctitle"));
							musicInfo.setTiming(object.optString("timing"));
							musicInfo.setTrack(object.optString("track"));
							musicInfo.setCd(object.optString("CD"));
							musicInfo.setClassId(object.optString("classId"));
							Log.d("KKJsonAnalysis", "musicInfo" + musicInfo.toString());
							musicList.add(musicInfo);
						}
						// On success, the object slot holds one RecommendFMInfo carrying both the
						// theme as FMInfo and its track list.
						info.setMusicList(musicList);
						resultInfo.setSuccess(true);
						resultInfo.setObject(info);
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(TelmeTixApplication.getInstance().getResources().getString(R.string.error_data));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					resultInfo.setSuccess(false);
					resultInfo.setErrorMessage(TelmeTixApplication.getInstance().getResources().getString(R.string.error_data));
				}
			}
		}
		return resultInfo;
	}

	public static ResultInfo deleteMusicAlbum(String result) {
		// Follows the flag-reply steps; msg serves both as the success object and as the failure
		// message.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("msg"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo cancelCollectMusicAlbum(String result) {
		// Follows the flag-reply steps, with msg on both outcomes as in deleteMusicAlbum.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.optBoolean("flag")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optString("msg"));
					} else {
						resultInfo.setSuccess(false);
						resultInfo.setErrorMessage(jsonObject.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo getMusicAlbumDetail(String result) {
		// On success, tracks go in the object slot and covers in the second slot set through
		// setmObject; either can be present without the other.
		ResultInfo resultInfo = null;
		if (TextUtils.isEmpty(result)) {
			resultInfo = null;
		} else {
			resultInfo = new ResultInfo();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("trackDetails")){
					JSONArray musicListJSONArray = (JSONArray) jsonObject
							.get("trackDetails");
					List<MusicInfo> list = new ArrayList<MusicInfo>();
					for (int i = 0; i < musicListJSONArray.length(); i++) {
						JSONObject object = (JSONObject) musicListJSONArray
								.get(i);
						MusicInfo info = new MusicInfo();
						info.setLcode(object.optString("l_code"));
						info.setWorkId(object.optString("workid"));
						info.setWorkTitle(object.optString("work_title"));
						info.setWorkCtitle(object.optString("work_ctitle"));
						info.setItemCode(object.optString("item_code"));
						// This reply uses different keys from trackList replies. composer and
						// artist both come from the single musician key, and title and ctitle come
						// from track_title and track_ctitle.
						info.setComposer(object.optString("musician"));
						info.setArtist(object.optString("musician"));
						info.setConductor(object.optString("conductor"));
						info.setTitle(object.optString("track_title"));
						info.setCtitle(object.optString("track_ctitle"));
						info.setTiming(object.optString("timing"));
						info.setTrack(object.optString("track"));
						info.setCd(object.optString("CD"));
						list.add(info);
					}
					resultInfo.setSuccess(true);
					resultInfo.setObject(list);
				}
				// This chain is separate from the trackDetails check above. A body with
				// trackDetails but no albumCovers and no error keys keeps the stored tracks and
				// success true.
				if(jsonObject.has("albumCovers")){
					JSONArray musicListJSONArray = (JSONArray) jsonObject
							.get("albumCovers");
					CustomLog.e("musicListJSONArray==="+musicListJSONArray.length());
					List<ClipBitmap> list = new ArrayList<ClipBitmap>();
					for (int i = 0; i < musicListJSONArray.length(); i++) {
						JSONObject object = (JSONObject) musicListJSONArray
								.get(i);
						ClipBitmap info = new ClipBitmap();
						info.setId(object.optString("id"));
						// coverImg is stored as given, without the BASEWAPIMGURL prefix that
						// getUserMadeMusicAlbumList adds.
						info.setCoverImg(object.optString("coverImg"));
						info.setMusicAlbumId(object.optString("musicAlbumId"));
						info.setCreateTime(object.optString("createTime"));
						list.add(info);
					}
					CustomLog.e("list==="+list.size());
					resultInfo.setSuccess(true);
					resultInfo.setmObject(list);
				}else if (jsonObject.has("error_code")
						|| jsonObject.has("error")) {
					// When trackDetails is also present, this branch flips success to false while
					// the parsed tracks stay in the object slot.
					resultInfo.setSuccess(false);
					String errorCode = "error_code:"
							+ jsonObject.getString("error_code");
					String error = "error:" + jsonObject.getString("error");
					resultInfo.setErrorMessage(errorCode + error);
				} else if (!jsonObject.has("trackDetails")) {
					resultInfo.setSuccess(false);
					resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
							.getResources().getString(R.string.error_data));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo getPopularity(String result) {
		// Returns null for null or empty input. The count is read with optInt and stored boxed as
		// an Integer, so a num that is not numeric becomes 0.
		ResultInfo resultInfo = null;
		if (!TextUtils.isEmpty(result)) {
			resultInfo = new ResultInfo();
			try {
				if(result.equals("[]")||result.equals("[]\n")){
					resultInfo.setSuccess(true);
					resultInfo.setObject(null);
				}else{
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("num")) {
						resultInfo.setSuccess(true);
						resultInfo.setObject(jsonObject.optInt("num"));
					} else {
						resultInfo.setSuccess(false);
						// This failure uses a fixed literal message rather than the error_data
						// resource.
						resultInfo.setErrorMessage("获取失败");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}

	public static ResultInfo addPopularity(String result) {
		ResultInfo resultInfo = null;
		// Returns null for null or empty input. There is no "[]" case here; such a body fails the
		// JSONObject parse and gets error_data.
		if (TextUtils.isEmpty(result)) {
			resultInfo = null;
		} else {
			resultInfo = new ResultInfo();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getBoolean is used rather than optBoolean, so a missing flag, or one that cannot
				// be read as a boolean, throws. It lands in the catch with error_data instead of
				// reporting msg as the other flag parsers do.
				if (jsonObject.getBoolean("flag")) {
					resultInfo.setSuccess(true);
					resultInfo.setObject(jsonObject.optString("msg"));
				} else {
					resultInfo.setSuccess(false);
					resultInfo.setErrorMessage(jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultInfo.setSuccess(false);
				resultInfo.setErrorMessage(TelmeTixApplication.getInstance()
						.getResources().getString(R.string.error_data));
			}
		}
		return resultInfo;
	}
}
