/*
 * Parses small X12, HL7 and fixed-length samples for project P and asserts on the DOM that the
 * parser returns. setUp runs once and writes three definitions into a workspace shared by the
 * class. The first is a variant 850 message under x12/4010/A, the second is that variant's own BEG
 * segment, and the third is a fixed-record definition. Specs pick the definitions, for example
 * "P::4010//850" with an empty variant part and "P::4010/A/850" for variant A. assertFails expects
 * MINMAX_OCCURS validation of the base 850 to reject the data with a message naming every given
 * word.
 */
package com.beldador.cbesb.runtime.parser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.beldador.cbesb.runtime.parser.ParsingValidation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Parses X12 and HL7 samples against the shipped base definitions, a variant and a fixed format.
 */
public class ParserUtilTest {

	@ClassRule
	public static TemporaryFolder workspace = new TemporaryFolder();

	/**
	 * Opens a definition in the x12 4010 namespace, and each use appends the content and the
	 * closing tag. One test swaps x12/4010 for hl7/2.5.
	 */
	private static final String HEAD = "<mdl:definition xmlns:mdl=\"http://cbesb.beldador.com/mdl/1.0\""
			+ " xmlns:tns=\"http://cbesb.beldador.com/x12/4010\" targetNamespace=\"http://cbesb.beldador.com/x12/4010\">";

	/**
	 * Holds eleven segments ending with SE*11, which is the segment count. There are two N1 groups
	 * (the first followed by N3) and two PO1 lines (the first followed by PID). REF carries the
	 * composite AB:XY, and BEG has an empty fourth field.
	 */
	private static final String X12 = "ST*850*0001~\nBEG*00*SA*PO123**20240115~\nREF*DP*038**AB:XY~\n"
			+ "N1*ST*ACME~\nN3*1 MAIN ST~\nN1*BT*ACME HQ~\nPO1*1*10*EA*9.5~\nPID*F****WIDGET~\n"
			+ "PO1*2*5*EA*4~\nCTT*2~\nSE*11*0001~\n";

	@BeforeClass
	public static void setUp() throws Exception {
		// A ClassRule folder lives for the whole class, so setting the property once here covers
		// every test.
		System.setProperty("osgi.instance.area", workspace.getRoot().toURI().toString());
		// The variant message identifies each segment by its tag, which is split off at the field
		// separator. Both delimiters are given as references to definitions included from
		// delimiters.mdl.
		write("P/src/formats/x12/4010/A/messages/850.mdl", HEAD
				+ "<mdl:include defLocation=\"../delimiters.mdl\"/><mdl:include defLocation=\"../segments/ST.mdl\"/>"
				+ "<mdl:include defLocation=\"../segments/BEG.mdl\"/><mdl:include defLocation=\"../segments/SE.mdl\"/>"
				+ "<mdl:message name=\"850\" format=\"variable\" delimiterRef=\"tns:SegmentTerminator\" idMethod=\"tag\""
				+ " tagDelimiterRef=\"tns:FieldSeparator\"><mdl:content><mdl:element ref=\"tns:ST\" tag=\"ST\"/>"
				+ "<mdl:element ref=\"tns:BEG\" tag=\"BEG\"/><mdl:element ref=\"tns:SE\" tag=\"SE\"/></mdl:content>"
				+ "</mdl:message></mdl:definition>");
		// The variant's BEG names its first two fields PURPOSE and TYPE instead of the base's
		// numbered fields.
		write("P/src/formats/x12/4010/A/segments/BEG.mdl", HEAD
				+ "<mdl:include defLocation=\"../delimiters.mdl\"/><mdl:element name=\"BEG\" format=\"variable\""
				+ " delimiterRef=\"tns:FieldSeparator\"><mdl:content><mdl:element name=\"PURPOSE\"/>"
				+ "<mdl:element name=\"TYPE\"/></mdl:content></mdl:element></mdl:definition>");
		// Each record is 3 + 10 + 6 = 19 characters wide, and AMT is right-justified and filled
		// with zeros. For example, "000042" reads back as "42".
		write("P/src/formats/fixed.mdl", HEAD + "<mdl:message name=\"REC\" format=\"fixed\"><mdl:content>"
				+ "<mdl:element name=\"ID\" length=\"3\"/><mdl:element name=\"NAME\" length=\"10\"/>"
				+ "<mdl:element name=\"AMT\" length=\"6\" fillChar=\"0\" justification=\"right\"/>"
				+ "</mdl:content></mdl:message></mdl:definition>");
	}

	private static void write(String path, String text) throws Exception {
		File file = new File(workspace.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static Document parse(ParsingValidation validation, String type, String spec,
			String message, String data) throws Exception {
		ParserUtil parser = new ParserUtil("P", validation);
		parser.setUI(true);
		return parser.parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)),
				type, spec, message);
	}

	/**
	 * Returns the text of the index-th descendant with that tag, wherever it is nested under the
	 * parent.
	 */
	private static String text(Element parent, String name, int index) {
		return parent.getElementsByTagName(name).item(index).getTextContent();
	}

	private static void assertFails(String data, String... words) throws Exception {
		try {
			parse(ParsingValidation.MINMAX_OCCURS, "x12", "P::4010//850", "850", data);
			// fail() throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it and the test fails.
			fail();
		} catch (Exception e) {
			for (String word : words) {
				assertTrue(e.getMessage(), e.getMessage().contains(word));
			}
		}
	}

	@Test
	public void parsesX12PurchaseOrder() throws Exception {
		Element msg = parse(ParsingValidation.MINMAX_OCCURS, "x12", "P::4010//850", "850", X12)
				.getDocumentElement();
		assertEquals("850", msg.getLocalName());
		assertEquals("850", text(msg, "ST01", 0));
		assertEquals("PO123", text(msg, "BEG03", 0));
		// The empty field between PO123 and the date produces no BEG04 element.
		assertEquals(0, msg.getElementsByTagName("BEG04").getLength());
		// REF03 is empty, and REF04 is the composite AB:XY, whose second component XY becomes
		// C04002.
		assertEquals("XY", text(msg, "C04002", 0));
		assertEquals(2, msg.getElementsByTagName("N1Loop").getLength());
		Element loop = (Element) msg.getElementsByTagName("N1Loop").item(0);
		assertEquals("1 MAIN ST", text(loop, "N301", 0));
		loop = (Element) msg.getElementsByTagName("PO1Loop").item(1);
		assertEquals("5", text(loop, "PO102", 0));
		assertEquals("WIDGET", text(msg, "PID05", 0));
		assertEquals("SE", msg.getLastChild().getNodeName());
	}

	@Test
	public void parsesSeveralMessagesOfOneRecord() throws Exception {
		Document doc = parse(ParsingValidation.MINMAX_OCCURS, "x12", "P::4010//850", "850",
				X12 + X12.replace("PO123", "PO124"));
		// Two 850 messages in one input are wrapped in a "messages" root, with one 850 element per
		// message.
		assertEquals("messages", doc.getDocumentElement().getLocalName());
		assertEquals(2, doc.getElementsByTagName("850").getLength());
		assertEquals("PO124", text((Element) doc.getElementsByTagName("850").item(1), "BEG03", 0));
	}

	@Test
	public void parsesHL7Admit() throws Exception {
		// Segments end with \r. MSH.1 is the field separator itself and MSH.2 holds the encoding
		// characters. The ~ in PID.3 repeats the field, and \T\ is the escape that decodes to &.
		Element msg = parse(ParsingValidation.MINMAX_OCCURS, "hl7", "P::2.5//ADT_A01", "ADT_A01",
				"MSH|^~\\&|SEND|FAC|RCV|RFAC|20240115||ADT^A01|MSG1|P|2.5\rEVN|A01|20240115\r"
						+ "PID|1||123^^^H~456^^^X||DOE\\T\\SMITH^JOHN||19700101|M\rPV1|1|I|W^1\r")
				.getDocumentElement();
		assertEquals("ADT_A01", msg.getLocalName());
		Element msh = (Element) msg.getFirstChild();
		assertEquals("|", text(msh, "MSH.1", 0));
		assertEquals("^~\\&", text(msh, "MSH.2", 0));
		assertEquals("MSG1", text(msh, "MSH.10", 0));
		// The message type ADT^A01 in MSH.9 appears as the components MSG.1 and MSG.2.
		assertEquals("A01", text(msh, "MSG.2", 0));
		Element pid = (Element) msg.getElementsByTagName("PID").item(0);
		assertEquals(2, pid.getElementsByTagName("PID.3").getLength());
		assertEquals("456", text((Element) pid.getElementsByTagName("PID.3").item(1), "CX.1", 0));
		assertEquals("DOE&SMITH", text((Element) pid.getElementsByTagName("PID.5").item(0), "XPN.1", 0));
		assertEquals("I", text((Element) msg.getLastChild(), "PV1.2", 0));
	}

	@Test
	public void referencesWinOverLiteralDelimiters() throws Exception {
		// a new message (writeMDLHeader) saved by the variant editor keeps its literal tag
		// delimiter "*" beside the references the save adds
		write("P/src/formats/hl7/2.5/B/messages/ZEV.mdl", HEAD.replace("x12/4010", "hl7/2.5")
				+ "<mdl:include defLocation=\"../delimiters.mdl\"/><mdl:include defLocation=\"../segments/EVN.mdl\"/>"
				+ "<mdl:message name=\"ZEV\" format=\"variable\" delimiterRef=\"tns:SegmentTerminator\" idMethod=\"tag\""
				+ " tagDelimiter=\"*\" tagDelimiterRef=\"tns:FieldSeparator\"><mdl:content><mdl:element ref=\"tns:EVN\"/>"
				+ "</mdl:content></mdl:message></mdl:definition>");
		// The message declares the literal tag delimiter "*", yet the "|"-separated EVN segment is
		// still recognised. So the tagDelimiterRef reference decides how the tag is split.
		Element msg = parse(ParsingValidation.NONE, "hl7", "P::2.5/B/ZEV", "ZEV", "EVN|A01|20240115\r")
				.getDocumentElement();
		assertEquals("A01", text(msg, "EVN.1", 0));
	}

	@Test
	public void variantOverridesBaseSegment() throws Exception {
		// With variant A, BEG is read by the variant's definition (PURPOSE, TYPE), while ST still
		// resolves to its numbered fields.
		Element msg = parse(ParsingValidation.MINMAX_OCCURS, "x12", "P::4010/A/850", "850",
				"ST*850*1~BEG*00*SA~SE*3*1~").getDocumentElement();
		assertEquals("00", text(msg, "PURPOSE", 0));
		assertEquals(0, msg.getElementsByTagName("BEG01").getLength());
		assertEquals("1", text(msg, "ST02", 0));
	}

	@Test
	public void checksOccurrencesOnlyWithValidation() throws Exception {
		// The data has two BEG segments, and without validation both are kept. With MINMAX_OCCURS
		// the same data fails with a message naming BEG and 2, and data without a PO1 fails naming
		// PO1Loop.
		String data = "ST*850*1~BEG*00*SA*P1**20240101~BEG*00*SA*P2**20240101~PO1*1*1*EA~SE*4*1~";
		Document doc = parse(ParsingValidation.NONE, "x12", "P::4010//850", "850", data);
		assertEquals(2, doc.getElementsByTagName("BEG").getLength());
		assertFails(data, "BEG", "2");
		assertFails("ST*850*1~BEG*00*SA*P1**20240101~SE*4*1~", "PO1Loop");
	}

	@Test
	public void rejectsUnknownAndMisplacedSegments() throws Exception {
		// An unknown segment fails under validation, and so does a REF after a PO1 even with
		// validation off, each reported with its segment position.
		assertFails("ST*850*1~XYZ*1~SE*2*1~", "XYZ", "position 2");
		try {
			parse(ParsingValidation.NONE, "x12", "P::4010//850", "850",
					"ST*850*1~BEG*00*SA*P1**20240101~PO1*1*1*EA~REF*DP~SE*4*1~");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("REF at position 4"));
		}
	}

	@Test
	public void parsesFixedFormat() throws Exception {
		Element msg = parse(ParsingValidation.MINMAX_OCCURS, "mdl", "P::fixed.mdl", "REC",
				"001Smith     000042").getDocumentElement();
		assertEquals("001", text(msg, "ID", 0));
		assertEquals("Smith", text(msg, "NAME", 0));
		assertEquals("42", text(msg, "AMT", 0));
	}
}
