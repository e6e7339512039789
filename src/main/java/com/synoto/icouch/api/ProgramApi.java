/*
 * Turns JSON from the program web API into Program lists and related beans, and saves settings
 * sent by the server into SharedPreferences. parseProgramListResponse and parseStoreData take a
 * response already fetched elsewhere and drop programs listed in Constants.ARR_SKIP_PROG_IDS.
 * parseStoreData then places banner and ad-unit entries into the list and writes app, message and
 * event settings to a private preferences file. The other methods build a request URL with the
 * user token, fetch it through Util.getResponse and map the reply's "data" array to beans. Every
 * method is static and shares no mutable state. Each one catches and logs all exceptions,
 * returning an empty, partial, null or false result instead of throwing.
 */
package com.synoto.icouch.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.synoto.icouch.bean.AdUnit;
import com.synoto.icouch.bean.BannerContent;
import com.synoto.icouch.bean.ProgButton;
import com.synoto.icouch.bean.ProgButtonData;
import com.synoto.icouch.bean.ProgDetails;
import com.synoto.icouch.bean.ProgSubTab;
import com.synoto.icouch.bean.ProgTab;
import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Constants;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramApi {

	private static final String TAG = "ProgramApi::";
	/**
	 * Tag used only for the log lines that trace where banners and ad units are placed in the
	 * store list.
	 */
	private static final String TAG_AD_BANNER = "AdBanner";

	/**
	 * Builds the program list from the response's "data" array and never returns null. A null
	 * response, a missing array or a failing element returns the programs collected so far, which
	 * may be none. The skip list filters only when it is non-null and non-empty.
	 */
	public static ArrayList<Program> parseProgramListResponse(
			JSONObject jsonRes) {

		ArrayList<Program> arrProgSchedule = new ArrayList<Program>();

		try {
			if (jsonRes != null) {
				try {
					// getJSONArray throws when "data" is missing or is not an array; the inner
					// catch logs it and the empty list is returned.
					JSONArray arrJson = jsonRes.getJSONArray("data");

					if (arrJson != null) {
						JSONObject jsonProg;
						Program prog;

						for (int i = 0; i < arrJson.length(); i++) {
							jsonProg = arrJson.getJSONObject(i);
							prog = getProgFromJson(jsonProg);
							// getProgFromJson returns null only for a null element, so such
							// entries are skipped silently.
							if(prog!=null){
								if (Constants.ARR_SKIP_PROG_IDS != null
										&& Constants.ARR_SKIP_PROG_IDS.size() > 0) {
									if (!Constants.ARR_SKIP_PROG_IDS
											.contains(prog.getId())) {
										arrProgSchedule.add(prog);
									} else {
										Log.e(TAG,
												"Program: "
														+ prog.getName()
														+ " is skipped, as it is added in skip list");
									}
								} else {
									arrProgSchedule.add(prog);
								}
							    
							}
							
						}
					}

				} catch (Exception e) {
					Log.e(TAG, e);
				}
			}
		}

		catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return arrProgSchedule;
	}

	/**
	 * Returns active program(s) only, if any.
	 */
	public static ArrayList<Program> getActiveProgramsOnly(
			ArrayList<Program> arrAllProgs) {

		// Keeps the programs whose isActive is true, in input order; a null or empty input gives
		// an empty list. A null element throws inside the loop, which is caught, so the active
		// programs found before it are returned.
		ArrayList<Program> arrActiveProgs = new ArrayList<Program>();

		try {
			if (arrAllProgs != null && arrAllProgs.size() > 0) {

				for (Program prog : arrAllProgs) {
					if (prog.isActive()) {
						arrActiveProgs.add(prog);
					}
				}

			}

		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return arrActiveProgs;
	}

	/**
	 * Parses the main store response and returns only the program list, with banners and ad units
	 * inserted into it; the preference writes are side effects. Each section has its own try
	 * block, so a failure in one still lets the later sections run. A null response returns an
	 * empty list without touching preferences.
	 */
	public static ArrayList<Program> parseStoreData(Context context,
			JSONObject jsonRes) {

		ArrayList<Program> arrProgData = new ArrayList<Program>();

		if (jsonRes != null) {
			SharedPreferences sharedPref = null;
			SharedPreferences.Editor editor = null;
			try {
				// Every section below writes into this one private preferences file, each through
				// its own editor.
				sharedPref = context.getSharedPreferences(
						"QuadatorSharedPref", Context.MODE_PRIVATE);

				try {
					// Program data.
					JSONArray arrJson = jsonRes.getJSONArray("data");

					if (arrJson != null) {
						JSONObject jsonProg;
						Program prog;

						for (int i = 0; i < arrJson.length(); i++) {
							jsonProg = arrJson.getJSONObject(i);
							prog = getProgFromJson(jsonProg);
							if(prog!=null){
								// Same skip-list rule as parseProgramListResponse.
								if (Constants.ARR_SKIP_PROG_IDS != null
										&& Constants.ARR_SKIP_PROG_IDS.size() > 0) {
									if (!Constants.ARR_SKIP_PROG_IDS
											.contains(prog.getId())) {
										arrProgData.add(prog);
									} else {
										Log.e(TAG,
												"Program: "
														+ prog.getName()
														+ " is skipped, as it is added in skip list");
									}
								} else {
									arrProgData.add(prog);
								}
							    
							}
							
						}

						// Ad banner content.
						try {
							// Each banner becomes an active Program with ad type 3, placed at the
							// 1-based position given by its text1 value.
							ArrayList<BannerContent> arrBannerContent = BannerContentApi
									.parseBannerContentList(jsonRes);

							if (arrBannerContent != null
									&& arrBannerContent.size() > 0) {
								for (BannerContent banner : arrBannerContent) {

									Program progBanner = new Program();
									progBanner.setBannerContent(banner);
									progBanner.setActive(true);
									progBanner.setAdBannerType(3);

									// Example: text1 "3" gives pos 2, so the banner lands before
									// the third entry. Banners are inserted in the order returned,
									// so each insertion shifts later targets by one. A position
									// equal to the size is rejected, so a banner cannot go after
									// the last entry, and a position below 0 is dropped.
									int pos = Util.parseInt(banner.getText1()) - 1;
									if (pos >= 0 && pos < arrProgData.size()) {
										arrProgData.add(pos, progBanner);
									}
								}
							}
						} catch (Exception ex) {
							Log.e(TAG, ex);
						}

						// Ad Unit content.
						try {

							// A missing "adunit" object throws here; the catch skips ad-unit
							// placement but keeps the banners already inserted.
							JSONObject jsonAdUnit = jsonRes.getJSONObject("adunit");
							AdUnit adUnit = BannerContentApi
									.getAdUnitFromJson(jsonAdUnit);

							// A start index of 0 or less disables the ad unit. Otherwise it is
							// 1-based, like the banner positions.
							if (adUnit != null && adUnit.getStartIndex() > 0) {

								int pos = adUnit.getStartIndex() - 1;
								Program progAdUnit = new Program();

								progAdUnit.setAdBannerType(adUnit.getType());
								progAdUnit.setActive(true);
								progAdUnit.setAdUnit(adUnit);

								// The bounds check runs after the banners were added, so the index
								// counts banner entries too.
								if (pos >= 0 && pos < arrProgData.size()) {
									arrProgData.add(pos, progAdUnit);
									if (!adUnit.isRepeat()) {
										Log.e(TAG_AD_BANNER, "is repeat is off:"
												+ adUnit.getRepeatAfter());
									} else // if repeat is ON.
									{
										// add this AdUnit again till end of the list.
										Log.e(TAG_AD_BANNER, "is repeat is on at:"
												+ adUnit.getRepeatAfter());

										// count is the index of the next copy, leaving repeatAfter
										// entries between copies. Trace with pos 2, repeatAfter 2
										// and 10 entries before insertion: copies go to 2, 5, 8
										// and 11, the size grows 11, 12, 13, 14, and the loop ends
										// when i reaches 14. The size bound is re-read on each
										// pass, so the grown list is covered to its end.
										int count = adUnit.getRepeatAfter() + pos
												+ 1;
										for (int i = count; i < arrProgData.size(); i++) {

											if (i == count) {

												// clone from orignal one.
												AdUnit adUnitLocal = new AdUnit(
														adUnit);

												// Each copy is a new Program around a new AdUnit
												// built from the original, with the same type and
												// active flag.
												Program progAdUnitLocal = new Program();
												progAdUnitLocal.setAdBannerType(adUnitLocal.getType());
												progAdUnitLocal.setActive(true);
												progAdUnitLocal.setAdUnit(adUnitLocal);

												arrProgData.add(i,progAdUnitLocal);
												count = count
														+ adUnitLocal.getRepeatAfter()
														+ 1;

												Log.e(TAG_AD_BANNER,
														"banner added  at:" + i);
											} else {
												Log.e(TAG_AD_BANNER,
														"banner skipped  at:" + i);
											}
										}

									}
								} else {
									Log.e(TAG_AD_BANNER,
											"start index is out of bound");
								}

							} else {
								Log.e(TAG_AD_BANNER, "start index is 0");
							}

						} catch (Exception ex) {
							Log.e(TAG, ex);
						}
					}
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}

				// App settings.
				try {
					// App settings come from the first element of "app"; any further elements are
					// ignored.
					JSONArray arrApp = null;
					arrApp = jsonRes.getJSONArray("app");

					if (arrApp != null && arrApp.length() > 0) {
						JSONObject jsonApp;
						jsonApp = arrApp.getJSONObject(0);

						if (jsonApp != null) {

							// The parsed PostType is stored as chatSettignsType, with 0 replaced
							// below.
							int postType = Util.parseInt(Util.getJsonString(jsonApp, "PostType"));
							// default value is 2.
							if (postType == 0) {
								postType = 2;
							}

							// loadPageType becomes 2 only when IsMultiList is true and the list
							// holds more than one entry; otherwise it stays 1. The count includes
							// the banners and ad units inserted earlier in this method.
							int loadType = 1;
							if (Util.getBoolFromStr(Util.getJsonString(jsonApp, "IsMultiList"))) {
								if (arrProgData != null && arrProgData.size() > 1) {
									loadType = 2;
								}
							}

							// This editor collects every app setting and is committed once at the
							// end of the block. An exception before the commit leaves all of these
							// settings unsaved, because the next section opens a new editor.
							editor = sharedPref.edit();

							editor.putString("GCMRegIdServer",
									Util.getJsonString(jsonApp, "DeviceId"));
							editor.putString("appVersionUser",
									Util.getJsonString(jsonApp, "UserVersion"));
							editor.putString("appVersionServer",
									Util.getJsonString(jsonApp, "AppVersion"));
							editor.putString("appUpdateMsg",
									Util.getJsonString(jsonApp, "Message"));
							editor.putBoolean("isAppUpdateMandatory",
									Util.getBoolFromStr(Util.getJsonString(jsonApp, "Critical")));

							editor.putInt("chatSettignsType", postType);
							editor.putInt("loadPageType", loadType);

							// Appwrap API Key.
							editor.putString("appwarpApiKey",
									Util.getJsonString(jsonApp, "AppwrapApiKey"));

							// Appwrap Secret Key.
							editor.putString("appwarpSecretKey",Util.getJsonString(jsonApp, "AppwrapSecretKey"));

							// Bitly Url.
							editor.putString("bitlyUrl",Util.getJsonString(jsonApp, "BitlyUrl"));

							// Contact Email.
							editor.putString("contactEmail",Util.getJsonString(jsonApp, "ContactEmailId"));

							// FB Page Url.
							editor.putString("fbPageUrl",Util.getJsonString(jsonApp, "FacebookPageUrl"));

							// Tw Page Url.
							editor.putString("twPageUrl",Util.getJsonString(jsonApp, "TwitterPageUrl"));

							// Terms Url.
							editor.putString("termsUrl",Util.getJsonString(jsonApp, "TermsConditionsUrl"));

							editor.putString("liveStreamUrl",Util.getJsonString(jsonApp, "FacebookAppId"));
							
							// Facebook Ad Unit Id.
							String strAdId = Util.getJsonString(jsonApp, "FacebookAdvertismentAppId");
							// One server field supplies both the ad id and the ad type.
							// Util.getFilteredAndroidValueFromServer extracts them with the
							// prefixes "and=" and "type=" respectively.
							strAdId = Util.getFilteredAndroidValueFromServer(strAdId, "and=");
							// With an empty id, the page banner is turned off and its id and type
							// are reset to empty and 0. This overwrites values stored from an
							// earlier response.
							if (!Util.isEmptyString(strAdId)) {
								editor.putString("bottomPageAdBannerId",strAdId);
								editor.putBoolean("isAdBannerEnabledPage",true);

								// Store Ad type.
								String strAdType = Util.getJsonString(jsonApp,"FacebookAdvertismentAppId");
								strAdType = Util.getFilteredAndroidValueFromServer(strAdType, "type=");

								editor.putInt("bottomPageAdBannerType",Util.parseInt(strAdType));

								Log.e(TAG_AD_BANNER, "Ad Bottom Page: id="+ strAdId + ", type=" + strAdType+ ", enabled");

							} else {
								editor.putString("bottomPageAdBannerId","");
								editor.putBoolean("isAdBannerEnabledPage",false);
								editor.putInt("bottomPageAdBannerType",0);

								Log.e(TAG_AD_BANNER, "Ad Bottom Page: id="+ strAdId + ", disabled");
							}

							// Popup Ad Unit Id.
							strAdId = Util.getJsonString(jsonApp, "FlurryAppId");
							// Same id and type extraction as the page banner, from a different
							// field, for the popup banner.
							strAdId = Util.getFilteredAndroidValueFromServer(strAdId, "and=");
							if (!Util.isEmptyString(strAdId)) {
								editor.putString("bottomPopupAdBannerId",strAdId);
								editor.putBoolean("isAdBannerEnabledPopup",true);

								// Store Ad type.
								String strAdType = Util.getJsonString(jsonApp,"FlurryAppId");
								strAdType = Util.getFilteredAndroidValueFromServer(strAdType, "type=");

								editor.putInt("bottomPopupAdBannerType", Util.parseInt(strAdType));

								Log.e(TAG_AD_BANNER, "Ad Bottom Popup: id="+ strAdId + "type=" + strAdType + ", enabled");

							} else {
								editor.putString("bottomPopupAdBannerId","");
								editor.putBoolean("isAdBannerEnabledPopup",false);
								editor.putInt("bottomPopupAdBannerType",0);

								Log.e(TAG_AD_BANNER, "Ad Bottom Popup: id="+ strAdId + ", disabled");
							}

							// AdTech Video Programs Banner Alias.
							strAdId = Util.getJsonString(jsonApp, "AppLogo");
							// The trimmed-length test also treats a whitespace-only value as
							// empty, which turns the video ad off.
							if (!Util.isEmptyString(strAdId)
									&& strAdId.trim().length() > 0) {

								editor.putString("adTechAliasVideoPrograms",
										strAdId);
								editor.putBoolean("isVideoAdEnabled",true);
							} else {
								editor.putString("adTechAliasVideoPrograms", "");
								editor.putBoolean("isVideoAdEnabled",false);
							}

							// AdTech Interstitial Banner Alias.
							strAdId = Util.getJsonString(jsonApp, "TwitterConsumerKey");
							// Same rule for the interstitial alias and its enabled flag.
							if (!Util.isEmptyString(strAdId)
									&& strAdId.trim().length() > 0) {

								editor.putString("adTechAliasInterstitial",strAdId);
								editor.putBoolean("isInterstitialAdEnabled",true);
							} else {
								editor.putString("adTechAliasInterstitial", "");
								editor.putBoolean("isInterstitialAdEnabled",false);
							}

							editor.commit();

						}
					} else {
						Log.i(TAG, "crown array is null");
					}
				} catch (Exception ex) {
					Log.e(TAG, ex);
				}

				// Message data.
				JSONArray arrJsonMsg;
				try {
					// A fresh editor is opened for messages. The finally block commits it even
					// when parsing fails partway, so text stored before the failure is kept.
					editor = sharedPref.edit();

					arrJsonMsg = jsonRes.getJSONArray("message");

					if (arrJsonMsg != null) {
						JSONObject jsonMsg;

						for (int i = 0; i < arrJsonMsg.length(); i++) {
							jsonMsg = arrJsonMsg.getJSONObject(i);
							int msgType = Util.parseInt(Util.getJsonString(jsonMsg, "Type"));

							// Only type 12 is used: its Popup text, passed through
							// getDisplayString, becomes msgRegisterText. Every other type is
							// ignored, and if several type-12 entries arrive the last one wins.
							switch (msgType) {
							case 12:
								String text = Util.getJsonString(jsonMsg,"Popup");
									text = Util.getDisplayString(text);
								editor.putString("msgRegisterText",text);

								break;
							}

						}

					} else {
						Log.i(TAG, "message array is null");
					}

				} catch (Exception ex) {
					Log.e(TAG, ex);
				} finally {
					editor.commit();
				}

				//Event data
				JSONArray arrEventData = null;
				try {
					// Event flags get their own editor, which is also committed in finally.
					editor = sharedPref.edit();
					arrEventData = jsonRes.getJSONArray("event");
					if (arrEventData != null) {
						JSONObject jsonEvent;

						for (int i = 0; i < arrEventData.length(); i++) {
							jsonEvent = arrEventData.getJSONObject(i);
							// Only an event whose Display matches this fixed value, ignoring case,
							// sets the tracking flag from its Value; the last matching event wins.
							if("norvonia".equalsIgnoreCase(Util.getJsonString(jsonEvent, "Display"))){
								editor.putBoolean("isEventTrackingNorvonia", Util.getBoolFromStr(Util.getJsonString(jsonEvent, "Value")));
							}
						}
					} else {
						Log.e(TAG, "event array is null");
					}
				} catch (Exception ex) {
					Log.e(TAG, ex);
				} finally {
					editor.commit();
				}

			}

			catch (IllegalStateException ex) {
				// IllegalStateException is caught separately but handled the same way as any other
				// exception.
				Log.e(TAG, ex);
			} catch (Exception ex) {
				Log.e(TAG, ex);
			}

		}

		Log.i(TAG, "Program data list size: " + arrProgData.size());

		return arrProgData;
	}

	public static ProgDetails getProgButtonDetails(Context context,
			String progId) {

		// Fetches one program's buttons (actid=1) and sends "-1" when there is no user token. The
		// id on the returned ProgDetails is set only when a non-empty reply parses; otherwise the
		// caller gets a bare ProgDetails. Each "data" element is appended as a ProgButton tied to
		// progId, and an exception partway keeps the buttons already added.
		ProgDetails progDetails = new ProgDetails();

		try {
			String strResponse;

			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}

			String url = "https://app.example/web_api/api_program.aspx?key=API_KEY_PLACEHOLDER&token=" + userToken 
					+ "&actid=1&proid=" + progId;
			// The user token is masked in the log.
			Log.i(TAG, "Get Prog Button Details URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.i(TAG, "Get Prog Button Details Response: " + strResponse);

			if (!Util.isEmptyString(strResponse)) {

				JSONObject jsonResp = new JSONObject(strResponse);
				if (jsonResp != null) {
					progDetails.setId(progId);

					JSONArray arrData = jsonResp.getJSONArray("data");
					if (arrData != null && arrData.length() > 0) {

						for (int i = 0; i < arrData.length(); i++) {

							JSONObject jsonButton = arrData.getJSONObject(i);
							if (jsonButton != null) {
								ProgButton progButton = new ProgButton(
										Util.getJsonString(jsonButton,"ButtonId"), 
										progId, 
										Util.parseInt(Util.getJsonString(jsonButton,"ListType")), 
										Util.getDisplayString(Util.getJsonString(jsonButton,"Header")), 
										Util.getJsonString(jsonButton,"ButtonImage"));
								progDetails.getArrProgButton().add(progButton);
							}
						}
					}
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return progDetails;
	}

	private static Program getProgFromJson(JSONObject jsonProg) {

		// Maps one program object to a Program, returning null only for a null input. The
		// arguments are positional, so their order must match the Program constructor's parameter
		// order exactly.
		Program prog = null;
		if (jsonProg != null) {

			// Type is parsed as an int and ParticipantCount as a long. QuizId and RoomId are
			// passed as read, while the other strings go through getValidString or
			// getDisplayString.
			prog =  new Program(
					Util.getValidString(Util.getJsonString(jsonProg, "ProId"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ScheduleId"))
					, Util.parseInt(Util.getJsonString(jsonProg, "Type"))
					, Util.getDisplayString(Util.getJsonString(jsonProg, "Header"))
					, Util.getDisplayString(Util.getJsonString(jsonProg, "ProName"))
					,Util.getValidString(Util.getJsonString(jsonProg, "ProImage"))
					, Util.getValidString(Util.getJsonString(jsonProg, "BackgroundImage"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ProStartTime"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ProEndTime"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ChatStartTime"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ChatEndTime")) 
					, Util.getValidString(Util.getJsonString(jsonProg, "Duration"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ChannelId"))
					, Util.getDisplayString(Util.getJsonString(jsonProg, "ChannelName"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ChannelImage"))
					, Util.getBoolFromStr(Util.getJsonString(jsonProg, "IsParticipant"))
					, Util.parseLong(Util.getJsonString(jsonProg, "ParticipantCount"))
					, Util.getJsonString(jsonProg, "QuizId") 
					, Util.getDisplayString(Util.getJsonString(jsonProg, "TwitterHash"))
					, Util.getJsonString(jsonProg, "RoomId")
					, Util.getDisplayString(Util.getJsonString(jsonProg, "PartnerImage"))
					, Util.getDisplayString(Util.getJsonString(jsonProg, "Partner"))
					, Util.getValidString(Util.getJsonString(jsonProg, "ParentId"))
					,Util.getBoolFromStr(Util.getJsonString(jsonProg, "IsTimer"))
					, Util.getDisplayString(Util.getJsonString(jsonProg,"CatName"))
					,Util.getBoolFromStr(Util.getJsonString(jsonProg, "IsActive")));
		}

		return prog;
	}

	public static Program getProgDataByScheduleId(Context context,
			String scheduleId) {

		// Looks up one program by schedule id (actid=10) and maps only the first "data" element.
		// Returns null when the reply is empty, has no elements or fails to parse.
		Program prog = null;
		try {
			String strResponse;

			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}

			String url = "https://app.example/web_api/api_program.aspx?key=API_KEY_PLACEHOLDER&token=" + userToken
								+ "&actid=10&scheduleid=" + scheduleId;

			Log.i(TAG, "Get ProgData By ScheduleId URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.i(TAG, "Get ProgData By ScheduleId Response: " + strResponse);
			if (!Util.isEmptyString(strResponse)) {
				JSONObject jsonObj = new JSONObject(strResponse);

				JSONArray arrJsonProg = jsonObj.getJSONArray("data");
				if (arrJsonProg != null && arrJsonProg.length() > 0) {
					JSONObject jsonProg = arrJsonProg.getJSONObject(0);
					prog = getProgFromJson(jsonProg);
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}
		return prog;
	}

	public static boolean setParticipation(Context context, String scheduleId,
			String isFollow) {

		// Success requires a "success" object in the reply. When it is missing, getJSONObject
		// throws, which is caught and leaves false. This call uses the older token getter with no
		// "-1" fallback.
		boolean isSuccess = false;
		try {
			String strResponse;

			String userToken = Util.getUserTokenOld(context);

			String url = "https://app.example/apps/activity.aspx?key=API_KEY_PLACEHOLDER&actid=4&token="
					+ userToken + "&scheduleid=" + scheduleId
					+ "&follow=" + isFollow;

			Log.e(TAG, "Submit Participation URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.e(TAG, "Submit Participation Response: " + strResponse);

			JSONObject jsonObj = new JSONObject(strResponse);

			if (jsonObj != null) {
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if (jsonSuccess != null) {
					isSuccess = true;
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return isSuccess;

	}

	public static boolean setProgRequest(Context context, String strProg) {

		// Same success rule as setParticipation, for actid 16.
		boolean isSuccess = false;
		try {
			String strResponse;

			String userToken = Util.getUserTokenOld(context);

			// The program text is URL-encoded before it is added to the query.
			String url = "https://app.example/apps/activity.aspx?key=API_KEY_PLACEHOLDER&actid=16&token="
					+ userToken + "&program=" + Util.getURLEncodedString(strProg);

			Log.e(TAG, "Set ProgRequest URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.e(TAG, "Set ProgRequest Response: " + strResponse);

			JSONObject jsonObj = new JSONObject(strResponse);

			if (jsonObj != null) {
				JSONObject jsonSuccess = jsonObj.getJSONObject("success");
				if (jsonSuccess != null) {
					isSuccess = true;
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return isSuccess;

	}

	public static String getCurrentServerTime() {
		// Returns the data.CurrentDateTime string, or an empty string when the request or parsing
		// fails. Unlike the other requests, no user token is sent.
		String currentTime = "";
		try {
			String strResponse;

			String url = "http://app.example/web_api/api_signup.aspx?key=API_KEY_PLACEHOLDER&actid=17";

			Log.e(TAG, "Get CurrentServerTime URL: " + url);

			strResponse = Util.getResponse(url);
			Log.e(TAG, "Get CurrentServerTime Response: " + strResponse);

			JSONObject jsonObj = new JSONObject(strResponse);

			if (jsonObj != null) {
				JSONObject jsonData = jsonObj.getJSONObject("data");
				currentTime = jsonData.getString("CurrentDateTime");
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return currentTime;
	}

	public static List<ProgTab> getProgTabDetails(Context context, String progId) {

		// Fetches a program's tabs (actid=3), and each element becomes a ProgTab carrying progId.
		// Returns an empty list on an empty reply or a failure, or the tabs parsed before an
		// exception.
		List<ProgTab> arrProgTabs = new ArrayList<ProgTab>();

		try {
			String strResponse;

			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}

			String url = "https://app.example/web_api/api_program.aspx?key=API_KEY_PLACEHOLDER&token=" + userToken 
							+ "&actid=3&proid=" + progId;

			Log.i(TAG, "Get Prog Tab Details URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.i(TAG, "Get Prog Tab Details Response: " + strResponse);

			if (!Util.isEmptyString(strResponse)) {

				JSONObject jsonResp = new JSONObject(strResponse);
				if (jsonResp != null) {

					JSONArray arrData = jsonResp.getJSONArray("data");
					if (arrData != null && arrData.length() > 0) {

						for (int i = 0; i < arrData.length(); i++) {

							JSONObject jsonTab = arrData.getJSONObject(i);
							if (jsonTab != null) {

								ProgTab progTab = new ProgTab(Util.getJsonString(jsonTab,"TabId"), 
										progId, 
										Util.parseInt(Util.getJsonString(jsonTab,"TabType")), 
										Util.getDisplayString(Util.getJsonString(jsonTab,"Header")));
								arrProgTabs.add(progTab);
							}
						}
					}
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return arrProgTabs;
	}

	public static ArrayList<ProgSubTab> getProgSubTabDetails(Context context,
			String tabId, int tabType, String progId) {

		// Requests the sub-tabs of one tab (actid=4), sending only tabId. tabId and progId are
		// copied into each ProgSubTab locally, and the sub-tab type comes from the ListType field.
		ArrayList<ProgSubTab> arrProgSubTabs = new ArrayList<ProgSubTab>();

		try {
			String strResponse;

			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}

			String url = "https://app.example/web_api/api_program.aspx?key=API_KEY_PLACEHOLDER&token="
					+ userToken
					+ "&actid=4&tabid=" + tabId;

			Log.e(TAG, "Get Prog SubTab Details URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Prog SubTab Details Response: " + strResponse);

			if (!Util.isEmptyString(strResponse)) {

				JSONObject jsonResp = new JSONObject(strResponse);
				if (jsonResp != null) {

					JSONArray arrData = jsonResp.getJSONArray("data");
					if (arrData != null && arrData.length() > 0) {

						for (int i = 0; i < arrData.length(); i++) {

							JSONObject jsonSubTab = arrData.getJSONObject(i);
							if (jsonSubTab != null) {
								int subTabType = Util.parseInt(Util.getJsonString(jsonSubTab,"ListType"));
								String subTabheader = Util.getDisplayString(Util.getJsonString(jsonSubTab,"Header"));
								ProgSubTab progSubTab = new ProgSubTab(Util.getJsonString(jsonSubTab,"ListId"), tabId, progId, subTabType, subTabheader);							
								arrProgSubTabs.add(progSubTab);
							}
						}
					}
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return arrProgSubTabs;
	}

	public static ProgButton getProgButtonData(Context context, String buttonId,
			int buttonType) {

		// Fetches the entries behind one button (actid=2). buttonType is set on the result only
		// after the reply parses as JSON, so a failed request returns a ProgButton with its
		// default type and no entries.
		ProgButton progButton = new ProgButton();

		try {
			String strResponse;

			String userToken = Util.getUserTokenNew(context);
			if (Util.isEmptyString(userToken)) {
				userToken = "-1";
			}

			String url = "https://app.example/web_api/api_program.aspx?key=API_KEY_PLACEHOLDER&token=" + userToken 
					+ "&actid=2&buttonid=" + buttonId;

			Log.e(TAG, "Get Prog Button Data URL: " + url.replace("token=" + userToken, "token=***"));

			strResponse = Util.getResponse(url);
			Log.e(TAG, "Get Prog Button Data Response: " + strResponse);

			if (!Util.isEmptyString(strResponse)) {

				JSONObject jsonResp = new JSONObject(strResponse);
				if (jsonResp != null) {

					progButton.setType(buttonType);

					JSONArray arrData = jsonResp.getJSONArray("data");
					if (arrData != null && arrData.length() > 0) {

						for (int i = 0; i < arrData.length(); i++) {

							JSONObject jsonButtonData = arrData.getJSONObject(i);
							if (jsonButtonData != null) {
								ProgButtonData progButtonData = new ProgButtonData(Util.getDisplayString(Util.getJsonString(jsonButtonData,"Name")), Util.getJsonString(jsonButtonData,"Image"));
								progButtonData.setDescription(Util.getDisplayString(Util.getJsonString(jsonButtonData,"Description")));
								progButton.getArrProgButtonData().add(progButtonData);
							}
						}
					}
				}
			}
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex);
		} catch (Exception ex) {
			Log.e(TAG, ex);
		}

		return progButton;
	}

}
