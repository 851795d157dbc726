package com.bravedex.birdsbeep.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Addresses of the app's servers and a few values shared between screens.
 *
 * Every address comes from one setting, the host of the app's servers: the system property
 * "birdsbeep.host", "localhost" (this machine) when it is not set. The backend answers on
 * port 8085 (MyService.svc, the upload folders and the notify service), XMPP on port 5222.
 */
public class ConstantsData {

	/**
	 * Read once when the class loads: every address below is built from it then, so setting the
	 * property later changes nothing.
	 */
	public static final String host = System.getProperty("birdsbeep.host", "localhost");

	/** The XMPP domain of every user jid; rooms live under "conference." plus it. */
	public static final String domain = host;
	/**
	 * Fixed; unlike the addresses, it does not follow the host setting.
	 */
	public static final int xmppPort = 5222;
	/** Appended to the number part of a jid to make the calling user id. */
	public static final String sinchDomain = "@" + domain;

	/** Root of the backend; UsersRistictedImage callers append "MyService.svc/...". */
	public static final String server = "http://" + host + ":8085/";
	/**
	 * The same string as server.
	 */
	public static final String UsersRistictedImage = server;
	/** Callers append the function name, which is also the root element of the SOAP body. */
	public static final String MyService_svc = server + "MyService.svc/";

	// Sign-up, profile and devices
	public static final String sendSmsVerification = MyService_svc + "sendSmsVerification";
	public static final String sendCallVerification = MyService_svc + "sendCallVerification";
	public static final String RegisterDevice = MyService_svc + "RegisterDevice";
	public static final String FillUserInfo = MyService_svc + "FillUserInfo";
	public static final String updateProfiel = MyService_svc + "updateProfiel";
	public static final String setProfileDetails = MyService_svc + "setProfileDetails";
	public static final String uploadUserImage = MyService_svc + "uploadUserImage";
	public static final String UserImageUpload = MyService_svc + "UserImageUpload";
	public static final String ManageCurrentStatus = MyService_svc + "ManageCurrentStatus";
	public static final String SyncPhonebookContactV2 = MyService_svc + "SyncPhonebookContactV2";
	public static final String GetPrivateList = MyService_svc + "GetPrivateList";

	// Stickers; callers append "Date=..." to updateStickers
	public static final String GetSmileiesWithCategory = MyService_svc + "GetSmileiesWithCategory";
	/**
	 * Ends in "?", so callers append only the "Date=..." query.
	 */
	public static final String updateStickers = MyService_svc + "updateStickers?";

	// Groups; callers append "JID=..." to getAllGroups
	public static final String groupUrl = MyService_svc + "CreateGroup";
	public static final String rategroupUrl = MyService_svc + "RateGroup";
	public static final String searchGroupUrl = MyService_svc + "SearchGroup";
	public static final String feetchGroup = MyService_svc + "Groupdetail";
	/**
	 * Ends in "?", so callers append only the "JID=..." query.
	 */
	public static final String getAllGroups = MyService_svc + "getAllGroups?";
	public static final String updateParticipants = MyService_svc + "UpdateGroupParticipant";
	public static final String deleteParticipants = MyService_svc + "DeleteGroupParticipant";
	public static final String updateGroupJoinedStatus = MyService_svc + "UpdateGroupJoinedStatus";
	public static final String GroupApproval = MyService_svc + "GroupApproval";
	public static final String GetPendingGroupList = MyService_svc + "GetPendingGroupList";

	// Juniors
	public static final String MakeJuniorRequest = MyService_svc + "MakeJuniorRequest";
	public static final String CheckJuniorAccount = MyService_svc + "CheckJuniorAccount";
	public static final String InviteListForJunior = MyService_svc + "InvitationListforJunior";
	public static final String GetInvitedJuniorList = MyService_svc + "GetInvitedJuniorList";
	public static final String RemoveJrAccount = MyService_svc + "RemoveJrAccount";
	public static final String ApproveRequest = MyService_svc + "ApproveRequest";
	public static final String GetAllPandingRequest = MyService_svc + "GetAllPandingRequest";

	// Importing contacts, backup, advertisement; callers append "State=..." to getAdvertisment
	public static final String GetDevices = MyService_svc + "GetDevices";
	public static final String ImportData = MyService_svc + "ImportData";
	public static final String UpdateBackupSettings = MyService_svc + "UpdateBackupSettings";
	public static final String Uploadbackupfile = MyService_svc + "Uploadbackupfile";
	/**
	 * Ends in "?", so callers append only the "State=..." query.
	 */
	public static final String getAdvertisment = MyService_svc + "getAdvertisment?";

	// Folders of stored files; callers append the file name
	public static final String UsersImage = server + "FileUpload/UsersImage/";
	public static final String GroupImage = server + "FileUpload/GroupImage/";
	public static final String fileupload_useralbum = server + "FileUpload/UserAlbum/";
	public static final String fileUploadsmilies = server + "FileUpload/Smilies/";
	public static final String fileupload_storage = server + "FileUpload/Storage/";
	public static final String fileUpload_gift_slash = server + "FileUpload/Gif/";

	/** Typing state per jid: "text"+jid and "voice"+jid hold the flags, jid the typing user. */
	public static HashMap<String, String> typingStatus = new HashMap<String, String>();
	/** The numbers of a conference call's members. */
	public static ArrayList<String> groumMemnerList = new ArrayList<String>();
	/**
	 * Plain static flags shared by every screen in the process; they start false each time the
	 * process starts.
	 */
	public static boolean isAlbumActivity = false;
	public static boolean isNotification = false;
}
