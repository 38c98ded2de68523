/*
 * Holds an ordered list of tile animations and a sequential flag, filled in by AnimationBuilder.
 */
package unnamed;

import java.util.List;

public final class AnimationPlan
{

    public AnimationPlan()
    {
    }

    public List animations;
    public boolean sequential;
}
