/*
 * Declares the position, size and opacity accessors an animated component exposes, plus hooks to
 * validate it or its parent and to report a finished step.
 */
package se.obmevo.ui.animation;

public interface IAnimationComponent {
	public int getHeight();
	public float getOpacity();
	public int getWidth();
	public int getX();
	public int getY();
	public void setBounds(int x, int y, int width, int height);
	public void animationStepDone();
	public void setLocation(int x, int y);
	public void setOpacity(float opacity);
	public void setSize(int width, int height);
	public void validate();
	public void validateParent();
}
