/*
 * Runnable that shows a ThumbnailTarget's default image resource in its view on the handler.
 */
package unnamed;

final class DefaultResourceSetter implements Runnable {
    private ThumbnailTarget target;

    DefaultResourceSetter(ThumbnailTarget target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.imageView.setImageResource(target.defaultResId);
    }
}
