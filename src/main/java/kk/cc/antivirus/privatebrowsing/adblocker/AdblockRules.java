package kk.cc.antivirus.privatebrowsing.adblocker;

import android.content.Context;
import android.telephony.TelephonyManager;

import kk.cc.antivirus.privatebrowsing.adblocker.task.LoadAdFilterTask;

/**
 * The rule types and the choice of the one in force.
 */
public class AdblockRules {
    public enum RuleType {
        TYPE_TEST, TYPE_FAKE, TYPE_LOCAL, TYPE_MCC, TYPE_BASE, TYPE_FULL
    }

    /**
     * The short name used in preference keys and download paths, e.g. "local" for TYPE_LOCAL.
     */
    public static String getRuleName(RuleType type) {
        return type.name().substring("TYPE_".length()).toLowerCase();
    }

    /**
     * FULL: the local, MCC and base rule files together.
     */
    public static RuleType getCurrentType() {
        return RuleType.TYPE_FULL;
    }

    public static void setFileNames(String[] fullFiles) {
        fullFiles[0] = LoadAdFilterTask.fileNameForType(RuleType.TYPE_LOCAL);
        fullFiles[1] = LoadAdFilterTask.fileNameForType(RuleType.TYPE_MCC);
        fullFiles[2] = LoadAdFilterTask.fileNameForType(RuleType.TYPE_BASE);
    }

    /**
     * The mobile country code of the network operator, or "" when there is none.
     */
    public static String getMccCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : "";
    }
}
