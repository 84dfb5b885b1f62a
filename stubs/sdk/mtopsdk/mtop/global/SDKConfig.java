// Stand-in for the MTOP client SDK's global settings.
package mtopsdk.mtop.global;

import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * Would set the environment the gateway calls go to. The in-process gateway serves every
 * environment alike, so the stand-in needs no such setting.
 */
public class SDKConfig {

    private static final SDKConfig INSTANCE = new SDKConfig();

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public void setGlobalEnvMode(EnvModeEnum envMode) {
    }
}
