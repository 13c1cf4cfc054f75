/*
 * A plain holder filled field by field through its setters. Some values are kept as strings and
 * others as numbers: gameid, exchangeratio and recommend are int, and size is long.
 */
package com.fenrelia.platform.core.api.entity;

/**
 * The game's details as game/gameInfo returns them. imgUrls holds the screenshot
 * addresses; bbsUrl is the forum page for phones.
 */
public class AppInfo {
	private String adapt;
	private String coinname;
	private String company;
	private String date;
	private int exchangeratio;
	private int gameid;
	private String gamename;
	private String installpath;
	private String introduce;
	private String kubitocoin;
	private String lang;
	private String money;
	private String packagename;
	private int recommend;
	/**
	 * A long, so values beyond the int range fit.
	 */
	private long size;
	private String thumbnail;
	private String type;
	private String version;
	/**
	 * Holds the array it is given, not a copy, so later changes to that array show here.
	 */
	private String[] imgUrls;
	/**
	 * The only field with a getter; ServerFlowTest expects it to begin with the server's base URL
	 * followed by "/index.php?r=".
	 */
	private String bbsUrl;

	public void setAdapt(String adapt) {
		this.adapt = adapt;
	}

	public void setCoinname(String coinname) {
		this.coinname = coinname;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setExchangeratio(int exchangeratio) {
		this.exchangeratio = exchangeratio;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public void setInstallpath(String installpath) {
		this.installpath = installpath;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setKubitocoin(String kubitocoin) {
		this.kubitocoin = kubitocoin;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setImgUrls(String[] imgUrls) {
		this.imgUrls = imgUrls;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}

	public void setBbsUrl(String bbsUrl) {
		this.bbsUrl = bbsUrl;
	}
}
