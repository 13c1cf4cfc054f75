/*
 * Mutable bean holding the payment request fields shared by the channel-specific subclasses
 * (Alipay, mobile card, UnionPay). It implements IEntity, so the subclasses inherit that type. The
 * fields carry merchant and app identity, user and role, order id, game and server ids, amount,
 * charge type, two free extension strings and the game type. Each field is read and written
 * through a plain getter and setter, with no validation or defaults beyond Java's zero and null.
 */
package com.fenrelia.platform.core.api.entity;

import com.fenrelia.framework.common.base.IEntity;

public class BasePayRequestParams implements IEntity {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -1680862349126023881L;
    private String appKey;
    private int merchantId;
    private long appId;
    /**
     * The accessors keep the m prefix in their names, getmChannelId and setmChannelId.
     */
    private int mChannelId;
    private String userName;
    private String role;
    private String outOrderId;
    private int gameId;
    private int serverId;
    private int money;
    private int chargeType;
    /**
     * These two fields are capitalised, so their setters assign without this; the lowercase
     * parameter name differs.
     */
    private String Extension1;
    private String Extension2;
    private int gameType;

    public BasePayRequestParams() {

    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public int getmChannelId() {
        return mChannelId;
    }

    public void setmChannelId(int mChannelId) {
        this.mChannelId = mChannelId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOutOrderId() {
        return outOrderId;
    }

    public void setOutOrderId(String outOrderId) {
        this.outOrderId = outOrderId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getExtension1() {
        return Extension1;
    }

    public void setExtension1(String extension1) {
        Extension1 = extension1;
    }

    public String getExtension2() {
        return Extension2;
    }

    public void setExtension2(String extension2) {
        Extension2 = extension2;
    }

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

    
}
