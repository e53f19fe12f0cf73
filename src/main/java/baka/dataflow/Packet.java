/*
 * Wraps the text one block passes to another through a channel.
 */
package baka.dataflow;

public class Packet {
    String content;

    public Packet(String content){
        this.content=content;
    }
    public Packet(){
        this("");
    }

    public void setTextContent(String s){
        content=s;
    }

    public String getTextContent(){
        return content;
    }

}
