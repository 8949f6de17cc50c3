/*
 * Checks that the factory builds a format model from an .mdl file and keeps one cached model per
 * project until the cache is cleared. Each test writes the MDL template, with its own message
 * name, under a project folder of a temporary workspace. It points osgi.instance.area at that
 * workspace before asking for a model. The "project::path" spec then resolves to the file under
 * that project's src/formats folder. The node assertions reuse the names helper of
 * XmlFormatModelXSDImplTest.
 */
package com.beldador.cbesb.common.util.xfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlFormatModelFactoryTest {

	/**
	 * The %s is the message name. seg is a global variable-format element with one field, f1, and
	 * trl is a plain global element. The message refers to seg three times: once with maxOccurs 3,
	 * once inside an optional, unbounded group, and once more. It also refers to trl with its own
	 * variable format, has a local note, and refers to xsd:string.
	 */
	private static final String MDL = "<mdl:definition xmlns:mdl='http://cbesb.beldador.com/mdl/1.0'"
			+ " xmlns:tns='urn:t' xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'>"
			+ "<mdl:element name='seg' format='variable' delimiter='*'>"
			+ "<mdl:content><mdl:element name='f1'/></mdl:content></mdl:element>"
			+ "<mdl:element name='trl'/>"
			+ "<mdl:message name='%s' format='variable' delimiter='~'><mdl:content>"
			+ "<mdl:element ref='tns:seg' maxOccurs='3'/>"
			+ "<mdl:group name='loop' minOccurs='0' maxOccurs='unbounded'><mdl:element ref='tns:seg'/></mdl:group>"
			+ "<mdl:element ref='tns:seg'/>"
			+ "<mdl:element ref='tns:trl' name='trl' format='variable' delimiter='+'/>"
			+ "<mdl:element name='note'/><mdl:element ref='xsd:string'/>"
			+ "</mdl:content></mdl:message></mdl:definition>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setWorkspace() {
		// Runs before each test so that every project spec resolves under this test's temporary
		// folder.
		System.setProperty("osgi.instance.area", tmp.getRoot().toURI().toString());
	}

	private void writeMdl(String project, String messageName) throws Exception {
		File file = new File(tmp.getRoot(), project + "/src/formats/a/b.mdl");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.format(MDL, messageName).getBytes("UTF-8"));
	}

	@Test
	public void buildsTheModelOfAnMdlSpec() throws Exception {
		writeMdl("sa1", "msg");
		IXmlFormatModel model = XmlFormatModelFactory.newInstanceForUI("sa1::a/b.mdl", IXmlFormatModel.TYPE_MDL);

		XmlFormatModelNode message = model.getRootElement("msg");
		assertTrue(message.canBeRootElement());
		assertFalse(model.getRootElement("seg").canBeRootElement());
		// The two direct references to seg get the suffixes {0} and {1} so that sibling names stay
		// unique. The seg inside the loop group keeps its plain name, and the xsd:string reference
		// is listed as string.
		assertEquals("[seg{0}, loop, seg{1}, trl, note, string]", XmlFormatModelXSDImplTest.names(message));
		XmlFormatModelNode first = message.getChild("seg{0}");
		assertEquals("seg", first.getOriginalName());
		assertEquals(3, first.getMaxOccurs());
		assertEquals("[f1]", XmlFormatModelXSDImplTest.names(first));
		XmlFormatModelNode loop = message.getChild("loop");
		assertEquals(0, loop.getMinOccurs());
		assertTrue(loop.isRepeatable());
		assertEquals("[seg]", XmlFormatModelXSDImplTest.names(loop));
		// The message's own format='variable' gives it a delimiter attribute.
		assertTrue(message.getAttributeList().contains(new QName("delimiter")));
		// the variable format of a reference's own definition
		assertTrue(message.getChild("trl").getAttributeList().contains(new QName("delimiter")));
		// trl gets only the attributes of the variable format declared on the reference, so
		// escapeChar is absent.
		assertFalse(message.getChild("trl").getAttributeList().contains(new QName("escapeChar")));
		// a child without a ref has no ref attribute; an unresolved ref's attributes are its own
		assertFalse(message.getChild("note").getAttributeList().contains(new QName("ref")));
		assertTrue(message.getChild("string").getAttributeList().contains(new QName("ref")));
		assertFalse(message.getAttributeList().contains(new QName("ref")));

		assertEquals("urn:t", model.getTargetNamespace());
		assertTrue(model.getNamespaceMap().containsValue("urn:t"));
		assertFalse(model.getNamespaceMap().containsKey("mdl"));
	}

	@Test
	public void clearModelsCacheDropsTheCachedModelOfAProject() throws Exception {
		writeMdl("sa4", "msg");
		IXmlFormatModel cached = XmlFormatModelFactory.newInstance("sa4::a/b.mdl", IXmlFormatModel.TYPE_MDL);
		writeMdl("sa4", "changed");
		// Rewriting the file does not reach the cached model, because both overloads of
		// newInstance return the very same object.
		assertSame(cached, XmlFormatModelFactory.newInstance("sa4::a/b.mdl", IXmlFormatModel.TYPE_MDL));
		assertSame(cached, XmlFormatModelFactory.newInstance(IXmlFormatModel.TYPE_MDL, "sa4::a/b.mdl", true));

		// After the cache of sa4 is cleared, the next request rereads the file. The model then
		// knows the message "changed" and no longer knows "msg".
		XmlFormatModelFactory.clearModelsCache("sa4");
		IXmlFormatModel reread = XmlFormatModelFactory.newInstance("sa4::a/b.mdl", IXmlFormatModel.TYPE_MDL);
		assertNotNull(reread.getRootElement("changed"));
		assertNull(reread.getRootElement("msg"));
	}
}
