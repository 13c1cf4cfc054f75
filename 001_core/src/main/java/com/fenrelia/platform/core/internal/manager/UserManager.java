/*
 * Manages the signed-in platform user and a separate single-game account, and persists both as
 * encrypted JSON files on external storage. Each account operation builds a request object, calls
 * it, and waits for the response it returns. It then translates that response into exactly one
 * callback on the caller's listener before returning. Successful logins, registrations and profile
 * changes replace or mutate the shared currentUser and pass it to setCurrentUser. setCurrentUser
 * writes the user's file and records that file's path in a config file, which getLatestUserData
 * later follows to restore the last user. initSGAccountState must run before getAccount returns
 * anything but null.
 */
package com.fenrelia.platform.core.internal.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fenrelia.framework.common.base.AppException;
import com.fenrelia.platform.core.api.entity.Account;
import com.fenrelia.platform.core.api.entity.PayRecord;
import com.fenrelia.platform.core.api.entity.User;
import com.fenrelia.platform.core.api.interfaces.OnBindPhoneListener;
import com.fenrelia.platform.core.api.interfaces.OnCheckPhoneIsBindedListener;
import com.fenrelia.platform.core.api.interfaces.OnCheckUserBindedPhoneListener;
import com.fenrelia.platform.core.api.interfaces.OnEditMessageListener;
import com.fenrelia.platform.core.api.interfaces.OnLoadMessageInfoListener;
import com.fenrelia.platform.core.api.interfaces.OnLoadMessageListListener;
import com.fenrelia.platform.core.api.interfaces.OnLoadPayRecordListener;
import com.fenrelia.platform.core.api.interfaces.OnLoginListener;
import com.fenrelia.platform.core.api.interfaces.OnModifyPasswordListener;
import com.fenrelia.platform.core.api.interfaces.OnRegisterListener;
import com.fenrelia.platform.core.api.interfaces.OnRequestProvinceCityListener;
import com.fenrelia.platform.core.api.interfaces.OnRequestUserInfoListener;
import com.fenrelia.platform.core.api.interfaces.OnRequestValidateCodeListener;
import com.fenrelia.platform.core.api.interfaces.OnResetPasswordListener;
import com.fenrelia.platform.core.api.interfaces.OnTempUserCreateListener;
import com.fenrelia.platform.core.api.interfaces.OnUnbindPhoneListener;
import com.fenrelia.platform.core.api.interfaces.OnUpdateUserInfoListener;
import com.fenrelia.platform.core.internal.request2.BindPhoneRequester;
import com.fenrelia.platform.core.internal.request2.BindedMobileApi;
import com.fenrelia.platform.core.internal.request2.ConsumeRecordsRequester;
import com.fenrelia.platform.core.internal.request2.DistributeAccountApi;
import com.fenrelia.platform.core.internal.request2.LoginApi;
import com.fenrelia.platform.core.internal.request2.MessageActionApi;
import com.fenrelia.platform.core.internal.request2.MessageInfoApi;
import com.fenrelia.platform.core.internal.request2.MessageListApi;
import com.fenrelia.platform.core.internal.request2.MobileBindStatusApi;
import com.fenrelia.platform.core.internal.request2.ModifyPasswordApi;
import com.fenrelia.platform.core.internal.request2.RegionApi;
import com.fenrelia.platform.core.internal.request2.RegisterApi;
import com.fenrelia.platform.core.internal.request2.ResetPasswordApi;
import com.fenrelia.platform.core.internal.request2.SmsApi;
import com.fenrelia.platform.core.internal.request2.UnbindPhoneApi;
import com.fenrelia.platform.core.internal.request2.UserInfoApi;
import com.fenrelia.platform.core.internal.request2.UserInfoUpdater;
import com.fenrelia.platform.core.internal.util.SignUtil;
import com.fenrelia.platform.core.internal.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserManager {


	/**
	 * Created lazily by getInstance; getInstance is synchronized, so concurrent first calls still
	 * yield a single instance.
	 */
	private static UserManager instance;
	
	//数据安全性不高,尽量使用getCurrentUser()方法返回副本以避免对象内容被篡改
	private User currentUser;
	//单机游戏账号
	private Account currentAccount;
	
	/**
	 * Resolved once, when the class loads; every path below is built from it, so they all share
	 * the same storage root.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String ROOT_PATH = SDCARD_PATH + "/KugouPay";
	/**
	 * The user data, app center, config and log directories end with a slash, so file names are
	 * appended to them directly.
	 */
	public static final String USER_DATA_PATH = ROOT_PATH + "/UserData/";
	public static final String APP_CENTER_PATH = ROOT_PATH + "/AppCenter/";
	public static final String CONFIG_PATH = ROOT_PATH + "/Config/";
	public static final String LOG_PATH = ROOT_PATH + "/Log/";
	
	/**
	 * A user's file is USER_DATA_PATH plus the user name plus this extension; for user "abc" that
	 * is ".../UserData/abc.ud".
	 */
	public static final String USER_DATA_FILE_EXT = ".ud";
	/**
	 * Holds only a JSON object with the key userDataFilePath, pointing at the most recently saved
	 * user file.
	 */
	public static final String CONFIG_FILE = CONFIG_PATH + "config.cfg";
	
	
	//单机游戏用户信息的存放路径
	public static final String SINGLE_GAME_USER_DATA_PATH = ROOT_PATH + "/SGAccount/";
	/**
	 * Has the same file name as CONFIG_FILE but sits in its own directory, so the two configs
	 * never overwrite each other.
	 */
	public static final String SINGLE_GAME_USER_CONFIG_FILE = SINGLE_GAME_USER_DATA_PATH + "config.cfg";
	
	/**
	 * Private so that getInstance is the only way to obtain the manager.
	 */
	private UserManager() {
		
	}
	
	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}
	
	
	/**
	 * Null strings are written as "", and userType and the token app id are written as numbers.
	 * The JSON text is turned into bytes with the platform default charset. Signature, sex,
	 * birthday, age, province and city are stored, but the readers below restore only the name,
	 * nickname, password, type and token pair. Any exception is printed and yields null.
	 */
	private static byte[] serializeUser(User user) {
		try {
			JSONObject data = new JSONObject();			
			data.put("userName", user.getUserName() == null ? "" : user.getUserName());
			data.put("nickName", user.getNickName() == null ? "" : user.getNickName());
			data.put("password", user.getPassword() == null ? "" : user.getPassword());
			data.put("userType", user.getUserType());	
			data.put("signature", user.getSignature() == null ? "" : user.getSignature());
			data.put("sex", user.getSex() == null ? "" : user.getSex());
			data.put("birthday", user.getBirthday() == null ? "" : user.getBirthday());
			data.put("age", user.getAge() == null ? "" : user.getAge());
			data.put("province", user.getProvince() == null ? "" : user.getProvince());
			data.put("city", user.getCity() == null ? "" : user.getCity());
			
			data.put("kugouTokenAppId", user.getKugouTokenAppId());
			data.put("kugouToken", user.getKugouToken() == null ? "" : user.getKugouToken());
			
			String str = data.toString();
			if (TextUtils.isEmpty(str)) {
				return null;
			} else {
				return str.getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns null when storage is unavailable, the config file is missing or empty, or the
	 * decrypted text is not JSON with a userDataFilePath string.
	 */
	private static String readUserDataFilePath() {
		if (!FileUtil.isExternalStorageAvailable()) {
			return null;
		}
		if (FileUtil.exists(CONFIG_FILE)) {
			byte[] data = FileUtil.readFile(CONFIG_FILE);
			if (data != null && data.length > 0) {
				// The result of decrypt is not used; the same array is decoded next, so decryption
				// has to happen in place.
				SignUtil.decrypt(data);
				String json = new String(data);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						return jsonObj.getString("userDataFilePath");
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Replaces the whole config file with a single key; JSON or write failures are swallowed, so
	 * callers get no signal that the path was not recorded.
	 */
	private static void writeUserDataFilePath(String userDataFilePath) {
		if (TextUtils.isEmpty(userDataFilePath)) {
			return;
		}
		if (!FileUtil.isExternalStorageAvailable()) {
			return;
		}
		if (!FileUtil.exists(CONFIG_FILE)) {
			// The file is created first so that writeFile has a target on the first save.
			FileUtil.createFile(CONFIG_FILE, 1);
		}
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userDataFilePath", userDataFilePath);
			byte[] data = jsonObj.toString().getBytes();
			SignUtil.encrypt(data);
			FileUtil.writeFile(CONFIG_FILE, data);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * A null user yields "", which writeUserDataFilePath ignores; a user with a null name yields a
	 * file named "null.ud", because string concatenation renders null as "null".
	 */
	private static String getUserDataFilePath(User userData) {
		if (userData == null) {
			return "";
		}
		return USER_DATA_PATH + userData.getUserName() + USER_DATA_FILE_EXT;
	}
	
	/**
	 * Returns false for a null user, for unavailable storage, or when any step throws; the file is
	 * created if needed and then overwritten with the encrypted serialization.
	 */
	public boolean saveUserData(User user) {		
		try {
			if (user == null) {
				return false;
			}
			if (!FileUtil.isExternalStorageAvailable()) {
				return false;
			}
			String filePath = getUserDataFilePath(user);			
			if (!FileUtil.exists(filePath)) {
				FileUtil.createFile(filePath, 1);
			}
			byte[] data = serializeUser(user);
			// Encrypts the serialized bytes in place, mirroring the decrypt done by the readers.
			SignUtil.encrypt(data);
			FileUtil.writeFile(filePath, data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reports true even when no file existed, so true means "no file remains", not "a file was
	 * removed".
	 */
	public boolean deleteUserData(User user) {
		try {
			if (user == null) {
				return false;
			}
			if (!FileUtil.isExternalStorageAvailable()) {
				return false;
			}
			String filePath = getUserDataFilePath(user);
			if (FileUtil.exists(filePath)) {
				FileUtil.deleteFile(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Marks this user's file as the latest one; the try only guards path building, because
	 * writeUserDataFilePath already swallows its own errors.
	 */
	private boolean saveUserDataPath(User user) {
		try {
			String path = getUserDataFilePath(user);
			writeUserDataFilePath(path);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Follows the config file to the last saved user file, then decrypts and parses it. The result
	 * is rebuilt from name, nickname, password, type and token pair only, so profile fields and
	 * the bound phone come back unset. Every failure path returns null.
	 */
	public User getLatestUserData() {
		try {			
			if (!FileUtil.isExternalStorageAvailable()) {
				return null;
			}
			String latestUserDataFilePath = readUserDataFilePath();
			if (!FileUtil.exists(latestUserDataFilePath)) {
				return null;
			}
			byte[] data = FileUtil.readFile(latestUserDataFilePath);
			if (data != null && data.length > 0) {
				SignUtil.decrypt(data);
				String json = new String(data);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						String userName = jsonObj.getString("userName");
						String nickName = jsonObj.getString("nickName");
						String password = jsonObj.getString("password");
						int userType = jsonObj.getInt("userType");
						String kugouToken="";
						long kugouTokenAppId=0;
						// Token fields are restored only when both keys are present and non-null;
						// otherwise the token is "" and the app id is 0. Files written by
						// serializeUser always contain both keys.
						if(!jsonObj.isNull("kugouToken")&&!jsonObj.isNull("kugouTokenAppId")){
							kugouToken=jsonObj.getString("kugouToken");
							kugouTokenAppId=jsonObj.getLong("kugouTokenAppId");
						}
						// userType is taken from the file as stored, so a temporary user saved
						// last is restored as a temporary user.
						User userData = new User(userName, nickName, password, userType);
						userData.setKugouToken(kugouToken);
						userData.setKugouTokenAppId(kugouTokenAppId);
						return userData;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * Scans every file in USER_DATA_PATH and decrypts each one, whatever its extension. Returns
	 * null when storage is unavailable or the directory is missing, and an empty list when no file
	 * holds a registered user.
	 */
	public ArrayList<User> getAllRegistedUsers() {
		try {			
			if (!FileUtil.isExternalStorageAvailable()) {
				return null;
			}			
			if (FileUtil.exists(USER_DATA_PATH)) {
				File[] files = FileUtil.listFiles(USER_DATA_PATH);
				ArrayList<User> datas = new ArrayList<User>();
				for (File file : files) {
					byte[] data = FileUtil.readFile(file.getAbsolutePath());
					if (data != null && data.length > 0) {
						SignUtil.decrypt(data);
						String json = new String(data);
						if (!TextUtils.isEmpty(json)) {
							try {
								JSONObject jsonObj = new JSONObject(json);
								String userName = jsonObj.getString("userName");
								String nickName = jsonObj.getString("nickName");
								String password = jsonObj.getString("password");
								int userType = jsonObj.getInt("userType");
								String kugouToken="";
								long kugouTokenAppId=0;
								if(!jsonObj.isNull("kugouToken")&&!jsonObj.isNull("kugouTokenAppId")){
									kugouToken=jsonObj.getString("kugouToken");
									kugouTokenAppId=jsonObj.getLong("kugouTokenAppId");
								}
								
								// Temporary users are skipped, and files that fail to parse are
								// silently ignored by the empty catch, so one bad file does not
								// abort the scan.
								if (userType == User.REGISTED_USER) {
									User userData = new User(userName, nickName, password, userType);
									userData.setKugouToken(kugouToken);
									userData.setKugouTokenAppId(kugouTokenAppId);
									datas.add(userData);
								}							
							} catch (Exception e) {
								
							}
						}
					}
				}
				return datas;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	
	/**
	 * Returns the live object; changes made through it alter the manager's state without being
	 * saved until setCurrentUser runs.
	 */
	public User getCurrentUserInternal(){		
		return currentUser;
	}
	
	/**
	 * Callers get the result of copySimpleUser, so edits to the returned object do not reach
	 * currentUser.
	 */
	public User getCurrentUser(){
		if(currentUser!=null){
			return currentUser.copySimpleUser();
		}
		return null;
	}
	
	/**
	 * 设置当前登陆者
	 */
	public void setCurrentUser(User user){	
		// The order is: set in memory, record the path, then write the file. Passing null clears
		// the in-memory user, but nothing is written, so the previous user stays the "latest" on
		// disk.
		currentUser=user;
		saveUserDataPath(user);
		saveUserData(user);
	}
	
	/**
	 * 是否已登陆(非临时账号)
	 */
	public boolean isLogin(){
		// Temporary users count as logged out, even though they are stored as the current user.
		if(currentUser!=null&&currentUser.getUserType()==User.REGISTED_USER){
			return true;
		}
		return false;
	}
	/**
	 *	是否绑定手机
	 */
	public boolean isBindPhone(){
		// An empty string and null both mean "not bound"; the unbind path stores "" for exactly
		// this check.
		if(currentUser!=null&&!TextUtils.isEmpty(currentUser.getBindPhoneNum())){
			return true;
		}
		return false;
	}
	
	/**
	 * 分配临时账号
	 * @param merchantId
	 * @param appId
	 * @param channelId
	 * @param gameId
	 * @param serverId
	 * @param appKey
	 * @param imei
	 * @param listener
	 */
	public void createTempUser(int merchantId, long appId, int channelId, int gameId, int serverId, String appKey, String imei, OnTempUserCreateListener listener){		
		// Every operation below rejects a null listener with a RuntimeException before any request
		// is made.
		if(listener == null){
			throw new RuntimeException("OnTempUserCreateListener can't be null");
		}
		
		DistributeAccountApi task=new DistributeAccountApi();
		DistributeAccountApi.DistributeAccountResponse response=
				task.distributeAccount(merchantId, appId, channelId, gameId, serverId, appKey, imei);
		if(response!=null){
			if(response.isSuccess()){				
				// The temporary user gets an empty password and the TEMP_USER type. It is
				// persisted through setCurrentUser before onSuccess runs, so the listener already
				// sees it as current.
				User user=new User();
				user.setNickName(response.getNickName());
				user.setToken(response.getToken());
				user.setUnixTime(response.getUnixtime());
				user.setUserName(response.getUserName());
				user.setPassword("");
				user.setUserType(User.TEMP_USER);
				setCurrentUser(user);
				listener.onSuccess(user);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			// A null response means the request itself produced nothing; it is reported with a
			// fixed failure prompt rather than a server prompt.
			listener.onFailed("分配临时账号失败");
		}
	}
	
	/**
	 * 登陆
	 * @param username
	 * @param pwd
	 * @param merchantid
	 * @param appId
	 * @param appKey
	 * @param sdkversion
	 * @param source
	 * @param tAppId
	 * @param listener
	 */
	public void login(String username, String pwd, int merchantid, long appId, String appKey, int sdkversion, int source, long tAppId, OnLoginListener listener){		
		if(listener == null){
			throw new RuntimeException("OnLoginListener can't be null");
		}
		LoginApi task=new LoginApi();
		LoginApi.LoginResponse response=
				task.login(username, pwd, merchantid, appId, appKey, sdkversion, source, tAppId);
		if(response!=null){
			if(response.isSuccess()){				
				User user=new User();
				user.setNickName(response.getNickName());
				// With source 0 the plain password is kept for later saving; for any other source
				// the password is dropped and tAppId is stored as the token app id instead.
				if(source==0){
					user.setPassword(pwd);
				} else {
					user.setKugouTokenAppId(tAppId);
				}
				user.setKugouToken(response.getKgToken());
				user.setToken(response.getToken());
				user.setKugouid(response.getKgUserId());
				user.setUnixTime(response.getUnixtime());
				user.setUserName(response.getUserName());
				int accountType=response.getAccountType();
				// Only accountType 0 maps to REGISTED_USER; any other value, for example 1, makes
				// the logged-in user temporary, so isLogin returns false.
				if(accountType==0){
					user.setUserType(User.REGISTED_USER);
				} else {
					user.setUserType(User.TEMP_USER);
				}
				String bindPhone=response.getBindedPhone();
				// A missing bound phone is normalised to "", so isBindPhone gives the same answer
				// for null and empty.
				if(!TextUtils.isEmpty(bindPhone)){
					user.setBindPhoneNum(bindPhone);
				} else {
					user.setBindPhoneNum("");
				}
				// The user is saved and becomes current before the listener hears of success, and
				// this replaces any earlier user.
				setCurrentUser(user);				
				listener.onSuccess(user);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 注册
	 * @param merchantId
	 * @param appId
	 * @param userName
	 * @param tempName
	 * @param password
	 * @param gameId
	 * @param serverId
	 * @param appKey
	 * @param imei
	 * @param source
	 * @param checkCode
	 * @param tAppId
	 * @param listener
	 */
	public void register(int merchantId, long appId, String userName, String tempName, String password, int gameId, int serverId, String appKey, String imei, int source, String checkCode, long tAppId, OnRegisterListener listener){
		if(listener == null){
			throw new RuntimeException("OnRegisterListener can't be null");
		}
		RegisterApi task=new RegisterApi();
		// Only RegisterApi.register sits inside this try. Its AppException is turned into a
		// failure whose code is the exception type rendered as a string, for example type 3
		// becomes "3".
		try {
			RegisterApi.RegisterResponse response=
					task.register(merchantId, appId, userName, tempName, password, gameId, serverId, appKey, imei, source, checkCode, tAppId);
			if(response!=null){
				if(response.isSuccess()){				
					User user=new User();
					user.setNickName(response.getNickName());
					if(source==0){
						user.setPassword(password);
					} else {
						user.setKugouTokenAppId(tAppId);
					}
					user.setKugouToken(response.getKugouToken());
					user.setToken(response.getToken());
					user.setKugouid(response.getKugouUserId());
					user.setUnixTime(response.getUnixtime());
					user.setUserName(response.getUserName());
					user.setUserType(User.REGISTED_USER);
					// The bound phone is set only when an SMS check code was supplied; without one
					// it stays at the User default.
					if(!TextUtils.isEmpty(checkCode)){
						user.setBindPhoneNum(response.getNickName());
					}				
					setCurrentUser(user);				
					listener.onSuccess(user);
					return;
				} else {
					// A failed response with code "19" and a non-empty recommendation list goes to
					// onRecommendRegisterName instead of onFailed. A null or empty list falls back
					// to onFailed with the server code.
					if("19".equals(response.getCode())&&response.getRecommendUsernames()!=null){
						if(response.getRecommendUsernames().size()!=0){
							ArrayList<String> names=response.getRecommendUsernames();
							listener.onRecommendRegisterName(names);
						} else {
							listener.onFailed(response.getPrompt(), response.getCode());
						}					
					} else {
						listener.onFailed(response.getPrompt(), response.getCode());
					}					
				}
			} else {
				// A null response is reported with an empty code, which tells it apart from server
				// failures that carry their own code.
				listener.onFailed("网络请求失败","");
			}	
		} catch (AppException e) {			
			listener.onFailed("网络请求失败", e.getType()+"");
		}				
	}
	
	/**
	 * 修改密码
	 * @param merchantId
	 * @param appId
	 * @param userName
	 * @param oldPwd
	 * @param newPwd
	 * @param appKey
	 * @param listener
	 */
	public void modifyPassword(int merchantId, long appId, String userName, String oldPwd, String newPwd, String appKey, OnModifyPasswordListener listener){
		if(listener ==null){
			throw new RuntimeException("OnModifyPasswordListener can't be null");
		}
		ModifyPasswordApi task=new ModifyPasswordApi();
		ModifyPasswordApi.ModifyPasswordResponse response=
				task.modifyPassword(merchantId, appId, userName, oldPwd, newPwd, appKey);
		if(response!=null){
			if(response.isSuccess()){
				// The stored password is updated only after the server accepts the change and only
				// if a user is current; a failed change leaves the local copy untouched.
				if(currentUser!=null){
					currentUser.setPassword(newPwd);
					setCurrentUser(currentUser);
				}				
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 发送短信验证码
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param regType
	 * @param mobile
	 * @param listener
	 */
	public void requestValidateCode(int merchantId, long appId, String appKey, String userName, int regType, String mobile, OnRequestValidateCodeListener listener){
		if(listener ==null){
			throw new RuntimeException("OnRequestValidateCodeListener can't be null");
		}	
		// Unlike most operations here, an AppException from sendSms is caught and reported through
		// onFailed, with its type as the code.
		try {
			SmsApi task=new SmsApi();
			SmsApi.SmsResponse response=
					task.sendSms(merchantId, appId, appKey, userName, regType, mobile);
			if(response!=null){
				if(response.isSuccess()){				
					listener.onSuccess();
				} else {
					listener.onFailed(response.getPrompt(),response.getCode());
				}
			} else {
				listener.onFailed("网络请求失败","");
			}
		} catch (AppException e) {
			listener.onFailed("网络请求失败", e.getType()+"");			
		}

	}
	
	/**
	 * 验证手机是否绑定
	 * @param merchantId
	 * @param appId
	 * @param userName
	 * @param number
	 * @param smsCheckCode
	 * @param appKey
	 * @param listener
	 */
	public void checkPhoneIsBinded(int merchantId, long appId, String userName, String number, String smsCheckCode, String appKey, OnCheckPhoneIsBindedListener listener){
		if(listener ==null){
			throw new RuntimeException("OnCheckPhoneIsBindedListener can't be null");
		}
		BindedMobileApi task=new BindedMobileApi();
		BindedMobileApi.BindedMobileResponse response=task.checkBindedMobile(merchantId, appId, userName, number, smsCheckCode, appKey);
		if(response!=null){
			if(response.isSuccess()){							
				// The listener receives the unixtime and token returned by the server, unchanged.
				listener.onSuccess(response.getUnixtime(), response.getToken());
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 绑定手机
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param mobilePhone
	 * @param smsCheckCode
	 * @param listener
	 */
	public void bindPhone(int merchantId, long appId, String appKey, String userName, String mobilePhone, String smsCheckCode, OnBindPhoneListener listener){
		if(listener ==null){
			throw new RuntimeException("OnBindPhoneListener can't be null");
		}
		BindPhoneRequester task=new BindPhoneRequester();
		BindPhoneRequester.BindPhoneResponse response=
				task.bindPhone(merchantId, appId, userName, mobilePhone, appKey, smsCheckCode);
		if(response!=null){
			if(response.isSuccess()){
				// Stores the newly bound number locally and re-saves the user, so isBindPhone
				// turns true after this call.
				currentUser.setBindPhoneNum(mobilePhone);
				setCurrentUser(currentUser);
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 解绑手机
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param mobilePhone
	 * @param smsCheckCode
	 * @param listener
	 */
	public void unbindPhone(int merchantId, long appId, String appKey, String userName, String mobilePhone, String smsCheckCode, OnUnbindPhoneListener listener){
		if(listener ==null){
			throw new RuntimeException("OnUnbindPhoneListener can't be null");
		}
		UnbindPhoneApi task=new UnbindPhoneApi();
		UnbindPhoneApi.UnbindPhoneResponse response=
				task.unbindPhone(merchantId, appId, appKey, userName, mobilePhone, smsCheckCode);
		if(response!=null){
			if(response.isSuccess()){
				// Clearing to "" is what makes isBindPhone return false afterwards.
				currentUser.setBindPhoneNum("");
				setCurrentUser(currentUser);
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 检查用户是否绑定手机
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param listener
	 */
	public void checkUserBindedPhone(int merchantId, long appId, String appKey, String userName, OnCheckUserBindedPhoneListener listener){
		if(listener ==null){
			throw new RuntimeException("OnCheckUserBindedPhoneListener can't be null");
		}
		MobileBindStatusApi task=new MobileBindStatusApi();
		MobileBindStatusApi.MobileBindStatusResponse response=task.checkIsBindMobile(merchantId, appId, appKey, userName);
		if(response!=null){
			if(response.isSuccess()){				
				// Both outcomes use onSuccess: null when the server reports success, and the bound
				// number when it answers code "23" with a non-empty phone. Any other failure goes
				// to onFailed.
				listener.onSuccess(null);
			} else {
				if("23".equals(response.getCode())&&!TextUtils.isEmpty(response.getBindedPhone())){					
					listener.onSuccess(response.getBindedPhone());
				} else {
					listener.onFailed(response.getPrompt());
				}				
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 重置密码
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param newPsd
	 * @param unixTime
	 * @param token
	 * @param listener
	 */
	public void resetPassword(int merchantId, long appId, String appKey, String userName, String newPsd, String unixTime, String token, OnResetPasswordListener listener){
		if(listener ==null){
			throw new RuntimeException("OnResetPasswordListener can't be null");
		}
		ResetPasswordApi task=new ResetPasswordApi();
		ResetPasswordApi.ResetPasswordResponse response=
				task.resetPassword(merchantId, appId, appKey, userName, newPsd, unixTime, token);
		if(response!=null){
			if(response.isSuccess()){
				// After a successful reset, the current user, if any, takes userName as its
				// nickname and newPsd as its password, and is saved again.
				if(currentUser!=null){
					currentUser.setNickName(userName);
					currentUser.setPassword(newPsd);
					setCurrentUser(currentUser);
				}				
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 获取支付记录
	 * @param merchantId
	 * @param appId
	 * @param userName
	 * @param appKey
	 * @param listener
	 */
	public void getPayRecordList(int merchantId, long appId, String userName, String appKey, OnLoadPayRecordListener listener){
		if(listener ==null){
			throw new RuntimeException("OnLoadPayRecordListener can't be null");
		}
		ConsumeRecordsRequester task=new ConsumeRecordsRequester();		
		ConsumeRecordsRequester.ConsumeRecordsResponse response=
				task.getConsumeRecords(merchantId, appId, userName, appKey);
		if(response!=null){
			if(response.isSuccess()){				
				// The record list from the response is handed over as is, with no filtering or
				// copying.
				ArrayList<PayRecord> data = response.getRecords();
				listener.onSuccess(data);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 修改用户信息
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param password
	 * @param signature
	 * @param sex
	 * @param birthday
	 * @param province
	 * @param city
	 * @param source
	 * @param tAppId
	 * @param listener
	 */
	public void updateUserInfo(int merchantId, long appId, String appKey, String userName, String password, String signature, int sex, String birthday, String province, String city, int source, long tAppId, OnUpdateUserInfoListener listener){
		if(listener ==null){
			throw new RuntimeException("OnUpdateUserInfoListener can't be null");
		}
		UserInfoUpdater task=new UserInfoUpdater();		
		UserInfoUpdater.UserInfoResponse response=
				task.updateUserInfo(merchantId, appId, appKey, userName, password, signature, sex, birthday, province, city,source, tAppId);
		if(response!=null){
			// With source 0 the password parameter is stored as the password; otherwise the same
			// parameter is stored as the token along with tAppId.
			if(response.isSuccess()){
				if(currentUser!=null){					
					currentUser.setNickName(userName);
					if(source==0){
						currentUser.setPassword(password);
					} else {
						currentUser.setKugouToken(password);
						currentUser.setKugouTokenAppId(tAppId);
					}
					currentUser.setSignature(signature);
					// The numeric sex is kept as its decimal string, so 1 is stored as "1".
					currentUser.setSex(sex+"");
					currentUser.setBirthday(birthday);
					currentUser.setProvince(province);
					currentUser.setCity(city);				
				}
				// setCurrentUser runs on every success, including when currentUser is null.
				setCurrentUser(currentUser);
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 获取用户信息
	 * @param merchantId
	 * @param appId
	 * @param appKey
	 * @param userName
	 * @param password
	 * @param source
	 * @param tAppId
	 * @param listener
	 */
	public void requestUserInfo(int merchantId, long appId, String appKey, String userName, String password, int source, long tAppId, OnRequestUserInfoListener listener){
		if(listener ==null){
			throw new RuntimeException("OnRequestUserInfoListener can't be null");
		}
		UserInfoApi task=new UserInfoApi();
		UserInfoApi.UserInfoResponse response=
				task.fetchUserInfo(merchantId, appId, appKey, userName, password,source, tAppId);
		if(response!=null){
			if(response.isSuccess()){
				// Profile fields, the id and the unread mail count come from the response, but the
				// nickname is set from the userName argument. The password or token follows the
				// same source rule as updateUserInfo.
				if(currentUser!=null){					
					currentUser.setKugouid(response.getKugouId());
					currentUser.setNickName(userName);
					if(source==0){
						currentUser.setPassword(password);
					} else {
						currentUser.setKugouToken(password);
						currentUser.setKugouTokenAppId(tAppId);
					}
					currentUser.setSignature(response.getSignature());
					currentUser.setSex(response.getSex());
					currentUser.setBirthday(response.getBirthday());
					currentUser.setAge(response.getAge());
					currentUser.setProvince(response.getProvince());
					currentUser.setCity(response.getCity());
					currentUser.setUnreadmails(response.getUnreadMails());
				}
				setCurrentUser(currentUser);
				// The listener receives the live currentUser, not a copy, so changes it makes
				// reach the manager's state.
				listener.onSuccess(currentUser);
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 省市信息
	 * @param listener
	 */
	public void requestProvinceCityInfo(OnRequestProvinceCityListener listener){
		if(listener ==null){
			throw new RuntimeException("OnRequestProvinceCityListener can't be null");
		}
		RegionApi task=new RegionApi();
		RegionApi.RegionResponse response=task.fetchRegions();
		if(response!=null){
			// Success is judged by code "1" together with a non-null region list, not by
			// isSuccess; a "1" with no regions is reported as failure.
			if("1".equals(response.getCode())&&response.getRegions()!=null){
				listener.onSuccess(response.getRegions());
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 消息列表
	 * @param Username
	 * @param Page
	 * @param Pagesize
	 * @param listener
	 */
	public void getMessageList(String Username,int Page,int Pagesize,OnLoadMessageListListener listener){
		if(listener ==null){
			throw new RuntimeException("OnLoadMessageListListener can't be null");
		}
		MessageListApi task=new MessageListApi();
		MessageListApi.MessageListResponse response=
				task.fetchMessageList(Username, Page, Pagesize);
		if(response!=null){
			// A response that is not ok is reported with the generic network failure prompt. Only
			// an ok response is checked for success, and its prompt is used when that check fails.
			if(response.isOk()){
				if(response.isSuccess()){
					listener.onSuccess(response.getMessageList());
				} else {
					listener.onFailed(response.getPrompt());
				}
			} else {
				listener.onFailed("网络请求失败");
			}									
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	
	/**
	 * 消息详细信息
	 * @param userName
	 * @param Messageid
	 * @param listener
	 */
	public void getMessageInfo(String userName,int Messageid,OnLoadMessageInfoListener listener){
		if(listener ==null){
			throw new RuntimeException("OnLoadMessageInfoListener can't be null");
		}
		MessageInfoApi task=new MessageInfoApi();
		MessageInfoApi.MessageInfoResponse response=
				task.fetchMessageInfo(userName, Messageid);
		// Uses the same two-level check as getMessageList: not ok means network failure, and ok
		// but unsuccessful means the server prompt.
		if(response!=null){
			if(response.isOk()){
				if(response.isSuccess()){
					listener.onSuccess(response.getMessageInfo());
				} else {
					listener.onFailed(response.getPrompt());
				}
			} else {
				listener.onFailed("网络请求失败");
			}					
		} else {
			listener.onFailed("网络请求失败");
		}		
	}
	
	/**
	 * 消息操作
	 * @param appId
	 * @param username
	 * @param password
	 * @param Action
	 * @param messageIds
	 * @param source
	 * @param tAppId
	 * @param listener
	 */
	public void editMessageItem(long appId,String username,String password,String Action,String messageIds,int source, long tAppId, OnEditMessageListener listener){
		if(listener ==null){
			throw new RuntimeException("OnEditMessageListener can't be null");
		}
		MessageActionApi task=new MessageActionApi();
		MessageActionApi.MessageActionResponse response=
				task.messageAction(appId, username, Action, messageIds, password, source, tAppId);
		if(response!=null){
			if(response.isSuccess()){
				listener.onSuccess();
			} else {
				listener.onFailed(response.getPrompt());
			}
		} else {
			listener.onFailed("网络请求失败");
		}
	}
	//************************单机游戏帐号*****************************************************

	
	public void initSGAccountState(Context context){
		// Loads the saved single-game account. If none exists or it has an empty name, a default
		// name is generated from the context and saved, so later runs reuse the same name.
		currentAccount=readSingleGameAccount();
		if(currentAccount==null||TextUtils.isEmpty(currentAccount.getUserName())){
			currentAccount=new Account();
			String account=SignUtil.getDefaultAccountName(context);
			currentAccount.setUserName(account);
			saveSingleGameAccount(currentAccount);
		}
		
	}
	
	/**
	 * Returns null when storage is unavailable, the file is absent or empty, or the decrypted text
	 * lacks an account string; parse errors are not printed.
	 */
	private Account readSingleGameAccount(){
		if (!FileUtil.isExternalStorageAvailable()) {
			return null;
		}
		if (FileUtil.exists(SINGLE_GAME_USER_CONFIG_FILE)) {
			byte[] data = FileUtil.readFile(SINGLE_GAME_USER_CONFIG_FILE);
			if (data != null && data.length > 0) {
				SignUtil.decrypt(data);
				String json = new String(data);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						String account = jsonObj.getString("account");
						Account acc =new Account();
						acc.setUserName(account);
						return acc;
					} catch (Exception e) {
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes only the user name under the key account, with null stored as "", and encrypts it
	 * like the user files.
	 */
	private boolean saveSingleGameAccount(Account acc){
		try {			
			if(acc==null){
				return false;
			}			
			if (!FileUtil.isExternalStorageAvailable()) {
				return false;
			}			
			if (!FileUtil.exists(SINGLE_GAME_USER_CONFIG_FILE)) {
				FileUtil.createFile(SINGLE_GAME_USER_CONFIG_FILE, 1);
			}			
			JSONObject jo = new JSONObject();
			jo.put("account", acc.getUserName()==null?"":acc.getUserName());						
			String str = jo.toString();
			if (TextUtils.isEmpty(str)) {
				return false;
			}
			byte [] data=str.getBytes();
			SignUtil.encrypt(data);
			FileUtil.writeFile(SINGLE_GAME_USER_CONFIG_FILE, data);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Stays null until initSGAccountState has run; it returns the live Account, not a copy.
	 */
	public Account getAccount(){
		return currentAccount;
	}

}
