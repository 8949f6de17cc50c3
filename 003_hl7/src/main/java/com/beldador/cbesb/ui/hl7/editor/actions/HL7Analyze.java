/*
 * Builds the HL7 variant tree in the editor's left panel from a variant descriptor file.
 * parseInputFile stores the tree and calls parseVCXFile, which takes the version and variant name
 * from VariantCreation's static fields or from the first vcf:variant element of the XML. It then
 * finds the reference folder and calls checkFolders. checkFolders derives the segment, message and
 * zip paths into inherited fields. When the folders can be read, it adds version, variant,
 * messages and segments nodes filled with .mdl entries from disk and from the base zip.
 */
package com.beldador.cbesb.ui.hl7.editor.actions;

import com.beldador.cbesb.common.util.project.ProjectUtil;
import com.beldador.cbesb.ui.baseformat.editor.common.FormatConstants;
import com.beldador.cbesb.ui.hl7.editor.Activator;
import com.beldador.cbesb.ui.util.MsgUtil;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;
import com.beldador.cbesb.ui.util.variant.VariantCreation;
import com.beldador.cbesb.ui.variant.editor.actions.AbstractAnalyze;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HL7Analyze extends AbstractAnalyze {

	public HL7Analyze() {
		super();
		
		// var_type is fixed to "hl7", and checkFolders uses it to build the src/formats/hl7
		// suffix.
		this.setVar_type("hl7");
	}
	
	public void parseInputFile(Tree panel, String filePath)
	{
		this.leftPanel = panel;

		this.parseVCXFile(filePath);
	}
	
	protected void parseVCXFile(String filePath)
	{
		// Both static fields must be set to skip the file; if either is null, the XML is parsed
		// instead.
		if( VariantCreation.version_name != null && VariantCreation.var_name != null )
		{
			this.version = VariantCreation.version_name;
			
			this.name = VariantCreation.var_name;
		}
		else
		{
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilderFactory.setExpandEntityReferences(false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse (new File(filePath));

						// normalize text representation
				doc.getDocumentElement().normalize();
								
				NodeList variantNodes = doc.getElementsByTagName("vcf:variant");
				int variantCount = variantNodes.getLength();

						
				// Only the first vcf:variant element is used. If there is none, item(0) is null,
				// getAttribute throws, and the catch reports the error.
				Element firstVariantElement = (Element)variantNodes.item(0);
						      
				name = firstVariantElement.getAttribute("name");
						       
				firstVariantElement.getAttribute("type");

				version = firstVariantElement.getAttribute("version");		
					
			} catch(Exception e) {
				MsgUtil.showError(e);
				
				// Returning here skips the folder scan and leaves the VariantCreation fields
				// unchanged.
				return;
					    
			}
		}
		
		rootFolder = findRefFolder( filePath );
		
		this.checkFolders(rootFolder, version, name);
		
		// now that this has been called, clear the VariantCreation fields so that future calls will be processed again
		VariantCreation.version_name = null;
		VariantCreation.var_name = null;
		
	}
	
	protected void checkFolders(String rootFolder, String version, String var)
	{		
		String ending_part = "";
		
		// Example: rootFolder "/ws/P/src/formats/hl7/", version "2.5" and var "X" give seg_path
		// "/ws/P/src/formats/hl7/2.5/X/segments". The version is appended directly, so rootFolder
		// needs its trailing separator.
		seg_path = rootFolder + version + File.separator + var + File.separator
		+ "segments";

		mes_path = rootFolder + version + File.separator + var + File.separator
		+ "messages";
		
		ending_part = File.separator + "src" + File.separator + "formats"
		+ File.separator + var_type					
		+ File.separator;
		String project_path = rootFolder;
		
		// Cutting rootFolder at ending_part gives the project folder, "/ws/P" in the example. If
		// ending_part is absent, indexOf returns -1 and substring throws.
		project_path = rootFolder.substring(0, project_path.indexOf(ending_part));
		
		File seg = new File(seg_path);
		File mes = new File(mes_path);

		// In the example, zipFilePath is "/ws/P/src/formats/hl7/v2.5.zip", while
		// base_zip_files_path is "2.5.zip" under the project's HL7 zip folder.
		zipFilePath = rootFolder + "v" + version + ".zip";		
		base_zip_files_path = ProjectUtil.getHL7ZipPathForUI(project_path) + File.separator
				+ version + ".zip";
		seg_base_path = rootFolder + version + File.separator + "segments";
		mes_base_path = rootFolder + version + File.separator + "messages";
		
		File seg_base = new File(rootFolder + version + File.separator + "segments");
		File mes_base = new File(rootFolder + version + File.separator + "messages");

		if (seg.canRead() && mes.canRead()) {
			
			// The selected top item is replaced, so a reparse does not stack a second version node
			// beside the old one; with nothing selected, nothing is removed.
			if (leftPanel.getSelectionCount() > 0)
				leftPanel.getSelection()[0].dispose();
			
			versionRoot = createTreeItem(leftPanel,
					0, version,
					ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/folder.ico"));

			variant = createTreeItem(versionRoot, 0, var,		
					ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/folder.ico"));

			// Each child is inserted at index 0, so segments, created after messages, ends up
			// above it.
			messages = createTreeItem(variant, 0, "messages",
					ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/folder.ico"));

			// node type of the messages folder
			messages.setData(FormatConstants.MES_FOLDER);

			segments = createTreeItem(variant, 0, "segments",
					ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/folder.ico"));
			
			// node type of the segments folder
			segments.setData(FormatConstants.SEG_FOLDER);
			
			// Local .mdl files are listed first, then entries from the base zip are added to the
			// same folder nodes.
			findMDL(seg_path, ".mdl", segments, seg_mdl, true, true);
			findMDL(mes_path, ".mdl", messages, mes_mdl, true, false);
			
			findMDLZip(base_zip_files_path, "segments", segments, seg_mdl, true);
			findMDLZip(base_zip_files_path, "messages", messages, mes_mdl, false);

			root.add(versionRoot);

			var_second.add(variant);

			mess.add(messages);
			segm.add(segments);		
			
			this.setupExpand();
		}			
	}
}
