package com.beldador.cbesb.common.util.xfm.impl;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedChildAttributes;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.common.util.xfm.IXmlFormatModel;
import com.beldador.cbesb.common.util.xfm.XmlFormatModelNode;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class XmlFormatModelMDLImpl implements IXmlFormatModel {

	private IMDLDocument mdlDoc;
	private XmlFormatModelNode topLevelNode;
	private Map<String, XmlFormatModelNode> globalElementRefMap = new HashMap<String, XmlFormatModelNode>();

	public XmlFormatModelNode getTopLevelNode() {
		return topLevelNode;
	}
	
	public XmlFormatModelMDLImpl(String format, String formatSpec) {
		this.mdlDoc = FormatDefUtil.getMdlDocFromFormatSpec(format, formatSpec);
		topLevelNode = analyzeMDL(mdlDoc);
	}

	public String getTargetNamespace() {
		return this.mdlDoc.getTargetNamespace();
	}

	public XmlFormatModelNode getRootElement(String globalElementName) {
		
		return topLevelNode.getNode(globalElementName);
	}

	private XmlFormatModelNode analyzeMDL(IMDLDocument mdlDocument) {

		//Top level node, which all root elements are under
		XmlFormatModelNode topNode = new XmlFormatModelNode();

		if (mdlDocument != null) {
			// Get the es:MessageDefinition lists from MDLDocument
			IMessageDefinition[] messageDefinition = mdlDocument
					.getAllMessageDefinitions();

			for (int i = 0; i < messageDefinition.length; i++) {
				XmlFormatModelNode newNode = new XmlFormatModelNode(messageDefinition[i].getName(), messageDefinition[i].getNamespaceURI());
				newNode.setCanBeRootElement(true);
				topNode.addElement(newNode);
				newNode.getAttributeList().add(new QName(null, "name"));
				if (messageDefinition[i].getFormatDefinition() != null) {
					if (messageDefinition[i].getFormatDefinition().getName() != null) {
						newNode.getAttributeList().add(new QName(null, "format"));
					}
					// variable child format specifics
					if ("variable".equals(messageDefinition[i]
							.getFormatDefinition().getName())) {
						if (!"".equals(((IVariableFormatDefinition) messageDefinition[i]
								.getFormatDefinition()).getDelimiter())) {
							newNode.getAttributeList().add(new QName(null, "delimiter"));
						}
						if ('\u0000' != ((IVariableFormatDefinition) messageDefinition[i]
								.getFormatDefinition()).getEscapeChar()) {
							newNode.getAttributeList().add(new QName(null, "escapeChar"));
						}
						if (!"".equals(((IVariableFormatDefinition) messageDefinition[i]
								.getFormatDefinition()).getRepeatDelimiter())) {
							newNode.getAttributeList().add(new QName(null, "repeatDelimiter"));
						}
						if ('\u0000' != ((IVariableFormatDefinition) messageDefinition[i]
								.getFormatDefinition()).getQuoteChar()) {
							newNode.getAttributeList().add(new QName(null, "quoteChar"));
						}
					}
				}
				//message definition datatype
				if (messageDefinition[i].getDatatype() != null
						&& !"".equals(messageDefinition[i].getDatatype())) {
					newNode.getAttributeList().add(new QName(null, "datatype"));
				}
				if (messageDefinition[i].getChildCount() != 0)
					processMessageChild(newNode, messageDefinition[i]);
			}

			IElementDefinition[] elementDefinition = mdlDocument
					.getAllElementDefinitions();

			for (int i = 0; i < elementDefinition.length; i++) {
				processGlobalElement(topNode, elementDefinition[i], null);
			}
		}

		return topNode;
	}

	// processing message's child, which may be contentElement or contentGroup,
	// the root node may be message definition or element definition.
	private void processMessageChild(XmlFormatModelNode node,
			IMessageDefinition messageDefinition) {

		for (int i = 0; i < messageDefinition.getChildCount(); i++) {

			IContentNode child = messageDefinition.getChildAtIndex(i);

			if (child instanceof IContentElement) {
				// check if has a ref
				if (((IContentElement) child).getRef() != null) {
					processRefChild(node, (IContentElement) child);
				} else {
					//if root node is message definition
					processElementChild(node, messageDefinition, i);
				}
			} else if (child instanceof IContentGroup) {
				processContentGroupChild(node, (IContentGroup) child);
			}
		}
	}

	// process message's child's child, which is a ContentGroup
	private void processContentGroupChild(XmlFormatModelNode node,
			IContentNode contentNode) {
		XmlFormatModelNode newNode = new XmlFormatModelNode();
		IContentGroup contentGroup = (IContentGroup) contentNode;
		newNode.setNamespaceURI(contentGroup.getNamespaceURI());
		newNode.setName(contentGroup.getName());
		node.addElement(newNode);
		newNode.getAttributeList().add(new QName(null, "name"));
		// check minOccurs exists or not
		if (!"".equals(contentGroup.getMinOccurs())){
			newNode.getAttributeList().add(new QName(null, "minOccurs"));
			newNode.setMinOccurs(contentGroup.getMinOccurs());
		}
		// check maxOccurs exists or not
		if (!"".equals(contentGroup.getMaxOccurs())){
			newNode.getAttributeList().add(new QName(null, "maxOccurs"));
			newNode.setMaxOccurs(contentGroup.getMaxOccurs());
		}
		for (int i = 0; i < contentGroup.getChildCount(); i++) {
			if (contentGroup.getChildAtIndex(i) instanceof IContentElement) {
				// to check element has elementDefinition(anonymous) or ref(element global)
				if (((IContentElement) contentGroup.getChildAtIndex(i))
						.getElementDefinition() != null
						&& !"".equals(((IContentElement) contentGroup.getChildAtIndex(i))
								.getElementDefinition().getName())) {
					processContentElementChild(newNode,
							(IContentElement) contentGroup.getChildAtIndex(i));
				} else {
					processRefChild(newNode,
							(IContentElement) contentGroup.getChildAtIndex(i));
				}

			} else if (contentGroup.getChildAtIndex(i) instanceof IContentGroup) {
				processContentGroupChild(newNode,
						(IContentGroup) contentGroup.getChildAtIndex(i));
			}
		}

	}

	// process a content Group's child: ContentElement
	private void processContentElementChild(XmlFormatModelNode node,
			IContentElement contentElement) {
		XmlFormatModelNode newNode = new XmlFormatModelNode();
		IElementDefinition elementDefinition = contentElement.getResolvedElementDef();

		newNode.setNamespaceURI(elementDefinition.getNamespaceURI());
		newNode.setName(elementDefinition.getName());
		node.addElement(newNode);
		newNode.getAttributeList().add(new QName(null, "name"));
		if (elementDefinition.getFormatDefinition() != null
				&& elementDefinition.getFormatDefinition().getName() != null) {
			newNode.getAttributeList().add(new QName(null, "format"));
		}

		// element definition datatype
		if (elementDefinition.getDatatype() != null
				&& !"".equals(elementDefinition.getDatatype())) {
			newNode.getAttributeList().add(new QName(null, "datatype"));
		}

		// check minOccurs in associate attributes
		if (!"".equals(contentElement.getMinOccurs())) {
			newNode.setMinOccurs(contentElement.getMinOccurs());
			newNode.getAttributeList().add(new QName(null, "minOccurs"));
		}

		// check maxOccurs in associate attributes
		if (!"".equals(contentElement.getMaxOccurs())) {
			newNode.getAttributeList().add(new QName(null, "maxOccurs"));
			newNode.setMaxOccurs(contentElement.getMaxOccurs());
		}

		// format child attributes
		if (contentElement.getFormatChildAttributes() instanceof IFixedChildAttributes) {
			handleFixedChildAttributes((IFixedChildAttributes) contentElement
					.getFormatChildAttributes(), newNode);
		} else if (contentElement.getFormatChildAttributes() instanceof IVariableChildAttributes) {
			handleVariableChildAttributes((IVariableChildAttributes) contentElement
					.getFormatChildAttributes(), newNode);
		}

		// variable format definition attributes
		if (elementDefinition.getFormatDefinition() instanceof IVariableFormatDefinition) {
			handleVariableFormatDefinition(
					(IVariableFormatDefinition) elementDefinition
							.getFormatDefinition(), newNode);
		}

		// process additional children, may be contentElement or contentGroup
		for (int j = 0; j < elementDefinition.getChildCount(); j++) {
			IContentNode child = elementDefinition.getChildAtIndex(j);
			if (child instanceof IContentElement) {
				processContentElementChild(newNode, (IContentElement) child);
			} else if (elementDefinition.getChildAtIndex(j) instanceof IContentGroup) {
				processContentGroupChild(newNode,
						(IContentGroup) elementDefinition.getChildAtIndex(j));
			}
		}

	}

	// a fix child format's attributes
	private void handleFixedChildAttributes(
			IFixedChildAttributes fixAttributes, XmlFormatModelNode newNode) {
		if ('\u0000' != fixAttributes.getFillChar()) {
			newNode.getAttributeList().add(new QName(null, "fillChar"));
		}
		if (0 != fixAttributes.getLength()) {
			newNode.getAttributeList().add(new QName(null, "length"));
		}
		if (0 != fixAttributes.getJustification()) {
			newNode.getAttributeList().add(new QName(null, "justification"));
		}
	}

	// variable child format's attributes
	private void handleVariableChildAttributes(
			IVariableChildAttributes varChildAttributes,
			XmlFormatModelNode newNode) {
		if (!"".equals(varChildAttributes.getTag())) {
			newNode.getAttributeList().add(new QName(null, "tag"));
		}
		if (-1 != varChildAttributes.getMinLength()) {
			newNode.getAttributeList().add(new QName(null, "minLength"));
		}
		if (-1 != varChildAttributes.getMaxLength()) {
			newNode.getAttributeList().add(new QName(null, "maxLength"));
		}
	}

	// variable format
	private void handleVariableFormatDefinition(
			IVariableFormatDefinition varFormatDef, XmlFormatModelNode newNode) {
		if (!"".equals(varFormatDef.getDelimiter())) {
			newNode.getAttributeList().add(new QName(null, "delimiter"));
		}
		if ('\u0000' != varFormatDef.getEscapeChar()) {
			newNode.getAttributeList().add(new QName(null, "escapeChar"));
		}
		if (!"".equals(varFormatDef.getRepeatDelimiter())) {
			newNode.getAttributeList().add(new QName(null, "repeatDelimiter"));
		}
		if ('\u0000' != varFormatDef.getQuoteChar()) {
			newNode.getAttributeList().add(new QName(null, "quoteChar"));
		}
		if (0 != varFormatDef.getIDMethod()) {
			newNode.getAttributeList().add(new QName(null, "idMethod"));
		}
		if (-1 != varFormatDef.getTagLength()) {
			newNode.getAttributeList().add(new QName(null, "tagLength"));
		}
		if (!"".equals(varFormatDef.getType())) {
			newNode.getAttributeList().add(new QName(null, "type"));
		}
	}

	// process messageDefinition's child, which would have no ref
	private void processElementChild(XmlFormatModelNode node,
			IElementDefinition elementDefinition, int i) {
		XmlFormatModelNode newNode = new XmlFormatModelNode();
		IContentElement child = (IContentElement) elementDefinition
				.getChildAtIndex(i);
		IElementDefinition subElementDefinition = child.getResolvedElementDef();

		newNode.setNamespaceURI(subElementDefinition.getNamespaceURI());
		newNode.setName(subElementDefinition.getName());
		node.addElement(newNode);
		newNode.getAttributeList().add(new QName(null, "name"));
		if (subElementDefinition.getFormatDefinition() != null
				&& subElementDefinition.getFormatDefinition().getName() != null) {
			newNode.getAttributeList().add(new QName(null, "format"));
		}

		if (subElementDefinition.getDatatype() != null
				&& !"".equals(subElementDefinition.getDatatype())) {
			newNode.getAttributeList().add(new QName(null, "datatype"));
		}

		if (child.getRef() != null) {
			newNode.getAttributeList().add(new QName(null, "ref"));
		}

		if (!"".equals(child.getMinOccurs())) {
			newNode.setMinOccurs(child.getMinOccurs());
			newNode.getAttributeList().add(new QName(null, "minOccurs"));
		}

		if (!"".equals(child.getMaxOccurs())) {
			newNode.getAttributeList().add(new QName(null, "maxOccurs"));
			newNode.setMaxOccurs(child.getMaxOccurs());
		}

		if (child.getFormatChildAttributes() instanceof IFixedChildAttributes) {
			IFixedChildAttributes fixAttributes = (IFixedChildAttributes) child
					.getFormatChildAttributes();
			handleFixedChildAttributes(fixAttributes, newNode);
		} else if (child.getFormatChildAttributes() instanceof IVariableChildAttributes) {
			IVariableChildAttributes varChildAttributes = (IVariableChildAttributes) child
					.getFormatChildAttributes();
			handleVariableChildAttributes(varChildAttributes, newNode);
		}

		if (subElementDefinition.getFormatDefinition() instanceof IVariableFormatDefinition) {
			IVariableFormatDefinition varFormatDef = (IVariableFormatDefinition) subElementDefinition
					.getFormatDefinition();
			handleVariableFormatDefinition(varFormatDef, newNode);
		}

		for (int j = 0; j < subElementDefinition.getChildCount(); j++) {
			IContentNode grandchild = subElementDefinition.getChildAtIndex(j);
			if (grandchild instanceof IContentElement) {
				if (((IContentElement) grandchild).getRef() != null) {
					processRefChild(newNode, (IContentElement) grandchild);
				} else {
					processContentElementChild(newNode,
							(IContentElement) grandchild);
				}
			} else {
				processContentGroupChild(newNode, (IContentGroup) grandchild);
			}
		}

	}

	private void processRefChild(XmlFormatModelNode node,
			IContentElement contentNode) {
		// it will get the element definition of ref
		IElementDefinition elementDefinition = contentNode.getResolvedElementDef();
		
		//If global element has already been processed once, we just put in a reference to it
		//Otherwise, we process it and put it into the global Map
		if (elementDefinition != null
				&& this.globalElementRefMap.get(elementDefinition.getName())!=null){
			node.addElement(new XmlFormatModelNode(this.globalElementRefMap.get(elementDefinition.getName())));
		}
		else{
			if (elementDefinition != null) {
				processGlobalElement(node, elementDefinition, contentNode);
			}
			// if elementDefinition can't get from mdl(ref='xsd:string')
			else {
				XmlFormatModelNode newNode = new XmlFormatModelNode();
				newNode.setName(contentNode.getRef().getLocalPart());
				node.addElement(newNode);
				newNode.getAttributeList().add(new QName(null, "ref"));
				newNode.getAttributeList().add(new QName(null, "format"));
				newNode.getAttributeList().add(new QName(null, "datatype"));
				newNode.getAttributeList().add(new QName(null, "minOccurs"));
				newNode.getAttributeList().add(new QName(null, "maxOccurs"));
				newNode.getAttributeList().add(new QName(null, "length"));
				newNode.getAttributeList().add(new QName(null, "fillChar"));
				newNode.getAttributeList().add(new QName(null, "justification"));
				newNode.getAttributeList().add(new QName(null, "delimiter"));
				newNode.getAttributeList().add(new QName(null, "escapeChar"));
				newNode.getAttributeList().add(new QName(null, "repeatDelimiter"));
				newNode.getAttributeList().add(new QName(null, "quoteChar"));
				newNode.getAttributeList().add(new QName(null, "tag"));
				newNode.getAttributeList().add(new QName(null, "minLength"));
				newNode.getAttributeList().add(new QName(null, "maxLength"));
			}
		}
	}

	private void processGlobalElement(XmlFormatModelNode topNode,
			IElementDefinition elementDefinition, IContentNode contentNode) {

		XmlFormatModelNode newNode = new XmlFormatModelNode(
				elementDefinition.getName(), elementDefinition
						.getNamespaceURI());
		newNode.setCanBeRootElement(false);
		topNode.addElement(newNode);
		
		//add new global element node to global map
		globalElementRefMap.put(elementDefinition.getName(), newNode);

		// If globalElement is from ref, it will take attribute "ref"
		if (contentNode != null) {
			newNode.getAttributeList().add(new QName(null, "ref"));
		} else {
			newNode.getAttributeList().add(new QName(null, "name"));
		}
		
		if (elementDefinition.getFormatDefinition() != null
				&& elementDefinition.getFormatDefinition().getName() != null) {
			newNode.getAttributeList().add(new QName(null, "format"));
		}

		// globalElement's datatype
		if (elementDefinition.getDatatype() != null
				&& !"".equals(elementDefinition.getDatatype())) {
			newNode.getAttributeList().add(new QName(null, "datatype"));
		}

		if (contentNode != null) {
			// check minOccurs in associate attributes (from content element)
			if (!"".equals(((IContentElement) contentNode).getMinOccurs())) {
				newNode.getAttributeList().add(new QName(null, "minOccurs"));
				newNode.setMinOccurs(((IContentElement) contentNode).getMinOccurs());
			}

			// check maxOccurs in associate attributes (from content element)
			if (!"".equals(((IContentElement) contentNode).getMaxOccurs())) {
				newNode.getAttributeList().add(new QName(null, "maxOccurs"));
				newNode.setMaxOccurs(((IContentElement) contentNode).getMaxOccurs());
			}

			if ((((IContentElement) contentNode).getFormatChildAttributes() instanceof IFixedChildAttributes)) {
				IFixedChildAttributes fixAttributes = (IFixedChildAttributes) ((IContentElement) contentNode)
						.getFormatChildAttributes();
				handleFixedChildAttributes(fixAttributes, newNode);
			} else if ((((IContentElement) contentNode).getFormatChildAttributes() instanceof IVariableChildAttributes)) {
				IVariableChildAttributes varChildAttributes = (IVariableChildAttributes) ((IContentElement) contentNode)
						.getFormatChildAttributes();
				handleVariableChildAttributes(varChildAttributes, newNode);
			}

			if (((IContentElement) contentNode).getElementDefinition() != null) {
				IElementDefinition eleDefinition = ((IContentElement) contentNode)
						.getElementDefinition();
				if (eleDefinition.getFormatDefinition() instanceof IVariableFormatDefinition) {
					IVariableFormatDefinition varFormatDef = (IVariableFormatDefinition) eleDefinition
							.getFormatDefinition();
					handleVariableFormatDefinition(varFormatDef, newNode);
				}
			}
		}
		
		// elementDefinition's child, may be contentElement or contentGroup
		for (int i = 0; i < elementDefinition.getChildCount(); i++) {

			IContentNode child = elementDefinition.getChildAtIndex(i);
			if (child instanceof IContentElement) {
				// to check if has a ref
				if (((IContentElement) child).getRef() != null) {
					processRefChild(newNode, (IContentElement) child);
				} else {
					processElementChild(newNode, elementDefinition, i);
				}
			} 
			else {
				processContentGroupChild(newNode, (IContentGroup) child);
			}
		} 
	}

	public Map getNamespaceMap() {
		Map<String, String> namespaceMap = mdlDoc.getNamespaceMap();
		XmlFormatModelUtil.handleNamespaceMap(namespaceMap, getTargetNamespace());
		return namespaceMap;
	}
}
