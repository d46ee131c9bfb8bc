/*
 * Keeps four integer resource ids in one process-wide instance, created eagerly at class load, so
 * values set at startup are seen by later readers such as notification scheduling and device-token
 * lookup. Each getter returns 0 until its setter has run.
 */
package jp.co.evrinia.libtlcore_old.resource;

public class ResourceIdHolder {
	private int iconResId;
	
	private int statusIconResId;
	
	private int appNameResId;
	private int senderIdResId;
	
	private static ResourceIdHolder instance = new ResourceIdHolder();
	/**
	 * Private, so getInstance is the only way to reach the holder.
	 */
	private ResourceIdHolder() {
	}
	
	public static ResourceIdHolder getInstance() {
		return instance;
	}
	
	public int getStatusIconResId() {
		return statusIconResId;
	}
	
	public int getIconResId() {
		return iconResId;
	}
	public int getSenderIdResId() {
		return senderIdResId;
	}

	public int getAppNameResId() {
		return appNameResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setStatusIconResId(int statusIconResId) {
		this.statusIconResId = statusIconResId;
	}

	public void setAppNameResId(int appNameResId) {
		this.appNameResId = appNameResId;
	}

	public void setSenderIdResId(int senderIdResId) {
		this.senderIdResId = senderIdResId;
	}
}
