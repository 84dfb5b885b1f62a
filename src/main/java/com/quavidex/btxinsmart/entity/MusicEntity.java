package com.quavidex.btxinsmart.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A voice answer that picked a track, read with Gson by alihttp.CloudInfo:
 * {"service_data":{"serviceDataMap":{"SwitchAudio":{"codeId":1000,"data":{name, playUrl,
 * duration "m:ss", collectionName, artist, logo}}}}}.
 */
public class MusicEntity {
    private ServiceDataBean service_data;

    public ServiceDataBean getService_data() {
        return service_data;
    }

    public static class ServiceDataBean {
        private ServiceDataMapBean serviceDataMap;

        public ServiceDataMapBean getServiceDataMap() {
            return serviceDataMap;
        }

        public static class ServiceDataMapBean {
            @SerializedName("SwitchAudio")
            private SwitchAudioBean switchAudio;

            public SwitchAudioBean getSwitchAudio() {
                return switchAudio;
            }

            public static class SwitchAudioBean {
                private DataBean data;

                public DataBean getData() {
                    return data;
                }

                /** The track, as the speaker's cloud session reports one (CurMusicEntity). */
                public static class DataBean extends CurMusicEntity {
                }
            }
        }
    }
}
