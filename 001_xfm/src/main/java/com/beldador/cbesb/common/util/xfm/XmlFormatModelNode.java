/*
 * A tree node of a format model, standing for an element or an anonymous compositor (sequence,
 * all, choice, group or any), with declared attribute names and ordered children. Children are
 * held both in a list and in a map keyed by name. Same-name children added through addElement are
 * renamed name{0}, name{1} and so on, keeping their original name and index, which XfmDom uses to
 * map each definition to its run of DOM children. Anonymous children get generated names from
 * per-parent counters. Copying children to another node raises that node's counters so later
 * generated names do not collide. addChild ignores a key that is already present; otherwise it
 * records the child's position and parent.
 */
package com.beldador.cbesb.common.util.xfm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class XmlFormatModelNode {
	
	
	public static int TYPE_NORMAL = 0;
	public static int TYPE_ANY = 1;
	public static int TYPE_ANYTYPE = 2;
	
	/**
	 * Next suffix for each kind of generated name; each starts at 1 and only grows.
	 */
	private int sequnceNumber = 1;
	private int allNumber = 1;
	private int choiceNumber = 1;
	private int anyNumber = 1;
	private int groupNumber = 1;

	/**
	 * The map holds the same nodes as the list, keyed by name, so lookups and duplicate checks
	 * need no scan.
	 */
	private ArrayList<XmlFormatModelNode> list = new ArrayList<XmlFormatModelNode>();

	private HashMap<String, XmlFormatModelNode> map = new HashMap<String, XmlFormatModelNode>();
	
	private ArrayList<QName> attributeList = new ArrayList<QName>();

	// name also is the key
	private String name = "";

	private String namespaceURI;

	/**
	 * -1 for a named element; otherwise an AnonymousConstants TYPE_ code, which makes isAnonymous
	 * true.
	 */
	private int anonymousType = -1;
	
	private boolean canBeRootElement = true;
	
	private XmlFormatModelNode parent = null;
	
    /**
     * Position in the parent's list, set by addChild; -1 until the node is added.
     */
    int index = -1;
	
    private int minOccurs = 1;
    /**
     * -1 means unbounded, as isRepeatable treats it.
     */
    private int maxOccurs = 1;
    
    private String originalName;
    
    /*
     * Used to support repeated nodes in XSD.
     */
    private int nameIndex = -1; 
    
    private int type = TYPE_NORMAL;
	public XmlFormatModelNode() {
	}

	public XmlFormatModelNode(String name, String namespaceURI) {
		this.name = name;
		this.namespaceURI = namespaceURI;
	}
	
	public XmlFormatModelNode(String name, String namespaceURI, boolean elementQualified, boolean attributeQualified) {
		this(name, namespaceURI);
	}
	
	public XmlFormatModelNode(String name, String namespaceURI, int anonymousType) {
		this(name, namespaceURI);
		this.anonymousType = anonymousType;
	}
	
	/**
	 * Copies the name, namespace, root flag, occurrence bounds and anonymous type; type,
	 * nameIndex, originalName and parent are not copied.
	 */
	public XmlFormatModelNode(XmlFormatModelNode node) {
		this(node.getName(), node.getNamespaceURI());
		anonymousType = node.getAnonymousType();
		canBeRootElement = node.canBeRootElement;
		this.maxOccurs = node.getMaxOccurs();
		this.minOccurs = node.getMinOccurs();
		this.anonymousType = node.getAnonymousType();
		node.addChildrenTo(this);
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Child nodes are not cloned: each goes through addChild, which skips keys the target already
	 * has and resets the child's parent and index to the target. An attribute is added only if no
	 * equal QName is already present.
	 */
	public void addChildrenTo(XmlFormatModelNode tar) {
		List childNodesList = getList();
		for (int i = 0; i < childNodesList.size(); i++) {
			XmlFormatModelNode n = (XmlFormatModelNode) childNodesList.get(i);
			tar.addChild(n);
		}
		
		Iterator it = getAttributeList().iterator();
		while(it.hasNext()) {
			QName attr = (QName) it.next();
			if (!tar.getAttributeList().contains(attr)) {
				tar.getAttributeList().add(attr);
			}
		}
		copyNumberTo(tar);
	}
	
	/**
	 * Takes the larger value of each counter, so the target never reuses a suffix either node has
	 * handed out; for example, source sequence 3 and target 2 leaves the target at 3.
	 */
	public void copyNumberTo(XmlFormatModelNode tar) {
		if (sequnceNumber > tar.sequnceNumber) {
			tar.sequnceNumber = sequnceNumber;
		}
		
		if (allNumber > tar.allNumber) {
			tar.allNumber = allNumber;
		}
		
		if (anyNumber > tar.anyNumber) {
			tar.anyNumber = anyNumber;
		}
		
		if (choiceNumber > tar.choiceNumber) {
			tar.choiceNumber = choiceNumber;
		}

		if (groupNumber > tar.groupNumber) {
			tar.groupNumber = groupNumber;
		}
	}

	public List getList() {
		return list;
	}

	
	/**
	 * Example: adding b to a parent that already has b renames the first to b{0} and the new one
	 * to b{1}, both with original name b. A third b finds b{0}, probes b{1} and b{2}, and takes
	 * b{2}.
	 */
	public void addElement(XmlFormatModelNode node) {
		//if the node exists, then make index. node0 node1
		String name = node.getName();
		
		if (map.containsKey(name)) {
			XmlFormatModelNode oldNode = map.get(name);			
			
			oldNode.setName(name+"{0}");
			oldNode.setOriginalName(name);
			oldNode.setNameIndex(0);
			
			// Re-keys the earlier node so that lookups by b{0} work; its list position and index
			// stay the same.
			map.remove(name);
			map.put(oldNode.getName(), oldNode);
			
			node.setName(name+"{1}");
			node.setOriginalName(name);
			node.setNameIndex(1);
			
			
		} else if (map.containsKey(name+"{0}")) {
			int i = 1;
			while (map.containsKey(name+"{"+i+"}")) {
				i++;
			}
			node.setName(name+"{"+i+"}");
			node.setOriginalName(name);
			node.setNameIndex(i);
		}
		
		addChild(node);
	}
	
	/**
	 * Anonymous nodes are named from the matching counter; TYPE_SUBTITUTION matches no branch, so
	 * its name becomes empty. A named node called any is renamed any_n as in addAnyElement. Unlike
	 * addElement, repeated names are not indexed, and addChild drops a duplicate key.
	 */
	public void addAnonymousElement(XmlFormatModelNode node) { 
		if (node.isAnonymous()) {
			String nodeName = "";

			if (node.getAnonymousType() == AnonymousConstants.TYPE_SEQUENCE) {
				nodeName = AnonymousConstants.SEQUENCE + "_" + String.valueOf(sequnceNumber++);
			} else if (node.getAnonymousType() == AnonymousConstants.TYPE_ALL) {
				nodeName = AnonymousConstants.ALL + "_" + String.valueOf(allNumber++);
			}
			else if (node.getAnonymousType() == AnonymousConstants.TYPE_CHOICE) {
				nodeName = AnonymousConstants.CHOICE + "_" + String.valueOf(choiceNumber++);
			}
			else if (node.getAnonymousType() == AnonymousConstants.TYPE_GROUP) {
				nodeName = AnonymousConstants.GROUP + "_" + String.valueOf(groupNumber++);
			}
			
			node.setName(nodeName);
		} else if (node.getName().equals("any")) {
			String nodeName = "any_" + String.valueOf(anyNumber++);
			node.setName(nodeName);
		}
		addChild(node);
	}

	public void addAnyElement(XmlFormatModelNode node) { 
		String nodeName = "any_" + String.valueOf(anyNumber++);
		node.setName(nodeName);
		addChild(node);
	}
	
	/**
	 * The first node with a key wins; later ones are ignored without error, and their parent and
	 * index stay unset.
	 */
	private void addChild(XmlFormatModelNode node) {
		
		if (!map.containsKey(node.getKey())) {
			node.index = list.size();
			list.add(node);
			map.put(node.getKey(), node);
			node.setParent(this);
		} 
	}

	public XmlFormatModelNode getNode(String key) {
		return map.get(key);
	}
	
	public XmlFormatModelNode getChild(String key) {
		return getNode(key);
	}
	
	public int size() {
		return list.size();
	}
	
	public List<QName> getAttributeList() {
		return this.attributeList;
	}
	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		String tabs = "";
		recurseToString(this, tabs, result);
		return result.toString();
	}

	private void recurseToString(XmlFormatModelNode node, String tabs, StringBuffer result) {
		Iterator i = node.list.iterator();
		while (i.hasNext()) {
			XmlFormatModelNode child = (XmlFormatModelNode) i.next();
			result.append(child.name + "\n");
			if (child != null) {
				recurseToString(child, tabs + "    ", result);
			}
		}
	}

	public Map<QName, String> toElementMap() {
		Map<QName, String> elementMap = new HashMap<QName, String>();
		recurseToElementMap(this, elementMap);
		return elementMap;
	}

	/**
	 * Keys pair the parent's namespace with the child's name. A key already seen is not descended
	 * into again, so a subtree under a repeated pair is visited only once.
	 */
	private void recurseToElementMap(XmlFormatModelNode node, Map<QName, String> elementMap) {
		Iterator i = node.list.iterator();

		while (i.hasNext()) {
			XmlFormatModelNode child = (XmlFormatModelNode) i.next();
			QName key = new QName(node.getNamespaceURI(), child.name);
			if (!elementMap.containsKey(key)) {
				elementMap.put(key, child.name);
				if (child != null) {
					recurseToElementMap(child, elementMap);
				}
			}
		}
	}

	// Returns the key of the first child that has children of its own,
	// or null if no child has any.
	public String getTopNodeName() {
		String hasChildFirstNodeName = null;
		Iterator i = list.iterator();

		while (i.hasNext()) {
			XmlFormatModelNode child = (XmlFormatModelNode) i.next();
			if (child.list.size() != 0) {
				hasChildFirstNodeName = child.getKey();
				break;
			}
		}
		return hasChildFirstNodeName;
	}

	public String getNamespaceURI() {
		return namespaceURI;
	}

	public void setNamespaceURI(String namespaceURI) {
		this.namespaceURI = namespaceURI;
	}

	public boolean canBeRootElement() {
		return canBeRootElement;
	}

	public void setCanBeRootElement(boolean canBeRootElement) {
		this.canBeRootElement = canBeRootElement;
	}

	public boolean isAnonymous() {
		return anonymousType > -1;
	}
	
	
	
	public XmlFormatModelNode getParent() {
		return parent;
	}

	public void setParent(XmlFormatModelNode parent) {
		this.parent = parent;
	}

	public int getAnonymousType() {
		return anonymousType;
	}

	public void setAnonymousType(int anonymousType) {
		this.anonymousType = anonymousType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Unbounded (-1) or above 1. XfmDom uses this to decide whether a definition claims one
	 * matching DOM child or a whole run.
	 */
	public boolean isRepeatable() {
		return maxOccurs > 1 || maxOccurs == -1;
	}
	public String getKey() {
		return name;
	}

	public int getMinOccurs() {
		return minOccurs;
	}
	public void setMinOccurs(int minOccurs) {
		this.minOccurs = minOccurs;
	}

	public boolean isCanBeRootElement() {
		return canBeRootElement;
	}
	/**
	 * Replaces only the list; the map and each node's index and parent are not updated, so
	 * getChild and duplicate checks still see the old children.
	 */
	public void setList(ArrayList<XmlFormatModelNode> list) {
		this.list = list;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getNameIndex() {
		return nameIndex;
	}

	public void setNameIndex(int nameIndex) {
		this.nameIndex = nameIndex;
	}

	/**
	 * For indexed nodes this is the name without the {n} suffix; otherwise it is the current name.
	 * setOriginalName therefore has no visible effect until nameIndex is set to 0 or more.
	 */
	public String getOriginalName() {
		if (nameIndex > -1) {
			return originalName;
		} else {
			return name;
		}
	}

	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setMaxOccurs(int maxOccurs) {
		this.maxOccurs = maxOccurs;
	}
	
	public boolean isOptional() {
		return minOccurs == 0;
	}
}
