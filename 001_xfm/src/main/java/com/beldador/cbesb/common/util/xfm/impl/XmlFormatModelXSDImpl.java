/*
 * The format model of an XML schema, read with Apache XmlSchema. Every global element is a node
 * under the top level node; it can be a root element unless another declaration refers to it.
 * Element content becomes child nodes built the way XmlFormatModelNode names them: sequence,
 * choice, all and group references as anonymous nodes (sequence_1, choice_1, all_1, group_1),
 * wildcards as any_n nodes of TYPE_ANY, same-name elements of one parent as name{0}, name{1}.
 * An element of xs:anyType, or without a type, is of TYPE_ANYTYPE. Attribute names go to the
 * node's attribute list and occurrences to min/maxOccurs (-1 for unbounded). A type that
 * contains itself is not expanded again below itself. The lists hold the names of the global
 * complex types, simple types, elements and root elements, the schema's own before those of its
 * includes and imports. The file is a plain path, or the spec P::path naming the file path
 * below <P>/src/formats/ of project P in the workspace.
 */
package com.beldador.cbesb.common.util.xfm.impl;

import com.beldador.cbesb.common.util.project.ProjectUtil;
import com.beldador.cbesb.common.util.xfm.AnonymousConstants;
import com.beldador.cbesb.common.util.xfm.IXmlFormatModel;
import com.beldador.cbesb.common.util.xfm.IXsdReader;
import com.beldador.cbesb.common.util.xfm.XmlFormatModelNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaAll;
import org.apache.ws.commons.schema.XmlSchemaAny;
import org.apache.ws.commons.schema.XmlSchemaAttribute;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroup;
import org.apache.ws.commons.schema.XmlSchemaAttributeGroupRef;
import org.apache.ws.commons.schema.XmlSchemaChoice;
import org.apache.ws.commons.schema.XmlSchemaCollection;
import org.apache.ws.commons.schema.XmlSchemaComplexContentExtension;
import org.apache.ws.commons.schema.XmlSchemaComplexContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaContent;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaExternal;
import org.apache.ws.commons.schema.XmlSchemaGroup;
import org.apache.ws.commons.schema.XmlSchemaGroupRef;
import org.apache.ws.commons.schema.XmlSchemaObject;
import org.apache.ws.commons.schema.XmlSchemaParticle;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentExtension;
import org.apache.ws.commons.schema.XmlSchemaSimpleContentRestriction;
import org.apache.ws.commons.schema.XmlSchemaSimpleType;
import org.apache.ws.commons.schema.XmlSchemaType;
import org.apache.ws.commons.schema.XmlSchemaUse;
import org.apache.ws.commons.schema.constants.Constants;
import org.xml.sax.InputSource;

public class XmlFormatModelXSDImpl implements IXmlFormatModel, IXsdReader {

	private XmlSchemaCollection collection = new XmlSchemaCollection();
	private XmlSchema schema;
	private XmlFormatModelNode topLevelNode = new XmlFormatModelNode();

	private List<String> complexTypeList = new ArrayList<String>();
	private List<String> simpleTypeList = new ArrayList<String>();
	private List<String> elementList = new ArrayList<String>();
	private List<String> rootElementList = new ArrayList<String>();

	/**
	 * Types and groups being expanded on the current path, to stop recursive definitions.
	 */
	private Set<Object> expanding = new HashSet<Object>();

	/**
	 * Global elements that some declaration refers to with ref.
	 */
	private Set<QName> referenced = new HashSet<QName>();

	public XmlFormatModelXSDImpl(String formatSpecOrFileName) throws Exception {
		File file = getFile(formatSpecOrFileName);
		schema = collection.read(new InputSource(file.toURI().toString()));
		readSchema(schema, new HashSet<XmlSchema>());

		for (Object child : topLevelNode.getList()) {
			XmlFormatModelNode node = (XmlFormatModelNode) child;
			if (referenced.contains(new QName(nonNull(node.getNamespaceURI()), node.getOriginalName()))) {
				node.setCanBeRootElement(false);
			} else {
				rootElementList.add(node.getOriginalName());
			}
		}
	}

	// the schema's own global declarations first, then those of its includes and imports
	private void readSchema(XmlSchema xmlSchema, Set<XmlSchema> done) {
		if (xmlSchema == null || !done.add(xmlSchema)) {
			return;
		}
		for (XmlSchemaObject item : xmlSchema.getItems()) {
			if (item instanceof XmlSchemaElement) {
				elementList.add(((XmlSchemaElement) item).getName());
				addElement(topLevelNode, (XmlSchemaElement) item);
			} else if (item instanceof XmlSchemaComplexType) {
				complexTypeList.add(((XmlSchemaComplexType) item).getName());
			} else if (item instanceof XmlSchemaSimpleType) {
				simpleTypeList.add(((XmlSchemaSimpleType) item).getName());
			}
		}
		for (XmlSchemaExternal external : xmlSchema.getExternals()) {
			readSchema(external.getSchema(), done);
		}
	}

	private void addElement(XmlFormatModelNode parent, XmlSchemaElement element) {
		XmlSchemaElement declaration = element.isRef() ? element.getRef().getTarget() : element;
		if (declaration == null) {
			return;
		}
		// global elements are always qualified, local ones as their form says
		QName name = declaration.isTopLevel() ? declaration.getQName() : declaration.getWireName();
		XmlFormatModelNode node = new XmlFormatModelNode(name.getLocalPart(), nullIfEmpty(name.getNamespaceURI()));
		setOccurs(node, element);
		parent.addElement(node);
		if (element.isRef()) {
			referenced.add(name);
		}

		XmlSchemaType type = declaration.getSchemaType();
		if (type == null && declaration.getSchemaTypeName() != null) {
			type = collection.getTypeByQName(declaration.getSchemaTypeName());
		}
		if (type == null || Constants.XSD_ANYTYPE.equals(type.getQName())) {
			node.setType(XmlFormatModelNode.TYPE_ANYTYPE);
		} else {
			addType(node, type);
		}
	}

	// the attributes and content of a type; a simple type adds nothing
	private void addType(XmlFormatModelNode node, XmlSchemaType type) {
		if (!(type instanceof XmlSchemaComplexType) || !expanding.add(type)) {
			return;
		}
		XmlSchemaComplexType complexType = (XmlSchemaComplexType) type;
		if (complexType.getContentModel() == null) {
			addParticle(node, complexType.getParticle());
			addAttributes(node, complexType.getAttributes());
		} else {
			XmlSchemaContent content = complexType.getContentModel().getContent();
			if (content instanceof XmlSchemaComplexContentExtension) {
				XmlSchemaComplexContentExtension extension = (XmlSchemaComplexContentExtension) content;
				addBaseType(node, extension.getBaseTypeName());
				addParticle(node, extension.getParticle());
				addAttributes(node, extension.getAttributes());
			} else if (content instanceof XmlSchemaComplexContentRestriction) {
				XmlSchemaComplexContentRestriction restriction = (XmlSchemaComplexContentRestriction) content;
				addParticle(node, restriction.getParticle());
				addAttributes(node, restriction.getAttributes());
			} else if (content instanceof XmlSchemaSimpleContentExtension) {
				XmlSchemaSimpleContentExtension extension = (XmlSchemaSimpleContentExtension) content;
				addBaseType(node, extension.getBaseTypeName());
				addAttributes(node, extension.getAttributes());
			} else if (content instanceof XmlSchemaSimpleContentRestriction) {
				XmlSchemaSimpleContentRestriction restriction = (XmlSchemaSimpleContentRestriction) content;
				addBaseType(node, restriction.getBaseTypeName());
				addAttributes(node, restriction.getAttributes());
			}
		}
		expanding.remove(type);
	}

	private void addBaseType(XmlFormatModelNode node, QName baseTypeName) {
		XmlSchemaType baseType = collection.getTypeByQName(baseTypeName);
		if (baseType != null) {
			addType(node, baseType);
		}
	}

	private void addParticle(XmlFormatModelNode parent, XmlSchemaParticle particle) {
		if (particle instanceof XmlSchemaElement) {
			addElement(parent, (XmlSchemaElement) particle);
		} else if (particle instanceof XmlSchemaAny) {
			XmlFormatModelNode node = new XmlFormatModelNode();
			node.setType(XmlFormatModelNode.TYPE_ANY);
			setOccurs(node, particle);
			parent.addAnyElement(node);
		} else if (particle instanceof XmlSchemaSequence) {
			addCompositor(parent, particle, AnonymousConstants.TYPE_SEQUENCE, ((XmlSchemaSequence) particle).getItems());
		} else if (particle instanceof XmlSchemaChoice) {
			addCompositor(parent, particle, AnonymousConstants.TYPE_CHOICE, ((XmlSchemaChoice) particle).getItems());
		} else if (particle instanceof XmlSchemaAll) {
			addCompositor(parent, particle, AnonymousConstants.TYPE_ALL, ((XmlSchemaAll) particle).getItems());
		} else if (particle instanceof XmlSchemaGroupRef) {
			// group_n holds the compositor of the group
			XmlSchemaGroup group = collection.getGroupByQName(((XmlSchemaGroupRef) particle).getRefName());
			List<Object> items = new ArrayList<Object>();
			boolean expand = group != null && expanding.add(group);
			if (expand) {
				items.add(group.getParticle());
			}
			addCompositor(parent, particle, AnonymousConstants.TYPE_GROUP, items);
			if (expand) {
				expanding.remove(group);
			}
		}
	}

	private void addCompositor(XmlFormatModelNode parent, XmlSchemaParticle particle, int anonymousType, List<?> items) {
		XmlFormatModelNode node = new XmlFormatModelNode("", parent.getNamespaceURI(), anonymousType);
		setOccurs(node, particle);
		parent.addAnonymousElement(node);
		for (Object item : items) {
			if (item instanceof XmlSchemaParticle) {
				addParticle(node, (XmlSchemaParticle) item);
			}
		}
	}

	// attributes and attribute group references; prohibited attributes are left out
	private void addAttributes(XmlFormatModelNode node, List<?> attributes) {
		for (Object item : attributes) {
			if (item instanceof XmlSchemaAttribute) {
				XmlSchemaAttribute attribute = (XmlSchemaAttribute) item;
				XmlSchemaAttribute declaration = attribute.isRef() ? attribute.getRef().getTarget() : attribute;
				if (declaration == null || attribute.getUse() == XmlSchemaUse.PROHIBITED) {
					continue;
				}
				QName name = declaration.isTopLevel() ? declaration.getQName() : declaration.getWireName();
				if (!node.getAttributeList().contains(name)) {
					node.getAttributeList().add(name);
				}
			} else if (item instanceof XmlSchemaAttributeGroupRef) {
				XmlSchemaAttributeGroup group = ((XmlSchemaAttributeGroupRef) item).getRef().getTarget();
				if (group != null) {
					addAttributes(node, group.getAttributes());
				}
			}
		}
	}

	private static void setOccurs(XmlFormatModelNode node, XmlSchemaParticle particle) {
		node.setMinOccurs((int) particle.getMinOccurs());
		node.setMaxOccurs(particle.getMaxOccurs() == Long.MAX_VALUE ? -1 : (int) particle.getMaxOccurs());
	}

	private static File getFile(String formatSpecOrFileName) {
		int separator = formatSpecOrFileName.indexOf("::");
		if (separator < 0) {
			return new File(formatSpecOrFileName);
		}
		return new File(ProjectUtil.getProjectFolder(formatSpecOrFileName.substring(0, separator)),
				"src/formats/" + formatSpecOrFileName.substring(separator + 2));
	}

	private static String nullIfEmpty(String namespaceURI) {
		return "".equals(namespaceURI) ? null : namespaceURI;
	}

	private static String nonNull(String namespaceURI) {
		return namespaceURI == null ? "" : namespaceURI;
	}

	public String getTargetNamespace() {
		return nullIfEmpty(schema.getTargetNamespace());
	}

	public XmlFormatModelNode getRootElement(String globalElementName) {
		return topLevelNode.getNode(globalElementName);
	}

	/**
	 * The prefixes the schema declares, the default namespace under the null key, without the
	 * XML Schema namespace; then rewritten by XmlFormatModelUtil.
	 */
	public Map getNamespaceMap() {
		Map<String, String> namespaceMap = new HashMap<String, String>();
		for (String prefix : schema.getNamespaceContext().getDeclaredPrefixes()) {
			String namespaceURI = schema.getNamespaceContext().getNamespaceURI(prefix);
			if (!XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(namespaceURI)) {
				namespaceMap.put("".equals(prefix) ? null : prefix, namespaceURI);
			}
		}
		XmlFormatModelUtil.handleNamespaceMap(namespaceMap, getTargetNamespace());
		return namespaceMap;
	}

	public XmlFormatModelNode getTopLevelNode() {
		return topLevelNode;
	}

	public List<String> getComplexTypeList() {
		return complexTypeList;
	}

	public List<String> getSimpleTypeList() {
		return simpleTypeList;
	}

	public List<String> getElementList() {
		return elementList;
	}

	public List<String> getRootElementList() {
		return rootElementList;
	}
}
