package com.quavidex.btxinsmart.bean;

/**
 * A track of an album, as an album's track list gives it: the same data as a track found by a
 * search, under the type XmlyTrackActivity reads.
 */
public class CloudTrackEntity extends TrackEntity {

    private static final long serialVersionUID = 1L;
}
