package bravoro.sbrc.gesture;

import bravoro.sbrc.Copyable;

/**
 * Motion data of a movement in a 3D space.
 */
public final class Motion extends Copyable {

    /**
     * Gravity on each axis.
     */
    public float gravityX;
    public float gravityY;
    public float gravityZ;

    /**
     * Acceleration on each axis.
     */
    public float accelX;
    public float accelY;
    public float accelZ;

    /**
     * Gyro on each axis.
     */
    public float gyroX;
    public float gyroY;
    public float gyroZ;

    /**
     * Rotation on each axis.
     */
    public float rotX;
    public float rotY;
    public float rotZ;

    /**
     * Quaternion components.
     */
    public float quatW;
    public float quatX;
    public float quatY;
    public float quatZ;

    /**
     * Accuracy of readings.
     */
    public byte accuracy;

    @Override
    public final Copyable copy() {
        return this.duplicate();
    }

    /**
     * Creates a copy of this {@link Motion} instance.
     *
     * @return new instance of {@link Motion} whose data is same as this instance.
     */
    @Override
    public final Object clone() {
        return this.duplicate();
    }

    /**
     * Creates a new {@link Motion}.
     */
    public static Motion obtain() {
        // Each call returns a new instance with every reading at zero.
        return new Motion();
    }

    private static final ObjectPool pool = new ObjectPool(new Motion[32]);

    /**
     * Every sensor field and accuracy must be listed here; a field left out would come back as
     * zero in copies. uuid is carried over unchanged.
     */
    private Motion duplicate() {
        final Motion copy = new Motion();
        copy.uuid = this.uuid;
        copy.gravityX = this.gravityX;
        copy.gravityY = this.gravityY;
        copy.gravityZ = this.gravityZ;
        copy.accelX = this.accelX;
        copy.accelY = this.accelY;
        copy.accelZ = this.accelZ;
        copy.gyroX = this.gyroX;
        copy.gyroY = this.gyroY;
        copy.gyroZ = this.gyroZ;
        copy.rotX = this.rotX;
        copy.rotY = this.rotY;
        copy.rotZ = this.rotZ;
        copy.quatW = this.quatW;
        copy.quatX = this.quatX;
        copy.quatY = this.quatY;
        copy.quatZ = this.quatZ;
        copy.accuracy = this.accuracy;
        return copy;
    }

    @Override
    public final String toString() {
        // Labels: g is gravity, a acceleration, b gyro, w rotation and q the quaternion in w, x,
        // y, z order.
        return "Motion(g=(" + gravityX + ", " + gravityY + ", " + gravityZ
                + "), a=(" + accelX + ", " + accelY + ", " + accelZ
                + "), b=(" + gyroX + ", " + gyroY + ", " + gyroZ
                + "), w=(" + rotX + ", " + rotY + ", " + rotZ
                + "), q=(" + quatW + ", " + quatX + ", " + quatY + ", " + quatZ
                + "); " + uuid + ")";
    }
}
