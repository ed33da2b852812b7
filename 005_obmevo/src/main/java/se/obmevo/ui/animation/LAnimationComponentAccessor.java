package se.obmevo.ui.animation;

import aurelienribon.tweenengine.TweenAccessor;

import java.awt.Component;

/**
 * Tween accessor for the animated panes: position, size and opacity. The tween types are those
 * LAnimationTransition uses.
 */
public class LAnimationComponentAccessor implements TweenAccessor<Component> {

	public static final int XY = 3, WH = 6, XYWH = 7, OPACITY = 8, XY_OPACITY = 11, WH_OPACITY = 14, XYWH_OPACITY = 15;

	private static float getOpacity(Component c) {
		return c instanceof IAnimationComponent ? ((IAnimationComponent) c).getOpacity() : 1f;
	}

	@Override
	public int getValues(Component c, int iType, float[] values) {
		switch (iType) {
		case XY:
			values[0] = c.getX();
			values[1] = c.getY();
			return 2;
		case WH:
			values[0] = c.getWidth();
			values[1] = c.getHeight();
			return 2;
		case XYWH:
			values[0] = c.getX();
			values[1] = c.getY();
			values[2] = c.getWidth();
			values[3] = c.getHeight();
			return 4;
		case OPACITY:
			values[0] = getOpacity(c);
			return 1;
		case XY_OPACITY:
			values[0] = c.getX();
			values[1] = c.getY();
			values[2] = getOpacity(c);
			return 3;
		case WH_OPACITY:
			values[0] = c.getWidth();
			values[1] = c.getHeight();
			values[2] = getOpacity(c);
			return 3;
		case XYWH_OPACITY:
			values[0] = c.getX();
			values[1] = c.getY();
			values[2] = c.getWidth();
			values[3] = c.getHeight();
			values[4] = getOpacity(c);
			return 5;
		default:
			return -1;
		}
	}

	@Override
	public void setValues(Component c, int iType, float[] values) {
		switch (iType) {
		case XY:
			c.setLocation(Math.round(values[0]), Math.round(values[1]));
			break;
		case WH:
			c.setSize(Math.round(values[0]), Math.round(values[1]));
			break;
		case XYWH:
			c.setBounds(Math.round(values[0]), Math.round(values[1]), Math.round(values[2]), Math.round(values[3]));
			break;
		case OPACITY:
			setOpacity(c, values[0]);
			break;
		case XY_OPACITY:
			c.setLocation(Math.round(values[0]), Math.round(values[1]));
			setOpacity(c, values[2]);
			break;
		case WH_OPACITY:
			c.setSize(Math.round(values[0]), Math.round(values[1]));
			setOpacity(c, values[2]);
			break;
		case XYWH_OPACITY:
			c.setBounds(Math.round(values[0]), Math.round(values[1]), Math.round(values[2]), Math.round(values[3]));
			setOpacity(c, values[4]);
			break;
		default:
			return;
		}
		c.validate();
		if (c instanceof IAnimationComponent) {
			((IAnimationComponent) c).animationStepDone();
		}
	}

	private static void setOpacity(Component c, float fOpacity) {
		if (c instanceof IAnimationComponent) {
			((IAnimationComponent) c).setOpacity(Math.max(0f, Math.min(1f, fOpacity)));
		}
	}
}
