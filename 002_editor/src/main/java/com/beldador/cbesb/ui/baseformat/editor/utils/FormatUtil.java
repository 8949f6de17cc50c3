/*
 * Provides static helpers for the format editor. They keep the project's taggedMDL.xml list in
 * step with a saved MDL file, according to whether any of its messages is identified by tag. They
 * also pick a free numeric suffix for new tree item names, set SWT tree item backgrounds for
 * highlight, selection and reset, convert occurs values between text and int, and resolve a
 * content element's display name. The label constants hold fixed English menu and action texts.
 */
package com.beldador.cbesb.ui.baseformat.editor.utils;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.resource.SWTResourceManager;
import com.beldador.cbesb.ui.util.tagged.mdl.MDLFileBean;
import com.beldador.cbesb.ui.util.tagged.mdl.TaggedMDLFileDocument;
import com.beldador.cbesb.ui.util.tagged.mdl.TaggedMDLFileParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FormatUtil {
	
	public static String INSERT_MESSAGE = "Insert a message";
	
	public static String INSERT_ELEMENT_CHILD = "Insert a element as a child";

	public static String INSERT_GROUP = "Insert a group";
	
	public static String MESSAGE_EDITOR_TEST = "Message editor test";
	
	public static String INSERT_FIELD = "Insert a field";
	
	public static String INSERT_REFERENCE = "Insert a reference";
	
	public static String MOVE_UP = "Move up";
	
	public static String MOVE_DOWN = "Move down";
	
	public static String EDITOR_TEST = "Variant test";
	
	public static String INSERT_REF_CHILD = "Insert a ref as a child";
	
	public static String INSERT_REF_SIBLING = "Insert a ref as a sibling";
	
	public static String INSERT_GROUP_CHILD = "Insert a group as a child";
	
	public static String INSERT_GROUP_SIBLING = "Insert a group as a sibling";
	
	public static String INSERT_ELEMENT_SIBLING = "Insert a element as a sibling";

	/**
	 * Modify taggedMDLxml,if the mdl has a message identified by tag, add a item to taggedMDL.xml in the project
	 * if no message is identified by tag, delete its item from taggedMDL.xml in the project
	 */
	public static void modifyTagXml(String saveFile,IMDLDocument mdlDoc){

		try {
			// Counts tagged messages found; since the loop breaks on the first one it ends as 0 or
			// 1, choosing between the add branch and the remove branch below.
			int taggedCount = 0;
			
			// Only paths holding the segment src<separator>formats are handled; any
			// other path leaves taggedMDL.xml untouched.
			if(saveFile.indexOf("src" + File.separator + "formats")!=-1)
			{
				IMessageDefinition[] messages = mdlDoc.getAllMessageDefinitions();

				for(IMessageDefinition message : messages)
				{
					if (message.isIdMethodByTag())
					{
						taggedCount++;
						
						String workPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
					    // The list file sits directly in the formats folder: for
					    // C:\p\src\formats\a\b.mdl the part before the first "formats" gives
					    // C:\p\src\formats\taggedMDL.xml.
					    File taggedMDLFile = new File(saveFile.split("formats")[0]+"formats" + File.separator + "taggedMDL.xml");
						if (taggedMDLFile != null && taggedMDLFile.isFile())
						{
							TaggedMDLFileDocument doc = null;
							TaggedMDLFileParser parser = new TaggedMDLFileParser();
							doc = parser.load(taggedMDLFile);
							
							String name = "";
							// The entry name is the path below the formats folder with the leading
							// separator dropped and backslashes turned to slashes, so a\b.mdl
							// becomes a/b.mdl.
							if(saveFile.split("formats")[1].substring(1).indexOf("\\")!=-1)
								name = saveFile.split("formats")[1].substring(1).replace("\\", "/");
							else
								name = saveFile.split("formats")[1].substring(1);
							doc.getMDLList().addNewMdlFile(name);
							// Rewrites the whole file from the parsed document, so the new entry
							// is saved together with the existing ones.
							try (FileOutputStream out = new FileOutputStream(taggedMDLFile)) {
								doc.serialize(out);
							} catch (FileNotFoundException e) {
								MsgUtil.showError("Update taggedMDL.xml Error:", e);
							}
						}
						break;
					}
				}

				// No tagged message was found, so any existing entry for this file is removed; the
				// file is rewritten only when a matching entry exists.
				if(taggedCount==0)
				{
				    File taggedMDLFile = new File(saveFile.split("formats")[0]+"formats" + File.separator + "taggedMDL.xml");
					if (taggedMDLFile != null && taggedMDLFile.isFile())
					{
						TaggedMDLFileDocument doc = null;
					    TaggedMDLFileParser parser = new TaggedMDLFileParser();
						doc = parser.load(taggedMDLFile);
						
						String name = "";
						if(saveFile.split("formats")[1].substring(1).indexOf("\\")!=-1)
							name = saveFile.split("formats")[1].substring(1).replace("\\", "/");
						else
							name = saveFile.split("formats")[1].substring(1);
	
						MDLFileBean[] mdls = doc.getMDLList().getAllMDLFile();
						for(MDLFileBean mdl : mdls)
						{
							if(mdl.getName().equals(name))
							{
								doc.getMDLList().removeSubproject(name);
								try (FileOutputStream out = new FileOutputStream(taggedMDLFile)) {
								      	doc.serialize(out);
								} catch (FileNotFoundException e) {
								      	MsgUtil.showError("Update taggedMDL.xml Error:", e);
								}
								break;
							}
						}
					}
				}
			}

		} catch (Exception ex) {

			// Any failure, such as a parse error or a path with nothing after "formats", is shown
			// to the user; the MDL file itself is already saved.
			MsgUtil.showError("Update taggedMDL.xml Error:", ex);

		}

	}
	
	/**find the index(name_1 name_2 name_3)
	 * 
	 * @param parent  the item parent
	 * @param name  the name field value
	 * @return the name index
	 */
	public static int  getNameIndex (TreeItem parent,String name){
		// Records the suffix of every child named name_N and 0 for every other child, then returns
		// the smallest non-negative number not recorded. For children "f", "f_1" and "f_3" with
		// name "f" the list is [0,1,3] and the result is 2; with no children it is 0. Checking up
		// to usedIndexes.size() always finds a free number, since n entries cannot cover all of 0..n.
		int copyTimes =1;
		ArrayList  usedIndexes = new ArrayList();
	
		for(int i =0;i< parent.getItemCount();i++){
		
			   Pattern pattern = Pattern.compile(name+"[_][0-9]+");//compile match string
			   Matcher matcher = pattern.matcher(parent.getItem(i).getText());
			   if(matcher.matches()){
	
				   // Takes the digits after the name and underscore, e.g. "f_12" with name "f"
				   // gives substring(2) = "12".
				   int usedIndex = Integer.parseInt(( parent.getItem(i).getText().substring(name.length()+1,parent.getItem(i).getText().length())));
				  
				   usedIndexes.add(usedIndex);
			   }
			   else{
				   usedIndexes.add(0);
			   }
		}
	
		for(int j =0; j<= usedIndexes.size();j++){
			
			if(!usedIndexes.contains(j)){
				
				return j;
			}
		}
		
		return usedIndexes.size();
	
	}
	/**
	 * Resets every item at every depth to the tree's own background, walking depth first through
	 * setChildDefColor.
	 */
	public static void setTreeDefColor(Tree tree) {		
		
		 for(int i = 0; i< tree.getItemCount(); i++ ){
			
			TreeItem item = tree.getItems()[i];
			
			FormatUtil.setDefaultColor(tree, item);

			FormatUtil.setChildDefColor(tree, item);
		 }
		 
	}
	 private static void setChildDefColor(Tree tree,TreeItem parentItem){
		
	    	for(int i=0 ; i< parentItem.getItemCount(); i++){
	    		
	    		TreeItem item = parentItem.getItems()[i];
	    		
	    		FormatUtil.setDefaultColor(tree, item);
	    		
	    		FormatUtil.setChildDefColor(tree, item);
	    		
	    	}

	  }
	 public static void  setHightLightColor(TreeItem item){
	    	
	    	// Uses a fixed highlight colour that differs from the selection colour set by
	    	// setSelColor.
	    	item.setBackground(SWTResourceManager.getColor(200,125,125));
	    	
	  }
	 public static void setSelColor(TreeItem[] searchItems){
	    	
	    	for(TreeItem item : searchItems)
	    	{
	    		item.setBackground(SWTResourceManager.getColor(0,255,125));
	    	}

	  }
	  public  static void setSelColor(TreeItem item){
	    	
	    	item.setBackground(SWTResourceManager.getColor(0,255,125));
	    	
	  }
	 /**
	  * Copies the list into an array so that the array overload does the reset.
	  */
	 public static void setDefaultColor(Tree tree,List<TreeItem> list){
	    	
	    	TreeItem[] temptreeItem = new TreeItem[list.size()] ;
	    	
	    	for(int i =0 ;i< list.size(); i++){
	    		
	    		temptreeItem[i] = list.get(i);
	    	}
	    	setDefaultColor(tree, temptreeItem);
	    		
	}
	 public static void setDefaultColor(Tree tree,TreeItem[] searchItems){
		    	
		    	for(TreeItem item : searchItems)
		    	{
		    		item.setBackground(tree.getBackground());
		    	}
	  }
	  public  static void setDefaultColor(Tree tree,TreeItem item){
		    	
		    	
		    		item.setBackground(tree.getBackground());
		    	
	  }
	  
	  public static int getOccursValue(String value)
	  {
		  // "unbounded" maps to -1, matching case exactly; any other text must parse as an int,
		  // else NumberFormatException is thrown. getOccursStringValue performs the reverse
		  // mapping.
		  if(value.equals("unbounded"))
			  return -1;
		  else
		  	return Integer.parseInt(value);
	  }
	  
	  public static String getOccursStringValue(int value)
	  {
		  if(value == -1)
			  return "unbounded";
		  else
			  return String.valueOf(value);
	  }
	  
	  public static String getContentElementName(IContentElement contentElement)
	  {
		  String eleName = null;

		  // Prefers the element's own definition name, falls back to the resolved definition's
		  // name, and returns null when neither is available.
		  if(contentElement.getElementDefName() != null)
			  eleName = contentElement.getElementDefName();
		  else
		  {
			  IElementDefinition elementDef = contentElement.getResolvedElementDef();
			  if(elementDef != null && elementDef.getName() != null)
				  eleName = elementDef.getName();
		  }
		  
		  return eleName;
	  }
}
