package com.melvera.cookiecutter;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int ivCrop = 2131362013;
        public static final int tvCancel = 2131362291;
        public static final int tvSave = 2131362292;
        public static final int tvTitle = 2131362293;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_ciacho = 2131558428;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755037;
        public static final int move_scale_your_photo = 2131755144;

        private string() {
        }
    }
}
