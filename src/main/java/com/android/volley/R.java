package com.android.volley;

public final class R {

	public static final class color {
		public static final int solid_black = 0x7f070043;
		public static final int photo_crop_dim_color = 0x7f070033;
		public static final int photo_crop_highlight_color = 0x7f070034;
	}

	public static final class dimen {
		public static final int photo_preview_size = 0x7f080046;
		public static final int photo_crop_stroke_width = 0x7f080044;
		public static final int photo_crop_width = 0x7f080045;
	}

	public static final class string {
		public static final int generic_server_down = 0x7f0b001f;
		public static final int auth_failed = 0x7f0b0018;
		public static final int parsing_failed = 0x7f0b0039;
		public static final int no_network_connection = 0x7f0b0038;
		public static final int generic_server_timeout = 0x7f0b0020;
		public static final int generic_error = 0x7f0b001e;
		public static final int no_internet = 0x7f0b0037;
	}
}
