package com.talraren.openvimarlibrary;

/**
 * Resource ids used by the OpenVimarlibrary module.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 2131165371;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755090;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131820555;
        public static final int AppTheme = 2131820556;
    }
}
