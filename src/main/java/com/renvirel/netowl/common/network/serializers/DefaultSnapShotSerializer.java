/*
 * Encodes a DefaultSnapShot as its id and server timestamp, followed by the object map and the
 * acknowledgement set. Both collections are written with their class tags so the reader can
 * rebuild them. On read, a fresh snapshot is constructed from the id and timestamp, which are
 * final, and the decoded contents are copied into it.
 */
package com.renvirel.netowl.common.network.serializers;

import com.renvirel.netowl.common.input.InputEventStatusInfo;
import com.renvirel.netowl.common.snapshot.DefaultSnapShot;
import com.renvirel.netowl.common.snapshot.SSOId;
import com.renvirel.netowl.common.snapshot.SnapShotObject;
import com.jme3.network.serializing.Serializer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;

public class DefaultSnapShotSerializer extends Serializer {
    
    @Override
    public DefaultSnapShot readObject(ByteBuffer data, Class clazz) throws IOException {
        long id = data.getLong();
        long serverTimeStamp = data.getLong();
        
        DefaultSnapShot defaultSnapShot = new DefaultSnapShot(id, serverTimeStamp);
        
        // readClassAndObject returns Object. These unchecked casts depend on the writer having
        // sent a map and then a set, in that order.
        Map<SSOId, SnapShotObject> sooMap = (Map<SSOId, SnapShotObject>) Serializer.readClassAndObject(data);
        Set<InputEventStatusInfo> eventInfos = (Set<InputEventStatusInfo>) Serializer.readClassAndObject(data);
        
        // Copies the decoded entries into the snapshot's own map rather than replacing it, because
        // that map field is final.
        defaultSnapShot.getSnapShotObjects().putAll(sooMap);
        
        // A snapshot that never received an acknowledgement writes a null set. In that case the
        // rebuilt snapshot also keeps its acknowledgement set null.
        if(eventInfos != null)
            defaultSnapShot.addAllInputEventAcknowledgements(eventInfos);
        
        return defaultSnapShot;
    }

    @Override
    public void writeObject(ByteBuffer buffer, Object object) throws IOException {
        DefaultSnapShot defaultSnapShot = (DefaultSnapShot) object;
        
        buffer.putLong(defaultSnapShot.getId());
        buffer.putLong(defaultSnapShot.getServerTimeStamp());
        Serializer.writeClassAndObject(buffer, defaultSnapShot.getSnapShotObjects());
        Serializer.writeClassAndObject(buffer, defaultSnapShot.getInputEventAcknowledgements());
    }
    
}
