/*
 * Wraps calls to a remote notification web service as static methods that share no state beyond
 * the base address weburl. Each posting method builds a JSONObject from its arguments, serializes
 * it, logs it to standard output, posts it to weburl plus an operation name through
 * ConnectionUtil.postData, logs the reply and returns it as a raw string. A JSONException while
 * building the payload is rethrown as CustomException carrying the JSON error message, before any
 * request is made. httpGet instead fetches a caller-supplied URL through ConnectionUtil.getData.
 */
package com.dradenex.webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class Webservices {

	
	/**
	 * Computed once at class load by appending the service path to ConstantsData.server; since it
	 * is public and not final, assigning it redirects every later post call, and operation names
	 * are appended directly after the trailing slash here.
	 */
	public static String weburl = com.bravedex.birdsbeep.util.ConstantsData.server + "1.0/NotifyService.svc/";

	/**
	 * This functon hit the server for Give given URL.
	 * 
	 * @param String
	 *            RegURL - Given URL.
	 * @return msgg - Return server response.
	 */
	public static String httpGet(String RegURL) throws CustomException {
		String msgg;
		try {

			msgg = ConnectionUtil.getData(RegURL);

		} catch (Exception e) {
			System.out.println("Web Service Exception 2 :" + e);
			// Every exception, checked or unchecked, is collapsed into the same fixed message, so
			// the original cause is only visible in the console line above.
			throw new CustomException("Network Error");
		}
		return msgg;
	}
	

	public static String AppOpenLog(String DeviceId, String AppID)
			throws CustomException {
		// Remains null only when the JSON build fails, and that path throws before the post, so it
		// is set whenever it is sent.
		String postData = null;

		try {

			JSONObject post = new JSONObject();

			post.put("DeviceId", DeviceId);
			post.put("AppID", AppID);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ AppOpenLogpostData ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {
			System.out.println("Exception IN Webservices  :::"
					+ e.toString());
			throw new CustomException(e.getMessage());
		}

		// For example the address becomes weburl followed by AppOpenLog; the reply is returned
		// unparsed, so callers must decode any JSON it holds.
		String res = new ConnectionUtil().postData(weburl + "AppOpenLog",
				postData);
		System.out
				.println("++++++++++++++++AppOpenLogspostData ++++++++++++++++++++"
						+ res);
		return res;
	}

	public static String SaveApplicationConfiguration(
			String DeviceId, String Version, String AppId)	throws CustomException {
		String postData = null;

		try {

			JSONObject post = new JSONObject();

			// Key names and casing are part of the request contract and differ between calls
			// (AppID here, DeviceId beside it), so copy them exactly when adding fields.
			post.put("AppID", AppId);

			post.put("VersionNumber", Version);
			post.put("DeviceId", DeviceId);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ SaveApplicationConfigurationpostData ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		String res = new ConnectionUtil().postData(weburl
				+ "SaveApplicationConfiguration", postData);
		System.out
				.println("++++++++++++++++ SaveApplicationConfigurationpostData res ++++++++++++++++++++"
						+ res);
		return res;
	}

	/**
	 * Posts to the SaveTag operation; the integers go as JSON numbers, and the key PrceOpertaion
	 * is sent spelled exactly as written, so renaming it changes the request.
	 */
	public static String SendTags(int FavNumber, String Alias, int PriceValue, String PrceOpertaion, String DeviceId, String VersionNumber, String AppID)
			throws CustomException {
		String postData = null;

		try {

			JSONObject post = new JSONObject();

			post.put("FavNumber", FavNumber);
			post.put("Alias", Alias);	
			post.put("PriceValue", PriceValue);
			post.put("PrceOpertaion", PrceOpertaion);
			post.put("DeviceId", DeviceId);	
			post.put("VersionNumber", VersionNumber);
			post.put("AppID", AppID);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ SaveTagpostData ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		String res = new ConnectionUtil().postData(weburl + "SaveTag",
				postData);
		System.out
				.println("++++++++++++++++ SaveTagpostData ++++++++++++++++++++"
						+ res);
		return res;
	}

	public static String RegisterService(String DeviceId, String DeviceName,
			boolean IsRegister, int DeviceType, int JailBroken,
			String PushTocken, String AppID, String AppVersion,
			String OSVersion, String DeviceModel, String TimeZone,
			String Language, String AndroidPackage, String Sound)
			throws CustomException {
		String postData = null;

		try {

			// Posts to Subscribe with IsRegister as a JSON boolean and DeviceType and JailBroken
			// as numbers; with Android's JSONObject, a null string argument drops its key instead
			// of sending null.
			JSONObject post = new JSONObject();
			post.put("DeviceId", DeviceId);
			post.put("DeviceName", DeviceName);
			post.put("IsRegister", IsRegister);
			post.put("DeviceType", DeviceType);
			post.put("JailBroken", JailBroken);
			post.put("PushTocken", PushTocken);
			post.put("AppID", AppID);
			post.put("AppVersion", AppVersion);
			post.put("OSVersion", OSVersion);
			post.put("DeviceModel", DeviceModel);
			post.put("TimeZone", TimeZone);
			post.put("Language", Language);
			post.put("AndroidPackage", AndroidPackage);
			post.put("Sound", Sound);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ SubscribepostDataSubscribe ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		String res = new ConnectionUtil().postData(weburl + "Subscribe",
				postData);
		System.out
				.println("++++++++++++++++ SubscribepostDataSubscribe ++++++++++++++++++++"
						+ res);
		return res;
	}

	public static String GetTags(String DeviceId, String AppID)
			throws CustomException {
		String postData = null;

		try {

			JSONObject post = new JSONObject();
			post.put("DeviceId", DeviceId);
			post.put("AppID", AppID);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ GetTagspostData ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		String res = new ConnectionUtil().postData(weburl + "GetTags",
				postData);
		System.out
				.println("++++++++++++++++GetTagspostData ++++++++++++++++++++"
						+ res);
		return res;
	}

	public static String SaveLocation(String DeviceId, String APPCode,
			String Latitude, String Longitude, String DeviceType)
			throws CustomException {
		String postData = null;

		try {

			JSONObject post = new JSONObject();
			// Uses DeviceID, LAT and LNG keys rather than the DeviceId spelling of other calls;
			// coordinates and DeviceType are passed through as strings, not numbers.
			post.put("DeviceID", DeviceId);
			post.put("APPCode", APPCode);
			post.put("LAT", Latitude);
			post.put("LNG", Longitude);
			post.put("DeviceType", DeviceType);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ SaveLocationpostData ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		String res = new ConnectionUtil().postData(weburl + "SaveLocation",
				postData);
		System.out
				.println("++++++++++++++++ SaveLocationpostData ++++++++++++++++++++"
						+ res);
		return res;
	}

	public static String UnSubscribe(String DeviceId, String AppID)
			throws CustomException {
		String postData = null;

		try {

			JSONObject post = new JSONObject();
			post.put("DeviceId", DeviceId);
			post.put("AppID", AppID);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ UnSubscribeData ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		// Sent to the UnSubscribe operation with the same two keys as GetTags.
		String res = new ConnectionUtil().postData(weburl + "UnSubscribe",
				postData);
		System.out
				.println("++++++++++++++++UnSubscribeData ++++++++++++++++++++"
						+ res);
		return res;
	}

	public static String PhGettingPageContent(String PageId)
			throws CustomException {
		String postData = null;

		try {

			JSONObject post = new JSONObject();
			post.put("PageId", PageId);
			postData = post.toString();

			System.out
					.println("++++++++++++++++ GetPageHtml ++++++++++++++++++++"
							+ post);

		} catch (JSONException e) {

			throw new CustomException(e.getMessage());
		}

		// Posts to GetPageHtml, so the method name differs from the server operation; the returned
		// string is whatever the service sends for that page.
		String res = new ConnectionUtil().postData(weburl + "GetPageHtml",
				postData);
		System.out
				.println("++++++++++++++++GetPageHtml ++++++++++++++++++++"
						+ res);
		return res;
	}
	
}
