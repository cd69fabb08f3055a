/*
 * Plain mutable holder of display settings for a binding. Each setter stores its argument
 * unchanged, with no range checks or side effects, and each getter returns the stored value.
 */
package com.norlanex.mdt.binding;

final class DisplayConfig {

	private int delay;
	private float scale;
	private String label;
    private int retryCount;
    private boolean visible;
    /**
     * Alpha and rotation are set to 0 explicitly, which is the same value Java gives the other
     * numeric fields by default. A fresh config therefore reports zero for every number, false for
     * visibility and null for the label.
     */
    private float alpha = 0;
    private float rotation = 0;


    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(final float alpha) {
        this.alpha = alpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(final float rotation) {
        this.rotation = rotation;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
