/*
 * Holds platform settings read from an XML raw resource, plus per-player values taken on demand
 * from an optional DynamicParamsProvider. loadConfig walks the XML with a pull parser and tracks
 * the current element name. It passes each text node to applyConfigValue, which stores the value
 * in the matching field, and the getters then read those fields, turning some 0/1 flags into
 * booleans. Call loadConfig before reading any getter: until then every numeric field is 0 and
 * every string is null. The role, server, order id and extension getters return fixed fallbacks
 * while no provider is set.
 */
package com.fenrelia.platform.core.internal.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fenrelia.framework.common.base.LogUtil;
import com.fenrelia.framework.utils.ResourceUtil;
import com.fenrelia.platform.core.api.interfaces.DynamicParamsProvider;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConfigManager {

	/**
	 * Possible values of getGameType(); when the GameType tag is missing the field stays 0, which
	 * equals GAMETYPE_NET_GAME.
	 */
	public static final int GAMETYPE_NET_GAME = 0;
	
	public static final int GAMETYPE_SINGLE_GAME = 1;
	
	private final String TAG = "ConfigManager";
	
	/**
	 * Name of the res/raw resource that loadConfig looks up, given without a file extension.
	 */
	private final String CONFIG_RES_NAME = "ky_platform";

	private static ConfigManager instance;
	
	/**
	 * Source of player-dependent values; it stays null until setDynamicParamsProvider is called,
	 * and until then the dynamic getters below return fixed fallbacks.
	 */
	private DynamicParamsProvider dynamicParamsProvider;

	// 商户号
	private int merchantId;
	// 应用ID
	private long appId;
	// API KEY
	private String appKey;
	private String code;
	// 渠道ID
	private int channelId;
	// 游戏ID
	private int gameId;
	// 显示竖屏或横屏
	private int activityOrientation;
	// 全屏
	private int fullScreen;
	/**
	 * Read as true by needRestartWhenAccountChanged() only when it is 1.
	 */
	private int needRestartWhenAccountChanged;
	// 为 0 时隐藏支付模块
	private int needHidePayModule;
	// 为 0 时隐藏游戏大厅
	private int needHideGameCenter;
	/**
	 * Only an exactly spelled SupportContinueRecharge tag sets this, because its name is matched
	 * case-sensitively.
	 */
	private int supportContinueRecharge;
	// 游戏类型：0 网络游戏（默认）、1 单机游戏
	private int gameType;

	
	private ConfigManager() {
		
	}

	/**
	 * Lazily creates the one shared instance; synchronized so two threads making the first call
	 * cannot build two instances.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}
	
	/**
	 * May be called before or after loadConfig; every dynamic getter reads this field on each
	 * call, so replacing the provider takes effect at once.
	 */
	public void setDynamicParamsProvider(DynamicParamsProvider provider) {
		this.dynamicParamsProvider = provider;
	}

	// 加载配置到内存
	public void loadConfig(Context context) {
		if (context == null) {
			throw new RuntimeException("context is null.");
		}
		// getIdentifier returns 0 when the app package has no raw resource with this name.
		int resourceId = context.getResources().getIdentifier(CONFIG_RES_NAME, "raw", context.getPackageName());
		String xmlConfig = ResourceUtil.getFileFromRaw(context, resourceId);
		try {
			long startTime = System.currentTimeMillis();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			// If xmlConfig is null, getBytes throws and the catch below ends the load with every
			// field left as it was.
			ByteArrayInputStream xmlInput = new ByteArrayInputStream(xmlConfig.getBytes());
			parser.setInput(xmlInput, "UTF-8");				
			int eventType = parser.getEventType();
			// tagName holds the most recent start tag and is cleared at each end tag, so
			// whitespace between sibling elements is never applied to a key.
			String tagName = null;
			String text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					parseTag(tagName, parser);
					break;
				case XmlPullParser.TEXT:
					// Text right after a parent's start tag, such as the newline after the root
					// element, still reaches applyConfigValue but matches no key and is dropped.
					if (!TextUtils.isEmpty(tagName)) {
						text = parser.getText();
						applyConfigValue(tagName, text);
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = null;
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			long stopTime = System.currentTimeMillis();
			long load_config_time = stopTime - startTime;
			
			LogUtil.d(TAG, "load_config_time=" + load_config_time);
			LogUtil.d(TAG, "mMerchantId=" + merchantId);
			LogUtil.d(TAG, "mAppId=" + appId);
			// The key is masked in the log, so the log only shows whether it is null.
			LogUtil.d(TAG, "mAppKey=" + (appKey == null ? null : "***"));
			LogUtil.d(TAG, "mCode=" + code);
			LogUtil.d(TAG, "mActivityOrientation=" + activityOrientation);
			LogUtil.d(TAG, "mFullScreen=" + fullScreen);
			LogUtil.d(TAG, "mNeedRestartWhenAccountChanged=" + needRestartWhenAccountChanged);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void parseTag(String tagName, XmlPullParser pullParser) {

	}

	/**
	 * Tag names are matched case-insensitively, except SupportContinueRecharge and GameType, which
	 * must match exactly, and unknown tags are ignored. Numbers are parsed without trimming, so a
	 * value such as " 5 " throws and ends the load. Fields are never reset, so a second loadConfig
	 * keeps the old values of tags it does not contain.
	 */
	private void applyConfigValue(String tagName, String tagText) {
		if ("MerchantId".equalsIgnoreCase(tagName)) {
			merchantId = Integer.parseInt(tagText);
		} else if ("AppId".equalsIgnoreCase(tagName)) {
			appId = Long.parseLong(tagText);
		} else if ("AppKey".equalsIgnoreCase(tagName)) {
			appKey = tagText;
		} else if ("Code".equalsIgnoreCase(tagName)) {
			code = tagText;
		} else if ("ActivityOrientation".equalsIgnoreCase(tagName)) {
			activityOrientation = Integer.parseInt(tagText);
		} else if ("FullScreen".equalsIgnoreCase(tagName)) {
			fullScreen = Integer.parseInt(tagText);
		} else if ("NeedRestartWhenAccountChanged".equalsIgnoreCase(tagName)) {
			needRestartWhenAccountChanged = Integer.parseInt(tagText);
		} else if ("ChannelId".equalsIgnoreCase(tagName)) {
			channelId = Integer.parseInt(tagText);
		} else if ("GameId".equalsIgnoreCase(tagName)) {
			gameId = Integer.parseInt(tagText);
		} else if ("NeedHidePayModule".equalsIgnoreCase(tagName)) {
			needHidePayModule = Integer.parseInt(tagText);
		} else if ("NeedHideGameCenter".equalsIgnoreCase(tagName)) {
			needHideGameCenter = Integer.parseInt(tagText);
		} else if ("SupportContinueRecharge".equals(tagName)) {
			supportContinueRecharge = Integer.parseInt(tagText);
		} else if ("GameType".equals(tagName)) {
			gameType = Integer.parseInt(tagText);
		}
	}

	public int getMerchantId() {
		return merchantId;
	}
	
	public long getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCode() {
		return code;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getGameId() {
		return gameId;
	}

	public int getActivityOrientation() {
		return activityOrientation;
	}

	/**
	 * True only for the stored value 1; 0, 2 or a missing tag all give false.
	 */
	public boolean needRestartWhenAccountChanged() {
		if (needRestartWhenAccountChanged == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The sense is inverted: a stored 0, which is also the default when the tag is missing, means
	 * hide and returns true, and any nonzero value returns false.
	 */
	public boolean needHidePayModule() {
		if (needHidePayModule == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same inverted rule as needHidePayModule: 0 or a missing tag returns true.
	 */
	public boolean needHideGameCenter() {
		if (needHideGameCenter == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isSupportContinueRecharge() {
		if (supportContinueRecharge == 1) {
			return true;
		}
		return false;
	}
	
	public boolean isFullScreen() {
		if (fullScreen == 1) {
			return true;
		}
		return false;
	}

	public int getGameType() {
		return gameType;
	}

	/**
	 * Returns "UNKNOWN" while no provider is set.
	 */
	public String getRoleName() {
		if (dynamicParamsProvider != null) {
			return dynamicParamsProvider.getRoleName();
		}
		return "UNKNOWN";
	}

	/**
	 * Falls back to server 1 when no provider is set.
	 */
	public int getServerId() {
		if (dynamicParamsProvider != null) {
			return dynamicParamsProvider.getServerId();
		}
		return 1;
	}
 	
	/**
	 * Asks the provider on every call; without a provider it returns an empty string.
	 */
	public String createNewOrderId() {
		if (dynamicParamsProvider != null) {
			return dynamicParamsProvider.createNewOrderId();
		}
		return "";
	}
	
	public String getExtension1() {
		if (dynamicParamsProvider != null) {
			return dynamicParamsProvider.getExtension1();
		}
		return "";
	}
	
	public String getExtension2() {
		if (dynamicParamsProvider != null) {
			return dynamicParamsProvider.getExtension2();
		}
		return "";
	}

	/**
	 * Builds one key=value line per setting, each ending in a newline, mixing loaded fields with
	 * provider values. Because it calls createNewOrderId, every call asks the provider for an
	 * order id again; key labels such as Extendsion1 are written as they stand.
	 */
	public String getConfigParams() {
		StringBuilder configParams = new StringBuilder();
		configParams.append("MerchantId=" + merchantId).append("\n")
			.append("AppId=" + appId).append("\n")
			.append("AppKey=" + appKey).append("\n")
			.append("Code=" + code).append("\n")
			.append("GameId=" + gameId).append("\n")
			.append("RoleName=" + getRoleName()).append("\n")
			.append("Extendsion1=" + getExtension1()).append("\n")
			.append("Extendsion2=" + getExtension2()).append("\n")
			.append("OrderId=" + createNewOrderId()).append("\n")
			.append("GameType=" + getGameType()).append("\n");
		return configParams.toString();
	}
}
