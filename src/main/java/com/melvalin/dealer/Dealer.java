/*
 * Value object for a dealer's id, code, name and optional Flurry API key, which the three-argument
 * constructor leaves null and the setter can fill later.
 */
package com.melvalin.dealer;

public class Dealer implements Comparable<Dealer> {
	private String mId;
	private String mCode;
	private String mName;
	private String mFlurryApiKey;

	public Dealer(String id, String code, String name) {
		this(id, code, name, null);
	}

	public Dealer(String id, String code, String name, String apiKey) {
		mId = id;
		mCode = code;
		mName = name;
		mFlurryApiKey = apiKey;
	}

	public String getId() {
		return mId;
	}

	public String getCode() {
		return mCode;
	}

	public String getName() {
		return mName;
	}

	public String getFlurryApiKey() {
		return mFlurryApiKey;
	}

	public void setFlurryApiKey(String apiKey) {
		mFlurryApiKey = apiKey;
	}

	/**
	 * Orders dealers by name ignoring case, so "acme" and "ACME" compare as 0; a null name on
	 * either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Dealer another) {
		String anotherName = another.getName();
		return mName.compareToIgnoreCase(anotherName);
	}

	@Override
	public String toString() {
		return "id=" + mId + ", code=" + mCode + ", name=" + mName
				+ ", mFlurryApiKey=" + mFlurryApiKey;
	}
}
