/*
 * Immutable holder of three integer values, one per axis; toString prints all three, for example
 * AIOCompensation{x=1, y=-2, z=0}.
 */
package cn.com.elvodor.omronplus.model.aio;

/**
 * 加速度传感器三轴补偿值
 */
public class AIOCompensation {
    private final int x;
    private final int y;
    private final int z;

    public AIOCompensation(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public String toString() {
        return "AIOCompensation{x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
