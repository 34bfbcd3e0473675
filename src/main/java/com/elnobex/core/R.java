package com.elnobex.core;

public final class R {
	
	public static final class anim {
		public static final int slide_in_bottom = 2130968592;
		public static final int slide_in_left = 2130968593;
		public static final int slide_in_right = 2130968594;
		public static final int slide_in_top = 2130968595;
		public static final int slide_out_bottom = 2130968596;
		public static final int slide_out_left = 2130968597;
		public static final int slide_out_right = 2130968598;
		public static final int slide_out_top = 2130968599;
	}
	
	public static final class attr {
		public static final int font = 2130772400;
	}
	
	public static final class string {
		public static final int app_name = 2131296377;
	}
	
	public static final class id {
		public static final int custom1 = 2131755141;
		public static final int custom2 = 2131755142;
		public static final int custom3 = 2131755143;
		public static final int custom4 = 2131755144;
		public static final int custom5 = 2131755145;
		public static final int custom6 = 2131755146;
		public static final int custom7 = 2131755147;
		public static final int custom8 = 2131755148;
		public static final int custom9 = 2131755149;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 2130837737;
	}
	
	public static final class styleable {
		public static final int Typekit_font = 0;
		
		public static final int[] Typekit = new int[] { 0x7f0101b0 };
	}

}
