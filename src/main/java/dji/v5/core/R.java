package dji.v5.core;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int indoorpointing_canpass = 0x7f070007;
        public static int lut = 0x7f07000b;
        public static int lut_dlog_m = 0x7f07000c;
    }

    public static final class raw {
        private raw() {
        }

        public static int hms2sdkcode = 0x7f0d0001;
        public static int out_mock = 0x7f0d0002;
        public static int overexposure = 0x7f0d0003;
    }

    public static final class xml {
        private xml() {
        }

        public static int accessory_filter = 0x7f110000;
        public static int dji_open_pilot_plugin = 0x7f110001;
    }

    public static final class id {
        private id() {
        }

        public static int bt_close = 0x7f090029;
        public static int webview = 0x7f09005c;
    }

    public static final class layout {
        private layout() {
        }

        public static int dji_dialog_login = 0x7f0b0001;
    }
}
