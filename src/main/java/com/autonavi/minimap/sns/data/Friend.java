/*
 * Serializable friend entry whose custom writeObject and readObject stream the fields one by one;
 * toString returns the nick, so list views show that name.
 */
package com.autonavi.minimap.sns.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Friend implements Serializable {

    private static final long serialVersionUID = 8443534809521490690L;
    public String uid;
    public String nick;
    public String photoUrl;
    public int    isFriends;
    public boolean checked = false;

    public Friend() {

    }

    public Friend(String id, String nickName, String url, int friend) {
        uid = id;
        nick = nickName;
        photoUrl = url;
        isFriends = friend;
    }

    public String toString() {
        return nick;
    }

    /**
     * Fields are written in a fixed order that readObject must read back in the same order.
     * writeUTF rejects null strings, so uid, nick and photoUrl must be set before serializing.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(uid);
        out.writeUTF(nick);
        out.writeUTF(photoUrl);
        out.writeInt(isFriends);
        out.writeBoolean(checked);
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        uid = in.readUTF();
        nick = in.readUTF();
        photoUrl = in.readUTF();
        isFriends = in.readInt();
        checked = in.readBoolean();
    }
}
