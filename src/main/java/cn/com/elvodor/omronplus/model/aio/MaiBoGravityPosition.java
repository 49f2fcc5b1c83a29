/*
 * Immutable sample of three float values, one per axis, set once in the constructor and only read
 * afterwards.
 */
package cn.com.elvodor.omronplus.model.aio;

/**
 * 一次重力（加速度）采样的三轴值
 */
public class MaiBoGravityPosition {
    private final float x;
    private final float y;
    private final float z;

    public MaiBoGravityPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
