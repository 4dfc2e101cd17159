package com.example.mainn;

public final class R {
    public static final class attr {
        public static final int cpb_colorIndicator=0x7f010155;
        public static final int cpb_colorIndicatorBackground=0x7f010156;
        public static final int cpb_colorProgress=0x7f010154;
        public static final int cpb_cornerRadius=0x7f010159;
        public static final int cpb_iconComplete=0x7f010158;
        public static final int cpb_iconError=0x7f010157;
        public static final int cpb_paddingProgress=0x7f01015a;
        public static final int cpb_selectorComplete=0x7f01014e;
        public static final int cpb_selectorError=0x7f01014f;
        public static final int cpb_selectorIdle=0x7f01014d;
        public static final int cpb_textComplete=0x7f010150;
        public static final int cpb_textError=0x7f010152;
        public static final int cpb_textIdle=0x7f010151;
        public static final int cpb_textProgress=0x7f010153;
    }
    public static final class color {
        public static final int cpb_black=0x7f0800b7;
        public static final int cpb_blue=0x7f0800b0;
        public static final int cpb_blue_dark=0x7f0800b1;
        public static final int cpb_complete_state_selector=0x7f08012d;
        public static final int cpb_error_state_selector=0x7f08012e;
        public static final int cpb_green=0x7f0800b4;
        public static final int cpb_green_dark=0x7f0800b5;
        public static final int cpb_grey=0x7f0800af;
        public static final int cpb_idle_state_selector=0x7f08012f;
        public static final int cpb_red=0x7f0800b2;
        public static final int cpb_red_dark=0x7f0800b3;
        public static final int cpb_white=0x7f0800b6;
    }
    public static final class dimen {
        public static final int cpb_stroke_width=0x7f090065;
    }
    public static final class drawable {
        public static final int cpb_background=0x7f0200f1;
        public static final int ic_launcher=0x7f020125;
        public static final int idle_state_selector=0x7f020141;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int define_circularprogressbutton=0x7f07004a;
        public static final int library_circularprogressbutton_author=0x7f07004b;
        public static final int library_circularprogressbutton_authorWebsite=0x7f07004c;
        public static final int library_circularprogressbutton_isOpenSource=0x7f070052;
        public static final int library_circularprogressbutton_libraryDescription=0x7f07004e;
        public static final int library_circularprogressbutton_libraryName=0x7f07004d;
        public static final int library_circularprogressbutton_libraryVersion=0x7f07004f;
        public static final int library_circularprogressbutton_libraryWebsite=0x7f070050;
        public static final int library_circularprogressbutton_licenseId=0x7f070051;
        public static final int library_circularprogressbutton_repositoryLink=0x7f070053;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0138;
    }
    public static final class styleable {
        public static final int[] CircularProgressButton={0x7f01014d, 0x7f01014e, 0x7f01014f, 0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153, 0x7f010154, 0x7f010155, 0x7f010156, 0x7f010157, 0x7f010158, 0x7f010159, 0x7f01015a};
        public static final int CircularProgressButton_cpb_colorIndicator=8;
        public static final int CircularProgressButton_cpb_colorIndicatorBackground=9;
        public static final int CircularProgressButton_cpb_colorProgress=7;
        public static final int CircularProgressButton_cpb_cornerRadius=12;
        public static final int CircularProgressButton_cpb_iconComplete=11;
        public static final int CircularProgressButton_cpb_iconError=10;
        public static final int CircularProgressButton_cpb_paddingProgress=13;
        public static final int CircularProgressButton_cpb_selectorComplete=1;
        public static final int CircularProgressButton_cpb_selectorError=2;
        public static final int CircularProgressButton_cpb_selectorIdle=0;
        public static final int CircularProgressButton_cpb_textComplete=3;
        public static final int CircularProgressButton_cpb_textError=5;
        public static final int CircularProgressButton_cpb_textIdle=4;
        public static final int CircularProgressButton_cpb_textProgress=6;
    }
}
