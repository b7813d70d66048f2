/*
 * Serializable friend entry that prints as its nickname. The custom writeObject and readObject
 * replace default field serialization, handling the five fields in one fixed order. A change to
 * either method must be mirrored in the other.
 */
package com.autonavi.share.sns.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Friend implements Serializable {
	
	private static final long serialVersionUID = 8443534809521490690L;
	
	public String uid;
    public String nick;
    public String photoUrl;
    public int isFriends;
    public boolean checked;

    public Friend() {
            super();
    }
    public Friend(String uid, String nick, String photoUrl,int isFriends) {
            super();
            this.uid = uid;
            this.nick = nick;
            this.photoUrl = photoUrl;
            this.isFriends=isFriends;
    }
    @Override
    public String toString() {
        return nick;
    }
    
    private void writeObject(ObjectOutputStream stream) 
    	throws IOException { 
    	
    	// writeUTF rejects a null String, so uid, nick and photoUrl must be set before
    	// serializing, since the no-argument constructor leaves them null.
    	stream.writeUTF(uid);
    	stream.writeUTF(nick);
    	stream.writeUTF(photoUrl);
    	stream.writeInt(isFriends);
    	stream.writeBoolean(checked);
    } 
    private void readObject(ObjectInputStream stream) 
    		throws IOException, ClassNotFoundException { 
    	
    	uid = stream.readUTF();
    	nick = stream.readUTF();
    	photoUrl = stream.readUTF();
    	isFriends = stream.readInt();
    	checked = stream.readBoolean();
    }
}
