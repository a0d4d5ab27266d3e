package com.ralmenia.linglong;

import android.util.SparseArray;

/**
 * The fixed choice lists the server knows by key: the reasons offered in the report dialog and
 * the salon types. Both are kept in key order, so a dialog's item index i stands for keyAt(i).
 */
public class ReportReasons {

    /** Report reasons by the key sent to the server as the reason. */
    public static final SparseArray<String> REPORT_REASONS = new SparseArray<String>();

    /** Salon types by the salon's type value: ask, dialog, fight (in that order). */
    public static final SparseArray<String> SALON_TYPES = new SparseArray<String>();

    static {
        REPORT_REASONS.append(1, "色情低俗");
        REPORT_REASONS.append(2, "广告骚扰");
        REPORT_REASONS.append(3, "政治敏感");
        REPORT_REASONS.append(4, "人身攻击");
        REPORT_REASONS.append(5, "其他");

        SALON_TYPES.append(0, "问答");
        SALON_TYPES.append(1, "对话");
        SALON_TYPES.append(2, "辩论");
    }
}
