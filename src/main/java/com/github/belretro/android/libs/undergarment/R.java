package com.github.belretro.android.libs.undergarment;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837607;
        public static final int decor_shadow = 2130837597;
    }
}
