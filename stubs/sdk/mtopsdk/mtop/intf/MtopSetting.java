// Stand-in for the MTOP client SDK's static settings.
package mtopsdk.mtop.intf;

/**
 * Would choose which of the app's signing keys is used online and in test. The in-process gateway
 * signs nothing, so the stand-in needs no such setting.
 */
public class MtopSetting {

    private MtopSetting() {
    }

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
    }
}
