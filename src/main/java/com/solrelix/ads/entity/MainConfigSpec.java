package com.solrelix.ads.entity;

import java.util.Properties;

/**
 * The ad networks' settings of one ad slot, from the raw resource mobotap_config: a key given as
 * "slot.key" applies to that slot (its adId), a plain "key" to every slot. An empty id leaves its
 * network out.
 */
public class MainConfigSpec {

	private final Properties mProperties;
	private final String mSlot;

	public MainConfigSpec(Properties properties, String slot) {
		mProperties = properties;
		mSlot = slot;
	}

	private String get(String key) {
		String value = mSlot == null ? null : mProperties.getProperty(mSlot + "." + key);
		return value != null ? value.trim() : mProperties.getProperty(key, "").trim();
	}

	public String getGoogleAdSenseClient() {
		return get("google.adsense.client");
	}

	public String getAdMobUnitId() {
		return get("admob.unit");
	}

	public int getInMobiRate() {
		try {
			return Integer.parseInt(get("inmobi.rate"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getInMobiSiteId() {
		return get("inmobi.site");
	}

	public String getInMobiKeyword() {
		return get("inmobi.keyword");
	}

	public String getMmAPId() {
		return get("mm.apid");
	}

	public String getMFPublishId() {
		return get("mf.publish_id");
	}

	public boolean isMFTestMode() {
		return Boolean.parseBoolean(get("mf.test"));
	}
}
