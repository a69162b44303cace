/*
 * Holds one hunt entry, defaulting to a count of 1 and no double bonus. serialize writes it as an
 * item tag holding hunt_id, hunt_num and is_double_bonus integers.
 */
package com.valvirio.battle;

class HuntRequest
{
    int huntId;
    int huntNum;
    int isDoubleBonus;
	final GameConnection owner;

    public HuntRequest(GameConnection owner, int huntId)
    {
    	this.owner = owner;
        this.huntId = huntId;
        this.huntNum = 1;
        this.isDoubleBonus = 0;
    }


    public void serialize(TaggedDataCodec codec)
    {
        codec.openTag(GameConnection.nodeItem);
        codec.writeInt(this.huntId, "hunt_id");
        codec.writeInt(this.huntNum, "hunt_num");
        codec.writeInt(this.isDoubleBonus, "is_double_bonus");
        codec.closeTag(GameConnection.nodeItem);
    }

}
