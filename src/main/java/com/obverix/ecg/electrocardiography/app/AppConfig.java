package com.obverix.ecg.electrocardiography.app;

public class AppConfig {
    /**
     * Non-final static, so it can be reassigned at runtime. The value ends with a slash.
     */
    public static String IMG_BASE_PATH = "https://cases.example/android/images/cases/";
}
