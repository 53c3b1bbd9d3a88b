package com.obrazo.sdk.youtube.player;

/**
 * Values the player page reports, as the IFrame player API defines them.
 */
public class PlayerConstants {

    /**
     * Player states. The page sends the name; the IFrame API's numeric codes are accepted too
     * (-1 UNSTARTED, 0 ENDED, 1 PLAYING, 2 PAUSED, 3 BUFFERING, 5 VIDEO_CUED).
     */
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED;

        static PlayerState parse(String value) {
            switch (value.trim()) {
                case "-1":
                    return UNSTARTED;
                case "0":
                    return ENDED;
                case "1":
                    return PLAYING;
                case "2":
                    return PAUSED;
                case "3":
                    return BUFFERING;
                case "5":
                    return VIDEO_CUED;
                default:
                    return byName(PlayerState.class, value, UNKNOWN);
            }
        }
    }

    /**
     * Playback qualities; the page sends the IFrame API's quality text ("small", "hd720", ...).
     * TINY is 144p, SMALL 240p, MEDIUM 360p, LARGE 480p.
     */
    public enum PlaybackQuality {
        UNKNOWN, DEFAULT, TINY, SMALL, MEDIUM, LARGE, HD720, HD1080, HD1440, HD2160, HIGH_RES;

        static PlaybackQuality parse(String value) {
            if ("highres".equalsIgnoreCase(value.trim())) {
                return HIGH_RES;
            }
            return byName(PlaybackQuality.class, value, UNKNOWN);
        }
    }

    /**
     * Playback rates; the page sends the rate as a number ("1", "1.5", ...).
     */
    public enum PlaybackRate {
        UNKNOWN(0f), RATE_0_25(0.25f), RATE_0_5(0.5f), RATE_0_75(0.75f), RATE_1(1f), RATE_1_25(1.25f),
        RATE_1_5(1.5f), RATE_1_75(1.75f), RATE_2(2f);

        public final float value;

        PlaybackRate(float value) {
            this.value = value;
        }

        static PlaybackRate parse(String value) {
            try {
                float rate = Float.parseFloat(value.trim());
                for (PlaybackRate playbackRate : values()) {
                    if (playbackRate.value == rate) {
                        return playbackRate;
                    }
                }
                return UNKNOWN;
            } catch (NumberFormatException e) {
                return byName(PlaybackRate.class, value, UNKNOWN);
            }
        }
    }

    /**
     * Player errors; the page sends the IFrame API's error code (2, 5, 100, 101 or 150).
     */
    public enum PlayerError {
        UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER;

        static PlayerError parse(String value) {
            switch (value.trim()) {
                case "2":
                    return INVALID_PARAMETER_IN_REQUEST;
                case "5":
                    return HTML_5_PLAYER;
                case "100":
                    return VIDEO_NOT_FOUND;
                case "101":
                case "150":
                    return VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER;
                default:
                    return byName(PlayerError.class, value, UNKNOWN);
            }
        }
    }

    private static <E extends Enum<E>> E byName(Class<E> type, String value, E fallback) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value.trim())) {
                return constant;
            }
        }
        return fallback;
    }
}
