/*
 * Immutable holder of one wallpaper's drawable resource id, which the gallery adapter loads as an
 * image.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.model;

/**
 * One bundled wallpaper, known by its drawable resource id.
 */
public class BackgroundItem {

	private final int resourceId;

	public BackgroundItem(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
