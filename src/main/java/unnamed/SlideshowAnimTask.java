/*
 * Builds one round of the tile slideshow and plays it. In the background step it resets the
 * adapter's animation builder and plans tile changes. With no tiles it plans two starting tiles;
 * otherwise it picks a random tile and either rearranges around it or slides it and adds a new
 * tile. Each planned step is then turned into an Android AnimatorSet whose listener receives the
 * grid helper, the tile and the container. The combined set carries a NextAnimationListener, so
 * when it ends the activity starts the next round. onPostExecute starts the set only while the
 * activity's stopped flag is false.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.galririx.ui.activities.SlideshowActivity;

import java.util.ArrayList;
import java.util.List;

public final class SlideshowAnimTask extends AsyncTask<Void, Void, AnimatorSet> {
    final SlideshowActivity activity;

    public SlideshowAnimTask(SlideshowActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads and replaces shared state on activity.mAdapter (tiles, animations, random), so each
     * round's plan depends on the tiles left by earlier rounds.
     */
    protected final AnimatorSet doInBackground(Void... params) {
        AnimatorSet set = new AnimatorSet();
        AnimationBuilder builder;
        FrameRect bounds;
        Side side = null;
        List activeTiles = activity.mAdapter.tiles;
        // A new builder each round means the plan below holds only this round's steps.
        activity.mAdapter.animations = new AnimationBuilder(activity.mAdapter, (byte) 0);
        Tile tile;
        // First round: two tiles are created and queued, the first with startWith and the second
        // with then, both built with duration 1000 and delay 0.
        if (activeTiles.isEmpty()) {
            tile = activity.mAdapter.createTile();
            activity.mAdapter.tiles.add(tile);
            builder = activity.mAdapter.animations;
            long duration = 1000L;
            long delay = 0L;
            float fullSize = (float) activity.mAdapter.width;
            float halfSize = (float) (activity.mAdapter.height / 2);
            builder.startWith(new TileSetupAnimation(tile, duration, delay, new FrameRect(0.0f, fullSize, 0.0f, halfSize)));
            tile = activity.mAdapter.createTile();
            activity.mAdapter.tiles.add(tile);
            builder = activity.mAdapter.animations;
            duration = 1000L;
            delay = 0L;
            fullSize = (float) activity.mAdapter.width;
            halfSize = (float) (activity.mAdapter.height / 2);
            float secondHalf = (float) (activity.mAdapter.height / 2);
            // The two rects differ only in the third argument, 0 versus height/2, so with height 4
            // the tiles start at 0 and 2 along that axis.
            builder.then(new TileSetupAnimation(tile, duration, delay, new FrameRect(0.0f, fullSize, halfSize, secondHalf)));
        } else {
            tile = (Tile) activeTiles.get(activity.mAdapter.random.nextInt(activeTiles.size()));
            // A tile whose width or height is 1 or less takes the rearrange branch; only tiles
            // larger than 1 in both directions slide.
            if (!(tile.bounds.width > 1.0f && tile.bounds.height > 1.0f)) {
                // Together the four tests cover every case, comparing top with width/2 and left
                // with height/2. E.g. with width 4 and height 4, a tile at top 1, left 3 gives
                // TOP, RIGHT.
                if (tile.bounds.top < activity.mAdapter.width / 2 && tile.bounds.left < activity.mAdapter.height / 2) {
                    builder = activity.mAdapter.animations;
                    activity.mAdapter.arrange(Side.TOP, Side.LEFT);
                } else if (tile.bounds.top < activity.mAdapter.width / 2 && tile.bounds.left >= activity.mAdapter.height / 2) {
                    builder = activity.mAdapter.animations;
                    activity.mAdapter.arrange(Side.TOP, Side.RIGHT);
                } else if (tile.bounds.top >= activity.mAdapter.width / 2 && tile.bounds.left < activity.mAdapter.height / 2) {
                    builder = activity.mAdapter.animations;
                    activity.mAdapter.arrange(Side.BOTTOM, Side.LEFT);
                } else if (tile.bounds.top >= activity.mAdapter.width / 2 && tile.bounds.left >= activity.mAdapter.height / 2) {
                    builder = activity.mAdapter.animations;
                    activity.mAdapter.arrange(Side.BOTTOM, Side.RIGHT);
                }
                // Sets plan.sequential, which makes the end of this method combine the steps with
                // playTogether.
                activity.mAdapter.animations.setSequential(true);
            } else {
                // The slide side follows the view's shape: a taller view goes TOP or BOTTOM, any
                // other view LEFT or RIGHT, each chosen by a coin flip.
                if (tile.view.getHeight() > tile.view.getWidth()) {
                    if (activity.mAdapter.random.nextBoolean()) {
                        side = Side.BOTTOM;
                    } else {
                        side = Side.TOP;
                    }
                } else {
                    if (activity.mAdapter.random.nextBoolean()) {
                        side = Side.LEFT;
                    } else {
                        side = Side.RIGHT;
                    }
                }
                // The slide gets 1000 and 2000 as its time arguments, no target side and mode -1.
                activity.mAdapter.animations.start(new TileSlideAnimation(tile, 1000L, 2000L, side, null, -1));
                Tile newTile = activity.mAdapter.createTile();
                activity.mAdapter.tiles.add(newTile);
                builder = activity.mAdapter.animations;
                bounds = tile.bounds;
                int width = activity.mAdapter.width;
                int height = activity.mAdapter.height;
                // The new tile's bounds come from the picked tile's bounds scaled against the
                // opposite side; e.g. a slide to LEFT scales against RIGHT.
                switch (side) {
                    case LEFT:
                        bounds = TileGrid.scaleBounds(bounds, -1, Side.RIGHT, null, width, height);
                        break;
                    case RIGHT:
                        bounds = TileGrid.scaleBounds(bounds, -1, Side.LEFT, null, width, height);
                        break;
                    case TOP:
                        bounds = TileGrid.scaleBounds(bounds, -1, Side.BOTTOM, null, width, height);
                        break;
                    case BOTTOM:
                        bounds = TileGrid.scaleBounds(bounds, -1, Side.TOP, null, width, height);
                        break;
                    default:
                        bounds = null;
                        break;
                }
                builder.then(new TileSetupAnimation(newTile, 1000L, 125L, bounds));
            }
        }
        // Each planned step becomes an AnimatorSet at the same index, so the array keeps the
        // plan's order.
        AnimationPlan plan = activity.mAdapter.animations.plan;
        List animations = plan.animations;
        AnimatorSet[] animatorSets = new AnimatorSet[animations.size()];
        for (int index = 0; index < animations.size(); index++) {
            if (animations.get(index) instanceof TileSetupAnimation) {
                animatorSets[index] = new AnimatorSet();
                TileGrid helper = activity.mHelper;
                TileSetupAnimation setup = (TileSetupAnimation) animations.get(index);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(setup.tile.view, "alpha", new float[]{0.0f, 1.0f});
                // startTime is used as the fade's duration and endTime as its start delay; zero or
                // negative values leave the animator's defaults.
                if (setup.startTime > 0L) {
                    fadeIn.setDuration(setup.startTime);
                }
                if (setup.endTime > 0L) {
                    fadeIn.setStartDelay(setup.endTime);
                }
                fadeIn.setInterpolator(new LinearInterpolator());
                fadeIn.addListener(new TileShowListener(helper, setup.tile, activity.mContainer));
                animatorSets[index].playTogether(new Animator[]{fadeIn});
            } else if (animations.get(index) instanceof TileSlideAnimation) {
                TileGrid helper = activity.mHelper;
                TileSlideAnimation slide = (TileSlideAnimation) animations.get(index);
                AnimatorSet slideSet = new AnimatorSet();
                List<ObjectAnimator> animators = new ArrayList<>();
                // A view without layout params gets WRAP_CONTENT (-2) params before its height and
                // width are animated.
                if (slide.tile.view.getLayoutParams() == null) {
                    slide.tile.view.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                }
                View view = slide.tile.view;
                // Convert the view's window position and size into grid units
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // Y and height are divided by helper.columns, and X and width by helper.rows. The
                // same factors turn target back into pixels below, e.g. y 300 with columns 100
                // gives top 3, and 3 × 100 returns 300.
                float top = location[1] / helper.columns;
                float viewHeight = view.getHeight() / helper.columns;
                float left = location[0] / helper.rows;
                float viewWidth = view.getWidth() / helper.rows;
                FrameRect target = TileGrid.scaleBounds(new FrameRect(top, viewHeight, left, viewWidth), slide.mode,
                        slide.fromSide, slide.toSide, helper.cellWidth, helper.cellHeight);
                animators.add(ObjectAnimator.ofInt(new HeightWrapper(slide.tile.view), "height",
                        new int[]{(int) (helper.columns * target.height)}));
                animators.add(ObjectAnimator.ofInt(new WidthWrapper(slide.tile.view), "width",
                        new int[]{(int) (helper.rows * target.width)}));
                // A position animator is added only when the view is not already at the target, so
                // a slide may animate its size alone.
                if (slide.tile.view.getY() != helper.columns * target.top) {
                    animators.add(helper.animateY(slide.tile.view, slide.tile.view.getY(), helper.columns * target.top));
                }
                if (slide.tile.view.getX() != helper.rows * target.left) {
                    animators.add(helper.animateX(slide.tile.view, slide.tile.view.getX(), helper.rows * target.left));
                }
                slideSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
                // As with the fade, startTime becomes the duration and endTime the delay, but here
                // they are applied without a positive check.
                slideSet.setDuration(slide.startTime);
                slideSet.setStartDelay(slide.endTime);
                slideSet.addListener(new TileSlideListener(helper, slide.tile, activity.mContainer, target));
                animatorSets[index] = slideSet;
            } else if (animations.get(index) instanceof TileResizeAnimation) {
                TileGrid helper = activity.mHelper;
                TileResizeAnimation move = (TileResizeAnimation) animations.get(index);
                AnimatorSet moveSet = new AnimatorSet();
                List<ObjectAnimator> animators = new ArrayList<>();
                if (move.tile.view.getLayoutParams() == null) {
                    move.tile.view.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                }
                // Resize steps only move the view; its size is not animated here.
                if (move.tile.view.getY() != helper.columns * move.targetBounds.top) {
                    animators.add(helper.animateY(move.tile.view, move.tile.view.getY(), helper.columns * move.targetBounds.top));
                }
                if (move.tile.view.getX() != helper.rows * move.targetBounds.left) {
                    animators.add(helper.animateX(move.tile.view, move.tile.view.getX(), helper.rows * move.targetBounds.left));
                }
                // If the view is already in place, the set stays empty with no duration or delay,
                // but the TileMoveListener is still attached.
                if (animators.size() > 0) {
                    moveSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
                    moveSet.setDuration(move.startTime);
                    moveSet.setStartDelay(move.endTime);
                }
                moveSet.addListener(new TileMoveListener(helper, move.tile, activity.mContainer, move.targetBounds));
                animatorSets[index] = moveSet;
            }
        }
        // A stopped activity gets back an empty set with no listener.
        if (!activity.mStopped) {
            // When plan.sequential is set, as the rearrange branch does, all steps play together;
            // otherwise they play one after another in plan order.
            if (plan.sequential) {
                set.playTogether(animatorSets);
            } else {
                set.playSequentially(animatorSets);
            }
            // Starts the next round when the whole set ends, which keeps the slideshow running.
            set.addListener(new NextAnimationListener(this));
        }
        return set;
    }

    /**
     * Checks mStopped again, since the activity may have stopped while the plan was built.
     */
    protected final void onPostExecute(AnimatorSet set) {
        if (!activity.mStopped) {
            set.start();
        }
    }
}
