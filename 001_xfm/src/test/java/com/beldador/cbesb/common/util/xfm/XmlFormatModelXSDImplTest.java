/*
 * Checks the model built from the order.xsd test resource in two ways. The first goes through a
 * project spec in a temporary workspace and walks the resulting node tree. The second lists the
 * schema's declarations with an IXsdReader that reads the file path directly. The names helper
 * renders the child names of a node, and the MDL factory tests reuse it.
 */
package com.beldador.cbesb.common.util.xfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlFormatModelXSDImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File schemaFile() throws Exception {
		// toURI turns the classpath resource URL into a File that points at the copy on disk.
		return new File(XmlFormatModelXSDImplTest.class.getResource("/xfm/order.xsd").toURI());
	}

	/**
	 * Casts each entry of getList to a node and returns List.toString of the names, such as "[sku,
	 * sub]".
	 */
	static String names(XmlFormatModelNode node) {
		List<String> names = new ArrayList<String>();
		for (Object child : node.getList()) {
			names.add(((XmlFormatModelNode) child).getName());
		}
		return names.toString();
	}

	@Test
	public void buildsTheTreeOfASchemaNamedByAProjectSpec() throws Exception {
		File formats = new File(tmp.getRoot(), "xp/src/formats/a");
		formats.mkdirs();
		Files.copy(schemaFile().toPath(), new File(formats, "order.xsd").toPath());
		// Set after the copy and before the factory call, so that the spec "xp::a/order.xsd" finds
		// the copied schema under xp/src/formats/a.
		System.setProperty("osgi.instance.area", tmp.getRoot().toURI().toString());
		IXmlFormatModel model = XmlFormatModelFactory.newInstanceForUI("xp::a/order.xsd", IXmlFormatModel.TYPE_XSD);

		assertEquals("urn:order", model.getTargetNamespace());
		assertEquals("urn:order", model.getNamespaceMap().get("o"));
		XmlFormatModelNode order = model.getRootElement("order");
		assertTrue(order.canBeRootElement());
		assertFalse(model.getRootElement("item").canBeRootElement());
		assertEquals(Arrays.asList(new QName("id"), new QName("lang")), order.getAttributeList());

		// An anonymous compositor is named after its kind plus a counter, such as sequence_1,
		// all_1 or choice_1.
		XmlFormatModelNode sequence = order.getChild("sequence_1");
		assertEquals(AnonymousConstants.TYPE_SEQUENCE, sequence.getAnonymousType());
		assertEquals("[item{0}, note, item{1}, choice_1, group_1, blob]", names(sequence));
		XmlFormatModelNode item = sequence.getChild("item{0}");
		assertEquals(-1, item.getMaxOccurs());
		// The two occurrences of item in one sequence keep separate occurrence limits, one per
		// occurrence.
		assertEquals(1, sequence.getChild("item{1}").getMaxOccurs());
		assertEquals(0, sequence.getChild("note").getMinOccurs());
		// global elements are qualified, local ones (unqualified by default) are not
		assertEquals("urn:order", item.getNamespaceURI());
		assertNull(sequence.getChild("note").getNamespaceURI());
		assertEquals(Arrays.asList(new QName("qty")), item.getAttributeList());
		// the type Item inside itself is not expanded again
		assertEquals("[sku, sub]", names(item.getChild("all_1")));
		// The recursive use of Item is a leaf with no children, so walking the tree ends there.
		assertEquals(0, item.getChild("all_1").getChild("sub").size());

		XmlFormatModelNode choice = sequence.getChild("choice_1");
		assertEquals("[addr, any_1]", names(choice));
		assertEquals(XmlFormatModelNode.TYPE_ANY, choice.getChild("any_1").getType());
		// extension: the content of the base type, then its own
		assertEquals("[all_1, sequence_1]", names(choice.getChild("addr")));
		// The reference to a model group is resolved into the group's own sequence, and x keeps
		// its maxOccurs of 3.
		assertEquals(3, sequence.getChild("group_1").getChild("sequence_1").getChild("x").getMaxOccurs());
		assertEquals(XmlFormatModelNode.TYPE_ANYTYPE, sequence.getChild("blob").getType());
	}

	@Test
	public void listsTheDeclarationsOfASchema() throws Exception {
		// Needs no workspace property, because the reader takes a plain file path.
		IXsdReader reader = XmlFormatModelFactory.newXsdReader(schemaFile().getPath());
		assertEquals(Arrays.asList("Item", "Addr"), reader.getComplexTypeList());
		assertEquals(Arrays.asList("Sku"), reader.getSimpleTypeList());
		assertEquals(Arrays.asList("order", "item"), reader.getElementList());
		// item is declared globally but is not a possible root, which matches canBeRootElement in
		// the tree test above.
		assertEquals(Arrays.asList("order"), reader.getRootElementList());
	}
}
