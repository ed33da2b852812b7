/*
 * Keeps an ordered, growable list of PelberaAnimation objects, filled through the constructor or
 * addAll, and lets callers fetch one by position or search it with a predicate. Every search walks
 * the list in insertion order.
 */
package com.pelbera.fx.animations;

import com.pelbera.fx.animation.PelberaAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AnimationProvider {

    private List<PelberaAnimation> animationsList = new ArrayList<>();

    public AnimationProvider(PelberaAnimation... animations) {
        Collections.addAll(animationsList, animations);
    }

    public void addAll(PelberaAnimation... animations) {
        Collections.addAll(animationsList, animations);
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException.
     */
    public PelberaAnimation get(int index) {
        return animationsList.get(index);
    }

    /**
     * Returns null, not an empty Optional, when nothing matches, so callers must check the result.
     */
    public PelberaAnimation findFirstWhere(Predicate<? super PelberaAnimation> predicate) {
        return animationsList.stream().filter(predicate).findFirst().orElse(null);
    }

    /**
     * Collects the matches into a new list on each call, so changing the result does not change
     * the provider's own list.
     */
    public List<PelberaAnimation> where(Predicate<? super PelberaAnimation> predicate) {
        return animationsList.stream().filter(predicate).collect(Collectors.toList());
    }
}
