// Stand-in for the MTOP client SDK's static settings.
package mtopsdk.mtop.intf;

/**
 * Keeps which of the app's signing keys is used online and in test. The in-process gateway signs
 * nothing, so the indexes are only kept.
 */
public class MtopSetting {

    private static volatile int onlineAppKeyIndex;
    private static volatile int dailyAppKeyIndex;

    private MtopSetting() {
    }

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
        onlineAppKeyIndex = onlineIndex;
        dailyAppKeyIndex = dailyIndex;
    }

    public static int getOnlineAppKeyIndex() {
        return onlineAppKeyIndex;
    }

    public static int getDailyAppKeyIndex() {
        return dailyAppKeyIndex;
    }
}
