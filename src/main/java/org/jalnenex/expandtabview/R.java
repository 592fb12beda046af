package org.jalnenex.expandtabview;

public final class R {
    public static final class layout {
        public static final int list_item = 2130903125;
        public static final int list_item_child = 2130903126;
        public static final int list_item_parent = 2130903127;
    }
    public static final class id {
        public static final int text = 2131558830;
    }
    public static final class drawable {
        public static final int dark_gray = 2130837594;
        public static final int dark_gray2 = 2130837595;
        public static final int icon_close = 2130837621;
        public static final int item_single_choose = 2130837779;
        public static final int item_single_choose2 = 2130837780;
        public static final int item_text_choice_selector = 2130837781;
        public static final int transparent = 2130837982;
        public static final int white = 2130837985;
    }
}
