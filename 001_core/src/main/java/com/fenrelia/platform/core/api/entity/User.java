/*
 * Serializable account record. The string fields start as "", so getters return "" rather than
 * null unless a setter was given null. userType selects between TEMP_USER and REGISTED_USER, and
 * isRegistered tests for the latter. copySimpleUser builds a reduced copy without the password and
 * token-id fields. toString chooses between a JSON dump and a short text summary based on
 * LogUtil.isDebug.
 */
package com.fenrelia.platform.core.api.entity;

import com.fenrelia.framework.common.base.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

    private static final long serialVersionUID = 2970969657132511477L;

    private String userName = "";
    private String nickName = "";
    private String passwordInternal = "";
    /**
     * Defaults to 0, which equals TEMP_USER, so a User from the no-arg constructor counts as
     * unregistered.
     */
    private int userType;
    private String unixTime = "";
    private String token = "";
    private String kugouid = "";
    private String signature = "";
    private String sex = "";
    private String birthday = "";
    private String age = "";
    private String province = "";
    private String city = "";
    private String unreadmails = "";

    /*
     * 手机绑定信息
     */
    private String bindPhoneNum = "";

    private String kugouToken = "";

    private long kugouTokenAppId;

    /**
     * Sex is stored as a String; these constants give its two values, "1" and "0".
     */
    public static final String MEN = "1";
    public static final String WOMEN = "0";

    public final static int TEMP_USER = 0;

    public final static int REGISTED_USER = 1;

    public User() {

    }

    /**
     * Stores password in passwordInternal, the field that getPassword and setPassword use.
     */
    public User(String userName, String nickName, String password, int userType) {
        this.userName = userName;
        this.nickName = nickName;
        this.passwordInternal = password;
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return passwordInternal;
    }

    public void setPassword(String password) {
        this.passwordInternal = password;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUnixTime() {
        return unixTime;
    }

    public String getToken() {
        return token;
    }

    public void setUnixTime(String unixTime) {
        this.unixTime = unixTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKugouid() {
        return kugouid;
    }

    public void setKugouid(String kugouid) {
        this.kugouid = kugouid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUnreadmails() {
        return unreadmails;
    }

    public void setUnreadmails(String unreadmails) {
        this.unreadmails = unreadmails;
    }

    public boolean isRegistered() {
        // Only userType 1 (REGISTED_USER) returns true; any other value, including unknown ones,
        // is treated as not registered.
        if (userType == REGISTED_USER) {
            return true;
        } else {
            return false;
        }
    }

    public String getBindPhoneNum() {
        return bindPhoneNum;
    }

    public void setBindPhoneNum(String bindPhoneNum) {
        this.bindPhoneNum = bindPhoneNum;
    }

    public String getKugouToken() {
        return kugouToken;
    }

    public void setKugouToken(String kugouToken) {
        this.kugouToken = kugouToken;
    }

    public long getKugouTokenAppId() {
        return kugouTokenAppId;
    }

    public void setKugouTokenAppId(long kugouTokenAppId) {
        this.kugouTokenAppId = kugouTokenAppId;
    }

    /**
     * <pre>
     * 复制一份简单用户信息，只携带一些关键信息，不包括密码等敏感信息。
     * </pre>
     */
    public User copySimpleUser() {
        // The copy carries nickname, user name, token, unix time, type, sex, age, birthday,
        // province, city and bound phone. The password, kugouid, signature, unreadmails,
        // kugouToken and kugouTokenAppId stay at their defaults ("" or 0). A source with userType
        // 1 yields a copy whose isRegistered is true, while getPassword on the copy returns "".
        User user = new User();
        user.nickName = nickName;
        user.userName = userName;
        user.token = token;
        user.unixTime = unixTime;
        user.userType = userType;
        user.sex = sex;
        user.age = age;
        user.birthday = birthday;
        user.province = province;
        user.city = city;
        user.bindPhoneNum = bindPhoneNum;
        return user;
    }

    @Override
    public String toString() {
        // In debug, null string fields become "" in the JSON, and the password value is included
        // among the keys.
        if (LogUtil.isDebug()) {
            JSONObject u;

            try {
                u = new JSONObject();

                u.put("userName", userName == null ? "" : userName);
                u.put("nickName", nickName == null ? "" : nickName);
                u.put("password", passwordInternal == null ? "" : passwordInternal);
                u.put("userType", userType);
                u.put("unixTime", unixTime == null ? "" : unixTime);
                u.put("token", token == null ? "" : token);
                u.put("sex", sex == null ? "" : sex);
                u.put("age", age == null ? "" : age);
                u.put("birthday", birthday == null ? "" : birthday);
                u.put("province", province == null ? "" : province);
                u.put("city", city == null ? "" : city);
                u.put("bindPhoneNum", bindPhoneNum == null ? "" : bindPhoneNum);

                return u.toString();
            } catch (Exception e) {
                // JSONObject.put declares JSONException, so any failure falls back to Object's
                // identity string.
                return super.toString();
            }
        } else {
            // The release branch prints only nickname, user name, unix time, token, bound phone
            // and type, one per line, with no trailing newline after userType. Null fields print
            // as "null" here. For example, nickName "a" with userType 1 gives "nickName: a" first
            // and "userType: 1" last.
            StringBuilder info = new StringBuilder();
            info.append("nickName: ").append(nickName).append("\n");
            info.append("userName: ").append(userName).append("\n");
            info.append("unixTime: ").append(unixTime).append("\n");
            info.append("token: ").append(token).append("\n");
            info.append("bindPhoneNum: ").append(bindPhoneNum).append("\n");
            info.append("userType: ").append(userType);
            return info.toString();
        }
    }

}
