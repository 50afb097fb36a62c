/*
 * Serializes an InputEventStatusInfo as the input event id, then the snapshot id, then the status.
 * The status goes through the serializer registered for Enum.
 */
package com.renvirel.netowl.common.network.serializers;

import com.renvirel.netowl.common.input.InputEventStatus;
import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class InputEventStatusInfoSerializer extends Serializer {

    @Override
    public InputEventStatusInfo readObject(ByteBuffer data, Class clazz) throws IOException {
        // Java evaluates arguments left to right, so the first getLong yields the input event id
        // and the second the snapshot id, matching writeObject's order.
        return new InputEventStatusInfo(data.getLong(), data.getLong(), Serializer.getSerializer(Enum.class).<InputEventStatus>readObject(data, InputEventStatus.class));
    }

    @Override
    public void writeObject(ByteBuffer buffer, Object object) throws IOException {
        InputEventStatusInfo info = (InputEventStatusInfo) object;
        buffer.putLong(info.getInputEventId());
        buffer.putLong(info.getSnapShotId());
        Serializer.getSerializer(Enum.class).writeObject(buffer, info.getInputEventStatus());
    }
}
