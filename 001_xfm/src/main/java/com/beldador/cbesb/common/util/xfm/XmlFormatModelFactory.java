/*
 * Creates IXmlFormatModel instances, choosing the XSD implementation when the format equals xsd
 * (ignoring case) and the MDL implementation otherwise. Cached models are kept in a static map
 * keyed by the format spec string and reused until clearModelsCache removes them. Uncached
 * creation first clears the FormatDefUtil MDL cache for the part of the spec before '::'.
 */
package com.beldador.cbesb.common.util.xfm;

import com.beldador.cbesb.common.mdl.util.FormatDefUtil;
import com.beldador.cbesb.common.util.xfm.impl.XmlFormatModelMDLImpl;
import com.beldador.cbesb.common.util.xfm.impl.XmlFormatModelXSDImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlFormatModelFactory {
	
	/**
	 * Keyed by formatSpec. An entry is added on the first cached request, never replaced, and only
	 * removed by clearModelsCache.
	 */
	private static HashMap<String, IXmlFormatModel> models = new HashMap<String, IXmlFormatModel>();

	private static Log log = LogFactory.getLog(XmlFormatModelFactory.class);
	
	/**
	 * Removes every key that starts with saName plus ':'. For saName sa1, the key sa1::x matches
	 * but sa10::x does not. The MDL document cache for the same name is then cleared.
	 */
	public synchronized static void clearModelsCache(String saName) {
		List<String> list = new ArrayList<String>();
		for(String key : models.keySet()){
			if (key.startsWith(saName + ":")) {
				list.add(key);
			}
		}
		
		for (int i = 0; i < list.size(); i ++) {
			models.remove(list.get(i));
		}
		
		//Clean cache in the FormatDefUtil
		FormatDefUtil.cleanMdlDocCache(saName);
	}
	
	public synchronized static IXmlFormatModel newInstanceFromFormatSpec(String formatSpec, String format, boolean modelCached)
	throws Exception{
		if (modelCached) {
			IXmlFormatModel model = models.get(formatSpec);
			if (model == null) {
				if (format.equalsIgnoreCase(IXmlFormatModel.TYPE_XSD)) {
					model = new XmlFormatModelXSDImpl(formatSpec);
				} else {
					model = new XmlFormatModelMDLImpl(format, formatSpec);
				}
				models.put(formatSpec, model);
			}
			return model;
		} else {
			// Only the text before the first '::' names the cache to clear, so sa1::a/b.mdl clears
			// sa1; a spec without '::' clears nothing.
			if (formatSpec.indexOf("::") > -1) {
				String saName = formatSpec.substring(0, formatSpec.indexOf("::"));
				FormatDefUtil.cleanMdlDocCache(saName);
			}
			if (format.equalsIgnoreCase(IXmlFormatModel.TYPE_XSD)) {
				return new XmlFormatModelXSDImpl(formatSpec);
			} else {
				return new XmlFormatModelMDLImpl(format, formatSpec);
			}
		}
	}
	

	public synchronized static IXmlFormatModel newInstanceForUI(String fileName, String formatType)
			throws Exception {
		
		return newInstanceFromFormatSpec(fileName, formatType, false);
	}
	
	

	public synchronized static IXmlFormatModel newInstance(String formatType, String fileName, boolean modelCached)
			throws Exception {
		
		return newInstanceFromFormatSpec(fileName, formatType, modelCached);
	}
	
	public synchronized static IXmlFormatModel newInstance(String fileName, String formatType)
			throws Exception {
		return newInstanceFromFormatSpec(fileName, formatType, true);
	}
	
	
	public static IXsdReader newXsdReader(String fileName) throws Exception {
		return new XmlFormatModelXSDImpl(fileName);
	}
}
