package com.renvirel.netowl.common.network.serializers;

import com.jme3.math.Quaternion;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wire layout: float x, float y, float z, float w.
 */
public class QuaternionSerializer extends Serializer {

    @Override
    public Quaternion readObject(ByteBuffer data, Class clazz) throws IOException {
        // Java evaluates arguments left to right, so the floats are read in the write order.
        return new Quaternion(data.getFloat(), data.getFloat(), data.getFloat(), data.getFloat());
    }

    @Override
    public void writeObject(ByteBuffer buffer, Object object) throws IOException {
        Quaternion quaternion = (Quaternion) object;
        buffer.putFloat(quaternion.getX());
        buffer.putFloat(quaternion.getY());
        buffer.putFloat(quaternion.getZ());
        buffer.putFloat(quaternion.getW());
    }
}
