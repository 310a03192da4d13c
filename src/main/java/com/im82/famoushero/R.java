package com.im82.famoushero;

public final class R {

	public static final class drawable {
		public static final int app_icon = 0x7f020000;
	}

	public static final class layout {
		public static final int spl_download_notification_layout = 0x7f030000;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int quit_msg = 0x7f050001;
		public static final int quit_yes = 0x7f050002;
		public static final int quit_no = 0x7f050003;
		public static final int spl_logout_msg = 0x7f050004;
		public static final int spl_pay_login = 0x7f050005;
	}

	public static final class id {
		public static final int spl_down_imageView = 0x7f070000;
		public static final int spl_down_fileName = 0x7f070001;
		public static final int spl_down_rate = 0x7f070002;
		public static final int spl_down_progress = 0x7f070003;
	}

	public static final class raw {
		public static final int splash = 0x7f040000;
	}
}
