/*
 * The kinds of local media a DLNALocalMediaItem can carry: video, audio or image.
 */
package com.zalmevik.multiscreen.dlna.enums;

public enum DLNAMediaType {
	MEDIA_TYPE_VIEDO, MEDIA_TYPE_AUDIO, MEDIA_TYPE_IMAGE
}
