/*
 * Collects tile animations into the AnimationPlan held in the public plan field. The first then()
 * call creates the plan through startWith() and start(), which build a new list holding that
 * animation. Later then() calls append to the same list in call order.
 */
package unnamed;

import java.util.ArrayList;

public final class AnimationBuilder
{

    public void start(TileAnimation tileanimation)
    {
        // start() replaces any existing plan, so calling it or startWith() again drops animations
        // already queued.
        plan = new AnimationPlan();
        plan.animations = new ArrayList();
        plan.animations.add(tileanimation);
    }

    public final void setSequential(boolean flag)
    {
        plan.sequential = true;
    }

    private AnimationBuilder(TileLayout tilelayout)
    {
    }

    public AnimationBuilder(TileLayout tilelayout, byte byte0)
    {
        this(tilelayout);
    }

    public final AnimationBuilder startWith(TileAnimation tileanimation)
    {
        start(tileanimation);
        setSequential(true);
        return this;
    }

    public final AnimationBuilder then(TileAnimation tileanimation)
    {
        if(plan == null)
            startWith(tileanimation);
        else
            plan.animations.add(tileanimation);
        return this;
    }

    public AnimationPlan plan;
}
