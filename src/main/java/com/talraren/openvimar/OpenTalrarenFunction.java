package com.talraren.openvimar;

/**
 * These indices must stay aligned with the positions in desc; OpenTalrarenCommand looks up
 * desc[meth].
 */
class OpenTalrarenFunction {
    static final int ATTACH = 0;
    static final int DETACH = 1;
    static final int DOACTION = 2;
    static final int GETSTATUS = 3;
    static final int CHANGESTATUS = 4;
    static final int EXPIRE = 5;
    static final int RESPONSE = 6;
    static final int POLL = 7;

    static String[] desc = new String[]
            {"attach", "detach", "doaction", "getstatus", "changestatus", "expire", "response", "poll"};
}
