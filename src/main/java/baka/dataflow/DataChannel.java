/*
 * Connector between two blocks that holds text packets in two stages. write only fills cache, and
 * commit moves cache into storage, the only part read sees. Type 0 keeps every packet in order.
 * Types 1 and 2 keep only the newest packet at commit, and type 2 also leaves it in place when
 * read, so it can be read repeatedly. For example, a type 1 channel with storage [c] and cache
 * [a,b] holds just [b] after commit.
 */
package baka.dataflow;

import java.util.Vector;

public class DataChannel {

    Vector<Packet> storage= new Vector<Packet>();
    Vector<Packet> cache= new Vector<Packet>();

    int type;

    public DataChannel(int type){
        this.type=type;
    }

    /**
     * Returns null when storage is empty, so callers should check isEmpty first.
     */
    public Packet read(){
        if(isEmpty()){
            return null;
        }
        Packet ret = storage.firstElement();

        System.out.println("Citam Packet."+ret.getTextContent());
        // type 2 keeps the packet so it can be read again
        if(type!=2){
	storage.removeElementAt(0);
	System.out.println("Odstranujem precitany packet");
        }

        return ret; 
    }

    public void write(Packet p){
        cache.add(p);
        System.out.println("zapisal som packet do chache:"+p.getTextContent());

        System.out.println("CACHE");
        for(int i=1;i<cache.size();i++) {
            Packet temp =cache.elementAt(i);
            System.out.println("Packet"+i+" : "+temp.getTextContent());
        }

    }

    public void commit() {
        System.out.println("VYPISUJEM OBSAH DATOVODU ktory je type:"+type);
        System.out.println("CACHE");
        for(int i=1;i<cache.size();i++) {
            Packet temp =cache.elementAt(i);
            System.out.println("Packet"+i+" : "+temp.getTextContent());
        }
	storage.addAll(cache);
	cache.clear();

	// limited channels keep only the newest packet
	if(type==1 || type==2){
            System.out.println("upravujem kapacitu");
	    if(storage.size()>0){
		Packet temp=storage.lastElement();
		storage.clear();
		storage.add(temp);
	    }
	}
        System.out.println("STORAGE");

        for(int i=1;i<storage.size();i++) {
            Packet temp =storage.elementAt(i);
            System.out.println("Packet"+i+" : "+temp.getTextContent());
        }
    }

    /**
     * Goes straight into storage ahead of the rest, without waiting for commit.
     */
    public void placeAtBegining(Packet p) {
        storage.add(0,p);
    }

    public boolean isEmpty(){
	return storage.isEmpty();
    }

}
