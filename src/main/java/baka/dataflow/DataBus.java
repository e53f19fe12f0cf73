package baka.dataflow;

import java.util.ArrayList;

public class DataBus {

    ArrayList<DataChannel> channels = new ArrayList<DataChannel>();

    /**
     * Puts d at index, whatever order the channels come in. Slots not yet given a channel, points
     * with no connector, are padded with an empty channel that no other block reads.
     */
    public void addChannel(int index,DataChannel d){
        while(index>=channels.size()){
            channels.add(new DataChannel(0));
        }
        channels.set(index, d);        
    }
    
    /**
     * read returns null on an empty channel, so check hasInputs first.
     */
    public String readSpecific(int id){
        Packet ret =channels.get(id).read();
	return ret.getTextContent();
    }
    
    /**
     * An output past the last one with a connector has no channel, and what is written to it is
     * dropped.
     */
    public void writeSpecific(int id,String s){
	Packet temp=new Packet(s);
        if(id<channels.size()) channels.get(id).write(temp);
    }
    
    /**
     * Every channel receives the same Packet instance.
     */
    public void writeToAll(String s){
	Packet temp=new Packet(s);
        for(int i=0;i<channels.size();i++){
            channels.get(i).write(temp);
        }
    }

    /**
     * Returns true for a bus with no channels.
     */
    public boolean hasInputs() {
        for(int i=0;i<channels.size();i++){
            if(channels.get(i).isEmpty()){
                return false;
            }
        }
        return true;
    }
    
    public int size(){
	return channels.size();
    }

    public void commit() {
        for(int i=0;i<channels.size();i++){
            channels.get(i).commit();
        }
	System.out.println("Commitujem vysledky");
    }

    public void returnToSpecific(int id, String s) {
	Packet temp = new Packet(s);
        channels.get(id).placeAtBegining(temp);
    }

}
