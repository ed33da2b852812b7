/*
 * Keeps a list of tween-engine tweens and drives them frame by frame. add registers a tween once
 * and starts it when its auto-start flag is set; update first frees finished tweens whose
 * auto-remove flag is set, then advances the rest unless paused. The list itself is the lock for
 * add, getAllTweens and that cleanup step, and both flags and the target check are reached by
 * reflection on BaseTween.
 */
package se.obmevo.ui.animation;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LTweenManager {
    private String mstrName;
    private boolean mfPaused;

    private List<BaseTween<?>> mlstTween;

    /**
     * A tween already in the list is not added twice, but its auto-start flag is still checked, so
     * start may run on it again.
     */
    public LTweenManager add(BaseTween<?> object) {
        synchronized (getTweens()) {
            if (!getTweens().contains(object))
                getTweens().add(object);
            if (isEnabled(object, "isAutoStartEnabled"))
                object.start();
        }
        return this;
    }

    public boolean containsTarget(Object target) {
        // Stops at the first tween that reports the target; an empty list gives false.
        for (BaseTween<?> tween : getAllTweens())
            if (containsTarget(tween, target))
                return true;
        return false;
    }

    /**
     * The tween's own containsTarget, which the engine keeps protected.
     */
    private static boolean containsTarget(BaseTween<?> tween, Object target) {
        try {
            Method method = BaseTween.class.getDeclaredMethod("containsTarget", Object.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(tween, target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<BaseTween<?>> getAllTweens() {
        List<BaseTween<?>> lst = null;
        synchronized (getTweens()) {
            // The result is a read-only view of the live list, not a snapshot, so later adds and
            // removals show through it.
            lst = Collections.unmodifiableList(getTweens());
        }
        return lst;
    }

    public String getName() {
        return mstrName == null ? "" : mstrName;
    }

    public List<BaseTween<?>> getTweens() {
        // Created on first use with room for 20; this same list is the monitor every synchronized
        // block here locks on.
        if (mlstTween == null)
            mlstTween = new ArrayList<BaseTween<?>>(20);
        return mlstTween;
    }

    /**
     * Reads an auto-start or auto-remove flag, which the engine keeps package-private.
     */
    private static boolean isEnabled(BaseTween<?> object, String strFlag) {
        try {
            // A wrong flag name or blocked access surfaces as IllegalStateException rather than as
            // a false result.
            Field field = BaseTween.class.getDeclaredField(strFlag);
            field.setAccessible(true);
            return field.getBoolean(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isPaused() {
        return mfPaused;
    }

    public static void setAutoRemove(BaseTween<?> object, boolean value) {
        TweenManager.setAutoRemove(object, value);
    }

    public static void setAutoStart(BaseTween<?> object, boolean value) {
        TweenManager.setAutoStart(object, value);
    }

    public void setName(String strName) {
        mstrName = strName;
    }

    @Override
    public String toString() {
        return getName();
    }

    public void update(float delta) {
        List<BaseTween<?>> lstTween = null;
        synchronized (getTweens()) {
            // iterate over a copy so finished tweens can be removed from the list
            for (BaseTween<?> tween : new ArrayList<BaseTween<?>>(getAllTweens()))
                if (tween.isFinished() && isEnabled(tween, "isAutoRemoveEnabled")) {
                    getTweens().remove(tween);
                    tween.free();
                }
        }
        lstTween = getAllTweens();
        // While paused, finished tweens are still removed above but none is advanced.
        if (!isPaused()) {
            // A negative delta walks the list from the end, stepping tweens back in the reverse of
            // their forward order; a delta of zero counts as forward.
            if (delta >= 0)
                for (int i = 0, n = lstTween.size(); i < n; ++i)
                    lstTween.get(i).update(delta);
            else
                for (int i = lstTween.size() - 1; i >= 0; --i)
                    lstTween.get(i).update(delta);
        }
    }
}
