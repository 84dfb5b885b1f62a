// Stand-in for the MTOP client SDK's global settings.
package mtopsdk.mtop.global;

import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * Holds the environment the gateway calls go to. The in-process gateway serves every
 * environment alike.
 */
public class SDKConfig {

    private static final SDKConfig INSTANCE = new SDKConfig();

    private volatile EnvModeEnum globalEnvMode = EnvModeEnum.ONLINE;

    private SDKConfig() {
    }

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public void setGlobalEnvMode(EnvModeEnum envMode) {
        this.globalEnvMode = envMode;
    }

    public EnvModeEnum getGlobalEnvMode() {
        return globalEnvMode;
    }
}
