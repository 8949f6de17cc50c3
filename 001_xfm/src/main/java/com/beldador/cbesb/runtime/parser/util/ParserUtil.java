/*
 * Parses message data against an MDL message definition into a DOM document whose elements are
 * named after the definitions: the message (several messages of one record under a root element
 * "messages"), its groups and segments in data order, their fields and components. Repeats become
 * repeated elements and values become text. Variable formats split on their delimiters (the
 * delimiters.mdl property named by the reference, else the literal) and, when identified by tag,
 * match segments greedily against the content nodes with one segment of lookahead; fixed formats
 * cut by length and strip the fill character.
 */
package com.beldador.cbesb.runtime.parser.util;

import com.beldador.cbesb.common.mdl.IContentElement;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.IContentNode;
import com.beldador.cbesb.common.mdl.IElementDefinition;
import com.beldador.cbesb.common.mdl.IFixedChildAttributes;
import com.beldador.cbesb.common.mdl.IFixedFormatDefinition;
import com.beldador.cbesb.common.mdl.IMDLDocument;
import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.IProperty;
import com.beldador.cbesb.common.mdl.IVariableChildAttributes;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;
import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.runtime.parser.ParsingValidation;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParserUtil {

	private String projectName;
	private ParsingValidation validation;
	/** In UI mode definitions are read afresh instead of from the FormatDefUtil cache. */
	private boolean ui = false;
	private String formatType;
	/** Property values of the message document (delimiters.mdl), by name. */
	private Map<String, String> props = new HashMap<String, String>();
	private Document dom;

	/** Tag-identified tokens of one level, split into tag and rest, and the next one to match. */
	private static class Segments {
		List<String> tags = new ArrayList<String>();
		List<String> rests = new ArrayList<String>();
		int pos = 0;

		String tag() {
			return pos < tags.size() ? tags.get(pos) : null;
		}
	}

	public ParserUtil(String projectName, ParsingValidation validation) {
		this.projectName = projectName;
		this.validation = validation;
	}

	public void setUI(boolean ui) {
		this.ui = ui;
	}

	/**
	 * Parses the data as the message messageName of the definition that spec names (a spec without
	 * "::" is taken as relative to this project).
	 */
	public Document parse(InputStream data, String formatType, String spec,
			String messageName) throws Exception {
		if (spec.indexOf("::") == -1) {
			spec = projectName + "::" + spec;
		}
		IMDLDocument mdlDoc = ui ? FormatDefUtil.getMdlDocFromFormatSpecUI(formatType, spec)
				: FormatDefUtil.getMdlDocFromFormatSpec(formatType, spec);
		if (mdlDoc == null) {
			throw new Exception("No definition found for " + spec + ".");
		}
		IMessageDefinition message = null;
		for (IMessageDefinition msg : mdlDoc.getAllMessageDefinitions()) {
			if (msg.getName().equals(messageName)) {
				message = msg;
			}
		}
		if (message == null) {
			throw new Exception("Message " + messageName + " not found in " + spec + ".");
		}
		this.formatType = formatType;
		props.clear();
		for (IProperty property : mdlDoc.getAllProperties()) {
			props.put(property.getName(), property.getValue());
		}
		dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// definition names such as "850" are not XML names
		dom.setStrictErrorChecking(false);
		DocumentFragment messages = dom.createDocumentFragment();
		parseValue(message, message.getName(), new String(data.readAllBytes(),
				StandardCharsets.UTF_8), messages, (char) 0);
		// several messages in one record go under one root element
		if (messages.getChildNodes().getLength() > 1) {
			dom.appendChild(dom.createElementNS(null, "messages")).appendChild(messages);
		} else {
			dom.appendChild(messages);
		}
		return dom;
	}

	/** Adds an element for def under parent and fills it from text. */
	private Element parseValue(IElementDefinition def, String name, String text,
			Node parent, char esc) throws Exception {
		if (def == null) {
			throw new Exception("No definition found for element " + name + ".");
		}
		Element el = dom.createElementNS(null, def.getName());
		parent.appendChild(el);
		if (def.getChildCount() == 0 || def.getFormatDefinition() == null) {
			el.setTextContent(unescape(text, esc));
		} else if (def.getFormatDefinition() instanceof IFixedFormatDefinition) {
			parseFixed(def, text, el, esc);
		} else {
			IVariableFormatDefinition var = (IVariableFormatDefinition) def
					.getFormatDefinition();
			String escape = value(def, var.getEscapeChar() == 0 ? "" : String
					.valueOf(var.getEscapeChar()), var.getEscapeCharRef());
			if (escape.length() > 0) {
				esc = escape.charAt(0);
			}
			String[] tokens = split(text, value(def, var.getDelimiter(), var
					.getDelimiterRef()));
			if (var.getIDMethod() == 1) {
				parseTagged(def, var, tokens, el, esc);
			} else {
				parseFields(def, var, tokens, el, esc);
			}
		}
		return el;
	}

	/**
	 * Maps the tokens in order to the content elements of def; a repeating element's token is split
	 * on the repeat delimiter. Empty tokens give no element.
	 */
	private void parseFields(IElementDefinition def, IVariableFormatDefinition var,
			String[] tokens, Element el, char esc) throws Exception {
		String repeat = value(def, var.getRepeatDelimiter(), var.getRepeatDelimiterRef());
		IContentNode[] children = def.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (!(children[i] instanceof IContentElement)) {
				continue;
			}
			IContentElement child = (IContentElement) children[i];
			String token = i < tokens.length ? tokens[i] : "";
			String[] values = token.length() == 0 ? new String[0]
					: child.getMaxOccurs() != 1 && repeat.length() > 0 ? split(token, repeat)
							: new String[] { token };
			checkOccurs(child, nameOf(child), values.length);
			for (String v : values) {
				parseValue(child.getResolvedElementDef(), nameOf(child), v, el, esc);
			}
		}
		if (validation == ParsingValidation.MINMAX_OCCURS) {
			for (int i = children.length; i < tokens.length; i++) {
				if (tokens[i].length() > 0) {
					throw new Exception(def.getName() + " has " + tokens.length
							+ " values but defines only " + children.length + ".");
				}
			}
		}
	}

	/** Cuts text by the lengths of def's content elements and strips their fill characters. */
	private void parseFixed(IElementDefinition def, String text, Element el, char esc)
			throws Exception {
		int at = 0;
		for (IContentNode node : def.getChildren()) {
			if (!(node instanceof IContentElement)) {
				continue;
			}
			IContentElement child = (IContentElement) node;
			IFixedChildAttributes attr = (IFixedChildAttributes) child
					.getFormatChildAttributes();
			int count = 0;
			while ((child.getMaxOccurs() < 0 || count < child.getMaxOccurs())
					&& at < text.length()) {
				int end = attr.getLength() > 0 ? Math.min(text.length(), at
						+ attr.getLength()) : text.length();
				String piece = trim(text.substring(at, end), attr);
				at = end;
				count++;
				parseValue(child.getResolvedElementDef(), nameOf(child), piece, el, esc);
			}
			checkOccurs(child, nameOf(child), count);
		}
	}

	private String trim(String piece, IFixedChildAttributes attr) {
		char fill = attr.getFillChar() == 0 ? ' ' : attr.getFillChar();
		int start = 0, end = piece.length();
		if (attr.getJustification() == 1) {
			while (start < end && piece.charAt(start) == fill) {
				start++;
			}
		} else {
			while (end > start && piece.charAt(end - 1) == fill) {
				end--;
			}
		}
		return piece.substring(start, end);
	}

	/** Matches the tag-identified tokens against def's content; every token must be consumed. */
	private void parseTagged(IElementDefinition def, IVariableFormatDefinition var,
			String[] tokens, Element el, char esc) throws Exception {
		String tagDelim = value(def, var.getTagDelimiter(), var.getTagDelimiterRef());
		Set<String> known = new HashSet<String>();
		tags(def.getChildren(), known, false);
		Segments segs = new Segments();
		for (String token : tokens) {
			token = token.replaceAll("^[\r\n]+|[\r\n]+$", "");
			if (token.length() == 0) {
				continue;
			}
			// the tag ends at the tag delimiter, after tagLength characters, or else at the first
			// character that is neither letter nor digit (which is skipped)
			int cut, skip = tagDelim.length();
			if (tagDelim.length() > 0) {
				cut = token.indexOf(tagDelim);
			} else if (var.getTagLength() > 0) {
				cut = Math.min(var.getTagLength(), token.length());
			} else {
				cut = token.split("[^A-Za-z0-9]")[0].length();
				skip = 1;
			}
			String tag = cut < 0 ? token : token.substring(0, cut);
			if (!known.contains(tag)) {
				throw new Exception("Unknown segment " + tag + " at position "
						+ (segs.tags.size() + 1) + ".");
			}
			segs.tags.add(tag);
			segs.rests.add(cut < 0 ? "" : token.substring(Math.min(token.length(), cut + skip)));
		}
		matchNodes(def.getChildren(), el, segs, esc, new HashSet<String>());
		// a message record may hold further messages, each starting as the message does
		Set<String> first = new HashSet<String>();
		tags(def.getChildren(), first, true);
		for (int pos = -1; el.getParentNode() instanceof DocumentFragment && pos < segs.pos
				&& first.contains(segs.tag());) {
			pos = segs.pos;
			el = (Element) el.getParentNode().appendChild(dom.createElementNS(null, def.getName()));
			matchNodes(def.getChildren(), el, segs, esc, new HashSet<String>());
		}
		if (segs.tag() != null) {
			throw new Exception("Segment " + segs.tag() + " at position "
					+ (segs.pos + 1) + " is out of order.");
		}
	}

	/**
	 * Greedily consumes segments for each node while the next tag can start it; a node at its
	 * maximum leaves a tag that starts the enclosing repeating group (restart) to a new group.
	 */
	private void matchNodes(IContentNode[] nodes, Element el, Segments segs, char esc,
			Set<String> restart) throws Exception {
		for (IContentNode node : nodes) {
			int count = 0;
			Set<String> first = new HashSet<String>();
			tags(new IContentNode[] { node }, first, true);
			while (segs.tag() != null && first.contains(segs.tag())
					&& (count != node.getMaxOccurs() || !restart.contains(segs.tag()))) {
				int pos = segs.pos;
				if (node instanceof IContentGroup) {
					IContentGroup group = (IContentGroup) node;
					Element groupEl = dom.createElementNS(null, group.getName());
					el.appendChild(groupEl);
					matchNodes(group.getChildren(), groupEl, segs, esc,
							group.getMaxOccurs() != 1 ? first : restart);
				} else {
					parseSegment((IContentElement) node, el, segs, esc);
				}
				count++;
				if (segs.pos == pos) {
					break;
				}
			}
			checkOccurs(node, node instanceof IContentGroup ? ((IContentGroup) node)
					.getName() : nameOf((IContentElement) node), count);
		}
	}

	/**
	 * Parses the current segment. HL7 header segments (MSH, FHS, BHS) get the field separator and
	 * the encoding characters as their first two fields, taken as they are.
	 */
	private void parseSegment(IContentElement node, Element el, Segments segs, char esc)
			throws Exception {
		String tag = segs.tag();
		String rest = segs.rests.get(segs.pos++);
		IElementDefinition def = node.getResolvedElementDef();
		if ("hl7".equalsIgnoreCase(formatType) && tag.matches("MSH|FHS|BHS") && def != null
				&& def.getFormatDefinition() instanceof IVariableFormatDefinition) {
			IVariableFormatDefinition var = (IVariableFormatDefinition) def
					.getFormatDefinition();
			String sep = value(def, var.getDelimiter(), var.getDelimiterRef());
			String[] fields = split(rest, sep);
			String[] tokens = new String[fields.length + 1];
			tokens[0] = sep;
			System.arraycopy(fields, 0, tokens, 1, fields.length);
			Element segEl = dom.createElementNS(null, def.getName());
			el.appendChild(segEl);
			parseFields(def, var, tokens, segEl, (char) 0);
		} else {
			parseValue(def, nameOf(node), rest, el, esc);
		}
	}

	/** Collects the tags of nodes (with first, only those that can come first). */
	private void tags(IContentNode[] nodes, Set<String> out, boolean first) {
		for (IContentNode node : nodes) {
			if (node instanceof IContentGroup) {
				tags(((IContentGroup) node).getChildren(), out, first);
			} else {
				IContentElement child = (IContentElement) node;
				String tag = child.getFormatChildAttributes() instanceof IVariableChildAttributes
						? ((IVariableChildAttributes) child.getFormatChildAttributes()).getTag() : "";
				out.add(tag != null && tag.length() > 0 ? tag : nameOf(child));
			}
			if (first && node.getMinOccurs() > 0) {
				return;
			}
		}
	}

	private void checkOccurs(IContentNode node, String name, int count) throws Exception {
		if (validation == ParsingValidation.MINMAX_OCCURS
				&& (count < node.getMinOccurs() || node.getMaxOccurs() >= 0
						&& count > node.getMaxOccurs())) {
			throw new Exception(name + " occurs " + count + " time(s), allowed are "
					+ node.getMinOccurs() + " to " + (node.getMaxOccurs() < 0 ? "unbounded"
							: String.valueOf(node.getMaxOccurs())) + ".");
		}
	}

	private String nameOf(IContentElement child) {
		IElementDefinition def = child.getResolvedElementDef();
		if (def != null && def.getName() != null) {
			return def.getName();
		}
		return child.getRef() != null ? child.getRef().getLocalPart() : child.getElementDefName();
	}

	/** The value of the property the reference names when it is defined, else the literal. */
	private String value(IElementDefinition def, String literal, QName ref) {
		String v = null;
		if (ref != null && ref.getLocalPart().length() > 0) {
			v = props.get(ref.getLocalPart());
			if (v == null && def.getMDLDocument() != null) {
				for (IProperty property : def.getMDLDocument().getAllProperties()) {
					if (property.getName().equals(ref.getLocalPart())) {
						v = property.getValue();
					}
				}
			}
		}
		if (v == null) {
			v = literal;
		}
		return v == null ? "" : v;
	}

	/** Splits on the delimiter; a line-break delimiter matches any line break. */
	private String[] split(String text, String delim) {
		if (delim.length() == 0) {
			return new String[] { text };
		}
		if (delim.matches("[\r\n]+")) {
			return text.split("\r\n|\r|\n", -1);
		}
		return text.split(Pattern.quote(delim), -1);
	}

	/** Replaces HL7 escape sequences (\F\, \S\, \T\, \R\, \E\) by the delimiters they stand for. */
	private String unescape(String s, char esc) {
		if (esc == 0 || s.indexOf(esc) < 0) {
			return s;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			int j = s.indexOf(esc, i + 1);
			String v = s.charAt(i) != esc || j < 0 ? null : props.get(ESCAPES.get(s
					.substring(i + 1, j)));
			if (v == null) {
				b.append(s.charAt(i));
			} else {
				b.append(v);
				i = j;
			}
		}
		return b.toString();
	}

	private static final Map<String, String> ESCAPES = new HashMap<String, String>();
	static {
		ESCAPES.put("F", "FieldSeparator");
		ESCAPES.put("S", "CompositeSeparator");
		ESCAPES.put("T", "SubComponent");
		ESCAPES.put("R", "RepetitionSeparator");
		ESCAPES.put("E", "EscapeCharacter");
	}
}
