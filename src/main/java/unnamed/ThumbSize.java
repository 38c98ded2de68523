/*
 * Names the thumbnail variants; each one becomes the suffix of its own cache file.
 */
package unnamed;

public enum ThumbSize
{
    MINI_THUMB,
    THUMB,
    VIDEO_THUMB,
    MAIN_SCREEN_THUMB,
    OUTBOX_THUMB,
    AVATAR_THUMB,
    HALF_SCREEN,
    LARGE,
    SHARED_THUMB;
}
