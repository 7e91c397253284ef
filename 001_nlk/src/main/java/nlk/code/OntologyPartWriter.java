/*
 * Adds an "owl" part to a concept map when it is saved. Maps whose IS_ONTOLOGY_CMAP property is
 * "true", in any letter case, are exported in RDF/XML-ABBREV form to a temporary file in the
 * working directory and returned as one text/plain part; any other object or map, or any failure,
 * yields null, meaning no part.
 */
package nlk.code;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.code.owlexport.CodeCmapParser;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * Writes the OWL version of an ontology concept map as an "owl" part when the map is saved.
 */
public class OntologyPartWriter implements PartWriter
{
	@Override
	public Vector getData(Object o, Hashtable env)
	{
		if(!(o instanceof ConceptMap))
			return null;

		ConceptMap cmap = (ConceptMap)o;
		String isOntMap = (String) cmap.get("IS_ONTOLOGY_CMAP");

		String isSplitMap = (String) cmap.get("Ontology is split on import or one file");
		ObjectId owlObjectId = (ObjectId)cmap.get("The RID of the hidden cmap containing the owlfile part");
		
		if(isOntMap != null && isOntMap.equalsIgnoreCase("true"))
		{
			// The file name is the resource name plus .owl, so a map named Animals is written to
			// Animals.owl in the working directory, and the file is deleted when the JVM exits.
			String tempFileName = CMapSettings.getCMapSettings().getWorkingDirectory() + File.separator + cmap.getResourceInfoRef().getResourceName() + ".owl";
			
			try
			{
				File tempFile = new File(tempFileName);
				tempFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempFile);
				// The export is built from the map's selected graphical view.
				new CodeCmapParser(new CMapComponent((GraphicalConceptMap)cmap.getSelectedGraphicalRepRef()), fos, "RDF/XML-ABBREV", false); 
				fos.close();
				PartWriterData data = new PartWriterData("owl", "text/plain", tempFileName);
				Vector v = new Vector();
				v.add(data);
				return v;
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
				return null;
			}

		}
		else
			return null;
	}

	 
}
