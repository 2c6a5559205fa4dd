/*
 * Holds app-wide constants: a log tag, an enum of URI source kinds and integer request codes. The
 * request codes are distinct multiples of 100, from 100 to 1300, so each request type can be told
 * apart.
 */
package net.lorvotec.common;

public class Common {

	/**
	 * Names the kinds of sources an image URI can come from.
	 */
	public static enum UriType {
		OGQ, docksProvider, gallery3d, PicOnSD
	};

	public static final String TAG = "LorvoTec";

	/**
	 * Values are spaced by 100; a new code must not reuse an existing value.
	 */
	public static final int REQUEST_BETTER_ICONS = 100;
	public static final int REQUEST_PICK_CONTACT = 200;
	public static final int REQUEST_SHORTCUT_DATAS = 300;
	public static final int REQUEST_PICK_CROPED = 400;
	public static final int REQUEST_SHORTCUT_URL = 500;
	public static final int REQUEST_SHORTCUT_CALL = 600;
	public static final int REQUEST_SHORTCUT_DIAL = 700;
	public static final int REQUEST_SHORTCUT_SMS = 800;
	public static final int REQUEST_SHORTCUT_EMAIL = 900;
	public static final int REQUEST_SHORTCUT_SETTING = 1000;
	public static final int REQUEST_SHORTCUT_LINE_CALL = 1100;
	public static final int REQUEST_SHORTCUT_LINE_MESSAGE = 1200;
	public static final int REQUEST_SHORTCUT_WHATSAPP_MESSAGE = 1300;
}
