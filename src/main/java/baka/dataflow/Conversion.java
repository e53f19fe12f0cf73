/*
 * Turns a drawn dataflow graph into linked DataBlocks, runs it, and saves it to or loads it from
 * XML. The three vectors are parallel: a connector's block ids are positions in gbloks and
 * dataBlocks, so their order must match. With the first constructor, dataBlocks is only filled
 * when executeConversion calls extractDataBlocks; loading from a file fills it at once. Each run
 * builds one DataChannel per connector. It then drives the blocks in rounds (type 0) or from the
 * source blocks outward (any other type), and always ends with finalizeBlockWork on every block.
 */
package baka.dataflow;

import baka.gui.Datovod;
import baka.gui.DatovodPoint;
import baka.gui.GraphicBlock;
import baka.gui.GraphicCanvas;
import baka.main.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Conversion {
	Vector<GraphicBlock> gbloks;
	Vector<DataBlock> dataBlocks;
	Vector<Datovod> datovods;
	public int conversionType= 0;

	public Conversion(Vector<GraphicBlock> gbloks,Vector<Datovod> datovods, int conversionType){
		this.gbloks=gbloks;
		this.datovods=datovods;
		this.conversionType = conversionType;
	}

	/**
	 * Rebuilds the runnable graph. Each block is reset, and each connector becomes one DataChannel
	 * shared by both ends. The start block's output bus and the end block's input bus hold the
	 * same object, so a packet one writes is what the other reads. Running again gives fresh
	 * channels, because addChannel overwrites the slot at the same index.
	 */
	private void extractDataBlocks(){
		dataBlocks = new Vector<DataBlock>();

		for(int i=0;i<gbloks.size();i++){
			DataBlock temp= gbloks.elementAt(i).getDataBlock();
			temp.resetBlockState();
			dataBlocks.add(temp);
		}				
		for(int i=0;i<datovods.size();i++){
			Datovod temp=datovods.elementAt(i);

			int startIndex = temp.getStartPoint().getBlockId();
			int startOutputId = temp.getStartPoint().getOutputId();
			int endIndex = temp.getEndPoint().getBlockId();
			int endInputId = temp.getEndPoint().getInputId();
			DataChannel current = new DataChannel(temp.getType());

			dataBlocks.elementAt(startIndex).outputBus.addChannel(startOutputId,current);
			dataBlocks.elementAt(endIndex).inputBus.addChannel(endInputId,current);
		}		
	}

	public Conversion(File file,GraphicCanvas canvas) {
		dataBlocks = new Vector<DataBlock>();
		datovods = new Vector<Datovod>();
		gbloks = new Vector<GraphicBlock>();
		
		loadConversion(file, canvas);
	}

	/**
	 * Blocks are reset and rewired on every call, so the same graph can be executed repeatedly.
	 */
	public void executeConversion(){
		extractDataBlocks();
		if(conversionType==0){
			// run all blocks in rounds until none of them had inputs to process
			int lastExecuted=1;
			// Every block executes on what was committed before the round, and only then do all
			// outputs commit. A packet written in round n is therefore first visible in round n+1,
			// whatever the block order. The loop ends after a round in which no block had a full
			// set of inputs.
			while(lastExecuted>0){
				lastExecuted=0;
				for(int i=0;i<dataBlocks.size();i++){
					if(dataBlocks.elementAt(i).execute()){
						lastExecuted++;
					}
				}				
				for(int i=0;i<dataBlocks.size();i++){
					dataBlocks.elementAt(i).sendOutputs();					
				}
			}
			for(int i=0;i<dataBlocks.size();i++){
				dataBlocks.elementAt(i).finalizeBlockWork();	
			}
		}else{
			// propagate work from the source blocks along the connectors
			Queue<DataBlock> front = new LinkedList<DataBlock>();

			// Only blocks whose category is exactly "source" seed the queue; with none, nothing
			// executes and only finalizeBlockWork runs.
			for(int i=0;i<dataBlocks.size();i++){
				if(dataBlocks.get(i).category.equals("source")){
					front.add(dataBlocks.get(i));
				}
			}
			while(!front.isEmpty()){
				DataBlock temp = front.poll();
				boolean executed = temp.execute();
				if(executed){
					// Outputs commit right after each block, unlike the round mode, so the blocks
					// queued next already see the new packets.
					temp.sendOutputs();
				}				

				for(int i=0;i<datovods.size();i++){
					Datovod d=datovods.elementAt(i);
					int startIndex= d.getStartPoint().getBlockId();
					int startOutputId= d.getStartPoint().getOutputId();
					int endIndex= d.getEndPoint().getBlockId();
					int endInputId= d.getEndPoint().getInputId();

					// Every block that a connector from the current block leads to is queued, but
					// only when the current block ran, so a cycle that gets no packets ends. The
					// contains check keeps a block in the queue at most once.
					if( executed && dataBlocks.get(startIndex).equals(temp) && !front.contains(dataBlocks.get(endIndex)) ){
						front.add(dataBlocks.get(endIndex));
					}         
				}  
				
				// A block that still holds packets on all inputs goes to the back of the queue, to
				// drain them over later turns. For example, with A -> B, the queue goes [A], then
				// [B] (plus A again if it still has inputs).
				if(temp.hasInputs()){
					front.add(temp);
				}
			}	
			for(int i=0;i<dataBlocks.size();i++){
				dataBlocks.elementAt(i).finalizeBlockWork();	
			}
		}
	}

	/**
	 * Writes the graph as XML. Only parser and transformer exceptions are caught; they are printed
	 * and false is returned, as the file may not be written.
	 */
	public boolean SaveConversion(String path){
		try{
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("Conversion");
			doc.appendChild(rootElement);

			Element XMLblocks=doc.createElement("blocks");
			rootElement.appendChild(XMLblocks);

			Element XMLDatovods=doc.createElement("connectors");
			rootElement.appendChild(XMLDatovods);

			// The id written is the block's position, which connectors use as from/to; loading
			// depends on blocks and connectors keeping this numbering.
			for (int i=0;i<gbloks.size();i++){
				GraphicBlock temp=gbloks.elementAt(i);

				Element b=doc.createElement("block");
				Attr id=doc.createAttribute("id");
				id.setValue(String.valueOf(i));
				b.setAttributeNode(id);

				Attr X=doc.createAttribute("X");
				X.setValue(String.valueOf(temp.getX()));
				b.setAttributeNode(X);
				Attr Y=doc.createAttribute("Y");
				Y.setValue(String.valueOf(temp.getY()));
				b.setAttributeNode(Y);

				// getXML adds the block's type and input/output counts to the element that already
				// has id, X and Y.
				XMLblocks.appendChild(gbloks.elementAt(i).getDataBlock().getXML(b,doc));
			}

			for (int i=0;i<datovods.size();i++){
				Datovod temp=datovods.elementAt(i);

				int startIndex= temp.getStartPoint().getBlockId();
				int startOutputId= temp.getStartPoint().getOutputId();
				int endIndex= temp.getEndPoint().getBlockId();
				int endInputId= temp.getEndPoint().getInputId();

				Element connector=doc.createElement("connector");

				Attr from=doc.createAttribute("from");
				from.setValue(String.valueOf(startIndex));
				connector.setAttributeNode(from);
				Attr outputId=doc.createAttribute("outputId");
				outputId.setValue(String.valueOf(startOutputId));
				connector.setAttributeNode(outputId);
				Attr to=doc.createAttribute("to");
				to.setValue(String.valueOf(endIndex));
				connector.setAttributeNode(to);
				Attr inputId=doc.createAttribute("inputId");
				inputId.setValue(String.valueOf(endInputId));
				connector.setAttributeNode(inputId);

				Attr type=doc.createAttribute("type");
				String typeString="";
				// Type 0 is saved as "Unlimited", type 2 as "Memory" and every other type as
				// "Limited", the names loading maps back to 0, 2 and 1.
				if(temp.getType()==0){typeString="Unlimited";}else if(temp.getType()==2){typeString="Memory";}else{typeString="Limited";};
				type.setValue(typeString);
				connector.setAttributeNode(type);

				XMLDatovods.appendChild(connector);
			}

			doc.getDocumentElement().normalize();
			doc.setXmlStandalone(true);

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(doc.getDocumentElement());
			// The file is created or overwritten at path.
			StreamResult result = new StreamResult(new File(path));
			transformer.transform(source, result);
			return true;
		}catch(ParserConfigurationException pce){
			pce.printStackTrace();
		}catch(TransformerException tfe){
			tfe.printStackTrace();
		}
		return false;
	}

	private void 	loadConversion(File file, GraphicCanvas canvas){
		try{
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			// A file containing a DOCTYPE declaration fails to parse, and the exception is caught
			// below, leaving the vectors empty.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db=dbf.newDocumentBuilder();
			Document doc=db.parse(file);

			doc.getDocumentElement().normalize();

			// Blocks are added in document order, and connector indices are later used against
			// that order, not against the id attribute.
			NodeList nodeLst = doc.getElementsByTagName("block");
			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node fstNode = nodeLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;

					String type=fstElmnt.getAttribute("type");
					DataBlock dataBlock=null;
					
					String[] types = Config.blockTypes;
					String[][] blocks = Config.blocks;
					String className="";
					
					// find the package (category) of the block type to build its class name
					for(int i=0;i<types.length;i++){
						String[] content= blocks[i];
						for(int j=0;j<content.length;j++){
							
							if(type.equals(content[j])){
								className=types[i].toLowerCase()+"."+content[j];
							}
						}
					}
					try {
						String name = "baka.dataflow.blocks."+className;
						Class cl = Class.forName(name);
						// Block classes need a public no-argument constructor.
						Constructor co = cl.getConstructor();
						
						dataBlock = (DataBlock) co.newInstance();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The counts are loaded before the graphic block exists, and setLoadedSettings
					// then copies them into the block's combo boxes.
					dataBlock.loadXML(fstElmnt);
					dataBlocks.add(dataBlock);

					GraphicBlock temp = new GraphicBlock(Integer.parseInt(fstElmnt.getAttribute("id")),Config.BlockWidth,Config.BlockHeight,dataBlock,canvas);
					temp.setBounds(Integer.parseInt(fstElmnt.getAttribute("X")),Integer.parseInt(fstElmnt.getAttribute("Y")),Config.BlockWidth,Config.BlockHeight);

					dataBlock.setGraphicBlok(temp);
					dataBlock.setLoadedSettings();

					gbloks.add(temp);
				}
			}

			NodeList connectorLst = doc.getElementsByTagName("connector");
			for (int s = 0; s < connectorLst.getLength(); s++) {

				Node fstNode = connectorLst.item(s);

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
					Element fstElmnt = (Element) fstNode;
					int outputBlokId= Integer.parseInt(fstElmnt.getAttribute("from"));
					int inputBlokId= Integer.parseInt(fstElmnt.getAttribute("to"));
					int outputId= Integer.parseInt(fstElmnt.getAttribute("outputId"));
					int inputId= Integer.parseInt(fstElmnt.getAttribute("inputId"));

					// The start point carries only an output index and the end point only an input
					// index; the unused slot is -1.
					DatovodPoint start= new DatovodPoint(outputBlokId, -1,outputId);
					DatovodPoint end= new DatovodPoint(inputBlokId,inputId, -1);
					String type= fstElmnt.getAttribute("type");
					// Any type name other than "Unlimited" or "Memory" loads as 1, the limited
					// channel.
					int typeId=(type.equals("Unlimited"))?0:(type.equals("Memory"))?2:1;
					
					Datovod d = new Datovod(start, end, typeId);
					datovods.add(d);
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	public Vector<GraphicBlock> getGbloks(){
		return gbloks;
	}
	public Vector<Datovod> getDatovods(){
		return datovods;
	}
	/**
	 * Counts and lists source and target blocks by position. For example, a source at 0 and
	 * targets at 2 and 3 give "1 source(id:0) and 2 target(id:2,id:3) blocks."
	 */
	public String getInterpreterInformations(){
		int source=0;
		int target=0;
		String sourceT="";		
		String targetT="";		
		for(int i=0;i<dataBlocks.size();i++){
			DataBlock temp =dataBlocks.elementAt(i);
			if(temp.category.equals("source")){
				source++;
				if(!sourceT.equals("")){
					sourceT+=",";
				}
				sourceT+="id:"+i;
			}
			if(temp.category.equals("target")){
				target++;
				if(!targetT.equals("")){
					targetT+=",";
				}
				targetT+="id:"+i;
			}			
		}
		return source+" source("+sourceT+") and "+target+" target("+targetT+") blocks.";
	}
	
	/**
	 * id is a position in dataBlocks; what the location does depends on the block subclass, as the
	 * base setBlockFile ignores it.
	 */
	public void setFileLocation(int id, String location){
		DataBlock temp = dataBlocks.elementAt(id);
		temp.setBlockFile(location);
	}

}
